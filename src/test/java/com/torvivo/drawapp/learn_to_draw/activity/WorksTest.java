/*
 * Robolectric tests for WorksActivity, the gallery of saved pngs. Before each test, two 20x20 pngs
 * are written, red 1001 and blue 1002, listed under tree newest first, and the map is persisted to
 * svg_map. The tests check gallery order, tapping to continue, share, delete with confirmation,
 * saving a copy to external storage behind a permission, and the empty state. The adapter reports
 * two more items than there are works (4 for two, 5 for three), and the first work sits at adapter
 * position 1.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import static com.torvivo.drawapp.learn_to_draw.activity.SaveTest.waitDialog;
import static com.torvivo.drawapp.learn_to_draw.activity.SaveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvivo.princessdraw.R;
import com.torvivo.princessdraw.util.SaveImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.util.FileStore;

@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    /**
     * Absolute paths of the two fixture pngs, set in twoWorks.
     */
    String p1, p2;

    @Before
    public void twoWorks() throws Exception {
        MainActivity.getSvgMap().clear();
        SaveTest.clearFileProviderRoots();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File images = new File(files, "images");
        images.mkdirs();
        p1 = new File(images, "1001.png").getAbsolutePath();
        p2 = new File(images, "1002.png").getAbsolutePath();
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileStore.saveBitmap(b, new File(p1));
        b.eraseColor(Color.BLUE);
        FileStore.saveBitmap(b, new File(p2));
        MainActivity.getSvgMap().put("tree", new ArrayList<>(Arrays.asList(p2, p1)));
        // The map is persisted as well, because deletes are checked against both the in-memory map
        // and the file read back.
        FileStore.writeMap(MainActivity.getSvgMap(), new File(files, "svg_map").getPath());
    }

    /**
     * Waits until the adapter holds four items and position 1 has a bound view holder, meaning the
     * first work is laid out.
     */
    WorksActivity open() {
        WorksActivity w = Robolectric.buildActivity(WorksActivity.class).setup().get();
        RecyclerView list = w.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        return w;
    }

    @Test
    public void galleryShowsNewestFirstTapShareDeleteHome() {
        WorksActivity w = open();
        RecyclerView list = w.findViewById(R.id.recycle_view);
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        // Item views carry their png path as tag; the newest work, 1002, shows first.
        assertEquals(p2, first.getTag());

        // Tapping a work starts PaintingActivity for result with painting set to the file name
        // without .png, and with colorMode true.
        first.performClick();
        ShadowActivity.IntentForResult cont = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(PaintingActivity.class.getName(), cont.intent.getComponent().getClassName());
        assertEquals("1002", cont.intent.getStringExtra("painting"));
        assertTrue(cont.intent.getBooleanExtra("colorMode", false));

        w.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("1002.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Confirming delete removes the png file and its path from both the in-memory and saved
        // maps, and shrinks the adapter from 4 to 3.
        w.findViewById(R.id.delete).performClick();
        waitDialog(R.string.remove_confirm).findViewById(R.id.dialog_positive).performClick();
        assertFalse(new File(p2).exists());
        assertTrue(new File(p1).exists());
        assertEquals(Arrays.asList(p1), MainActivity.getSvgMap().get("tree"));
        assertEquals(Arrays.asList(p1), FileStore.readMap(new File(w.getFilesDir(), "svg_map")).get("tree"));
        assertEquals(3, list.getAdapter().getItemCount());

        w.findViewById(com.cc.common.R.id.home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterDeletingTheMiddleWorkShareSendsTheCentredOne() {
        // 1003.png copies 1001's pixels but is not named in the svg map, yet the expected count is
        // 5, so it is listed too.
        File p3 = new File(new File(p1).getParentFile(), "1003.png");
        FileStore.saveBitmap(BitmapFactory.decodeFile(p1), p3);
        WorksActivity w = Robolectric.buildActivity(WorksActivity.class).setup().get();
        RecyclerView list = w.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(2) != null);
        // Scrolls by the gap between positions 2 and 1 so the work at position 2 takes the first
        // one's spot; the assertion after deleting shows that work is p2.
        list.scrollBy(list.findViewHolderForAdapterPosition(2).itemView.getLeft()
                - list.findViewHolderForAdapterPosition(1).itemView.getLeft(), 0);
        w.findViewById(R.id.delete).performClick();
        waitDialog(R.string.remove_confirm).findViewById(R.id.dialog_positive).performClick();
        assertFalse(new File(p2).exists());
        // Waits for relayout and animation to settle, then picks the child whose centre is nearest
        // the list centre. left + right - width is twice the centre's offset from the middle, so
        // left 100, right 300 and width 400 give 0.
        waitFor(() -> !list.isLayoutRequested() && !list.isAnimating());
        View centred = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            if (centred == null || Math.abs(c.getLeft() + c.getRight() - list.getWidth())
                    < Math.abs(centred.getLeft() + centred.getRight() - list.getWidth())) centred = c;
        }
        w.findViewById(R.id.share).performClick();
        Intent send = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new File((String) centred.getTag()).getName(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void saveAsksThenNeedsStoragePermission() {
        WorksActivity w = open();
        // Save asks save_confirm first, and confirming requests WRITE_EXTERNAL_STORAGE.
        w.findViewById(R.id.save).performClick();
        waitDialog(R.string.save_confirm).findViewById(R.id.dialog_positive).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(w).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Denial shows the permission_confirm_write snackbar and writes nothing to Pictures.
        w.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> w.findViewById(R.id.snackbar_text) != null);
        assertEquals(w.getString(R.string.permission_confirm_write),
                ((TextView) w.findViewById(R.id.snackbar_text)).getText().toString());
        File copy = new File(Environment.getExternalStorageDirectory(), "Pictures/1002.png");
        assertFalse(copy.exists());

        // After the permission is granted, the same flow copies 1002 into Pictures on external
        // storage, and pixel (5,5) is blue like the source.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        w.findViewById(R.id.save).performClick();
        waitDialog(R.string.save_confirm).findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> BitmapFactory.decodeFile(copy.getPath()) != null);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(copy.getPath()).getPixel(5, 5));

        // Given null as the second execute argument, the listener is expected to receive a null
        // path; the "none" starting value proves the callback ran.
        String[] reported = {"none"};
        SaveImage task = new SaveImage();
        task.setOnSaveSuccessListener(path -> reported[0] = path);
        task.execute(BitmapFactory.decodeFile(p1), null);
        waitFor(() -> reported[0] == null);
    }

    @Test
    public void emptyGalleryShowsEmpty() {
        // With the map and images folder cleared, the empty view is visible, share is hidden and
        // the home button still shows.
        MainActivity.getSvgMap().clear();
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        for (File f : images.listFiles()) f.delete();
        images.delete();
        WorksActivity w = Robolectric.buildActivity(WorksActivity.class).setup().get();
        assertEquals(View.VISIBLE, w.findViewById(R.id.empty).getVisibility());
        assertFalse(w.findViewById(R.id.share).isShown());
        assertTrue(w.findViewById(com.cc.common.R.id.home).isShown());
    }
}
