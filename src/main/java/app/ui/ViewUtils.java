/*
 * Static wrappers that forward a view to inherited FontApplier methods. styleSubtitle and
 * resetView both call applySubtitleStyle, and hideIfEmpty calls applyTimeFont. TitledRowPresenter
 * calls styleTitle and styleDescription on its cached views.
 */
package app.ui;

import android.view.View;

/**
 * FontApplier under the name that the channel cards, rows and info panel use, with the font roles
 * that they name.
 */
public class ViewUtils extends FontApplier {

    public static void applyDefaultStyle(View view) {
        applyRegularFontRecursive(view);
    }

    public static void styleTitle(View view) {
        applyTitleFont(view);
    }

    public static void styleSubtitle(View view) {
        applySubtitleStyle(view);
    }

    public static void styleDescription(View view) {
        applyDescriptionFont(view);
    }

    public static void resetView(View view) {
        applySubtitleStyle(view);
    }

    public static void hideIfEmpty(View view) {
        applyTimeFont(view);
    }
}
