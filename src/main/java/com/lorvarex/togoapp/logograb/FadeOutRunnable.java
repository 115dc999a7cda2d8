/*
 * Starts the fade-out chain by fading a view from opaque to transparent over the given duration.
 * When the fade ends, FadeOutAnimationListener and FadeOutEndRunnable set the view INVISIBLE or
 * GONE and run the callback. Since it starts a view animation, it belongs on the UI thread.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

class FadeOutRunnable implements Runnable {

    private final long durationMillis;
    private final View view;
    private final AppActivity activity;
    private final int invisibleOrGone;
    private final CallBack onAnimationEnd;

    FadeOutRunnable(long durationMillis, View view, AppActivity activity, int invisibleOrGone, CallBack onAnimationEnd) {
        this.durationMillis = durationMillis;
        this.view = view;
        this.activity = activity;
        this.invisibleOrGone = invisibleOrGone;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void run() {
        // No fill-after is set, so the hidden end state comes only from the later visibility
        // change. Unlike FadeInRunnable, this does not clear a running animation first;
        // startAnimation simply replaces it.
        Animation fadeOutAnimation = new AlphaAnimation(1,
                0);
        fadeOutAnimation.setDuration(durationMillis);
        fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this, activity, view, invisibleOrGone, onAnimationEnd));
        view.startAnimation(fadeOutAnimation);

    }
}
