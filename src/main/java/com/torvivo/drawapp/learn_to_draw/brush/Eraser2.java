/*
 * An eraser brush that paints a stored background image back over the drawing instead of clearing
 * pixels. setBackground renders a bitmap (either SVG path segments or a copy of a given bitmap)
 * over the canvas colour and installs it on mPaint as a clamped BitmapShader, so every shape drawn
 * shows that image at the same coordinates. While a stroke is in progress, draw covers the newest
 * point with a filled circle and joins it to the previous point with a line of the same width;
 * updateBoundary grows the touched area by the radius. The radius is a 16dp dimension divided by
 * radiusScale, which starts at 0, so setRadiusScale should be called with a positive value before
 * drawing.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.drawapp.learn_to_draw.bean.Point;
import com.torvivo.princessdraw.R;

import java.util.List;

import app.util.SvgRenderer;

public class Eraser2 extends BaseBrush<BaseAction> {

    public static final String TAG = "Eraser";
    public BitmapShader mBitmapShader;
    public float radiusScale;

    public Eraser2(Context context) {
        super(context);
    }

    private float getDis(Point p1, Point p2) {
        return (float) Math.sqrt((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) + (p1.getY() - p2.getY()) * (p1.getY() - p2.getY()));
    }

    @Override
    public void initPaint() {
        // FILL is what the circles need; drawLine sets the stroke width it needs, and the round
        // cap gives the line's ends the same shape as the circles.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        mPaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        mPaint.setStyle(Paint.Style.FILL);


    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // A segment needs a previous and a current point, so fewer than two points draws nothing.
        if (size() < 2) {
            return;
        }
        // A stroke that ends with only 2 or 3 points is treated as a tap; isDrawCirclePoint
        // returns false here, so such taps leave no mark.
        if (size() < 4 && isEnd()) {
            if (isDrawCirclePoint()) {
                mPaint.setStrokeWidth(0);

                canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);
                updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
            }
        } else {
            // After the stroke has ended, whatever its length, nothing new is drawn; only live
            // updates add the circle and segment.
            if (!isEnd()) {
                mPaint.setStrokeWidth(0);

                canvas.drawCircle(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius(), mPaint);

                drawLine(canvas);
            }
        }


    }

    @Override
    public void drawLine(Canvas canvas) {
        // Width is twice the radius, so the line is as wide as the circles at its ends.
        mPaint.setStrokeWidth(getRadius() * 2);
        mPaint.setStyle(Paint.Style.FILL);

        canvas.drawLine(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), mPaint);
        updateBoundary(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getRadius());
        updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
    }

    @Override
    public void setColor(int color) {
    }

    @Override
    public float getRadius() {
        // For example, 16dp at a density of 2 is 32px; with radiusScale 2 the radius is 16px.
        return mContext.getResources().getDimension(R.dimen.dimen_16dp) / radiusScale;
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    
    public void setBackground(List<SvgRenderer.SegmentGroup> pathSegments, int pathGroupSize, int width, int height) {
        Log.i(TAG, "setBackground: svg");
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        p.setColor(mContext.getResources().getColor(R.color.svg_line_color));
        p.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        p.setAntiAlias(true);
        p.setStrokeJoin(Paint.Join.ROUND);    
        p.setStyle(Paint.Style.STROKE);

        
        // The loop covers indices 0 to pathGroupSize inclusive, so pathSegments must hold at least
        // pathGroupSize + 1 groups.
        for (int i = 0; i < pathGroupSize + 1; i++) {
            SvgRenderer.SegmentGroup segmentGroup = pathSegments.get(i);
            for (int j = 0; j < segmentGroup.getSegmentCount(); j++) {
                c.drawPath(segmentGroup.getSegment(j).path, p);
            }
        }

        
        // CLAMP repeats edge pixels outside the bitmap, so strokes past width or height take the
        // edge colour.
        mBitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
    }

    
    public void setBackground(Bitmap b) {

        Log.i(TAG, "setBackground:bitmap ");
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        c.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        // Drawing over the canvas colour makes transparent pixels in b erase to the canvas colour
        // rather than to transparency.
        c.drawBitmap(b, 0, 0, null);
        
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
    }

    public void setBackground() {
        Log.i(TAG, "setBackground: ");
        // Sets only a solid colour and installs no shader.
        mPaint.setColor(mContext.getResources().getColor(R.color.canvas_color));
    }
}
