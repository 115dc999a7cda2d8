/*
 * Runs a caller-supplied start callback when an animation begins; when it ends, plays a second
 * short scale animation on the same view, from 90% to full size with a bounce. When that second
 * animation ends, BounceEndListener runs the finish callback. Each callback gets its own extra
 * map, passed through unchanged.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class BounceAnimationListener implements Animation.AnimationListener {

    private final CallBack onStart;
    private final HashMap extraOnStart;
    private final View view;
    private final CallBack onFinish;
    private final HashMap extraOnFinish;

    BounceAnimationListener(CallBack onStart,
                            HashMap extraOnStart, View view, CallBack onFinish,
                            HashMap extraOnFinish) {
        this.onStart = onStart;
        this.extraOnStart = extraOnStart;
        this.view = view;
        this.onFinish = onFinish;
        this.extraOnFinish = extraOnFinish;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The start callback is optional; if it is null, nothing runs when the animation begins.
        if (onStart != null)
            onStart.execute(extraOnStart);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Scales from 0.9 to 1.0 on both axes about the view's centre (0.5 of its own width and
        // height), so the view springs back to full size over 300 ms.
        ScaleAnimation animation2 = new ScaleAnimation(0.9f, 1.0f, 0.9f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(300);
        BounceInterpolator interpolator = new BounceInterpolator();
        animation2.setInterpolator(interpolator);
        animation2.setFillAfter(true); // Needed to keep the result of the
        // animation
        animation2.setAnimationListener(new BounceEndListener(this,
                onFinish, extraOnFinish));
        // The finish callback fires only when this second animation ends, not when the first one
        // does.
        view.startAnimation(animation2);
    }
}
