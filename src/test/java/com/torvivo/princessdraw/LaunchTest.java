/*
 * Robolectric tests for the app splash and the module splash. Locale, GroupCache and AppFlags
 * statics survive between tests, so each test resets them first, then restores the locale and
 * creates an empty Config afterwards. The first test walks the policy dialog and its links, the
 * delayed move to MainActivity, and what back does. The second runs the module splash under
 * Chinese locales, polling until it has navigated.
 */
package com.torvivo.princessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.help.Config;
import com.torvivo.drawapp.learn_to_draw.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import app.util.AppFlags;
import app.util.GroupCache;
import app.util.PolicyDialog;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Captured at construction so restore can put back the JVM default that the tests change.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void reset() {
        Locale.setDefault(Locale.US);
        GroupCache.groups = null;
        GroupCache.isNonChinese = false;
        GroupCache.isTraditionalChinese = false;
        AppFlags.selectedTab = 0;
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        new Config("{}", "");
    }

    @Test
    public void launchAsksPolicyOnceThenOpensHome() {
        // The splash shows list_bg and the app name in title_color.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(R.drawable.list_bg, shadowOf(((ImageView) splash.findViewById(R.id.splash_bg))
                .getDrawable()).getCreatedFromResId());
        TextView tips = splash.findViewById(R.id.tv_tips);
        assertEquals(splash.getString(R.string.app_name), tips.getText().toString());
        assertEquals(splash.getColor(R.color.title_color), tips.getCurrentTextColor());

        // On a first launch the policy dialog opens. Its policy and terms links start ACTION_VIEW
        // intents while it stays open and groups stay unloaded.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PolicyDialog);
        policy.findViewById(R.id.policy).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://legal-docs.example/zprivacy.html?p0=app&p1=00000023", privacy.getDataString());
        policy.findViewById(R.id.terms).performClick();
        assertEquals("https://legal-docs.example/user.html", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(policy.isShowing());
        assertNull(GroupCache.groups);

        // Only after the cancel button dismisses the dialog are four groups loaded, with the US
        // locale marked non-Chinese.
        policy.findViewById(R.id.cancel).performClick();
        assertFalse(policy.isShowing());
        assertEquals(4, GroupCache.groups.size());
        assertTrue(GroupCache.isNonChinese);
        // MainActivity starts between 1000 and 1600 ms of looper time after dismissal, and the
        // splash then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch shows no further dialog and still navigates within 1600 ms.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Pressing back and destroying the splash before the delay ends means MainActivity is
        // never started.
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(shadowOf(back.get()).getNextStartedActivity());
    }

    @Test
    public void moduleSplashReadsUnlocksAndWaitsForBothMessages() throws Exception {
        // Under a traditional Chinese locale with an unlock flag stored, the preset false firstRun
        // is set true by the module splash.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        AppFlags.firstRun = false;
        PrefsHelper.putPrefBoolean(RuntimeEnvironment.getApplication(), "unlock_crazy_animal", true);
        com.torvivo.drawapp.learn_to_draw.activity.SplashActivity first = startModuleSplash();
        assertTrue(AppFlags.firstRun);
        assertEquals(4, GroupCache.groups.size());
        assertFalse(GroupCache.isNonChinese);
        assertTrue(GroupCache.isTraditionalChinese);
        // Once navigated is set, nothing has started yet and back does not finish the splash;
        // MainActivity starts after another 1500 ms.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.onBackPressed();
        assertFalse(first.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second run under simplified Chinese with a different unlock key leaves firstRun false
        // and clears the traditional flag.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        PrefsHelper.putPrefBoolean(first, "unlock_seaworld", true);
        startModuleSplash();
        assertFalse(AppFlags.firstRun);
        assertFalse(GroupCache.isTraditionalChinese);
    }

    private com.torvivo.drawapp.learn_to_draw.activity.SplashActivity startModuleSplash()
            throws InterruptedException {
        com.torvivo.drawapp.learn_to_draw.activity.SplashActivity splash = Robolectric.buildActivity(
                com.torvivo.drawapp.learn_to_draw.activity.SplashActivity.class).setup().get();
        // Polls up to 500 times, each a 20 ms sleep plus draining the main looper, about ten
        // seconds in all, until the splash sets navigated.
        for (int i = 0; i < 500 && !splash.navigated; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.navigated);
        return splash;
    }
}
