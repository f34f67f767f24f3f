/*
 * Opens the private "cc_common" preferences on construction and holds them in sp.
 */
package com.cc.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The common library's preferences.
 */
public class SharedPreferencesUtil {

    private static final String PREF_NAME = "cc_common";

    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
