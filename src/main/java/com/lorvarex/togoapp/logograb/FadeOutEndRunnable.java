/*
 * Completes a fade-out: sets the view to the stored visibility, asks the window to redraw, then
 * runs the end callback, if any, with a null map.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

class FadeOutEndRunnable implements Runnable {

    final FadeOutAnimationListener outer;
    private final View view;
    private final int invisibleOrGone;
    private final AppActivity activity;
    private final CallBack onAnimationEnd;

    FadeOutEndRunnable(FadeOutAnimationListener fadeOutAnimationListener, View view, int invisibleOrGone, AppActivity activity, CallBack onAnimationEnd) {
        this.outer = fadeOutAnimationListener;
        this.view = view;
        this.invisibleOrGone = invisibleOrGone;
        this.activity = activity;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void run() {
        // The fade-out sets no fill-after, so without this step the view would show fully opaque
        // again once the animation ends.
        view.setVisibility(invisibleOrGone);
        // Invalidating the decor view marks the whole window for redraw, so the hidden view
        // disappears from the next frame.
        activity.getWindow().getDecorView()
                .invalidate();
        if (onAnimationEnd != null)
            onAnimationEnd.execute(null);
    }
}
