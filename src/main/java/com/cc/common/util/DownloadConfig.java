/*
 * Builds one Volley request queue on first use and queues a GET of configPath + configName as a
 * string. The response and any error go to the caller's listeners.
 */
package com.cc.common.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Fetches the ad config document from configPath + configName.
 */
public class DownloadConfig {

    private RequestQueue requestQueue;

    public void downloadConfig(Context context, String configPath, String configName,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The queue is made once per instance, from the application context, so it does not hold
        // the caller's Activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The URL is plain concatenation, so configPath must end with '/' when configName does not
        // start with one.
        requestQueue.add(new StringRequest(Request.Method.GET, configPath + configName, listener, errorListener));
    }
}
