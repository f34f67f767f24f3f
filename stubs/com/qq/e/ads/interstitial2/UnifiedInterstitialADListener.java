// Stand-in for the GDT ad SDK (com.qq.e): only the members this app calls; no network, no ad content.
package com.qq.e.ads.interstitial2;

public interface UnifiedInterstitialADListener {
    void onADReceive();
}
