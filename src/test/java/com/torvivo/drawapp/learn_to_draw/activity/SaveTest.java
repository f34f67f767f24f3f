/*
 * Robolectric tests drive PaintingActivity through drawing, saving and leaving, and check what
 * lands on disk and in MainActivity's static svg map. Helpers build the launch intent and open the
 * activity, blocking until its painting view has a work handler and touch is no longer blocked.
 * Another helper polls the main looper until a dialog with the expected message shows. Saved work
 * is checked by counting pixels in the decoded color, track and png files against the view's own
 * bitmaps. The svg map and FileProvider's root cache are both static, so each test starts by
 * clearing them.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torvivo.drawapp.learn_to_draw.view.PaintingView;
import com.torvivo.princessdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.FileStore;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /**
     * Runs before every test, because svg map entries left by an earlier test would change the
     * expected path lists.
     */
    @Before
    public void clearMap() throws Exception {
        MainActivity.getSvgMap().clear();
        clearFileProviderRoots();
    }

    /**
     * Empties FileProvider's private static root cache through reflection, so roots cached during
     * an earlier test are not reused when this test builds share uris; WorksTest calls this too.
     */
    static void clearFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls for up to ten seconds of wall time (10_000_000_000 ns). Each round advances the paused
     * main looper by 25 ms and sleeps 5 ms so other threads can progress, and assertTrue fails if
     * the condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            pause(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent drawing(String name, int pos) {
        return new Intent().putExtra("resId", name + ".svg").putExtra("resName", name)
                .putExtra("colorMode", true).putExtra("pos", pos);
    }

    static PaintingActivity open(Intent intent) {
        PaintingActivity a = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
        // Returns only once the view has its work handler and touch is unblocked, so callers can
        // send strokes immediately.
        waitFor(() -> a.paintingView.workHandler != null && !a.paintingView.touchBlocked);
        return a;
    }

    /**
     * Waits until the latest dialog is showing and has its message view, then asserts that the
     * text equals the given string resource and returns the dialog so its buttons can be clicked.
     */
    static Dialog waitDialog(int message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.cc.common.R.id.message) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(com.cc.common.R.id.message);
        assertEquals(d.getContext().getString(message), text.getText().toString());
        return d;
    }

    /**
     * Counts pixels equal to color. A color of 0 instead counts every pixel whose alpha byte
     * (getPixel >>> 24) is nonzero, so 0x80FF0000 counts and 0x00FF0000 does not.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (color == 0 ? b.getPixel(x, y) >>> 24 != 0 : b.getPixel(x, y) == color) n++;
        return n;
    }

    /**
     * Draws one stroke at height y and taps the camera button; callers wait for the result dialog
     * themselves.
     */
    static PaintingActivity drawAndSave(Intent intent, int y) throws Exception {
        PaintingActivity a = open(intent);
        PaintingTest.stroke(a.paintingView, y, 40, 200);
        a.findViewById(R.id.camera).performClick();
        return a;
    }

    /**
     * The exported png under files/images, named after paintingName; this is the form stored in
     * the svg map.
     */
    static String png(PaintingActivity a) {
        return new File(a.getFilesDir(), "images/" + a.paintingName + ".png").getAbsolutePath();
    }

    @Test
    public void cameraSavesWorkThenRateAndResultDialogs() throws Exception {
        PaintingActivity a = open(drawing("tree", 0));
        // With the stored counter preset to 2, this save is expected to show the rate dialog
        // first, and the result dialog only appears after it is closed.
        PrefsHelper.putPrefInt(a, "counter", 2);
        PaintingTest.stroke(a.paintingView, 100, 40, 200);
        a.findViewById(R.id.camera).performClick();
        Dialog rate = waitDialog(R.string.evaluate_app);
        rate.findViewById(R.id.close).performClick();
        Dialog result = waitDialog(R.string.success_save);
        int pen = a.paintingView.color;

        // The work folder holds color and track bitmaps. The saved color must have exactly as many
        // pen-colored pixels as the view's color bitmap, and the saved track as many
        // non-transparent ones as the view's track bitmap.
        File dir = new File(a.getFilesDir(), a.paintingName);
        Bitmap color = BitmapFactory.decodeFile(new File(dir, "color").getPath());
        assertTrue(count(color, pen) > 100);
        assertEquals(count(a.paintingView.getColorBitmap(), pen), count(color, pen));
        assertEquals(count(a.paintingView.getTrackBitmap(), 0),
                count(BitmapFactory.decodeFile(new File(dir, "track").getPath()), 0));
        assertTrue(count(BitmapFactory.decodeFile(png(a)), pen) > 100);
        // A first save for a resource maps its name to a one-element list holding the png path.
        assertEquals(Arrays.asList(png(a)), MainActivity.getSvgMap().get("tree"));

        // Closing the result dialog starts a chooser wrapping ACTION_SEND whose stream uri ends in
        // the png file name.
        result.findViewById(R.id.close).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.paintingName + ".png",
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // A second tree save puts its path in front, so the list runs newest first.
        PaintingActivity b = drawAndSave(drawing("tree", 2), 150);
        waitDialog(R.string.success_save).findViewById(R.id.dialog_negative).performClick();
        assertEquals(WorksActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(png(b), png(a)), MainActivity.getSvgMap().get("tree"));

        // The pos of 1 and colorMode from the launch intent are passed on to PaintingListActivity,
        // and the painting activity finishes.
        PaintingActivity c = drawAndSave(drawing("mushroom", 1), 150);
        waitDialog(R.string.success_save).findViewById(R.id.dialog_positive).performClick();
        Intent list = shadowOf(c).getNextStartedActivity();
        assertEquals(PaintingListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("colorMode", false));
        assertEquals(1, list.getIntExtra("pos", 0));
        assertTrue(c.isFinishing());
        assertEquals(Arrays.asList(png(c)), MainActivity.getSvgMap().get("mushroom"));
        // What readMap reads back from files/svg_map equals the in-memory map, so saving also
        // writes the map to disk.
        assertEquals(MainActivity.getSvgMap(),
                FileStore.readMap(new File(c.getFilesDir(), "svg_map")));
    }

    @Test
    public void backWithChangesAsksSaveOrNotSave() throws Exception {
        PaintingActivity a = open(drawing("tree", 0));
        PaintingTest.stroke(a.paintingView, 100, 40, 200);
        // Back with unsaved strokes asks is_save_draw. The positive button saves and finishes
        // later, hence the waitFor.
        a.onBackPressed();
        waitDialog(R.string.is_save_draw).findViewById(R.id.dialog_positive).performClick();
        waitFor(a::isFinishing);
        assertTrue(new File(png(a)).exists());
        assertEquals(Arrays.asList(png(a)), MainActivity.getSvgMap().get("tree"));

        PaintingActivity b = open(drawing("mushroom", 1));
        PaintingTest.stroke(b.paintingView, 100, 40, 200);
        b.onBackPressed();
        // The negative button finishes at once without saving: there is no mushroom entry, and
        // images still holds only the tree png.
        waitDialog(R.string.is_save_draw).findViewById(R.id.dialog_negative).performClick();
        assertTrue(b.isFinishing());
        assertFalse(MainActivity.getSvgMap().containsKey("mushroom"));
        assertEquals(1, new File(b.getFilesDir(), "images").list().length);
    }

    /**
     * Writes a fake 100x100 saved work. Color fills columns 0-49 or 50-99 with colorRgb, track
     * fills rows 0-49 or 50-99 with trackRgb, and the rest stays transparent. For example,
     * colorLeft true and trackTop false put color at (10,10) and track at (10,70).
     */
    static void writeWork(File files, String name, int colorRgb, boolean colorLeft, int trackRgb, boolean trackTop) {
        File dir = new File(files, name);
        dir.mkdirs();
        Bitmap color = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        color.eraseColor(0);
        // The copy is taken while the bitmap is still fully transparent, so the track starts empty
        // too.
        Bitmap track = color.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < 100; i++)
            for (int j = 0; j < 50; j++) {
                color.setPixel(colorLeft ? j : 50 + j, i, colorRgb);
                track.setPixel(i, trackTop ? j : 50 + j, trackRgb);
            }
        FileStore.saveBitmap(color, new File(dir, "color"));
        FileStore.saveBitmap(track, new File(dir, "track"));
    }

    @Test
    public void continueReloadsSavedColorAndTrack() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        writeWork(files, "1001", Color.RED, true, Color.BLACK, true);
        writeWork(files, "1002", Color.GREEN, false, Color.BLUE, false);
        String p1 = new File(files, "images/1001.png").getAbsolutePath();
        String p2 = new File(files, "images/1002.png").getAbsolutePath();
        // 1002 is listed before 1001, newest first.
        MainActivity.getSvgMap().put("tree", new ArrayList<>(Arrays.asList(p2, p1)));

        // Expected pixels per work: color sampled at a quarter and three quarters of the width on
        // the middle row, and track at a quarter and three quarters of the height on the middle
        // column. A value of 0 means transparent.
        int[][] expect = {{Color.RED, 0, Color.BLACK, 0}, {0, Color.GREEN, 0, Color.BLUE}};
        String[] names = {"1001", "1002"};
        for (int k = 0; k < 2; k++) {
            // A work is continued through the painting extra, which names its folder, instead of
            // resId.
            PaintingActivity a = open(new Intent().putExtra("painting", names[k]).putExtra("colorMode", true));
            Bitmap color = a.paintingView.getColorBitmap();
            Bitmap track = a.paintingView.getTrackBitmap();
            int w = color.getWidth(), h = color.getHeight();
            assertEquals(expect[k][0], color.getPixel(w / 4, h / 2));
            assertEquals(expect[k][1], color.getPixel(w * 3 / 4, h / 2));
            assertEquals(expect[k][2], track.getPixel(w / 2, h / 4));
            assertEquals(expect[k][3], track.getPixel(w / 2, h * 3 / 4));
            // Re-saving an existing work keeps its name and moves its png to the front of the
            // list.
            if (k == 0) {
                PaintingTest.stroke(a.paintingView, 150, 40, 200);
                a.findViewById(R.id.camera).performClick();
                waitDialog(R.string.success_save);
                assertEquals("1001", a.paintingName);
                assertEquals(Arrays.asList(p1, p2), MainActivity.getSvgMap().get("tree"));
            }
        }
        // Even with its color file deleted, opening 1002 must end with no progress dialog showing.
        new File(files, "1002/color").delete();
        PaintingActivity c = open(new Intent().putExtra("painting", "1002").putExtra("colorMode", true));
        assertFalse(c.paintingView.progressDialog.isShowing());
    }

    @Test
    public void shouldShowPromptOnThe3rd6th12thSaves() throws Exception {
        // The activity is built but not set up. Calling shouldShowPrompt 100 times is true on
        // calls 3, 6, 12, 24, 48 and 96, doubling from 3.
        PaintingActivity a = Robolectric.buildActivity(PaintingActivity.class).get();
        List<Integer> shown = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            if (a.shouldShowPrompt()) shown.add(i);
        }
        assertEquals(Arrays.asList(3, 6, 12, 24, 48, 96), shown);
    }
}
