/*
 * Robolectric tests of PaintingActivity: the learn-to-draw step flow, colouring with pens, an
 * eraser-like pen and bucket fill, undo and redo, the hint timer after back, step reporting from
 * SvgView, and touch routing including a pinch zoom. PaintingView draws on a work thread reached
 * through workHandler, so each helper that touches the canvas ends with waitWork. stroke and tap
 * send synthetic MotionEvents in canvas coordinates, while touch builds multi-pointer events for
 * the whole window. count samples a band of rows of a bitmap for pixels close to a colour.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.common.help.Config;
import com.torvivo.drawapp.learn_to_draw.view.ColorSelectorView;
import com.torvivo.drawapp.learn_to_draw.view.PaintingView;
import com.torvivo.drawapp.learn_to_draw.view.PenView;
import com.torvivo.drawapp.learn_to_draw.view.SvgView;
import com.torvivo.princessdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.SvgRenderer;

@RunWith(RobolectricTestRunner.class)
public class PaintingTest {

    @Before
    public void setUp() {
        // Keeps ads off, so no interstitial or banner interferes with the painting screen.
        new Config("{}", "");
    }

    @Test
    public void learnToDraw() throws Exception {
        for (String svg : new String[]{"tree.svg", "ball.svg"}) {
            PaintingActivity a = start(svg, false);
            PaintingView v = a.paintingView;
            View next = a.findViewById(R.id.nextstep);
            View skip = a.findViewById(R.id.skip_to_end);
            // Ink is the colour of the first drawing pen; strokes are later found by searching for
            // it.
            int ink = ((PenView) a.findViewById(R.id.draw_pen_1)).getColor();

            // Drawing freehand on step 0 does not advance the step.
            stroke(v, 40, 40, 200);
            assertEquals(0, v.currentStep);

            // The shadow choreographer is paused so that animation frames follow the looper time
            // that idle(ms) advances.
            ShadowChoreographer.setPaused(true);
            next.performClick();
            // Waits up to 200 × 50 ms = 10 s for the step animation to finish and bring the next
            // button back.
            for (int i = 0; i < 200 && next.getVisibility() != View.VISIBLE; i++) {
                idle(50);
            }
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(0, v.svgView.curStep);
            // Moving to step 1 hides the next button until skip ends the step's animation.
            next.performClick();
            assertEquals(1, v.svgView.curStep);
            assertEquals(View.INVISIBLE, next.getVisibility());
            idle(100);
            skip.performClick();
            idle(500);
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(View.INVISIBLE, skip.getVisibility());

            stroke(v, 40, 40, 200);
            assertEquals(1, v.currentStep);
            // A stroke on step 1 raises the step to 1, and more than five ink pixels near row 40
            // show it was drawn; the button text becomes go_coloring.
            assertTrue(count(v.getColorBitmap(), ink, 40) > 5);
            assertEquals(a.getString(R.string.go_coloring), ((TextView) next).getText().toString());

            // Undo removes only the latest stroke, at row 80, keeping row 40; redo puts it back.
            stroke(v, 80, 40, 200);
            a.findViewById(R.id.undo).performClick();
            assertEquals(0, count(v.getColorBitmap(), ink, 80));
            assertTrue(count(v.getColorBitmap(), ink, 40) > 5);
            a.findViewById(R.id.redo).performClick();
            assertTrue(count(v.getColorBitmap(), ink, 80) > 5);

            // Switching to colour mode turns on track mode and selects color_pen_1; strokes then
            // appear on the track bitmap instead of the colour bitmap.
            a.findViewById(R.id.tocolor).performClick();
            idle(100);
            waitWork(v);
            assertTrue(a.trackMode);
            assertSame(a.findViewById(R.id.color_pen_1), a.currentPen);
            assertTrue(count(v.getTrackBitmap(), ink, 80) > 5);
            assertEquals(0, count(v.getColorBitmap(), ink, 80));

            ((ViewGroup) a.findViewById(R.id.pen_linear)).getChildAt(4).performClick();
            ColorSelectorView palette = a.findViewById(R.id.color_selector);
            // Pen 4 with palette colour 6 fills the region tapped at (20, 60) without changing the
            // drawing step, and the tocolor button stays hidden.
            pick(palette, 6);
            tap(v, 20, 60);
            assertEquals(1, v.currentStep);
            assertEquals(palette.colors[6], v.getColorBitmap().getPixel(20, 60));
            assertEquals(View.INVISIBLE, a.findViewById(R.id.tocolor).getVisibility());

            assertEquals("Draw", ((TextView) a.findViewById(R.id.back_to_draw)).getText().toString());
            // Going back to draw leaves track mode and brings both strokes back onto the colour
            // bitmap.
            a.findViewById(R.id.back_to_draw).performClick();
            assertFalse(a.trackMode);
            assertTrue(count(v.getColorBitmap(), ink, 40) > 5);
            assertTrue(count(v.getColorBitmap(), ink, 80) > 5);
        }
    }

    @Test
    public void colour() throws Exception {
        for (String svg : new String[]{"ball.svg", "star.svg"}) {
            PaintingActivity a = start(svg, true);
            PaintingView v = a.paintingView;
            ViewGroup pens = a.findViewById(R.id.pen_linear);
            ColorSelectorView palette = a.findViewById(R.id.color_selector);
            int[] colors = palette.colors;
            PenView pen = (PenView) pens.getChildAt(0);
            // After a relayout the first pen is shown expanded with no offset.
            pen.requestLayout();
            idle(50);
            assertTrue(pen.isExpanded);
            assertEquals(0f, pen.penOffset, 0f);

            // Pen i draws with palette colour 8 + i along row 12 + 16 × i, so rows 12, 28, 44 and
            // 60 each hold one colour, absent before the stroke and present after it.
            for (int i = 0; i < 4; i++) {
                pens.getChildAt(i).performClick();
                pick(palette, 8 + i);
                assertEquals(0, count(v.getColorBitmap(), colors[8 + i], 12 + 16 * i));
                stroke(v, 12 + 16 * i, 40, 200);
                assertTrue(count(v.getColorBitmap(), colors[8 + i], 12 + 16 * i) > 5);
            }
            // Pen 5 clears colour along its path: the colour-8 line is gone between x 110 and 130
            // but stays between 160 and 190.
            pens.getChildAt(5).performClick();
            stroke(v, 12, 100, 140);
            assertEquals(0, count(v.getColorBitmap(), colors[8], 12, 110, 130));
            assertTrue(count(v.getColorBitmap(), colors[8], 12, 160, 190) > 0);

            pens.getChildAt(4).performClick();
            pick(palette, 6);
            // A label of 0 marks outline pixels. Scanning right from the centre, x is the first
            // pixel inside a region, outline the first outline pixel after it, and other the first
            // pixel of the next region.
            short[][] labels = v.bucketFiller.labels;
            int y = v.getHeight() / 2;
            int x = v.getWidth() / 2;
            while (labels[x][y] == 0) x++;
            int outline = x;
            while (labels[outline][y] != 0) outline++;
            int other = outline;
            while (labels[other][y] == 0) other++;
            // A tap on the outline adds no step, leaving the count at 5 (four strokes and one
            // erase); a tap inside the region makes it 6.
            tap(v, outline, y);
            assertEquals(5, v.currentStep);
            tap(v, x, y);
            assertEquals(6, v.currentStep);
            // The fill reaches up to the outline and no further, so the next region stays
            // transparent.
            assertEquals(colors[6], v.getColorBitmap().getPixel(x, y));
            assertEquals(colors[6], v.getColorBitmap().getPixel(outline - 1, y));
            assertEquals(0, v.getColorBitmap().getPixel(other, y));

            ImageView undo = a.findViewById(R.id.undo);
            ImageView redo = a.findViewById(R.id.redo);
            undo.performClick();
            assertEquals(0, v.getColorBitmap().getPixel(x, y));
            // One undo removes only the fill; the row-60 stroke remains, and redo shows as enabled
            // through its StateListDrawable.
            assertTrue(count(v.getColorBitmap(), colors[11], 60) > 5);
            assertTrue(redo.getDrawable() instanceof StateListDrawable);
            // Five more undos (six in all) return to the empty canvas and disable undo; six redos
            // restore everything, including the erased gap, and disable redo.
            for (int i = 0; i < 5; i++) {
                undo.performClick();
            }
            assertEquals(0, count(v.getColorBitmap(), colors[8], 12));
            assertFalse(undo.getDrawable() instanceof StateListDrawable);
            for (int i = 0; i < 6; i++) {
                redo.performClick();
            }
            assertTrue(count(v.getColorBitmap(), colors[8], 12, 160, 190) > 0);
            assertEquals(colors[6], v.getColorBitmap().getPixel(x, y));
            assertFalse(redo.getDrawable() instanceof StateListDrawable);
        }
    }

    @Test
    public void backBeforeAnyTouchEndsTheHint() throws Exception {
        // Backs out before any touch, then checks for 8 × 500 ms after destroy that no hint
        // animation message is left pending.
        ActivityController<PaintingActivity> c = open("tree.svg", false);
        idle(1500);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle(2500);
        for (int i = 0; i < 8; i++) {
            idle(500);
            assertFalse(c.get().handler.hasMessages(PaintingActivity.MSG_HINT_ANI));
        }
    }

    @Test
    public void advanceDuringAnimationsReportsEachStepOnce() throws Exception {
        PaintingActivity a = start("tree.svg", false);
        SvgView s = a.paintingView.svgView;
        // Two counters, one for step 0 and one for step 1; a report of any later step would fail
        // with an index error.
        int[] steps = new int[2];
        s.addStepListener(new SvgView.OnStepListener() {
            public void onStep(List<SvgRenderer.SegmentGroup> paths, int curStep) {
                steps[curStep]++;
            }

            public void onComplete(boolean manually) {
            }
        });
        View next = a.findViewById(R.id.nextstep);
        ShadowChoreographer.setPaused(true);
        next.performClick();
        // Waits up to 200 × 20 ms for the path animation of step 0 to start.
        for (int i = 0; i < 200 && !s.getPathAnimator().isRunning(); i++) {
            idle(20);
        }
        // An advance while the path animates must report step 0 once and start the next animator;
        // a second advance finishes the drawing.
        assertTrue(s.advance());
        assertEquals(1, steps[0]);
        assertTrue(s.animator.isRunning());
        assertTrue(s.advance());
        assertTrue(s.finished);
        // For 5 s of looper time no new path animation may start, and step 1 must have been
        // reported exactly once.
        for (int i = 0; i < 20; i++) {
            idle(250);
            assertFalse(s.getPathAnimator().animator.isStarted());
        }
        assertEquals(1, steps[1]);
    }

    @Test
    public void touchesOnTheLayoutReachTheCanvas() throws Exception {
        PaintingActivity a = start("ball.svg", true);
        PaintingView v = a.paintingView;
        View root = a.getWindow().getDecorView();
        int[] at = new int[2];
        ((View) v.getParent()).getLocationOnScreen(at);
        int ink = ((PenView) ((ViewGroup) a.findViewById(R.id.pen_linear)).getChildAt(0)).getColor();
        int left = v.getLeft();
        assertTrue(left > 10);

        long t = SystemClock.uptimeMillis();
        // The press lands 16 px left of the canvas, inside its parent; the moves that follow still
        // have to draw on the canvas.
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, at[0] + left - 16, at[1] + 100));
        for (int x = left + 100; x <= left + 160; x += 10) {
            root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + 160));
            // Waits up to about 2 s for the canvas to take each move before sending the next, so
            // moves are not merged.
            for (int n = 0; v.pendingPoint != null && n < 2000; n++) {
                Thread.sleep(1);
            }
        }
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, at[0] + left + 160, at[1] + 160));
        waitWork(v);
        assertTrue(count(v.getColorBitmap(), ink, 131, 40, 48) > 0);

        float f = at[0] + 200, y = at[1] + 60;
        int pointer = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        t = SystemClock.uptimeMillis();
        // A second finger is added 40 px from the first and the pair spreads to 80 px apart, a
        // factor of 2 in distance.
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, f - 20, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << pointer), f - 20, y, f + 20, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, f - 20, y, f + 20, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, f - 20, y, f + 20, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, f - 40, y, f + 40, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << pointer), f - 40, y, f + 40, y));
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, f - 40, y));
        waitWork(v);
        assertEquals(2f, v.getScaleX(), 0.01f);
        float centre = left + v.getWidth() / 2f;
        // The zoom is about the pinch centre: after scaling by 2 around the view centre plus the
        // translation, the point f maps back onto itself within 1 px.
        assertEquals(f - at[0], centre + v.getTranslationX() + (f - at[0] - centre) * 2, 1f);
    }

    /**
     * Builds an event with one finger pointer per x, y pair, ids 0 up to n - 1, all sharing the
     * given down time and stamped with the current time.
     */
    static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static ActivityController<PaintingActivity> open(String svg, boolean colorMode) {
        // Unpauses the choreographer, because a test that paused it leaves the static setting in
        // place for the next activity.
        ShadowChoreographer.setPaused(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingActivity.class)
                .putExtra("resId", svg).putExtra("resName", svg.replace(".svg", ""))
                .putExtra("colorMode", colorMode).putExtra("pos", 1);
        return Robolectric.buildActivity(PaintingActivity.class, intent).setup();
    }

    static PaintingActivity start(String svg, boolean colorMode) throws Exception {
        PaintingActivity a = open(svg, colorMode).get();
        // The first idle lets the layout give the canvas a size, and the later one advances a
        // further 1.1 s of looper time before the test starts touching.
        idle(100);
        assertTrue(a.paintingView.getWidth() > 0 && a.paintingView.getHeight() > 0);
        waitWork(a.paintingView);
        idle(1100);
        return a;
    }

    static void pick(ColorSelectorView palette, int position) {
        ((RecyclerView) palette).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitWork(PaintingView v) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Messages posted earlier to workHandler run first, so the latch opens once the work
        // queued before it is done.
        v.workHandler.post(done::countDown);
        // Waits up to 500 rounds of 10 ms, idling the main looper 20 ms each round in case the
        // work thread is waiting on something posted there.
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            idle(20);
        }
        assertEquals("work thread still busy", 0, done.getCount());
        idle(20);
    }

    public static void stroke(PaintingView v, int y, int x0, int x1) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten evenly spaced moves from x0 to x1: stroke(v, 40, 40, 200) moves through x 56, 72,
        // and so on up to 200.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y, 0));
            for (int n = 0; v.pendingPoint != null && n < 2000; n++) {
                Thread.sleep(1);
            }
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y, 0));
        waitWork(v);
    }

    static void tap(PaintingView v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
        idle(20);
    }

    static int count(Bitmap b, int color, int y) {
        return count(b, color, y, 0, b.getWidth());
    }

    /** Pixels within 3 rows of y, columns x0..x1, drawn in about this colour. */
    static int count(Bitmap b, int color, int y, int x0, int x1) {
        int n = 0;
        // Rows y - 3 to y + 3 are clamped to the bitmap, so y = 12 scans rows 9 to 15; x1 itself
        // is not scanned.
        for (int py = Math.max(0, y - 3); py <= Math.min(b.getHeight() - 1, y + 3); py++) {
            for (int px = x0; px < x1; px++) {
                int p = b.getPixel(px, py);
                // Transparent pixels never count, and each of red, green and blue must lie within
                // 11 of the target.
                if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.red(color)) < 12
                        && Math.abs(Color.green(p) - Color.green(color)) < 12
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 12) {
                    n++;
                }
            }
        }
        return n;
    }
}
