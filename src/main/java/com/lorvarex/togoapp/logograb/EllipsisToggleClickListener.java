package com.lorvarex.togoapp.logograb;

import android.text.Layout;
import android.text.StaticLayout;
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
        // Lays the whole text out at the view's text width and paint, wrapping at words as the
        // view does.
        StaticLayout layout = new StaticLayout(tvText.getText(), tvText.getPaint(),
                tvText.getWidth() - tvText.getCompoundPaddingLeft() - tvText.getCompoundPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        int n;
        if (LogoGrabUtils.isTextViewEllipsized(tvText)) {
            // The line count is that of the wrapped text, so the expanded text is no longer cut.
            n = layout.getLineCount();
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
