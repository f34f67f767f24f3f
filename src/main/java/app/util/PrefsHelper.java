/*
 * Reads and writes int and boolean values in one private SharedPreferences file, so every caller
 * of these helpers shares the same store.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Every helper opens this one file in MODE_PRIVATE, so other apps cannot see the values.
     */
    private static final String PREF_NAME = "learn_to_draw";

    public static int getPrefInt(Context context, String key,
                                 int defValue) {
        // Returns defValue when the key is absent. If the key was stored with another type, getInt
        // throws ClassCastException.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putPrefInt(Context context, String key,
                                  int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit() saves synchronously, blocking the calling thread until the file is written.
        editor.commit();
    }

    public static boolean getPrefBoolean(Context context, String key,
                                         boolean defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * Exposes the same file for value types these helpers do not cover.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putPrefBoolean(Context context, String key,
                                      boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
