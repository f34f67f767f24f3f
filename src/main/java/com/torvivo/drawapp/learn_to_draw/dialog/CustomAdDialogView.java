/*
 * An abstract full-screen overlay used as the base for dialogs. It fills its parent with mostly
 * opaque black, takes the id custom_ad_dialog_view, and closes itself when a press lands outside
 * the dialog_inside view found in contentView. dismiss fades the alpha to zero; when the fade
 * ends, the view is removed from container and the DismissListener is notified. Subclasses must
 * set contentView before any touch arrives, and container before dismissal.
 */
package com.torvivo.drawapp.learn_to_draw.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvivo.princessdraw.R;

import app.util.ViewGeometry;

public abstract class CustomAdDialogView extends FrameLayout {

    public DismissListener dismissListener;
    public FrameLayout container;
    public View contentView;
    public Activity activity;
    public boolean hasAd;
    public boolean dismissing;

    public CustomAdDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled here; every other action goes to the FrameLayout default.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        final View inside = contentView.findViewById(R.id.dialog_inside);
        // Both branches return true, so the overlay consumes the press and views underneath never
        // receive it; a press outside the dialog also starts the dismissal.
        if (ViewGeometry.isTouchInView(inside, event)) {
            
            return true;
        } else {
            dismiss();
            
            return true;
        }

    }

    public CustomAdDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView is final, so subclasses cannot override this call made during construction.
        initView();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void initView() {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An alpha of 0xee (238/255) gives roughly 93% opaque black.
        setBackgroundColor(0xee000000);
        setId(R.id.custom_ad_dialog_view);
    }

    public void dismiss() {
        // Fades alpha from 1 to 0, once. Removal from container waits for the animation end.
        if (dismissing) {
            return;
        }
        // dismissing is never reset, so repeated taps or calls start at most one fade and one
        // removal.
        dismissing = true;
        // The "alpha" property is animated through setAlpha, which this class overrides.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);
        animator.addListener(new AnimationEndListener());
        animator.start();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

    }

    public void setHasAD(boolean hasAD) {
        this.hasAd = hasAD;
    }

    public void setPositiveText(int strId) {

    }

    public void setNegativeText(int strId) {

    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {

        void onDismiss();
    }

    public class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A failed removal, including one with a null container, is only printed, and the
            // listener is still called afterwards.
            try {
                container.removeView(CustomAdDialogView.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
