/*
 * Listens to a fade-out animation and moves both its start and its end onto the UI thread. The
 * start posts an empty FadeOutStartRunnable; the end posts a FadeOutEndRunnable, which hides the
 * view with the chosen visibility and then runs the caller's callback.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.animation.Animation;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

class FadeOutAnimationListener implements Animation.AnimationListener {

    final FadeOutRunnable outer;
    private final AppActivity activity;
    private final View view;
    /**
     * Expected to be View.INVISIBLE or View.GONE and applied to the view once the fade ends; the
     * value is passed on unchecked.
     */
    private final int invisibleOrGone;
    private final CallBack onAnimationEnd;

    FadeOutAnimationListener(FadeOutRunnable fadeOutRunnable, AppActivity activity, View view, int invisibleOrGone, CallBack onAnimationEnd) {
        this.outer = fadeOutRunnable;
        this.activity = activity;
        this.view = view;
        this.invisibleOrGone = invisibleOrGone;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.runOnUiThread(new FadeOutStartRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.runOnUiThread(new FadeOutEndRunnable(this, view, invisibleOrGone, activity, onAnimationEnd));
    }
}
