package com.cc.common.help;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

/**
 * Interstitial listener that shows the ad through its GdtHelper once it is received.
 */
public class GDTListener implements UnifiedInterstitialADListener {

    private GdtHelper gdtHelper;

    private Activity activity;

    public void setHelper(GdtHelper gdtHelper, Activity activity) {
        this.gdtHelper = gdtHelper;
        this.activity = activity;
    }

    @Override
    public void onADReceive() {
        if (gdtHelper != null) {
            gdtHelper.showInterstitialAd(activity);
        }
    }
}
