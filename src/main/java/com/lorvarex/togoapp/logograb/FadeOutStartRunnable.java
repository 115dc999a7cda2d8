/*
 * Posted when a fade-out starts; its run method is empty, so posting it has no visible effect.
 */
package com.lorvarex.togoapp.logograb;

class FadeOutStartRunnable implements Runnable {

    final FadeOutAnimationListener outer;

    FadeOutStartRunnable(FadeOutAnimationListener fadeOutAnimationListener) {
        this.outer = fadeOutAnimationListener;
    }

    @Override
    public void run() {

    }
}
