/*
 * Holds process-wide settings and session values as public static fields that any code can read or
 * write directly. Nothing here saves them, so on every process start they go back to these initial
 * values or to the Java defaults (false, 0, null).
 */
package app.util;

public class AppFlags {

    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean vibrateEnabled = false;
    public static boolean debugMode = false;
    public static boolean tutorialEnabled = true;
    public static boolean ratingEnabled = true;
    public static boolean updateCheckEnabled = true;
    public static boolean hasRated = false;
    public static boolean firstRun;
    public static boolean loggedIn;
    public static boolean purchasedFlag;
    public static int selectedTab;
    public static String userToken;
    public static long lastSyncTime;
    public static boolean needRestart;
    public static float scaleFactor;
    public static String languageCode;
    public static String channelName;
    public static int versionCode;
}
