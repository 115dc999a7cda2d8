/*
 * Fades a view in from fully transparent to opaque over the given duration and marks it visible.
 * FadeInAnimationListener and FadeInEndRunnable then relay the animation's end to the caller's
 * callback on the UI thread.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

class FadeInRunnable implements Runnable {
    private final View view;
    private final long durationMillis;
    private final AppActivity activity;
    private final CallBack onAnimationEnd;

    FadeInRunnable(View view, long durationMillis, AppActivity activity, CallBack onAnimationEnd) {
        this.view = view;
        this.durationMillis = durationMillis;
        this.activity = activity;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void run() {
        // Clears any animation still running on the view, so the fade starts from zero alpha
        // rather than from another animation's state.
        view.clearAnimation();
        Animation fadeInAnimation = new AlphaAnimation(0,
                1);

        fadeInAnimation.setDuration(durationMillis);
        fadeInAnimation.setAnimationListener(new FadeInAnimationListener(this, activity, onAnimationEnd));

        view.startAnimation(fadeInAnimation);
        // Makes the view shown even if an earlier fade-out left it INVISIBLE or GONE; the
        // animation starts it at zero alpha.
        view.setVisibility(View.VISIBLE);
    }
}
