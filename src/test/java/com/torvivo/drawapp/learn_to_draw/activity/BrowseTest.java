/*
 * Robolectric tests of the browsing screens: the home grid of groups, the painting list, the old
 * groups pager with one fragment per group, and native ad rows in its grids. reset clears static
 * caches (svgMap, GroupCache language flags, the purchase flag) and turns ads off, so each test
 * builds its state from scratch. Helpers save fake PNG works into the svg map, pop the next
 * started intent, check the extras passed to PaintingActivity, and click a choice in the
 * continue-or-renew dialog. A drawing with a saved work opens that dialog; one without opens
 * painting directly.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cc.common.help.Config;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.torvivo.drawapp.learn_to_draw.activity.groups.BaseFragement;
import com.torvivo.drawapp.learn_to_draw.activity.groups.FragmentAdapter1;
import com.torvivo.princessdraw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.util.AppFlags;
import app.util.FileStore;
import app.util.GroupCache;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void reset() {
        // A null map makes getSvgMap rebuild it; the home test shows that after nulling it the map
        // is loaded from the svg_map file in the files dir.
        MainActivity.svgMap = null;
        GroupCache.groups = null;
        // Titles come out in English by default, such as "Poke World"; the painting list test
        // switches to traditional Chinese.
        GroupCache.isNonChinese = true;
        GroupCache.isTraditionalChinese = false;
        AppFlags.purchasedFlag = false;
        new Config("{}", "");
    }

    @After
    public void adsOff() {
        // Also runs after each test, because the native ad test turns ads on for the gdt channel.
        new Config("{}", "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 30 × 30 solid-colour PNG to files/images/<name>.png, creating the folder first, and
     * returns its path.
     */
    static String savePng(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2050e0);
        FileStore.saveBitmap(bitmap, file);
        return file.getPath();
    }

    /**
     * Records one saved work for a drawing, so that tapping it opens the continue-or-renew dialog
     * instead of starting a new painting.
     */
    static void saved(String drawing, String png) {
        MainActivity.getSvgMap().put(drawing, new ArrayList<>(Arrays.asList(savePng(png))));
    }

    static Intent next(Activity activity) {
        // Pops the intent, so consecutive calls return successive started activities, and null
        // once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertPainting(Intent intent, String res, String name, boolean colorMode, int pos) {
        assertEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(res, intent.getStringExtra("resId"));
        assertEquals(name, intent.getStringExtra("resName"));
        // The fallback is the opposite of the expected value, so a missing extra fails instead of
        // passing by default; pos falls back to -1 for the same reason.
        assertEquals(colorMode, intent.getBooleanExtra("colorMode", !colorMode));
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }

    /**
     * A continued painting names the saved work in "painting" instead of resId and resName, and
     * always opens in colour mode.
     */
    static void assertContinue(Intent intent, String painting, int pos) {
        assertEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(painting, intent.getStringExtra("painting"));
        assertTrue(intent.getBooleanExtra("colorMode", false));
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }

    /**
     * Expects the latest dialog to be open, clicks the given option, and checks that the dialog
     * has closed after the looper runs.
     */
    static void chooseInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeOpensGroupsPagerAndWorks() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(MainActivity.getSvgMap().isEmpty());
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        map.put("car", new ArrayList<>(Arrays.asList("b.png", "a.png")));
        // The list order b.png then a.png must survive the write and the reload.
        FileStore.writeMap(map, new File(app.getFilesDir(), "svg_map").getPath());
        // Drops the cache so that MainActivity has to read the map back from the file.
        MainActivity.svgMap = null;

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("b.png", "a.png"), MainActivity.getSvgMap().get("car"));
        ViewGroup groups = home.findViewById(R.id.groups);
        assertEquals(4, groups.getChildCount());
        assertEquals("Poke World", ((TextView) groups.getChildAt(1)).getText().toString());

        // Colour mode is off by default, so the list for group 1 opens with pos 1 and colorMode
        // false.
        groups.getChildAt(1).performClick();
        Intent intent = next(home);
        assertEquals(PaintingListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertFalse(intent.getBooleanExtra("colorMode", true));

        // Toggling colour mode affects every launch after it: group 3, the old groups pager.
        home.findViewById(R.id.color_mode).performClick();
        groups.getChildAt(3).performClick();
        intent = next(home);
        assertEquals(3, intent.getIntExtra("pos", -1));
        assertTrue(intent.getBooleanExtra("colorMode", false));

        home.findViewById(R.id.old_groups).performClick();
        intent = next(home);
        assertEquals(OldGroupsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("colorMode", false));

        home.findViewById(R.id.works).performClick();
        assertEquals(WorksActivity.class.getName(), next(home).getComponent().getClassName());
    }

    static ActivityController<PaintingListActivity> list(int pos, boolean colorMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingListActivity.class)
                .putExtra("pos", pos).putExtra("colorMode", colorMode);
        // setup takes the activity through create, start and resume; the idle lets posted work
        // bind the recycler rows that item() looks up.
        ActivityController<PaintingListActivity> controller =
                Robolectric.buildActivity(PaintingListActivity.class, intent).setup();
        idle();
        return controller;
    }

    static View item(RecyclerView recyclerView, int position) {
        // Throws NullPointerException when the position has no bound view holder, so callers idle
        // after any change first.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void paintingListOpensDrawingsAndAsksForSavedWork() {
        // Group 3 under traditional Chinese must show the title 卡通樂園.
        GroupCache.isNonChinese = false;
        GroupCache.isTraditionalChinese = true;
        saved("car", "car_1");
        ActivityController<PaintingListActivity> controller = list(3, false);
        PaintingListActivity activity = controller.get();
        assertEquals("卡通樂園", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        // Toggling layout mode stores false under linear_grid and switches the grid to 2 columns.
        activity.findViewById(R.id.layout_mode).performClick();
        idle();
        assertFalse(PrefsHelper.getPrefBoolean(activity, "linear_grid", true));
        assertEquals(2, activity.gridLayoutManager.getSpanCount());

        // House has no saved work, so it opens PaintingActivity straight away and no dialog ever
        // appears.
        item(activity.recyclerView, 0).performClick();
        assertPainting(next(activity), "house.svg", "house", false, 3);
        assertNull(ShadowDialog.getLatestDialog());

        // Car has a saved work, car_1: continue reopens that work, and renew starts car.svg
        // afresh.
        item(activity.recyclerView, 1).performClick();
        chooseInDialog(R.id.continue_);
        assertContinue(next(activity), "car_1", 3);

        item(activity.recyclerView, 1).performClick();
        chooseInDialog(R.id.renew);
        assertPainting(next(activity), "car.svg", "car", false, 3);

        // A restart cycle with the purchase flag set shows the rate-the-app dialog and clears the
        // flag.
        AppFlags.purchasedFlag = true;
        controller.pause().stop().restart().start().resume();
        idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(R.string.evaluate_app),
                ((TextView) rate.findViewById(com.cc.common.R.id.message)).getText().toString());
        assertFalse(AppFlags.purchasedFlag);

        // A failed purchase stores nothing; a successful one stores true under the product id.
        activity.onPurchased("unlock_cartoonland", false);
        assertFalse(PrefsHelper.getPrefBoolean(activity, "unlock_cartoonland", false));
        activity.onPurchased("unlock_cartoonland", true);
        assertTrue(PrefsHelper.getPrefBoolean(activity, "unlock_cartoonland", false));
        controller.pause().stop().destroy();

        // Group 0 in colour mode gets its own title, and the 2-column choice persists through the
        // preference.
        PaintingListActivity again = list(0, true).get();
        assertEquals("森林故事", ((TextView) again.findViewById(R.id.title_text)).getText().toString());
        assertEquals(2, again.gridLayoutManager.getSpanCount());
    }

    static BaseFragement fragment(OldGroupsActivity activity, int typeIndex) {
        // Assumes every attached fragment is a BaseFragement and matches on its type index, not on
        // its order in the manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((BaseFragement) f).getTypeIndex() == typeIndex) return (BaseFragement) f;
        }
        throw new AssertionError("no fragment " + typeIndex);
    }

    static RecyclerView grid(BaseFragement fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    static OldGroupsActivity groupsPager(boolean colorMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldGroupsActivity.class)
                .putExtra("colorMode", colorMode);
        OldGroupsActivity activity = Robolectric.buildActivity(OldGroupsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Forest (index 0) has 4 drawings; mushroom has a saved work, so it goes through the dialog
     * just as car does in the list test.
     */
    @Test
    public void groupsPagerOpensDrawingsAndAsksForSavedWork() {
        saved("mushroom", "mushroom_2");
        OldGroupsActivity activity = groupsPager(true);
        RecyclerView grid = grid(fragment(activity, 0));
        assertEquals(4, grid.getAdapter().getItemCount());

        item(grid, 0).performClick();
        assertPainting(next(activity), "tree.svg", "tree", true, 0);

        item(grid, 1).performClick();
        chooseInDialog(R.id.continue_);
        assertContinue(next(activity), "mushroom_2", 0);

        item(grid, 1).performClick();
        chooseInDialog(R.id.renew);
        assertPainting(next(activity), "mushroom.svg", "mushroom", true, 0);

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Lets the pager build page 2's fragment view before its grid is read; the intent's pos is
        // that page index.
        idle();
        RecyclerView sea = grid(fragment(activity, 2));
        item(sea, 2).performClick();
        assertPainting(next(activity), "bubbles.svg", "bubbles", true, 2);
    }

    @Test
    public void groupsPagerTakesNativeAdsAndDropsClosedOne() {
        // With ads on, forest holds 5 rows, its 4 drawings plus a native ad at index 3, while
        // group 1 holds 2.
        new Config("{\"channel_gdt\":true}", "gdt");
        OldGroupsActivity activity = groupsPager(false);
        BaseFragement forest = fragment(activity, 0);
        RecyclerView grid = grid(forest);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertTrue(forest.datas.get(3) instanceof NativeExpressADView);
        assertEquals(2, grid(fragment(activity, 1)).getAdapter().getItemCount());

        // The ad pushes leaf to row 4, and clicking it still opens leaf with pos 0.
        item(grid, 4).performClick();
        assertPainting(next(activity), "leaf.svg", "leaf", false, 0);

        // Closing the ad removes its row, bringing the grid back to 4 rows with no ad objects left
        // in the data.
        forest.onADClosed((NativeExpressADView) forest.datas.get(3));
        idle();
        assertEquals(4, grid.getAdapter().getItemCount());
        for (Object o : forest.datas) assertFalse(o instanceof NativeExpressADView);
    }

    @Test
    public void addADViewToPositionKeepsInsideTheList() throws Exception {
        // Builds an ad view through its non-public constructor with a null listener, so no ad has
        // to load.
        Constructor<NativeExpressADView> make = NativeExpressADView.class.getDeclaredConstructor(
                Context.class, NativeExpressAD.NativeExpressADListener.class);
        make.setAccessible(true);
        NativeExpressADView ad = make.newInstance(RuntimeEnvironment.getApplication(), null);
        List<Object> list = new ArrayList<>(Arrays.asList("a", "b"));
        FragmentAdapter1 adapter = new FragmentAdapter1(RuntimeEnvironment.getApplication(), list, null, 10, false, 0);

        // Positions outside 0..size-1 and a null ad are ignored: -1 and 2 on a two-item list
        // change nothing.
        adapter.addADViewToPosition(-1, ad);
        adapter.addADViewToPosition(2, ad);
        adapter.addADViewToPosition(1, null);
        assertEquals(Arrays.asList("a", "b"), list);
        // Inserting at 1 gives a, ad, b; inserting at 0 then gives ad, a, ad, b, with ads at 0 and
        // 2 and a size of 4.
        adapter.addADViewToPosition(1, ad);
        adapter.addADViewToPosition(0, ad);
        assertSame(ad, list.get(0));
        assertSame(ad, list.get(2));
        assertEquals(4, list.size());
    }
}
