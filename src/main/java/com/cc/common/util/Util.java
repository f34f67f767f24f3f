/*
 * Reads the running application's manifest meta-data.
 */
package com.cc.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {

    /**
     * The application's manifest meta-data value for name, or defaultValue when it is absent.
     */
    public static String getMetaDataValue(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data values may be numbers or booleans, so toString gives their text; for
            // example, an integer 5 gives "5".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return info.metaData.get(name).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // An unknown package name and a missing key both fall through to defaultValue.
        return defaultValue;
    }
}
