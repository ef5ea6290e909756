/*
 * Three transparency modes for the menu, each mapped by ordinal to a string and an icon resource,
 * with parsing from a name or an index that falls back to full.
 */
package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum TransparentMenuMode {
    full,   // 0
    half,   // 1
    off;    // 2

    /**
     * Both arrays are indexed by ordinal, so their order must follow the declaration order full,
     * half, off.
     */
    public final static int[] sNames = {R.string.setting_action_menu_transparent_full, R.string.setting_action_menu_transparent_half, R.string.setting_action_menu_transparent_off};

    public final static int[] sIcons = {R.drawable.ic_guideaction_transparentmenu_full, R.drawable.ic_guideaction_transparentmenu_half, R.drawable.ic_guideaction_transparentmenu_off};

    public String getKey() {
        return name();
    }

    public static TransparentMenuMode getDefault() {
        return full;
    }

    public static int[] getIconRes(){
        return sIcons;
    }

    public static TransparentMenuMode getInstance(String value) {
        try {
            // An unknown or null name makes valueOf throw, which is logged and answered with full.
            return TransparentMenuMode.valueOf(value);

        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    public static TransparentMenuMode getInstance(int value) {
        try {
            // An index outside 0 to 2, such as 3 or -1, throws and returns full.
            return values()[value];

        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    public static int[] getNameRes(){
        return sNames;
    }

    public String getName(Context c){
        return c.getString(sNames[ordinal()]);
    }


}
