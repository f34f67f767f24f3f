/*
 * View sized like AdvBgView from the global AppFlags state, plus a showAdv attribute read from
 * layout XML once in the constructor. Its width follows the spec, and its height is either
 * AppFlags.scaleFactor or 1 pixel.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torvivo.princessdraw.R;

import app.util.AppFlags;

public class AdvView extends View {

    /**
     * Defaults to true when the layout does not set showAdv.
     */
    public boolean showAdv = true;

    public AdvView(Context context) {
        this(context, null);
    }

    public AdvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AdvView, defStyleAttr, 0);
        if (typedArray != null) {
            int indexCount = typedArray.getIndexCount();
            // Only attributes actually present in the layout are iterated, so the default stays
            // when showAdv is absent.
            for (int i = 0; i < indexCount; i++) {
                switch (typedArray.getIndex(i)) {
                    case R.styleable.AdvView_showAdv:
                        showAdv = typedArray.getBoolean(typedArray.getIndex(i), true);
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height drops to 1 pixel only when loggedIn or needRestart is set and showAdv and
        // debugMode are both true. For example, loggedIn true, showAdv true and debugMode false
        // still gives scaleFactor.
        if ((!AppFlags.loggedIn && !AppFlags.needRestart) || !showAdv || !AppFlags.debugMode) {
            setMeasuredDimension(width, (int) AppFlags.scaleFactor);
        } else {
            setMeasuredDimension(width, 1);
        }
    }
}
