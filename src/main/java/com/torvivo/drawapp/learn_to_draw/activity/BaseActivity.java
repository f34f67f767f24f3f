package com.torvivo.drawapp.learn_to_draw.activity;

import androidx.fragment.app.FragmentActivity;

import com.cc.common.help.HelperManager;

/**
 * Base of the screens: once the content view is set, a screen that allows ads shows a banner in
 * its content frame.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 是否开启 广告
     */
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isAdEnabled()) {
            HelperManager.getInstance(this).showBanner(findViewById(android.R.id.content), this);
        }
    }
}
