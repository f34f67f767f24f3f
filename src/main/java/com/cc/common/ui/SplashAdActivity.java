/*
 * Gates the app start on a stored policy flag. With the flag set, goOn runs at once. Otherwise
 * PolicyDialog's clicks open the policy or terms page, and the cancel button stores the flag and
 * continues. goOn calls startInit, then posts the start of the subclass's next screen on a
 * main-looper handler, and onDestroy clears that handler.
 */
package com.cc.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cc.common.R;
import com.cc.common.help.HelperManager;

import app.util.PolicyDialog;
import app.util.PrefsHelper;

/**
 * Launcher base: asks for the policy on the first launch, runs startInit, shows the splash
 * briefly and then opens FinishAndStartActivity.
 */
public abstract class SplashAdActivity extends Activity {

    private static final String KEY_POLICY = "policy_agreed";

    private static final long SPLASH_TIME = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // The flag is written only in the cancel branch below, so until then the dialog appears on
        // every launch.
        if (PrefsHelper.getPrefBoolean(this, KEY_POLICY, false)) {
            goOn();
            return;
        }
        PolicyDialog.Builder builder = new PolicyDialog.Builder(this);
        builder.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The policy and terms branches do not dismiss the dialog here and store nothing.
                if (which == R.id.policy) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gePrivateUrl())));
                } else if (which == R.id.terms) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUserUrl())));
                } else if (which == R.id.cancel) {
                    // The flag is stored before goOn, so a later launch skips the dialog even if
                    // this one is closed during the splash delay.
                    PrefsHelper.putPrefBoolean(SplashAdActivity.this, KEY_POLICY, true);
                    dialog.dismiss();
                    goOn();
                }
            }
        });
        builder.buildAndShow();
    }

    private void goOn() {
        startInit();
        // After SPLASH_TIME (1500 ms), the class from FinishAndStartActivity is started, and
        // finish takes the splash off the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashAdActivity.this, FinishAndStartActivity()));
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending start, so home does not open after the splash is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the ad-config download from the config_path and config_name settings.
     */
    protected void startInit() {
        // Passes this Activity, so if no HelperManager exists yet, the singleton is created with
        // the splash screen.
        HelperManager.getInstance(this).downloadConfig(this, getString(R.string.config_path),
                getString(R.string.config_name), null);
    }

    protected abstract Class FinishAndStartActivity();

    protected abstract String gePrivateUrl();

    protected abstract String getUserUrl();
}
