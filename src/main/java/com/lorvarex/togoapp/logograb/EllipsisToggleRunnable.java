/*
 * Checks whether the text view is currently showing its text cut short. Only in that case does it
 * attach an EllipsisToggleClickListener, so taps can expand or collapse the text and resize both
 * containers.
 */
package com.lorvarex.togoapp.logograb;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.AppActivity;

class EllipsisToggleRunnable implements Runnable {

    private final TextView tvText;
    private final AppActivity activity;
    private final ViewGroup textContainer;
    private final ViewGroup container;

    EllipsisToggleRunnable(TextView tvText, AppActivity activity,
                           ViewGroup textContainer, ViewGroup container) {
        this.tvText = tvText;
        this.activity = activity;
        this.textContainer = textContainer;
        this.container = container;
    }

    @Override
    public void run() {
        // Text that already fits gets no listener here, so tapping it changes neither the text nor
        // the containers.
        if (LogoGrabUtils.isTextViewEllipsized(tvText))
            tvText
                    .setOnClickListener(new EllipsisToggleClickListener(
                            this, tvText, activity, textContainer, container));
    }
}
