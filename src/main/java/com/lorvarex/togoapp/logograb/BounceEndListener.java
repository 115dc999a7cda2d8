/*
 * Ends the bounce chain started in BounceAnimationListener: when the settling scale animation
 * finishes, it runs the finish callback with its extra map. It does nothing at start or repeat.
 */
package com.lorvarex.togoapp.logograb;

import android.view.animation.Animation;

import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class BounceEndListener implements Animation.AnimationListener {

    final BounceAnimationListener outer;
    private final CallBack onFinish;
    private final HashMap extraOnFinish;

    BounceEndListener(BounceAnimationListener bounceAnimationListener,
                      CallBack onFinish, HashMap extraOnFinish) {
        this.outer = bounceAnimationListener;
        this.onFinish = onFinish;
        this.extraOnFinish = extraOnFinish;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null finish callback is allowed; the chain then ends without telling anyone.
        if (onFinish != null)
            onFinish.execute(extraOnFinish);
    }
}
