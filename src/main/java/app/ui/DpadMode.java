/*
 * Lists the actions selectable for the D-pad left/right keys, keyed by constant name for storage
 * and mapped to a string resource for display.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum DpadMode
{
    volumeup,
    catchupnext,
    epglist,
    channelrecent,
    off;

    /**
     * getName indexes this by ordinal, so entries must stay in the same order as the constants; a
     * constant added without a name here makes getName throw.
     */
    public static final int[] sNames = new int[]
            {
                    R.string.setting_dpadleftright_volume_up,
                    R.string.setting_dpadleftright_seek_next,
                    R.string.setting_dpadleftright_epglist,
                    R.string.setting_dpadleftright_channel_recent,
                    R.string.off
            };

    public static DpadMode getDefault() {
        return DpadMode.volumeup;
    }

    public static DpadMode getInstance(String key) {
        try {
            return DpadMode.valueOf(key);
        } catch (Exception exc) {
            exc.printStackTrace();
            return getDefault();
        }
    }

    /**
     * Out-of-range indexes fall back to the default, e.g. 4 gives off but 5 or -1 gives volumeup.
     */
    public static DpadMode getInstance(int i) {
        try {
            return DpadMode.values()[i];
        } catch (Exception exc) {
            exc.printStackTrace();
            return getDefault();
        }
    }

    public static int[] getNameRes() {
        return sNames;
    }

    public String getKey() {
        return DpadMode.this.name();
    }

    public String getName(Context context) {
        return context.getString(sNames[DpadMode.this.ordinal()]);
    }
}
