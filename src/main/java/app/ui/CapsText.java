/*
 * Upper-cases strings and TextViews according to the caps settings in AppSettings. The work is
 * done by four core methods: toCapsIfEnabled for strings, getStringCaps for resource ids,
 * setCapsText for one TextView's stored text, and applyCapsToViews for a view tree. Most other
 * methods are aliases that delegate to one of these. toCapsIfAllowed alone consults
 * isCapsEnabledForApp instead of isCapsEnabled.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CapsText {
    public static String toCapsIfEnabled(Context context, String text) {
        if (AppSettings.isCapsEnabled(context)) {
            // toUpperCase() without arguments follows the default locale's case rules.
            return text.toUpperCase();
        } else {
            return text;
        }
    }

    public static String toCapsIfAllowed(Context context, String text) {
        if (AppSettings.isCapsEnabledForApp(context)) {
            return text.toUpperCase();
        } else {
            return text;
        }
    }

    /**
     * Behaves the same as toCapsIfEnabled.
     */
    public static String toCapsIfEnabledChecked(Context context, String text) {
        if (AppSettings.isCapsEnabled(context)) {
            return text.toUpperCase();
        } else {
            return text;
        }
    }

    /**
     * With a null context this returns an empty string without reading the resource or the
     * setting.
     */
    public static String getStringCaps(Context context, int resId) {
        String text = "";
        if (context != null) {
            text = context.getString(resId);
            if (AppSettings.isCapsEnabled(context)) {
                text = text.toUpperCase();
            }
        }
        return text;
    }


    /**
     * Recurses through ViewGroups and calls setAllCaps on each TextView leaf, passing the current
     * flag. This can also switch caps off, and it changes only how text is displayed, not the
     * stored text. Other views are untouched.
     */
    public static void applyCapsToViews(View v) {
        if (v == null) {
            return;
        }
        boolean isAllCaps = AppSettings.isCapsEnabled(v.getContext());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                applyCapsToViews(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setAllCaps(isAllCaps);
        }
    }

    /**
     * Rewrites the stored text to upper case only when the flag is true. A false flag does nothing
     * and never restores lower case. A null view is checked only on the true branch.
     */
    public static void setCapsText(TextView v, boolean isCapsEnabled) {
        if (isCapsEnabled) {
            if (v == null) {
                return;
            }
            String text = v.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                v.setText(text.toUpperCase());
            }
        }
    }

    public static String apply(Context context, String text) {
        return toCapsIfEnabled(context, text);
    }

    public static String formatTitle(Context context, String text) {
        return toCapsIfEnabled(context, text);
    }

    public static String toCaps(Context context, String text) {
        return toCapsIfEnabled(context, text);
    }

    public static String format(Context context, int resId) {
        return getStringCaps(context, resId);
    }

    public static void apply(TextView v, boolean isCapsEnabled) {
        setCapsText(v, isCapsEnabled);
    }

    public static void setAllCaps(TextView v, boolean isCapsEnabled) {
        setCapsText(v, isCapsEnabled);
    }

    public static void applyAllCaps(View v) {
        applyCapsToViews(v);
    }

    public static String toUpperCaseText(Context context, String text) {
        return toCapsIfEnabled(context, text);
    }

    public static String get(Context context, int resId) {
        return getStringCaps(context, resId);
    }

    public static String getText(Context context, int resId) {
        return getStringCaps(context, resId);
    }

    public static String resolveText(Context context, int resId) {
        return getStringCaps(context, resId);
    }

    public static String capsText(Context context, int resId) {
        return getStringCaps(context, resId);
    }

    public static String forTitle(Context context, String text) {
        return toCapsIfEnabled(context, text);
    }
}
