/*
 * An image brush that supplies the maobi drawable, a point distance of 0.2 and a scale of 0.4 to
 * BaseImgBrush.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;

import com.torvivo.princessdraw.R;

public class Marker extends BaseImgBrush {

    public Marker(Context context) {
        super(context);
    }

    @Override
    public int getDrawableId() {
        return R.drawable.maobi;
    }

    @Override
    public float getPointDistance() {
        return 0.2f;
    }

    @Override
    public float getScale() {
        return 0.4f;
    }
}
