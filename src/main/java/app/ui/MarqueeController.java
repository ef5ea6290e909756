/*
 * Switches one TextView between an ellipsized state and a running marquee. attach prepares the
 * view, start and stop flip the ellipsize mode and the selected flag, and pause and update combine
 * those steps; every method checks for a null view first.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Scrolls the text of one single-line TextView while started. A controller made without a view
 * does nothing until a view is attached.
 */
public class MarqueeController {

    public TextView textView;

    public MarqueeController() {
    }

    public MarqueeController(TextView textView) {
        attach(textView);
    }

    /** The view is made single-line and ellipsized at the end until the marquee starts. */
    public void attach(TextView textView) {
        this.textView = textView;
        if (textView != null) {
            textView.setSingleLine(true);
            // -1 makes the marquee repeat without limit.
            textView.setMarqueeRepeatLimit(-1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /** A marquee only runs on a selected view, so the view is selected as well. */
    public void start() {
        if (textView != null) {
            // MARQUEE replaces the END ellipsize set by attach and stop.
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);
        }
    }

    public void startMarquee() {
        start();
    }

    /** Scrolls a new text from its start. */
    public void update() {
        stop();
        start();
    }

    /** Halts the scrolling where it is; start resumes it. */
    public void pause() {
        if (textView != null) {
            // Leaves ellipsize on MARQUEE, so a later start only has to reselect the view.
            textView.setSelected(false);
        }
    }

    /** Halts the scrolling and ellipsizes the text again. */
    public void stop() {
        if (textView != null) {
            textView.setSelected(false);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
