/*
 * Builds a swatch from three drawable layers: a bottom image, a color mask tinted to the chosen
 * color, and a top image. They are composited into composedBitmap, which onDraw copies as-is.
 * Until setColor is first called, composedBitmap holds only the bottom layer. The view measures to
 * the composed bitmap's pixel size, ignoring the parent's constraints.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.torvivo.princessdraw.R;

public class ColorView extends View {

    public Bitmap bottomBitmap;
    public Canvas composedCanvas;
    public Bitmap composedBitmap;
    public Canvas colorCanvas;
    public Bitmap colorLayer;
    public Bitmap topLayer;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    public final void initBitmaps() {
        bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_bottom);
        // A separate mutable ARGB bitmap is needed because a Canvas can only draw into a mutable
        // bitmap, and decoded resources are generally immutable.
        composedBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        composedCanvas = new Canvas(composedBitmap);
        composedCanvas.drawBitmap(bottomBitmap, 0f, 0f, null);

        Bitmap colorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_color);
        // setColor tints colorLayer in place, so it has to be a mutable copy of the mask.
        colorLayer = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        colorCanvas = new Canvas(colorLayer);
        colorCanvas.drawBitmap(colorBitmap, 0f, 0f, null);

        topLayer = BitmapFactory.decodeResource(getResources(), R.drawable.color_top);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(composedBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(composedBitmap.getWidth(), composedBitmap.getHeight());
    }

    public void setColor(int color) {
        // Recompose: bottom layer, tinted color layer, then top layer
        composedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        composedCanvas.drawBitmap(bottomBitmap, 0f, 0f, null);
        // SRC_IN keeps the mask's alpha and replaces its color with the new one, tinting only the
        // mask's shape.
        colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        composedCanvas.drawBitmap(colorLayer, 0f, 0f, null);
        composedCanvas.drawBitmap(topLayer, 0f, 0f, null);
        // Redraws so the new color shows.
        invalidate();
    }
}
