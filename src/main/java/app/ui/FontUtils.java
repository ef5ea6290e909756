/*
 * Loads typefaces from the app's assets through a process-wide cache. It applies a monospace asset
 * font to every TextView under a view, but only when fontType is 8.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    /**
     * Static and never evicted, so each font file is read at most once per process.
     */
    public static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(Context ctx, String fontName) {
        if (!typefaceCache.containsKey(fontName)) {
            Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), fontName);

            typefaceCache.put(fontName, typeface);
        }
        return typefaceCache.get(fontName);
    }

    /**
     * Returns false when loading or applying throws, as for a missing asset.
     */
    public static boolean applyTypeface(Context ctx, TextView view, String fontName) {
        try {
            view.setTypeface(getTypeface(ctx, fontName));

            return true;
        } catch (Exception ex) { return false; }
    }

    /**
     * Walks ViewGroups recursively; any fontType other than 8 leaves every view unchanged.
     */
    public static void applyFont(View v, int fontType) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                applyFont(((ViewGroup) v).getChildAt(i), fontType);
            }
        }
        else {
            if (v instanceof TextView) {
                if (fontType == 8) {
                    try {
                        applyTypeface(v.getContext(), (TextView) v, "fonts/DroidSansMono.ttf");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
