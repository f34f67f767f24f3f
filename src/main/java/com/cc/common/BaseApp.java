package com.cc.common;

import android.app.Application;

/**
 * Application base that spaces out interstitial ads.
 */
public class BaseApp extends Application {

    // time of the last interstitial allowed, 0 before the first
    private long lastCpTime;

    /**
     * True when at least interval seconds have passed since the last allowed call, which now
     * becomes the last one. The first call always passes.
     */
    public boolean checkCpTime(long now, int interval) {
        if (lastCpTime != 0 && now - lastCpTime < interval * 1000L) {
            return false;
        }
        lastCpTime = now;
        return true;
    }
}
