/*
 * Robolectric tests of the ad layer: how a downloaded or inline JSON config turns ads on per
 * channel, when HelperManager.showCp shows an interstitial, the banner on the painting screen, and
 * how GdtHelper passes listener callbacks on. A shadow counts UnifiedInterstitialAD.show calls
 * instead of displaying anything. reset clears that count, the Config and the HelperManager
 * singleton around every test. preloads runs an action, drains the TaskExecutor and main looper
 * through flush, and reports whether the count went up.
 */
package com.cc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cc.common.help.Config;
import com.cc.common.help.GDTListener;
import com.cc.common.help.GdtHelper;
import com.cc.common.help.HelperManager;
import com.cc.common.util.TaskExecutor;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.sun.net.httpserver.HttpServer;
import com.torvivo.drawapp.learn_to_draw.activity.PaintingActivity;
import com.torvivo.princessdraw.R;
import com.torvivo.princessdraw.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AdsTest.ShadowInterstitialAD.class)
public class AdsTest {

    /**
     * Replaces UnifiedInterstitialAD.show for every test in the class, so each show only bumps a
     * static counter that assertions compare before and after an action.
     */
    @Implements(UnifiedInterstitialAD.class)
    public static class ShadowInterstitialAD {
        static int shown;

        @Implementation
        protected void show() {
            shown++;
        }
    }

    /**
     * Runs both before and after each test, so ad state and counts can leak neither into a test
     * nor out of one.
     */
    @Before
    @After
    public void reset() throws Exception {
        ShadowInterstitialAD.shown = 0;
        // Each new Config replaces what Config.getInstance() returns, as the assertions after
        // every construction rely on; an empty JSON with an empty channel leaves ads off.
        new Config("{}", "");
        // Clears the private static singleton by reflection, so the next HelperManager.getInstance
        // builds a fresh manager against the current Config.
        Field instance = HelperManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void downloadedConfigTurnsOnInterstitialsAndBanner() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An HTML body that cannot parse as JSON: after downloading it adOpen must stay false, but
        // the completion callback still has to fire exactly once.
        serve(server, "/bad.json", "<html>not json</html>");
        // cp_interval is 1, so interstitials need about one second between them; the
        // Thread.sleep(1000) calls below wait that out.
        serve(server, "/ad_config.json", "{\"channel_gdt\":true,\"gdtId2\":\"app\",\"gdtCp2\":\"cp\","
                + "\"gdtBanner2\":\"banner\",\"cp_interval\":1}");
        server.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            download(splash, base, "bad.json");
            assertFalse(Config.getInstance().adOpen);
            download(splash, base, "ad_config.json");
            assertTrue(HelperManager.getInstance(splash).isAdOpen());
            assertEquals("cp", Config.getInstance().gdtCp2);
        } finally {
            server.stop(0);
        }

        Intent intent = new Intent().putExtra("resId", "tree.svg").putExtra("resName", "tree")
                .putExtra("colorMode", true).putExtra("pos", 0);
        PaintingActivity painting = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
        // Lets the banner and interstitial work queued while the painting screen opened finish,
        // then delivers its results on the main thread.
        flush();
        ViewGroup content = painting.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the activity's content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof UnifiedBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Opening the painting screen has already shown an interstitial, which starts the
        // one-second interval.
        assertTrue(ShadowInterstitialAD.shown > 0);

