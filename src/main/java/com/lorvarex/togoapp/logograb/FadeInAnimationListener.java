/*
 * Listens to a fade-in animation and, when it ends, hands a FadeInEndRunnable to the activity's
 * runOnUiThread, so the caller's end callback runs on the UI thread.
 */
package com.lorvarex.togoapp.logograb;

import android.view.animation.Animation;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

class FadeInAnimationListener implements Animation.AnimationListener {

    final FadeInRunnable outer;
    private final AppActivity activity;
    private final CallBack onAnimationEnd;

    FadeInAnimationListener(FadeInRunnable fadeInRunnable, AppActivity activity, CallBack onAnimationEnd) {
        this.outer = fadeInRunnable;
        this.activity = activity;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so the callback may run before or after this method returns.
        activity
                .runOnUiThread(new FadeInEndRunnable(this, onAnimationEnd));
    }
}
