/*
 * Shows its own ARGB bitmap, which callers draw into through getCanvas, and can keep redrawing on
 * every frame while continuous updates are on. Its SvgView step callbacks do nothing. maskPaint
 * and strokePaint are prepared for callers, and nothing in this class draws with them.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.List;

import app.util.SvgRenderer;

public class PaintingTopView extends View implements SvgView.OnStepListener
{
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint maskPaint;
    public Paint strokePaint;

    /**
     * False by default, so the view redraws only on demand.
     */
    public boolean updateWithoutStop;

    public PaintingTopView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Must run before getCanvas or clearCanvas are used, and before onDraw shows anything.
     */
    public void initCanvas(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
    }

    public void clearCanvas() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public final void initPaints() {
        updateWithoutStop = false;

        maskPaint = new Paint();
        // DST_IN keeps canvas pixels only where the source drawn with it is opaque, multiplying
        // their alpha by the source alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        strokePaint =  new Paint();
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(10);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Nothing is drawn before initCanvas or after releaseBitmap.
        if (bitmap == null) {
            return;
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
        // Keeps redrawing every frame while continuous updates are on
        if (updateWithoutStop) {
            invalidate();
        }
    }

    public void setUpdateWithoutStop(boolean updateWithoutStop) {
        this.updateWithoutStop = updateWithoutStop;
        // Setting true starts the redraw loop. Setting false needs no extra call, because the next
        // onDraw simply stops requesting invalidate.
        if (updateWithoutStop) {
            invalidate();
        }
    }

    @Override
    public void onStep(List<SvgRenderer.SegmentGroup> strokes, int strokeIndex) {

    }

    @Override
    public void onComplete(boolean fullDisplay) {

    }

    /**
     * Only drops the reference. onDraw then returns early.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap = null;
        }
    }
}
