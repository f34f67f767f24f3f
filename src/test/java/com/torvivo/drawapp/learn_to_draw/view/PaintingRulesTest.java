/*
 * Tests drawing rules beneath the activities: region labelling and cutting in PixelMaskTracer,
 * undo/redo codes and redo truncation in PaintingView, and the tip of a partly drawn SvgView path.
 * Also covered are PenEnum lookups by index and name, MyPainting truncation and Point velocity.
 * Each test builds its inputs directly, using stroke, idle and waitWork from PaintingTest to drive
 * the view.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import static com.torvivo.drawapp.learn_to_draw.activity.PaintingTest.idle;
import static com.torvivo.drawapp.learn_to_draw.activity.PaintingTest.stroke;
import static com.torvivo.drawapp.learn_to_draw.activity.PaintingTest.waitWork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.view.MotionEvent;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.drawapp.learn_to_draw.bean.MyPainting;
import com.torvivo.drawapp.learn_to_draw.bean.Point;
import com.torvivo.drawapp.learn_to_draw.brush.Marker;
import com.torvivo.drawapp.learn_to_draw.widget.PenEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.BitmapInfo;
import app.util.PixelMaskTracer;
import app.util.SvgRenderer;

@RunWith(RobolectricTestRunner.class)
public class PaintingRulesTest {

    @Test
    public void pixelMaskRegionsAndCutOffsets() {
        // A 12x10 bitmap with a black square outline from (3,2) to (8,7). The nearly opaque pixel
        // at (5,5), with alpha 250, sits inside it.
        Bitmap b = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        for (int i = 3; i <= 8; i++) {
            b.setPixel(i, 2, Color.BLACK);
            b.setPixel(i, 7, Color.BLACK);
        }
        for (int j = 2; j <= 7; j++) {
            b.setPixel(3, j, Color.BLACK);
            b.setPixel(8, j, Color.BLACK);
        }
        b.setPixel(5, 5, Color.argb(250, 0, 0, 0));
        PixelMaskTracer tracer = new PixelMaskTracer();
        tracer.loadBitmap(b);

        // labels is indexed [x][y]. Only two regions exist, because (5,5) shares the label of
        // (4,3) inside the outline, and opposite corners (0,0) and (11,9) share the outside label.
        assertEquals(2, tracer.regions.size());
        assertEquals(tracer.labels[4][3], tracer.labels[5][5]);
        assertEquals(tracer.labels[0][0], tracer.labels[11][9]);
        // Cutting at an outline pixel, (3,4), or outside the bitmap, x 12, returns null.
        assertNull(tracer.cutRegion(3, 4, Color.RED));
        assertNull(tracer.cutRegion(12, 0, Color.RED));

        // The inner region spans x 4..7 and y 3..6, so the cut has offset (4,3), is 4 pixels wide
        // and is filled with the given color.
        BitmapInfo inner = tracer.cutRegion(6, 4, Color.RED);
        assertEquals(4, inner.getLeft());
        assertEquals(3, inner.getTop());
        assertEquals(4, inner.getBitmap().getWidth());
        assertEquals(Color.RED, inner.getBitmap().getPixel(0, 0));
        assertEquals(Color.RED, inner.getBitmap().getPixel(3, 3));

        // The outer cut spans the whole bitmap from (0,0) and leaves the inner pixel (5,5)
        // transparent.
        BitmapInfo outer = tracer.cutRegion(0, 9, Color.BLUE);
        assertEquals(0, outer.getLeft());
        assertEquals(0, outer.getTop());
        assertEquals(Color.BLUE, outer.getBitmap().getPixel(11, 0));
        assertEquals(0, outer.getBitmap().getPixel(5, 5));

        // A blank bitmap forms one region covering all 20x14 pixels, so the cut reaches its far
        // corner.
        tracer.loadBitmap(Bitmap.createBitmap(20, 14, Bitmap.Config.ARGB_8888));
        assertEquals(Color.GREEN, tracer.cutRegion(19, 13, Color.GREEN).getBitmap().getPixel(19, 13));
    }

    @Test
    public void undoRedoCodesAndDroppedRedoSteps() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaintingView v = new PaintingView(host);
        v.setColorMode(true);
        v.setPaintingListener(new PaintingView.PaintingListener() {
            public void onReady() { }
            public void onSvgFinished() { }
            public void onStepChanged() { }
            public void onTouchUp() { }
        });
        host.setContentView(v);
        idle(100);
        waitWork(v);
        // Three strokes make three steps. Four undos then four redos each run one call past the
        // available steps, and the array pins the codes returned.
        for (int i = 1; i <= 3; i++) {
            stroke(v, 30 * i, 20, 120);
        }
        assertArrayEquals(new int[]{3, 3, 2, 1, 3, 3, 2, 1}, new int[]{v.undo(), v.undo(), v.undo(),
                v.undo(), v.redo(), v.redo(), v.redo(), v.redo()});

        // Drawing after two undos drops the undone steps: maxStep falls to 2, step 3's cache entry
        // is gone, and redo returns 1.
        v.undo();
        v.undo();
        stroke(v, 120, 20, 120);
        assertEquals(2, v.maxStep);
        assertNull(v.stepCache.get(3));
        assertEquals(1, v.redo());

        stroke(v, 150, 20, 120);
        v.undo();
        v.undo();
        // A bucket tap at (10,10) after undoing truncates redo history the same way a stroke does.
        v.setBucketMode(true);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(2, v.maxStep);
        assertNull(v.stepCache.get(3));
    }

    @Test
    public void partialPathTipInALaterSegment() {
        // The two segments are 100 and 50 long, 150 in total. A percent of 125/150 is 125 units
        // along, 25 into the second segment, so pathIndex is 1 and the tip is at (100,25).
        SvgView s = new SvgView(RuntimeEnvironment.getApplication());
        Path first = new Path();
        first.moveTo(0, 0);
        first.lineTo(100, 0);
        Path second = new Path();
        second.moveTo(100, 0);
        second.lineTo(100, 50);
        SvgRenderer.SegmentGroup shape = new SvgRenderer.SegmentGroup();
        shape.addSegment(new SvgRenderer.PathSegment(first));
        shape.addSegment(new SvgRenderer.PathSegment(second));
        s.svgDocument.shapes.add(shape);
        s.setPercent(125 / 150f);
        assertEquals(1, s.pathIndex);
        assertEquals(100f, s.tipPos[0], 0.5f);
        assertEquals(25f, s.tipPos[1], 0.5f);
    }

    @Test
    public void penLookups() {
        // By index, 6 is Bucket and 8 is null. By name, lookup takes the constant name, not the
        // brush class name, which getClsName returns.
        assertSame(PenEnum.Bucket, PenEnum.getPenEnum(6));
        assertNull(PenEnum.getPenEnum(8));
        assertSame(PenEnum.Pencil_Line, PenEnum.getPenEnum("Pencil_Line"));
        assertNull(PenEnum.getPenEnum(Marker.class.getName()));
        assertEquals(Marker.class.getName(), PenEnum.getPenEnum("Marker").getClsName());
    }

    @Test
    public void removeActionAfterPos() {
        MyPainting painting = new MyPainting();
        BaseAction first = new BaseAction();
        painting.addAction(first);
        painting.addAction(new BaseAction());
        painting.addAction(new BaseAction());
        // removeActionAfterPos(p) keeps indices 0..p: 5 is past the end and keeps all three, 0
        // keeps only the first, and -1 empties the list.
        painting.removeActionAfterPos(5);
        assertEquals(3, painting.size());
        painting.removeActionAfterPos(0);
        assertEquals(1, painting.size());
        assertSame(first, painting.getAction(0));
        painting.removeActionAfterPos(-1);
        assertEquals(0, painting.size());
    }

    @Test
    public void velocityFrom() {
        // (6,8) lies 10 from the origin over 4 time units, giving 5. An equal time or a null point
        // gives 0.
        Point now = new Point(6, 8, 104);
        assertEquals(5f, now.velocityFrom(new Point(0, 0, 100)), 0f);
        assertEquals(0f, now.velocityFrom(new Point(0, 0, 104)), 0f);
        assertEquals(0f, now.velocityFrom(null), 0f);
    }
}
