/*
 * A glow brush: each point is a small white core drawn with mPaint, plus a radial-gradient halo in
 * the brush colour. Because shaderPaint uses DST_OVER, the halo goes behind pixels that are
 * already there, so cores and earlier strokes stay on top. Line points are scaled by stroke
 * velocity, and the num counter limits how many of those points get a halo.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.princessdraw.R;

public class Fluorescence extends BaseBrush<BaseAction> {
    public int num = 0;
    public Paint shaderPaint;
    public Paint boardPaint;

    public Fluorescence(Context context) {
        super(context);
    }

    /**
     * The core radius is 1.2dp and the halo radius is 10dp; both are multiplied by the velocity
     * scale in drawLinePoint.
     */
    public float radius = mContext.getResources().getDimension(R.dimen.dimen_1dp) * 1.2f;
    public float haloRadius = mContext.getResources().getDimension(R.dimen.dimen_10dp);

    @Override
    public void drawCirclePoint(Canvas canvas) {
        float x = getPosPoint(0).getX();
        float y = getPosPoint(0).getY();
        // Keeps the colour's RGB and forces alpha 0x66 for the inner 20%, fading to transparent at
        // haloRadius.
        shaderPaint.setShader(new RadialGradient(x, y, haloRadius, new int[]{getColor() & 0xffffff | 0x66000000, getColor() & 0xffffff | 0x66000000, getColor() & 0xffffff | 0x00000000}, new float[]{0f, 0.2f, 1f}, Shader.TileMode.CLAMP));
        final int count = 3;
        // The same 0x66-alpha halo is painted three times to build up a stronger glow for a single
        // dot.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, haloRadius, shaderPaint);
        }
        canvas.drawCircle(x, y, radius, mPaint);
        updateBoundary(x, y, haloRadius);
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // Points with a zero or negative scale are skipped entirely.
        if (haloRadius * scale > 0 && radius * scale > 0) {
            // num runs 0,1,2,3,4,5 and then wraps to 0. At scale 1, halos are drawn only when num
            // is 0 or 1, so two points in every six get one; at scale 0.5, num up to 2 passes, so
            // three in six.
            if (num * scale <= 1) {
                shaderPaint.setShader(new RadialGradient(x, y, haloRadius * scale, new int[]{getColor() & 0xffffff | 0x22000000, getColor() & 0xffffff | 0x22000000, getColor() & 0xffffff | 0x00000000}, new float[]{0f, 0.2f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawCircle(x, y, haloRadius * scale, shaderPaint);
            }
            canvas.drawCircle(x, y, radius * scale, mPaint);
            num = num <= 4 ? num + 1 : 0;
            // The boundary uses the halo radius because it is the larger of the two circles.
            updateBoundary(x, y, haloRadius * scale);
        }
    }

    @Override
    public void initPaint() {
        super.initPaint();
        
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);

        
        boardPaint = new Paint();
        boardPaint.setAntiAlias(true);
        boardPaint.setStrokeJoin(Paint.Join.ROUND);
        boardPaint.setDither(true);

        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setColor(Color.RED);
        // With DST_OVER, the halo fills only where the destination is still transparent or partly
        // transparent.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        boardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    @Override
    public void setColor(int color) {
        // Only boardPaint takes the new colour; mPaint keeps its white core.
        this.baseAction.setColor(color);
        boardPaint.setColor(getColor());
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    @Override
    public boolean hasScaleByVelocity() {
        return true;
    }
}
