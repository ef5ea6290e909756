/*
 * Lists what the D-pad up key can be set to, and maps each constant to a stored key, an ordinal
 * and a display string. Any unknown key or index falls back to channelnext.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum DpadUpMode {

    channelnext, channelprev, off;
    /**
     * Indexed by ordinal, so it must list names in the same order as the constants.
     */
    public static final int[] sNames = new int[]{
        R.string.setting_dpadupdown_channel_next,
        R.string.setting_dpadupdown_channel_prev,
        R.string.off,
    };

    public static DpadUpMode getDefault() {
        return channelnext;
    }

    /**
     * An unknown or null key makes valueOf throw. The exception is printed and the default is
     * returned.
     */
    public static DpadUpMode getInstance(String key) {
        try {
            return DpadUpMode.valueOf(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDefault();
    }
    /**
     * The key round-trips: getInstance(String) given this value returns the same constant.
     */
    public String getKey() {
        return this.name();
    }

    public String getName(Context context) {
        // Example: channelprev has ordinal 1 and so shows the string at sNames[1]; three constants
        // need exactly three entries.
        return context.getString(sNames[this.ordinal()]);
    }

    /**
     * Returns the shared array itself, so writes to it change every name.
     */
    public static int[] getNameRes() {
        return sNames;
    }

    /**
     * An out-of-range ordinal falls back to the default.
     */
    public static DpadUpMode getInstance(int ordinal) {
        try {
            return DpadUpMode.values()[ordinal];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDefault();
    }
}
