package com.cc.common.help;

import android.app.Activity;

/**
 * The app's BaseHelperManager: ads go through one GdtHelper built from the config's ids.
 */
public class HelperManager extends BaseHelperManager {

    private static HelperManager instance;

    private GdtHelper gdtHelper;

    private GDTListener gdtListener;

    private HelperManager(Activity activity) {
        super(activity);
    }

    /**
     * One instance for the app, made with the first Activity that asks.
     */
    public static HelperManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new HelperManager(activity);
        }
        return instance;
    }

    @Override
    protected AdHelper getHelper(Config config, Activity activity) {
        if (gdtHelper == null) {
            gdtListener = new GDTListener();
            gdtHelper = new GdtHelper(activity, gdtListener, config.getGdtId2(), config.getGdtCp2(),
                    config.getGdtBanner2());
        }
        gdtListener.setHelper(gdtHelper, activity);
        return gdtHelper;
    }
}
