package com.lorvarex.togoapp.logograb;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.AppActivity;

/**
 * Toggles a text between its full height and a two-line collapsed view, resizing both containers
 * to match.
 */
class EllipsisToggleClickListener implements View.OnClickListener {

    final EllipsisToggleRunnable outer;
    private final TextView tvText;
    private final AppActivity activity;
    private final ViewGroup textContainer;
    private final ViewGroup container;

    EllipsisToggleClickListener(EllipsisToggleRunnable ellipsisToggleRunnable,
                                TextView tvText, AppActivity activity, ViewGroup textContainer,
                                ViewGroup container) {
        this.outer = ellipsisToggleRunnable;
        this.tvText = tvText;
        this.activity = activity;
        this.textContainer = textContainer;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // Measures the whole text as one unbroken line at the view's text size.
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(tvText.getTextSize());
        textPaint.getTextBounds(tvText.getText().toString(), 0, tvText
                .getText().toString().length(), bounds);
        int n;
        if (LogoGrabUtils.isTextviewEllipsed(tvText)) {
            // The line count is the measured width divided by the view width, rounded up. Example:
            // 900px of text in a 400px view gives 3 lines.
            n = (int) Math.ceil(bounds.width() / (float) tvText.getWidth());
            // Widths stay fixed and height is lines times text size. Example: 3 lines at 30px
            // gives 90.
            activity.setSize(textContainer, 175, (int) (n * tvText.getTextSize()));
            activity.setSize(container, 320, (int) (n * tvText.getTextSize()));
            tvText.setMaxLines(n);
        } else {
            // Collapsing restores the fixed 80 height and a two-line limit.
            activity.setSize(textContainer, 175, 80);
            activity.setSize(container, 320, 80);
            tvText.setMaxLines(2);
        }
        v.requestLayout();
    }
}
