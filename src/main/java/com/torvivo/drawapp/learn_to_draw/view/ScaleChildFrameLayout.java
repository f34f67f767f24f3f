/*
 * Pinch-zooms and pans a painting view child, and forwards single-finger strokes to it in the
 * child's unscaled coordinates. After ACTION_DOWN, every event is intercepted and handled in
 * onTouchEvent. Two pointers scale and translate the child. Single touches are forwarded when
 * ViewGeometry.isTouchInView returns false. isScaling keeps the pinch start values between events,
 * and isTouchForwarded marks an open stroke that has to be closed with a synthesised ACTION_UP.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.torvivo.princessdraw.R;

import app.util.ViewGeometry;

public class ScaleChildFrameLayout extends FrameLayout {

    public PaintingView paintingView;
    public boolean isScaling = false;
    public boolean isTouchForwarded = false;
    public boolean isLocked = false;

    public double startDistance;
    public float startScale;
    public float focusX, focusY;
    public float pivotOffsetX, pivotOffsetY;
    public float startTranslationX, startTranslationY;
    public float lastOffsetX, lastOffsetY;

    public ScaleChildFrameLayout(Context context) { this(context, null); }

    public ScaleChildFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // May find nothing before inflation, so the touch paths repeat the lookup whenever
        // paintingView is null.
        paintingView = findViewById(R.id.painting_view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When unlocked, children see only ACTION_DOWN and everything after is intercepted; when
        // locked, everything is intercepted and onTouchEvent consumes it without acting.
        return isLocked ? true : ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked) {
            return true;
        }

        float offsetX;
        float offsetY;
        float scale;

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // A second finger ends any forwarded stroke with a synthesised up, so the
                    // child stops drawing during the pinch.
                    if (isTouchForwarded) {
                        paintingView.onTouchEvent(toChildEvent(event, true));
                        isTouchForwarded = false;
                    }

                    offsetX = event.getX(0) - event.getX(1);
                    offsetY = event.getY(0) - event.getY(1);

                    if (paintingView == null) {
                        paintingView = findViewById(R.id.painting_view);
                    }

                    // The first two-finger move only records the start scale, the finger distance,
                    // the midpoint and the midpoint's offset from the child's centre in unscaled
                    // units.
                    if (!isScaling) {
                        startScale = paintingView.getScaleX();
                        startDistance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                        focusX = (event.getX(0) + event.getX(1)) / 2;
                        focusY = (event.getY(0) + event.getY(1)) / 2;
                        // The child's on-screen centre is left + width / 2 + translationX. With
                        // left 0, width 400, no translation, focus 300 and scale 2, the offset is
                        // (300 - 200) / 2 = 50.
                        pivotOffsetX = (focusX - (paintingView.getTranslationX() + paintingView.getWidth() / 2.0F + paintingView.getLeft())) / startScale;
                        pivotOffsetY = (focusY - (paintingView.getTranslationY() + paintingView.getHeight() / 2.0F + paintingView.getTop())) / startScale;
                        startTranslationX = paintingView.getTranslationX();
                        startTranslationY = paintingView.getTranslationY();

                        isScaling = true;

                        break;
                    }

                    double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    // Finger distance growing from 100 to 150 at a start scale of 2 gives 3.
                    scale = (float)(distance / startDistance) * startScale;
                    // Clamped to 1..6; clearing isScaling makes the next move take new start
                    // values from the clamped scale.
                    if (scale < 1) {
                        scale = 1;
                        isScaling = false;
                    } else if (scale > 6) {
                        scale = 6;
                        isScaling = false;
                    }

                    paintingView.setScaleX(scale);
                    paintingView.setScaleY(scale);

                    // Adds the midpoint's movement and a correction that keeps the focus point
                    // fixed: with a pivot offset of 50, scaling from 2 to 3 shifts by 50 * (2 - 3)
                    // = -50.
                    offsetX = (event.getX(0) + event.getX(1)) / 2 - focusX + startTranslationX + pivotOffsetX * (startScale - scale);
                    offsetY = (event.getY(0) + event.getY(1)) / 2 - focusY + startTranslationY + pivotOffsetY * (startScale - scale);

                    paintingView.setTranslationX(offsetX);
                    paintingView.setTranslationY(offsetY);

                    break;
                }
                if (isTouchForwarded) {
                    paintingView.onTouchEvent(toChildEvent(event, false));
                }
                // Single-pointer moves are forwarded only during an open stroke, and false is
                // returned.
                return false;

            case MotionEvent.ACTION_POINTER_UP:
            // After ending any stroke and pinch, control falls through into the ACTION_DOWN
            // branch, so a remaining finger can start a new forwarded stroke.
            case MotionEvent.ACTION_UP:
                if (isTouchForwarded) {
                    paintingView.onTouchEvent(toChildEvent(event, true));
                }
                isTouchForwarded = false;
                isScaling = false;
            case MotionEvent.ACTION_DOWN:
                if (paintingView == null) {
                    paintingView = findViewById(R.id.painting_view);
                }
                if (!ViewGeometry.isTouchInView(paintingView, event)) {
                    isTouchForwarded = true;

                    // Chosen so that child x = lastOffsetX + touch x / scale. With width 400, left
                    // 0, no translation and scale 2 this gives 100, and a touch at 300 maps to
                    // 250. Both axes divide by scaleX, which is kept equal to scaleY here.
                    lastOffsetX = paintingView.getWidth() / 2.0F - (paintingView.getLeft() + paintingView.getTranslationX() + paintingView.getWidth() / 2.0F) / paintingView.getScaleX();
                    lastOffsetY = paintingView.getHeight() / 2.0F - (paintingView.getTop() + paintingView.getTranslationY() + paintingView.getHeight() / 2.0F) / paintingView.getScaleX();
                    paintingView.onTouchEvent(toChildEvent(event, false));
                }
                break;

            default:
                return false;
        }

        return true;
    }

    public final MotionEvent toChildEvent(MotionEvent event, boolean isFinish) {
        final long downTime = event.getDownTime();
        final long eventTime = event.getEventTime();
        // isFinish replaces the real action with ACTION_UP to close the child's stroke.
        final int action = isFinish ? MotionEvent.ACTION_UP : event.getAction();
        final float x = lastOffsetX + event.getX() / paintingView.getScaleX();
        final float y = lastOffsetY + event.getY() / paintingView.getScaleY();
        final int metaState = event.getMetaState();

        // Builds a single-pointer event, so only the first pointer reaches the child.
        return MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
    }

    public void lock() {
        isLocked = true;
    }
}
