/*
 * Shows an image inside a rounded border in the accent colour. init pads the content by the stroke
 * width so the image sits inside the frame, and onDraw draws the stroke on top of the image.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torvivo.princessdraw.R;

public class RoundRectBoard extends AppCompatImageView {
    public Paint borderPaint;
    public int borderWidth;
    public RectF borderRect;

    public RoundRectBoard(Context context) {
        this(context, null);
    }

    public RoundRectBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        borderWidth = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        // Padding equal to the stroke width keeps the image from being drawn under the border.
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(com.cc.common.R.color.colorAccent));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        borderRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half its width keeps it all on the
        // canvas; integer division rounds odd widths down.
        borderRect.set(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2, canvas.getHeight() - borderWidth / 2);
        // The corner radius equals the stroke width.
        canvas.drawRoundRect(borderRect, borderWidth, borderWidth, borderPaint);
    }
}
