/*
 * Gives a view a round-cornered outline that is recomputed from the view's current size whenever
 * the outline is asked for, and optionally clips the view's drawing to it.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.RequiresApi;

/**
 * Gives a view a rounded outline, so its shadow (and, when clipped, its content) has round corners.
 */
@RequiresApi(21)
public final class ShadowCompat {

    public static void applyShadow(View view, boolean clip, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                outline.setAlpha(1.0F);
            }
        });
        // With clip false only the shadow follows the rounded shape, while the content keeps
        // square corners.
        view.setClipToOutline(clip);
    }
}
