/*
 * Lists what the D-pad left key can be set to. Each constant converts to and from its stored key
 * string, its ordinal and its display string. Both getInstance overloads return volumedown instead
 * of throwing on bad input.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Constant order must match sNames, because getName indexes it by ordinal.
 */
public enum DpadLeftMode {

    volumedown,
    catchupprev,
    channelslist,
    lastchannel,
    off;

    /**
     * One string resource per constant, in declaration order.
     */
    public static final int[] sNames = new int[]{
            R.string.setting_dpadleftright_volume_down,
            R.string.setting_dpadleftright_seek_prev,
            R.string.setting_action_show_playlist,
            R.string.setting_action_swap_channel,
            R.string.off
    };

    public static DpadLeftMode getDefault() {
        return volumedown;
    }

    /**
     * An unknown or null name falls back to volumedown.
     */
    public static DpadLeftMode getInstance(String value) {
        try {
            return DpadLeftMode.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    /**
     * Returns the shared array rather than a copy, so a caller that writes into it changes every
     * later getName.
     */
    public static int[] getNameRes() {
        return sNames;
    }

    /**
     * Gives the name that getInstance(String) accepts.
     */
    public String getKey() {
        return name();
    }

    public String getName(Context ctx) {
        // Example: lastchannel has ordinal 3, so its label is sNames[3], the swap-channel string.
        // A constant added without its own string here makes this throw
        // ArrayIndexOutOfBoundsException.
        return ctx.getString(sNames[ordinal()]);
    }

    /**
     * An index outside 0..4 falls back to volumedown.
     */
    public static DpadLeftMode getInstance(int i) {
        try {
            return values()[i];
        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }
}
