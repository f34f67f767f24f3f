package com.cc.common.help;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An ad network's helper as BaseHelperManager uses it.
 */
public abstract class AdHelper {

    public abstract void preloadIntersitialAd(Activity activity);

    public abstract void showBanner(ViewGroup viewGroup);
}
