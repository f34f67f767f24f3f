/*
 * Displays stroke paths from an SvgView step callback and, on top of them, an offscreen ARGB
 * bitmap that callers fill with a colored image, layers or positioned bitmaps. initCanvas or
 * setBitmap has to run before any method that draws, because clearCanvas, setPainting, drawLayer
 * and drawPositionedBitmap all write through the canvas field. onStep supplies the stroke list and
 * index that onDraw reads. The hidden, previewMode, fullDisplay, strokeActive and eraserMode flags
 * decide what onDraw shows and how layers are composited.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.torvivo.princessdraw.R;

import java.io.File;
import java.util.List;

import app.util.BitmapInfo;
import app.util.SvgRenderer;

public class PaintingMainView extends View implements SvgView.OnStepListener
{
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    /**
     * Starts true, so onDraw draws nothing until setPainting, onStep or onComplete clears it.
     */
    public boolean hidden = true;
    public List<SvgRenderer.SegmentGroup> strokes;
    /**
     * Index of the last stroke group drawn. onDraw draws groups 0 through strokeIndex inclusive,
     * so it must be below strokes.size().
     */
    public int strokeIndex;
    /**
     * While true, drawLayer composites normally even in eraser mode. beginStroke sets it and
     * endStroke clears it.
     */
    public boolean strokeActive = false;
    public boolean previewMode = false;
    public boolean eraserMode = false;
    public boolean fullDisplay = false;


    public PaintingMainView(Context context) {
        super(context);
    }

    /**
     * Builds a width x height ARGB_8888 bitmap with its own canvas, plus the round-jointed,
     * anti-aliased stroke paint that onDraw uses for paths. Its colour and width come from
     * resources.
     */
    public void initCanvas(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas =new Canvas(bitmap);

        this.paint = new Paint();
        paint.setColor(getResources().getColor(R.color.svg_line_color));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void endStroke() {
        strokeActive = false;
    }

    public void clearCanvas() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * A first call marks a stroke active. A repeated call while a stroke is active in preview mode
     * only requests a redraw. Either way fullDisplay is reset, so in preview mode onDraw hides the
     * stroke paths again.
     */
    public void beginStroke() {
        fullDisplay = false;
        if (strokeActive && previewMode) {
            invalidate();
        } else {
            strokeActive = true;
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (hidden) {
            return;
        }

        // Stroke paths are skipped while a preview is shown without full display
        if (previewMode && !fullDisplay) {
        } else {
            // strokes must already have been delivered by onStep when this branch runs. For
            // example, strokeIndex 2 draws every segment path of groups 0, 1 and 2.
            for (int i = 0; i < strokeIndex + 1; i++) {
                SvgRenderer.SegmentGroup segmentGroup = strokes.get(i);
                for (int j = 0; j < segmentGroup.getSegmentCount(); j++) {
                    SvgRenderer.PathSegment segment = segmentGroup.getSegment(j);
                    canvas.drawPath(segment.path, paint);
                }
            }
        }

        // The bitmap is drawn last, so its pixels cover the stroke paths beneath them.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Drawing calls after this go to the new bitmap through a fresh canvas. Canvas requires the
     * bitmap to be mutable.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(this.bitmap);
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /**
     * Shows the view in preview mode with a stroke marked active. It then clears the bitmap and,
     * if a decodable file named "color" exists in the painting's folder under the app files
     * directory, paints it over the whole canvas. With a null painting the bitmap is only cleared.
     */
    public void setPainting(String painting) {
        hidden = false;
        strokeActive = true;
        previewMode = true;

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (painting != null) {
            Bitmap filledBitmap = BitmapFactory.decodeFile(getContext().getFilesDir().getAbsolutePath() + File.separator +
                    painting + File.separator + "color");

            if (filledBitmap != null) {
                // src covers the whole image and dest the whole canvas, so the aspect ratio is not
                // kept. A 500x500 image on a 1000x800 canvas is stretched 2x horizontally and 1.6x
                // vertically.
                Rect src = new Rect(0, 0, filledBitmap.getWidth(),
                        filledBitmap.getHeight());
                Rect dest = new Rect(0, 0, canvas.getWidth(),
                        canvas.getHeight());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The draw filter stays on this canvas, adding anti-aliasing and bitmap filtering
                // to every later draw through it, drawLayer included.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(filledBitmap, src, dest, paint);
            }
        }

        post(new InvalidateRunnable());
    }

    public class InvalidateRunnable implements Runnable {
        @Override
        public void run() {
            invalidate();
        }
    }

    /**
     * Composites a full layer at the origin onto the bitmap, then redraws. A recycled layer is
     * ignored.
     */
    public void drawLayer(Bitmap layer) {
        if (layer.isRecycled()) {
            return;
        }

        if (eraserMode && !strokeActive) {
            // Erasing removes the layer's pixels from the canvas
            Paint paint = new Paint();
            // DST_OUT scales each canvas pixel's alpha by one minus the layer's alpha. A layer
            // pixel at 25% alpha leaves 75% of the pixel under it, and a transparent layer pixel
            // leaves it unchanged.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(layer,0,0,paint);
        } else {
            canvas.drawBitmap(layer,0,0, null);
        }

        invalidate();
    }

    public void drawPositionedBitmap(BitmapInfo bitmapInfo) {
        // Draws the bitmap at its own left/top offset. getBitmap() must be non-null whenever
        // bitmapInfo is.
        if (bitmapInfo != null && !bitmapInfo.getBitmap().isRecycled()) {
            canvas.drawBitmap(bitmapInfo.getBitmap(), bitmapInfo.getLeft(), bitmapInfo.getTop(), null);
            invalidate();
        }
    }

    @Override
    public void onStep(List<SvgRenderer.SegmentGroup> strokes, int strokeIndex) {
        hidden = false;
        this.strokes = strokes;
        this.strokeIndex = strokeIndex;
        invalidate();
    }

    @Override
    public void onComplete(boolean fullDisplay) {
        this.fullDisplay = fullDisplay;
        hidden = false;
        previewMode = true;
        invalidate();
    }

    /**
     * Drops the field's reference without recycling the bitmap.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap = null;
        }
    }
}
