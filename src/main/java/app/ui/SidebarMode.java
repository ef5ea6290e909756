/*
 * Three sidebar settings, stored by constant name and shown through string resources looked up by
 * ordinal in sNames. Lookups by name or by position fall back to channelslist on any failure.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum SidebarMode {

    channelslist, playercontrols, off;

    /**
     * A new constant needs its own entry in the static block, or its slot stays 0 and getName has
     * no string to load.
     */
    public static final int[] sNames = new int[values().length];

    static {
        sNames[channelslist.ordinal()] = R.string.setting_action_show_playlist;
        sNames[playercontrols.ordinal()] = R.string.setting_action_show_controls;
        sNames[off.ordinal()] = R.string.off;
    }

    public static SidebarMode getDefault() {
        return channelslist;
    }

    public static SidebarMode getInstance(String key) {
        try {
            return SidebarMode.valueOf(key);
        }
        catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    public static SidebarMode getInstance(int pos) {
        try {
            return SidebarMode.values()[pos];
        }
        catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    /**
     * Returns the shared array itself, so writes to it change every later getName.
     */
    public static int[] getNameRes() {
        return sNames;
    }

    public String getKey() {
        return name();
    }

    public String getName(Context context) {
        return context.getString(sNames[ordinal()]);
    }
}
