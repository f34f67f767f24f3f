/*
 * Checks thumbnail loading under Robolectric. PaintingListActivity shows a saved PNG for a drawing
 * with saved work and a rendered SVG for one without. The tests also cover BitmapLoader's cache
 * and its dropping of stale results, XmlBeanParser on the bundled group resource, and
 * BitmapDecoder's sample size. They reset the static caches and swap BitmapLoader.EXECUTOR to
 * control when loads run.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvivo.drawapp.learn_to_draw.activity.MainActivity;
import com.torvivo.drawapp.learn_to_draw.activity.PaintingListActivity;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.drawapp.learn_to_draw.sub_class.ListItemImageView;
import com.torvivo.princessdraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {

    /**
     * Gives null when no drawable is set, and assumes any drawable is a BitmapDrawable.
     */
    static Bitmap shown(ListItemImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Throws NullPointerException when the row at position is not laid out, so callers check
     * first.
     */
    static ListItemImageView image(RecyclerView recyclerView, int position) {
        return recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img);
    }

    /**
     * Counts pixels whose alpha, the top byte of ARGB, is non-zero; for example, 0x00ffffff counts
     * as empty and 0x01000000 as inked.
     */
    static int inked(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) >>> 24 != 0) count++;
        return count;
    }

    @Test
    public void listItemsGetRenderedDrawingsAndSavedWork() throws Exception {
        // The file name tree_1.png and the map key "tree" give saved work to the drawing checked
        // at position 0.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/tree_1.png");
        png.getParentFile().mkdirs();
        Bitmap work = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        work.eraseColor(0xffe02020);
        FileStore.saveBitmap(work, png);
        // Clearing these statics makes the map, loader and groups load fresh. The map entry is
        // added after getSvgMap reloads, so it is not lost.
        MainActivity.svgMap = null;
        BitmapLoader.instance = null;
        GroupCache.groups = null;
        MainActivity.getSvgMap().put("tree", new ArrayList<>(Arrays.asList(png.getPath())));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingListActivity.class).putExtra("pos", 0);
        PaintingListActivity activity = Robolectric.buildActivity(PaintingListActivity.class, intent).setup().get();
        ListItemImageView saved = null, drawing = null;
        // Loading happens off the main thread, so the loop idles the main looper and sleeps 20 ms,
        // up to 500 rounds. It stops once the saved tile shows a bitmap and has its SVG and the
        // drawing tile shows a thumbnail.
        for (int i = 0; i < 500 && (saved == null || shown(saved) == null || !saved.hasSvg || shown(drawing) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (saved == null && activity.recyclerView.findViewHolderForAdapterPosition(1) != null) {
                saved = image(activity.recyclerView, 0);
                drawing = image(activity.recyclerView, 1);
            }
        }
        // The saved tile's centre shows the work's red, and its svgBitmap must have at least one
        // non-transparent pixel.
        assertEquals(0xffe02020, shown(saved).getPixel(20, 20));
        assertTrue(inked(saved.svgBitmap) > 0);
        Bitmap thumbnail = shown(drawing);
        // The drawing thumbnail is rendered at imageSize wide.
        assertEquals(activity.imageSize, thumbnail.getWidth());
        assertTrue(inked(thumbnail) > 0);

        // After the view is cleared, asking again for the same file and size must give back the
        // same Bitmap object, so the request is served from the cache.
        drawing.setImageDrawable(null);
        activity.imageLoader.displayScaled("mushroom.svg", drawing, activity.imageSize, activity.imageSize, 1, 0);
        assertSame(thumbnail, shown(drawing));

        // A green saved work for mushroom plus request code 292 with RESULT_OK should refresh row
        // 1; the loop waits until its centre pixel is green.
        File saved2 = new File(png.getParentFile(), "mushroom_1.png");
        work.eraseColor(0xff20e020);
        FileStore.saveBitmap(work, saved2);
        MainActivity.getSvgMap().put("mushroom", new ArrayList<>(Arrays.asList(saved2.getPath())));
        activity.onActivityResult(292, Activity.RESULT_OK, null);
        Bitmap tile = null;
        for (int i = 0; i < 500 && (tile == null || tile.getPixel(20, 20) != 0xff20e020); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (activity.recyclerView.findViewHolderForAdapterPosition(1) != null) tile = shown(image(activity.recyclerView, 1));
        }
        assertEquals(0xff20e020, tile.getPixel(20, 20));
    }

    @Test
    public void lateResultForARecycledViewIsDropped() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Bitmap work = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        work.eraseColor(Color.RED);
        FileStore.saveBitmap(work, new File(dir, "a.png"));
        work.eraseColor(Color.BLUE);
        FileStore.saveBitmap(work, new File(dir, "b.png"));
        List<Runnable> tasks = new ArrayList<>();
        Executor executor = BitmapLoader.EXECUTOR;
        // tasks::add queues each load without running it, so the test picks the order. The finally
        // block restores the real executor for other tests.
        BitmapLoader.EXECUTOR = tasks::add;
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        try {
            // Both requests target the same view, and b.png comes last.
            BitmapLoader.getInstance().display(new File(dir, "a.png").getPath(), view, 8, 8);
            BitmapLoader.getInstance().display(new File(dir, "b.png").getPath(), view, 8, 8);
        } finally {
            BitmapLoader.EXECUTOR = executor;
        }
        // b's load finishes first and a's late result arrives after it. The view must still show
        // blue, so a result for a view that was given a newer request is dropped.
        tasks.get(1).run();
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void putBitmapKeepsTheFirst() {
        BitmapLoader loader = BitmapLoader.getInstance();
        // nanoTime keeps the key unique in the singleton's cache, which tests share.
        String key = "first-" + System.nanoTime();
        Bitmap first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        loader.putBitmap(key, first);
        loader.putBitmap(key, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // A second put under the same key is ignored, and a put with a null bitmap stores nothing.
        assertSame(first, loader.getMemoryBitmap(key));
        loader.putBitmap(key + "x", null);
        assertNull(loader.getMemoryBitmap(key + "x"));
    }

    @Test
    public void xmlBeanParserReadsHexIntsAndLists() {
        @SuppressWarnings("unchecked")
        List<Group> groups = XmlBeanParser.parseRawResource(RuntimeEnvironment.getApplication(), R.raw.resourse, Group.class);
        // The raw resource is expected to hold four groups. Colours are parsed from hex, and each
        // svg entry gives a name and a res file.
        assertEquals(4, groups.size());
        Group forest = groups.get(0);
        assertEquals(0xff7043, forest.getColor());
        assertEquals("unlock_forest_story", forest.getSku());
        assertEquals(4, forest.getSvgs().size());
        assertEquals("mushroom", forest.getSvgs().get(1).getName());
        assertEquals("mushroom.svg", forest.getSvgs().get(1).getRes());
        assertEquals(0x66bb6a, groups.get(3).getColor());
    }

    /**
     * Fills in only the source size, as a bounds-only decode would, then asks for the sample size.
     */
    static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapDecoder.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void calculateInSampleSizeHalvesWhileBothSidesStayLargeEnough() {
        // The expected values halve while both halved sides stay at least the request. 4000x3000
        // for 1000x750 allows two halvings, giving 4. 1999 halves to 999, below 1000, giving 1.
        // 2000x1000 gives 2. A smaller source or a zero requested width gives 1.
        assertEquals(4, sample(4000, 3000, 1000, 750));
        assertEquals(1, sample(1999, 1000, 1000, 500));
        assertEquals(2, sample(2000, 1000, 1000, 500));
        assertEquals(1, sample(100, 100, 200, 200));
        assertEquals(1, sample(4000, 3000, 0, 750));
    }
}
