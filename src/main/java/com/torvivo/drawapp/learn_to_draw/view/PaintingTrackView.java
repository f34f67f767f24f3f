/*
 * Shows a single bitmap, either handed in directly or built by setPainting from a file named
 * "track" in the painting's folder under the app files directory. A built bitmap is scaled to the
 * size given by setSize. width and height start at 0, and Bitmap.createBitmap rejects a zero size,
 * so setSize with positive values must come before the string overload of setPainting.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import java.io.File;

public class PaintingTrackView extends View
{
    public Bitmap bitmap;

    public int width;
    public int height;

    public PaintingTrackView(Context context) {
        super(context);
    }

    /**
     * Only records the size for later setPainting calls, without resizing the current bitmap.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Either branch replaces the current bitmap with a fresh width x height one. When the file is
     * missing or cannot be decoded, that bitmap stays fully transparent.
     */
    public void setPainting(String painting) {
        Bitmap trackBitmap = BitmapFactory.decodeFile(getContext().getFilesDir().getAbsolutePath() + File.separator +
                painting + File.separator + "track");

        if (trackBitmap != null) {

            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Stretches the whole track image over the whole target, e.g. 400x300 onto 800x600
            // doubles both axes.
            Rect src = new Rect(0, 0, trackBitmap.getWidth(),
                    trackBitmap.getHeight());
            Rect dest = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Canvas canvas = new Canvas(bitmap);
            // The filter applies only to this local canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(trackBitmap, src, dest, paint);

        } else {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        post(new InvalidateAfterLoad());
    }

    public class InvalidateAfterLoad implements Runnable {
        @Override
        public void run() {
            invalidate();
        }
    }

    /**
     * onDraw draws nothing once the reference is cleared. The bitmap is not recycled.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap = null;
        }
    }

    /**
     * Uses the given bitmap as is, unscaled and regardless of width and height.
     */
    public void setPainting(Bitmap bitmap) {
        this.bitmap = bitmap;
        post(new InvalidateAfterSet());
    }

    public class InvalidateAfterSet implements Runnable {
        @Override
        public void run() {
            invalidate();
        }
    }
}
