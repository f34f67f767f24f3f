// Stand-in for the GDT ad SDK (com.qq.e): only the members this app calls; no network, no ad content.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void i(String msg) {
        Log.i("GDTLogger", msg);
    }
}
