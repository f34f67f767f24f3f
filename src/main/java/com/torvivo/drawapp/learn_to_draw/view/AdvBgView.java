/*
 * Image view whose width follows its width spec. Its height is 1 pixel while AppFlags.loggedIn or
 * AppFlags.needRestart is set, and otherwise AppFlags.scaleFactor truncated to an int.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppFlags;

public class AdvBgView extends AppCompatImageView {
    public AdvBgView(Context context) {
        this(context, null);
    }

    public AdvBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (AppFlags.loggedIn || AppFlags.needRestart) {
            setMeasuredDimension(width, 1);
        } else {
            // The cast drops the fraction, so a scaleFactor of 150.7 gives 150 pixels.
            setMeasuredDimension(width, (int) AppFlags.scaleFactor);
        }
    }
}
