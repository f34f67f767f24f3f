/*
 * Plays a one-off squash-and-stretch on a view over 1.5 seconds, driven by a bounce-eased value
 * that goes from 0 up to 0.3 and back to 0.
 */
package com.torvivo.princessdraw.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class AnimatorUtil {
    public static void  btnClickAnimator(final  View view){
        ValueAnimator animator = ValueAnimator.ofFloat(0f,0.3f,0f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // At the peak value of 0.3 the view is 1.3 times as wide and 0.7 times as tall. At
                // the end both scales are back to 1.
                view.setScaleX((float) animation.getAnimatedValue()+1);
                view.setScaleY(1-(float) animation.getAnimatedValue());

               }

        });
        animator.setDuration(1500);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();

    }
}
