/*
 * Draws a pen or an eraser as a composed bitmap that slides vertically inside a white circular
 * backdrop. init reads the pen type and colour from XML attributes and loads the image layers.
 * onMeasure sets a width of two-thirds of the height and calls buildBitmaps, which composes the
 * body and frame bitmaps. setPenOffset redraws the frame at a vertical offset and invalidates, and
 * onDraw only blits that frame. expand and collapse animate the "penOffset" property, which
 * ObjectAnimator resolves to setPenOffset.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torvivo.drawapp.learn_to_draw.widget.PenEnum;
import com.torvivo.princessdraw.R;

public class PenView extends View implements View.OnClickListener, Animator.AnimatorListener {
    public PenSelectListener selectListener;

    /**
     * bodyBitmap stacks the bottom, tinted colour and top layers; frameBitmap is the finished
     * image that onDraw copies to the screen.
     */
    public Bitmap bodyBitmap, colorBitmap, topBitmap, frameBitmap, bottomBitmap, tipMask;
    public Canvas bodyCanvas, colorCanvas, frameCanvas;
    public Rect clipRect;
    public RectF arcBounds, penBounds;
    public Paint fillPaint, clearPaint;

    public boolean isEraser;
    public PenEnum penType;
    public int penColor, penWidth, penHeight;
    /**
     * Fixed 12dp shift added to every pen offset, so even an expanded pen sits slightly below the
     * top edge.
     */
    public int baseOffset;
    /**
     * Current downward shift of the body: 0 when expanded, penHeight - penWidth when collapsed,
     * and values in between while animating.
     */
    public float penOffset;

    /**
     * Set as soon as expand or collapse is called, not when the animation ends.
     */
    public boolean isExpanded = false;

    public ObjectAnimator offsetAnimator;

    public PenView(Context context) {
        this(context, null);
    }

    public PenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        penColor = Color.BLACK;

        // The loop below visits only the attributes actually set in XML, so penColor keeps its
        // black default when penColor is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PenView, defStyleAttr, 0);

        if (null != typedArray) {
            int indexCount = typedArray.getIndexCount();
            for (int i=0; i<indexCount; ++i) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.PenView_penColor) {
                    penColor = typedArray.getColor(index, Color.BLACK);
                } else if (index == R.styleable.PenView_penType) {
                    penType = PenEnum.getPenEnum(typedArray.getString(index));
                }
            }
            typedArray.recycle();
        }

        // Without a recognised pen type the view hides itself and loads no layer bitmaps.
        if (null == penType) {
            setVisibility(GONE);
        } else {
            if (penType != PenEnum.Eraser) {
                isEraser = false;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), penType.getColorResId());
                // Decoded resource bitmaps are immutable, so the colour layer is copied into a
                // mutable ARGB_8888 bitmap that colorCanvas can tint in place.
                colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                colorCanvas = new Canvas(colorBitmap);
                colorCanvas.drawBitmap(bitmap, 0, 0, null);

                topBitmap = BitmapFactory.decodeResource(getResources(), penType.getTopResId());
            } else {
                // An eraser keeps colorBitmap and topBitmap null; every later use of them is
                // guarded by isEraser.
                isEraser = true;
            }

            // The bottom layer is loaded for every type, erasers included, and it sets the body
            // size in buildBitmaps.
            bottomBitmap = BitmapFactory.decodeResource(getResources(), penType.getBottomResId());
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        baseOffset = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);

        setOnClickListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width comes only from the height, and the width spec is ignored: a height of 150
        // gives a width of 100.
        int width = height * 2 / 3;

        if (height != penHeight || width != penWidth) {
            penHeight = height;
            penWidth = width;
        }
        setMeasuredDimension(penWidth, penHeight);
        // Runs on every measure pass and reallocates every bitmap at the new size.
        buildBitmaps();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Shares the lock with setPenOffset, so a frame is never copied while an animation step is
        // redrawing it.
        synchronized (PenView.this) {
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        }
    }

    public final void buildBitmaps() {
        // Before the first measure the size is still 0, so nothing is built.
        if (penWidth == 0) {
            return;
        }

        // The body is as wide as the bottom image and 1.5 times as tall: an 80-pixel-wide image
        // gives an 80 x 120 body.
        bodyBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getWidth() * 3/2, Bitmap.Config.ARGB_8888);
        bodyCanvas = new Canvas(bodyBitmap);

        // Covers the whole body; setPenOffset uses it as the source rectangle, which scales the
        // body to the frame size.
        clipRect = new Rect(0, 0, bodyBitmap.getWidth(), bodyBitmap.getHeight());
        bodyCanvas.drawBitmap(bottomBitmap, 0, 0, null);

        // A penWidth square at the bottom of the view; a 100 x 150 view gives (0, 50, 100, 150),
        // so the white circle fills the lower part.
        arcBounds = new RectF(0, penHeight - penWidth, penWidth, penHeight);

        clearPaint = new Paint(fillPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // draw tip mask
        tipMask = Bitmap.createBitmap(penWidth, penWidth / 2, Bitmap.Config.ARGB_8888);
        Canvas tipCanvas = new Canvas(tipMask);
        tipCanvas.drawColor(Color.BLACK);
        // The oval is centred on the mask's top edge, so only its lower half is cleared and the
        // two bottom corners stay opaque.
        tipCanvas.drawOval(new RectF(0,0 - penWidth / 2, penWidth, penWidth / 2), clearPaint);

        frameBitmap = Bitmap.createBitmap(penWidth, penHeight, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
        frameCanvas.drawArc(arcBounds, 0, 360, true, fillPaint);
        frameCanvas.drawBitmap(bodyBitmap, 0, penOffset + baseOffset, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT erases the frame wherever the mask is opaque, which rounds the bottom edge. For
        // a 100 x 150 view the mask covers rows 100 to 150.
        frameCanvas.drawBitmap(tipMask, 0, penHeight - penWidth / 2, clearPaint);

        if (!isEraser) {
            // SRC_IN keeps the colour layer's alpha and replaces its pixels with penColor, so the
            // shape survives any number of re-tints.
            colorCanvas.drawColor(penColor, PorterDuff.Mode.SRC_IN);
            bodyCanvas.drawBitmap(colorBitmap, 0, 0, null);
            bodyCanvas.drawBitmap(topBitmap, 0, 0, null);
        }

        // Collapsed: e.g. 150 x 100 gives an offset of 50 px, plus baseOffset. An expanded pen
        // stays at 0.
        setPenOffset(isExpanded ? 0 : penHeight - penWidth);
    }

    @Override
    public void onClick(View v) {
        // Only a collapsed pen reports a tap to the listener; taps on an expanded pen are ignored.
        if (!isExpanded) {
            selectListener.onPenSelected(penType, this);
        }
    }

    public void setColor(int color) {
        // Colour changes are accepted only while the pen is expanded.
        if (!isExpanded) {
            return;
        }

        penColor = color;
        if (!isEraser) {
            colorCanvas.drawColor(penColor, PorterDuff.Mode.SRC_IN);
            // The body is cleared and rebuilt from the bottom layer up, because drawing over the
            // old tint would blend the two colours.
            bodyCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bodyCanvas.drawBitmap(bottomBitmap, 0, 0, null);
            bodyCanvas.drawBitmap(colorBitmap, 0, 0, null);
            bodyCanvas.drawBitmap(topBitmap, 0, 0, null);
        }

        // Redraws the frame at the current offset so the new tint shows at once.
        setPenOffset(penOffset);
    }

    public boolean expand() {
        if (isExpanded) {
            // Returns false when nothing changed, so callers can tell whether a transition
            // started.
            return false;
        }

        animateOffset(true);

        isExpanded = true;

        return true;
    }

    public boolean collapse() {
        if (!isExpanded) {
            return false;
        }

        animateOffset(false);

        isExpanded = false;

        return true;
    }

    public final void animateOffset(boolean expand) {
        int duration;
        float endValue;
        if (expand) {
            // Duration is proportional to the remaining distance, at most 100 ms: an offset of 25
            // out of a travel of 50 gives 50 ms.
            duration = (int) (penOffset / (penHeight - penWidth) * 100);
            endValue = 0;
        } else {
            endValue = penHeight - penWidth;
            // Collapsing from an offset of 10 with a travel of 50 gives (50 - 10) / 50 * 100 = 80
            // ms.
            duration = (int) ((endValue - penOffset) / endValue * 100);
        }

        // Starting from the current penOffset keeps the motion continuous when the direction
        // reverses partway through.
        offsetAnimator = ObjectAnimator.ofFloat(PenView.this, "penOffset", penOffset, endValue);
        offsetAnimator.setDuration(duration);
        offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        offsetAnimator.addListener(this);
        offsetAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void setPenOffset(float penOffset) {
        this.penOffset = penOffset;

        synchronized (PenView.this) {
            // If no frame exists yet, the size is taken from layout and the bitmaps are built;
            // buildBitmaps ends by calling setPenOffset again, which draws the frame.
            if (frameCanvas == null) {
                penWidth = getWidth();
                penHeight = getHeight();
                buildBitmaps();
                return;
            }

            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameCanvas.drawArc(arcBounds, 0, 360, true, fillPaint);

            float pos = penOffset + baseOffset;
            // A frame-sized rectangle shifted down by pos. With pos = 50 + 12 it spans 62 to 212,
            // so the part below 150 is clipped away.
            penBounds = new RectF(0, (int)pos, frameBitmap.getWidth(), (int)pos + frameBitmap.getHeight());
            frameCanvas.drawBitmap(bodyBitmap, clipRect, penBounds, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The tip mask is reapplied on every redraw because the body has just been drawn over
            // the rounded bottom.
            frameCanvas.drawBitmap(tipMask, 0, penHeight - penWidth / 2, clearPaint);

            invalidate();
        }
    }

    public void setPenSelectListener(PenSelectListener listener) {
        this.selectListener = listener;
    }

    public interface PenSelectListener {
        boolean onPenSelected(PenEnum penType, PenView penView);
    }

    public int getColor() {
        return penColor;
    }

    public String getPenName() {
        return penType.getClsName();
    }
}
