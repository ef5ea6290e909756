/*
 * Player panel modes, each keyed by its constant name and shown by the string resource at the same
 * index in sNames, so sNames must stay in declaration order. Both getInstance lookups fall back to
 * programslist instead of throwing.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Defines constants for the various panel modes.
 */
public enum PanelMode {
    channelslist,
    playercontrols,
    programslist,
    off;

    public final static int[] sNames = new int[]{
            R.string.setting_action_show_playlist,
            R.string.setting_action_show_controls,
            R.string.setting_action_show_epg,
            R.string.off};

    public String getKey() {
        return name();
    }

    public String getName(Context context) {
        return context.getString(sNames[ordinal()]);
    }

    public static int[] getNameRes() {
        return sNames;
    }

    public static PanelMode getInstance(String key) {
        // An unknown key makes valueOf throw IllegalArgumentException and a null key
        // NullPointerException; both are caught here, so either one yields the default.
        try {
            return valueOf(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getDefault();
    }

    public static PanelMode getInstance(int ordinal) {
        try {
            // An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException, which is caught,
            // so, for example, 7 gives programslist.
            return values()[ordinal];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getDefault();
    }

    public static PanelMode getDefault() {
        return programslist;
    }
}
