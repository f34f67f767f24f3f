package com.torvivo.drawapp.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * List tile image view; BitmapLoader hands it rendered SVG thumbnails through setSvgImageBitmap.
 */
public abstract class BaseItemImageView extends ImageView {

    public BaseItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setSvgImageBitmap(Bitmap bitmap);
}
