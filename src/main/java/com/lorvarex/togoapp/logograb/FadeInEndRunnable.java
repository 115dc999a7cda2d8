/*
 * Last step of the fade-in chain: runs the end callback, if one was given, with a null map, so the
 * callback must not rely on its argument.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.utils.CallBack;

class FadeInEndRunnable implements Runnable {

    final FadeInAnimationListener outer;
    private final CallBack onAnimationEnd;

    FadeInEndRunnable(FadeInAnimationListener fadeInAnimationListener, CallBack onAnimationEnd) {
        this.outer = fadeInAnimationListener;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void run() {
        if (onAnimationEnd != null)
            onAnimationEnd.execute(null);
    }
}