        Thread.sleep(1000);
        // Once a second has passed, clicking the second palette colour shows an interstitial.
        assertTrue(preloads(() -> ((ViewGroup) painting.findViewById(R.id.color_selector))
                .getChildAt(1).performClick()));
        LinearLayout pens = painting.findViewById(R.id.pen_linear);
        // A pen click straight after that falls inside cp_interval, so nothing shows; after
        // another second a different pen click shows one.
        assertFalse(preloads(() -> pens.getChildAt(1).performClick()));
        Thread.sleep(1000);
        assertTrue(preloads(() -> pens.getChildAt(2).performClick()));
    }

    @Test
    public void configDefaultsAndChannelRule() {
        // With an empty JSON every field keeps its default; reward_interval is 24 × 60 × 60 × 1000
        // = 86,400,000 ms, while interval_time is 86400.
        new Config("{}", "gdt");
        Config config = Config.getInstance();
        assertFalse(config.adOpen);
        assertNull(config.gdtId2);
        assertEquals(30, config.cp_scale);
        assertEquals(30, config.cp_interval);
        assertEquals(24 * 60 * 60 * 1000, config.reward_interval);
        assertEquals(0, config.showW);
        assertEquals(0, config.fullA);
        assertEquals(86400, config.interval_time);
        assertEquals(2, config.interval_count);

        // cp_scale and cp_interval are non-numeric strings, so they fall back to 30, while the
        // numeric interval_count of 5 is taken.
        String json = "{\"channel_gdt\":true,\"channel_vivo\":false,\"gdtId2\":\"app\",\"cp_scale\":\"x\","
                + "\"cp_interval\":\"y\",\"interval_count\":5}";
        new Config(json, "gdt");
        config = Config.getInstance();
        assertTrue(config.adOpen);
        assertEquals("app", config.gdtId2);
        assertEquals(30, config.cp_scale);
        assertEquals(30, config.cp_interval);
        assertEquals(5, config.interval_count);
        // The same JSON turns ads on only for the channel whose channel_<name> key is true: gdt is
        // on, vivo is off, an empty channel is off, and channel_huawei with huawei is on.
        new Config(json, "vivo");
        assertFalse(Config.getInstance().adOpen);
        new Config(json, "");
        assertFalse(Config.getInstance().adOpen);
        new Config("{\"channel_huawei\":true}", "huawei");
        assertTrue(Config.getInstance().adOpen);
    }

    @Test
    public void showCpForceDigitAndIntervalRule() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HelperManager manager = HelperManager.getInstance(activity);
        // Ads are off under the reset config, so even a call with the last argument true shows
        // nothing.
        assertFalse(preloads(() -> manager.showCp(activity, false, true)));

        // With cp_scale -1 an unforced call does not show, while a call whose last argument is
        // true does.
        new Config("{\"channel_gdt\":true,\"cp_scale\":-1}", "gdt");
        assertFalse(preloads(() -> manager.showCp(activity, false, false)));
        assertTrue(preloads(() -> manager.showCp(activity, false, true)));

        // With cp_scale 4, an unforced call shows when the clock's last millisecond digit is 4 and
        // not when it is 5.
        new Config("{\"channel_gdt\":true,\"cp_scale\":4,\"cp_interval\":2}", "gdt");
        assertFalse(showsAtDigit(activity, 5));
        assertTrue(showsAtDigit(activity, 4));

        // With the second argument true, a repeat within cp_interval of 2 s is refused; after
        // sleeping 2000 ms the third call shows again.
        assertTrue(preloads(() -> manager.showCp(activity, true, true)));
        assertFalse(preloads(() -> manager.showCp(activity, true, true)));
        Thread.sleep(2000);
        assertTrue(preloads(() -> manager.showCp(activity, true, true)));
    }

    @Test
    public void setIntersitialAdReportsToTheCallersListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdtHelper helper = new GdtHelper(activity, new GDTListener(), "app", "cp", "banner");
        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for the caller's listener and records the name of every method
        // it receives.
        helper.setIntersitialAd(activity, (UnifiedInterstitialADListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {UnifiedInterstitialADListener.class},
                (proxy, method, args) -> calls.add(method.getName())));
        helper.preloadIntersitialAd(activity);
        // Runs callbacks posted to the main looper, so the list holds everything delivered after
        // the preload.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, onADReceive, must reach the caller's listener.
        assertEquals(Arrays.asList("onADReceive"), calls);
    }

    private static void serve(HttpServer server, String path, String body) {
        // Every request to this path gets the same body with status 200.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so multibyte text would
            // still match the body written.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static void download(Activity activity, String base, String name) throws Exception {
        AtomicInteger done = new AtomicInteger();
        // The callback only counts completions; the loop below polls for it.
        HelperManager.getInstance(activity).downloadConfig(activity, base, name, done::incrementAndGet);
        // Polls for up to 500 × 20 ms = 10 s, idling the main looper on each pass so that
        // callbacks posted there can run.
        for (int i = 0; i < 500 && done.get() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one completion, on success and on a failed parse alike.
        assertEquals(1, done.get());
    }

    /**
     * Checks an unforced showCp at a chosen last digit of the millisecond clock, retrying until
     * the whole call fits inside that one millisecond.
     */
    private static boolean showsAtDigit(Activity activity, int digit) throws Exception {
        long[] time = new long[2];
        for (int i = 0; i < 100; i++) {
            // Spins until the clock's last decimal digit equals the wanted one, for example 1234
            // when digit is 4.
            while (System.currentTimeMillis() % 10 != digit) {
                Thread.onSpinWait();
            }
            boolean shown = preloads(() -> {
                time[0] = System.currentTimeMillis();
                HelperManager.getInstance(activity).showCp(activity, false, false);
                time[1] = System.currentTimeMillis();
            });
            // Trusts the result only if the clock read the same value before and after showCp and
            // still ends in the digit; otherwise it tries again, up to 100 times.
            if (time[0] == time[1] && time[0] % 10 == digit) {
                return shown;
            }
        }
        throw new AssertionError("clock never held still");
    }

    private static void flush() throws InterruptedException {
        // Waits up to 10 s for a task queued on TaskExecutor to run, then idles the main looper so
        // that work handed back to it takes effect.
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.executeTask(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns true only if at least one interstitial show happened during the action or the flush
     * that follows it.
     */
    private static boolean preloads(Runnable action) throws Exception {
        int before = ShadowInterstitialAD.shown;
        action.run();
        flush();
        return ShadowInterstitialAD.shown > before;
    }
}
