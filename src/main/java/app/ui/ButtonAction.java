/*
 * Maps a configurable button action to one of four choices and to its display label. Names or
 * indexes that don't resolve fall back to playercontrols.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum  ButtonAction {
    channelslist, playercontrols, lastchannel, off;

    /**
     * Indexed by ordinal, so the order here must match the constant order above; adding or
     * reordering a constant without this array mislabels getName or makes it throw.
     */
    public final static int[] sNames = new int[]{R.string.setting_action_show_playlist,R.string.setting_action_show_controls,R.string.setting_action_swap_channel,R.string.off};

    public static ButtonAction getDefault(){
        return ButtonAction.playercontrols;
    }

    public static ButtonAction getInstance(String action){
        try {
            // valueOf throws for null or unknown names; the trace is printed and the default
            // returned.
            return ButtonAction.valueOf(action);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
        return getDefault();
    }

    public static ButtonAction getInstance(int action){
        try {
            // An index outside 0 to 3, such as 4 or -1, throws and also falls back to the default.
            return ButtonAction.values()[action];
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
        return getDefault();
    }

    public String getKey(){
        return name();
    }
    public static int[] getNameRes(){
        return sNames;
    }
    public String getName(Context context){
        return context.getString(sNames[ordinal()]);
    }
};
