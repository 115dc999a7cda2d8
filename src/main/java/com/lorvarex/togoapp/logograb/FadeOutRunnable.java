package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

/**
 * Fades a view from fully opaque to transparent over durationMillis, then hides it.
 */
class FadeOutRunnable implements Runnable {

    private final long durationMillis;
    private final View view;
    private final AppActivity activity;
    /**
     * Passed straight to setVisibility, so it must be a View visibility constant.
     */
    private final int invisibleOrGOne;
    private final CallBack onAnimationEnd;

    FadeOutRunnable(long durationMillis, View view, AppActivity activity, int invisibleOrGOne, CallBack onAnimationEnd) {
        this.durationMillis = durationMillis;
        this.view = view;
        this.activity = activity;
        this.invisibleOrGOne = invisibleOrGOne;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void run() {
        Animation fadeoutAnimation = new AlphaAnimation(1,
                0);
        fadeoutAnimation.setDuration(durationMillis);
        fadeoutAnimation.setAnimationListener(new FadeOutAnimationListener(this, activity, view, invisibleOrGOne, onAnimationEnd));
        // Visibility is not changed here. The view stays laid out until the animation ends.
        view.startAnimation(fadeoutAnimation);

    }
}
