/*
 * Turns on uniform auto-sizing for one TextView, in one-pixel steps, with the current text size as
 * the maximum and 70% of it as the minimum. apply does nothing on a null view or on one that is
 * already auto-sized.
 */
package app.ui;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Shrinks the text of a view, down to 70% of its size, so that it fits the view; the view keeps
 * fitting later texts by itself.
 */
public class TextAutoSizer {
    public static final float MIN_SCALE = 0.7f;

    public final TextView view;

    public TextAutoSizer(TextView view) {
        this.view = view;
    }

    /** Sizing is set up once; a view already sized keeps its first range. */
    public void apply() {
        if (view == null || TextViewCompat.getAutoSizeTextType(view) != TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) {
            return;
        }
        int max = Math.round(view.getTextSize());
        int min = Math.round(max * MIN_SCALE);
        // Example: a 20px text gives max 20 and min 14. At 1px, rounding makes min equal max, and
        // at 0 both are 0, so sizing stays off.
        if (min > 0 && min < max) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
        }
    }
}
