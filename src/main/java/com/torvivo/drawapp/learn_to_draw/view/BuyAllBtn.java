/*
 * Custom-drawn purchase button with a rounded main area carrying mainText. At the right, a
 * second-color area with a slanted left edge carries subText above the fixed word OFF. initPaints
 * builds three paints once, and onDraw lays everything out as fractions of the canvas size.
 * onTouchEvent swaps the paint colors through setPaintColor for a pressed look. Both text blocks
 * share textPaint's size, so onDraw resets it on each pass.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvivo.princessdraw.R;

import app.util.ViewGeometry;

public class BuyAllBtn extends View {
    public Paint normalPaint;
    public Paint accentPaint;
    public int cornerRadius;
    public RectF buttonRect;
    public Path arrowPath;
    public Paint textPaint;
    public int textSize;
    /**
     * Placeholder only; initPaints replaces it with a string resource.
     */
    public String mainText = "￥520 BUY";
    public String subText = "60%";

    public BuyAllBtn(Context context) {
        this(context, null);
    }

    public BuyAllBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyAllBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public final void initPaints() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        textSize = getResources().getDimensionPixelSize(R.dimen.dimen_18sp);
        mainText = getResources().getString(R.string.buy);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeJoin(Paint.Join.ROUND);
        normalPaint.setStrokeCap(Paint.Cap.ROUND);
        normalPaint.setColor(0xffee8b00);
        normalPaint.setStyle(Paint.Style.FILL);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeJoin(Paint.Join.ROUND);
        accentPaint.setStrokeCap(Paint.Cap.ROUND);
        accentPaint.setColor(0xffee4300);
        accentPaint.setStyle(Paint.Style.FILL);
        buttonRect = new RectF();
        arrowPath = new Path();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // The typeface is loaded from the app's assets every time a button is constructed.
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "GillSans_SemiBold.ttf"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        buttonRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, normalPaint);
        // Resets the size because the discount texts below shrank it to 30% of the height on the
        // previous draw.
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // With center alignment, x is the text's middle at 35% of the width. Adding half of
        // (leading − ascent) to the mid-height moves the baseline down by about half the text
        // height; for example, ascent −20 and leading 0 put it at height/2 + 10.
        canvas.drawText(mainText, canvas.getWidth() * 0.35f,
                canvas.getHeight() / 2f + (fontMetrics.leading - fontMetrics.ascent) / 2,
                textPaint);

        // Accent rounded rectangle over the last 20% of the width; the path below hides its
        // rounded left corners.
        buttonRect.set(canvas.getWidth() * 0.8f, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, accentPaint);

        // Slanted edge of the discount area
        arrowPath.reset();
        // With width 200 and height 50, the corners are (140,0), (170,0), (170,50) and (160,50),
        // giving a left edge that slants outward toward the top.
        arrowPath.moveTo(canvas.getWidth() * 0.7f, 0);
        arrowPath.lineTo(canvas.getWidth() * 0.85f, 0);
        arrowPath.lineTo(canvas.getWidth() * 0.85f, canvas.getHeight());
        arrowPath.lineTo(canvas.getWidth() * 0.8f, canvas.getHeight());
        arrowPath.close();
        canvas.drawPath(arrowPath, accentPaint);

        // The discount texts use 30% of the height (15 pixels for a 50-pixel-tall button),
        // centered at 90% of the width on rows at 30% and 70% of the height.
        textPaint.setTextSize(canvas.getHeight() * 0.3f);
        fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(subText, canvas.getWidth() * 0.9f,
                canvas.getHeight() * 0.3f + (fontMetrics.leading - fontMetrics.ascent) / 2,
                textPaint);
        canvas.drawText("OFF", canvas.getWidth() * 0.9f,
                canvas.getHeight() * 0.7f + (fontMetrics.leading - fontMetrics.ascent) / 2,
                textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPaintColor(true);
                break;
            case MotionEvent.ACTION_UP:
                setPaintColor(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ViewGeometry.isTouchInView(this, event)) {
                    setPaintColor(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPaintColor(false);
                break;
        }
        // Passing the event to super keeps normal click handling. Moving back inside after leaving
        // does not restore the pressed colors.
        return super.onTouchEvent(event);
    }

    /**
     * Swaps all three paint colors between a pressed set and a normal set, then requests a redraw.
     */
    private void setPaintColor(boolean pressed) {
        if (pressed) {
            normalPaint.setColor(0xffbe6f00);
            accentPaint.setColor(0xffbe3600);
            textPaint.setColor(Color.LTGRAY);
            invalidate();
        } else {
            normalPaint.setColor(0xffee8b00);
            accentPaint.setColor(0xffee4300);
            textPaint.setColor(Color.WHITE);
            invalidate();
        }
    }

    /**
     * The new text shows on the next draw; neither setter calls invalidate.
     */
    public void setSubText(String price) {
        subText = price;
    }

    public void setText(String price) {
        mainText = price;
    }

}
