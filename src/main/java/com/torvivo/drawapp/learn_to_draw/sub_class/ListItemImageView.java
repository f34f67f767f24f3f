/*
 * Draws the base class's image over a black fill, masks the four corners with accent-colored tiles
 * whose inner quarter circle is transparent, and adds a badge in the bottom-right corner holding
 * the bitmap given to setSvgImageBitmap. initBitmapsAndPaints builds the corner tiles, paints and
 * rectangles once, and every onDraw reuses them. setSvgImageBitmap writes hasSvg, svgBitmap and
 * svgSrcRect, and onDraw reads them. onMeasure forces a square, which the badge geometry relies
 * on.
 */
package com.torvivo.drawapp.learn_to_draw.sub_class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cc.common.R;
import com.torvivo.drawapp.baselibrary.BaseItemImageView;

public class ListItemImageView extends BaseItemImageView {

    public Paint circlePaint;
    /**
     * Side of each corner tile in pixels, also used as the badge's corner radius and border width.
     */
    public int cornerSize;
    public Bitmap topLeftCorner;
    public Bitmap topRightCorner;
    public Bitmap bottomLeftCorner;
    public Bitmap bottomRightCorner;
    public Bitmap svgBitmap;

    public boolean hasSvg = false;
    public Rect sizeRect;
    public int referenceWidth;
    public int badgeSize;
    public Rect svgSrcRect;
    public RectF badgeRect;
    public Paint borderPaint;

    public ListItemImageView(Context context) {
        this(context, null);
    }

    public ListItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmapsAndPaints();
    }

    public final void initBitmapsAndPaints() {
        int color = getResources().getColor(R.color.colorAccent);
        cornerSize = getResources().getDimensionPixelOffset(com.torvivo.princessdraw.R.dimen.dimen_2dp);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setColor(Color.BLACK);
        // CLEAR erases every pixel the circle covers, so the drawCircle calls below punch
        // transparent holes into the filled tiles.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        topLeftCorner = Bitmap.createBitmap(cornerSize, cornerSize, Bitmap.Config.ARGB_8888);
        topRightCorner = Bitmap.createBitmap(cornerSize, cornerSize, Bitmap.Config.ARGB_8888);
        bottomLeftCorner = Bitmap.createBitmap(cornerSize, cornerSize, Bitmap.Config.ARGB_8888);
        bottomRightCorner = Bitmap.createBitmap(cornerSize, cornerSize, Bitmap.Config.ARGB_8888);

        Canvas topLeftCanvas = new Canvas(topLeftCorner);
        Canvas topRightCanvas = new Canvas(topRightCorner);
        Canvas bottomLeftCanvas = new Canvas(bottomLeftCorner);
        Canvas bottomRightCanvas = new Canvas(bottomRightCorner);

        // Fill each corner with the accent color and clear a quarter circle out of it
        topLeftCanvas.drawColor(color);
        topRightCanvas.drawColor(color);
        bottomLeftCanvas.drawColor(color);
        bottomRightCanvas.drawColor(color);
        // A circle of radius cornerSize centered on the tile's inner corner clears all but the
        // outer corner, leaving an accent wedge outside a quarter arc. The other three calls move
        // the center to the matching inner corner.
        topLeftCanvas.drawCircle(cornerSize, cornerSize, cornerSize, circlePaint);
        topRightCanvas.drawCircle(0, cornerSize, cornerSize, circlePaint);
        bottomLeftCanvas.drawCircle(cornerSize, 0, cornerSize, circlePaint);
        bottomRightCanvas.drawCircle(0, 0, cornerSize, circlePaint);
        // Drops CLEAR and switches to the accent color so the same paint fills the badge
        // background in onDraw.
        circlePaint.setXfermode(null);
        circlePaint.setColor(getResources().getColor(R.color.colorAccent));
        referenceWidth = getResources().getDimensionPixelOffset(com.torvivo.princessdraw.R.dimen.dimen_182dp);
        badgeSize = getResources().getDimensionPixelOffset(com.torvivo.princessdraw.R.dimen.dimen_92dp);
        sizeRect = new Rect();
        sizeRect.set(0, 0, badgeSize, badgeSize);
        badgeRect = new RectF();
        svgSrcRect = new Rect();

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(com.torvivo.princessdraw.R.dimen.dimen_1dp));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        super.onDraw(canvas);
        // The tiles are drawn after super.onDraw so they sit over the image's corners. They are
        // drawn at their own size, not scaled with the view.
        canvas.drawBitmap(topLeftCorner, 0, 0, null);
        canvas.drawBitmap(topRightCorner, getWidth() - cornerSize, 0, null);
        canvas.drawBitmap(bottomLeftCorner, 0, getHeight() - cornerSize, null);
        canvas.drawBitmap(bottomRightCorner, getWidth() - cornerSize, getHeight() - cornerSize, null);


        if (hasSvg) {

            // Badge in the bottom-right corner, scaled relative to the reference width
            float scale = getWidth() / (float) referenceWidth / 1.5f;
            float right = getWidth();
            // Uses the width as the bottom edge because onMeasure makes the view square.
            float bottom = getWidth();
            float left = right - scale * badgeSize;
            float top = bottom - scale * badgeSize;
            badgeRect.set(left, top, right, bottom);
            canvas.drawRoundRect(badgeRect, cornerSize, cornerSize, circlePaint);
            // These two squares, each 2 × cornerSize, paint over the rounded bottom-left and
            // top-right corners of the accent rectangle, so only its top-left and bottom-right
            // corners stay rounded.
            canvas.drawRect(left, bottom - cornerSize * 2, left + cornerSize * 2, bottom, circlePaint);
            canvas.drawRect(right - cornerSize * 2, top, right, top + cornerSize * 2, circlePaint);
            // Insetting only the left and top edges by cornerSize leaves an accent strip of that
            // width along those two sides once the black fill is drawn.
            badgeRect.set(left + cornerSize, top + cornerSize, right, bottom);
            canvas.drawRoundRect(badgeRect, cornerSize, cornerSize, borderPaint);
            // Clears no flags and adds anti-aliasing and bitmap filtering, so the bitmap scaled
            // into badgeRect is smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(
                    0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // svgSrcRect covers the whole bitmap, which is stretched to fill the inset rectangle
            // without keeping its aspect ratio.
            canvas.drawBitmap(svgBitmap, svgSrcRect, badgeRect, borderPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height takes the width's spec size, making the view square whatever the height spec
        // says.
        setMeasuredDimension(width, width);
    }

    @Override
    public void setImageBitmap(Bitmap resBitmap) {
        super.setImageBitmap(resBitmap);
    }

    @Override
    public void setSvgImageBitmap(Bitmap svgBitmap) {
        // A null bitmap only hides the badge; the previous svgBitmap and svgSrcRect are left as
        // they were.
        if (svgBitmap == null) {
            hasSvg = false;
        } else {
            hasSvg = true;
            svgSrcRect.set(0, 0, svgBitmap.getWidth(), svgBitmap.getHeight());
            this.svgBitmap = svgBitmap;
        }
        // Requests a redraw so the badge appears or disappears at once.
        invalidate();
    }
}
