/*
 * Image view that, when ViewGeometry.getNavigationBarHeight reports a positive height, swaps its
 * measured size for two fixed dimension resources; otherwise it keeps the normal image view
 * measurement.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torvivo.princessdraw.R;

import app.util.ViewGeometry;

public class ScaleTitleOfVirtualBar extends AppCompatImageView {
    public ScaleTitleOfVirtualBar(Context context) {
        this(context, null);
    }

    public ScaleTitleOfVirtualBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTitleOfVirtualBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ViewGeometry.getNavigationBarHeight(getContext()) > 0) {
            // The override runs after super, so the fixed size replaces the computed one and the
            // measure specs are ignored.
            setMeasuredDimension(getResources().getDimensionPixelOffset(R.dimen.scale_title_width), getResources().getDimensionPixelOffset(R.dimen.scale_title_height));
        }
    }
}
