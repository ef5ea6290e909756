/*
 * Lists the seven aspect modes and maps each one to a text key, name and description string
 * resources, and a normal and a hidden icon. Every lookup indexes the parallel static arrays by
 * the constant's ordinal, so the order of each array must match the declaration order. Parsing
 * goes the other way: a key or an ordinal is turned back into a constant, and input that matches
 * nothing falls back to MODE_NONE.
 */
package app.ui;

import android.content.Context;

/**
 * Declaration order is load-bearing because ordinal() indexes every array below. Adding, removing
 * or reordering a constant needs the same change at the same position in all five arrays.
 */
public enum AspectMode {
    MODE_NONE,
    MODE_ZOOM,
    MODE_BOX,
    MODE_ORIGINAL,
    MODE_4_3,
    MODE_16_9,
    MODE_16_10;

    /**
     * Keys are in ordinal order and are compared case-insensitively when parsed. MODE_NONE maps to
     * "full", MODE_ZOOM to "height" and MODE_BOX to "width", so for those three the key differs
     * from the constant name.
     */
    public static String[] sKeys = {
            "full",
            "height",
            "width",
            "original",
            "4:3",
            "16:9",
            "16:10"


    };

    public static int[] sResourcesName = {
            ResourceIds2.aspect_full,
            ResourceIds2.aspect_zoom,
            ResourceIds2.aspect_box,
            ResourceIds2.aspect_original,
            ResourceIds2.aspect_4_3,
            ResourceIds2.aspect_16_9,
            ResourceIds2.aspect_16_10

    };

    public static int[] sResourcesDescription = {
            ResourceIds2.aspect_description_full,
            ResourceIds2.aspect_description_zoom,
            ResourceIds2.aspect_description_box,
            ResourceIds2.aspect_description_original,
            ResourceIds2.aspect_description_4_3,
            ResourceIds2.aspect_description_16_9,
            ResourceIds2.aspect_description_16_10

    };

    /**
     * MODE_ORIGINAL uses the _none icon. sResourcesIconHide holds the alternate icon for the same
     * mode at the same index.
     */
    public static int[] sResourcesIcon = {
            ResourceIds.ic_player_aspect_full,
            ResourceIds.ic_player_aspect_zoom,
            ResourceIds.ic_player_aspect_box,
            ResourceIds.ic_player_aspect_none,
            ResourceIds.ic_player_aspect_4_3,
            ResourceIds.ic_player_aspect_16_9,
            ResourceIds.ic_player_aspect_16_10
    };
    public static int[] sResourcesIconHide = {
            ResourceIds.ic_player_aspect_full_hide_b,
            ResourceIds.ic_player_aspect_zoom_hide_b,
            ResourceIds.ic_player_aspect_box_hide_b,
            ResourceIds.ic_player_aspect_none_hide_b,
            ResourceIds.ic_player_aspect_4_3_hide_b,
            ResourceIds.ic_player_aspect_16_9_hide_b,
            ResourceIds.ic_player_aspect_16_10_hide_b
    };


    /**
     * Round-trips with getInstance(String): MODE_4_3 gives "4:3", and "4:3" gives MODE_4_3 again.
     */
    public String getAspecKey() {
        return sKeys[this.ordinal()];
    }

    public static AspectMode getDefault() {
        return MODE_NONE;
    }

    // resources
    public static int[] getAspectModeDescriptionResList(Context context) {
        // Returns the shared static array itself, so a caller that writes into it changes every
        // later lookup.
        return sResourcesDescription;
    }

    public static String getAspectDescription(Context context, AspectMode mode) {
        return context.getResources().getString(sResourcesDescription[mode.ordinal()]);
    }

    public static String[] getAspectModeDescriptionStringList(Context context) {
        // Builds one string per constant in values() order, so index i of the result describes
        // getInstance(i).
        String[] desc = new String[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            desc[i] = AspectMode.getAspectDescription(context, AspectMode.values()[i]);
        }
        return desc;
    }

    public static String[] getAspectModeStringList(Context context) {
        String[] desc = new String[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            desc[i] = AspectMode.getAspectName(context, AspectMode.values()[i]);
        }
        return desc;
    }

    public static CharSequence[] getAspectModeList(Context context) {
        CharSequence[] desc = new CharSequence[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            desc[i] = AspectMode.getAspectName(context, AspectMode.values()[i]);
        }
        return desc;
    }

    public static String getAspectName(Context paramContext, AspectMode mode) {
        return paramContext.getResources().getString(sResourcesName[mode.ordinal()]);
    }

    /**
     * Takes a raw ordinal with no range check, so an index outside 0..6 throws
     * ArrayIndexOutOfBoundsException, unlike getIconRes, which returns null.
     */
    public static String getAspectName(Context paramContext, int paramInt) {
        return paramContext.getResources().getString(sResourcesName[paramInt]);
    }

    public static int[] getIconsRes() {
        return sResourcesIcon;
    }

    /**
     * Range-checked: -1 or 7 returns null instead of throwing, so callers must test for null
     * before unboxing.
     */
    public static Integer getIconRes(int paramInt) {
        if ((paramInt >= 0) && (paramInt < sResourcesIcon.length))
            return sResourcesIcon[paramInt];
        return null;
    }

    public static Integer getIconRes(AspectMode aspectMode) {
        return getIconRes(aspectMode.ordinal());
    }

    public static Integer getIconResHide(AspectMode mode) {
        return getIconResHide(mode.ordinal());
    }

    public static Integer getIconResHide(int index) {
        if ((index >= 0) && (index < sResourcesIconHide.length))
            return sResourcesIconHide[index];
        return null;
    }

    /**
     * "16:9" and "FULL" are both valid; key must not be null, since equalsIgnoreCase is called on
     * it.
     */
    public static boolean isValidTag(String key) {
        for (String mKey : sKeys) {
            if (key.equalsIgnoreCase(mKey)) {
                return true;
            }
        }
        return false;
    }

    public static int[] getIconsResHide() {
        return sResourcesIconHide;
    }

    public String getAspectDescription(Context context) {
        return context.getResources().getString(sResourcesDescription[ordinal()]);
    }

    public String getAspectName(Context paramContext) {
        return paramContext.getResources().getString(sResourcesName[ordinal()]);
    }

    public static AspectMode getInstance(int ordinal) {
        try {
            // An out-of-range ordinal makes this index throw; the exception is caught and logged,
            // and getDefault() is returned, so 9 gives MODE_NONE.
            return AspectMode.values()[ordinal];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDefault();
    }

    public static AspectMode getAspectMode(int ordinal) {
        try {
            return AspectMode.values()[ordinal];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns MODE_NONE directly rather than through getDefault(), so this differs from
        // getInstance(int) only if getDefault changes.
        return MODE_NONE;
    }

    public static AspectMode getInstance(String key) {
        int i = 0;
        for (String mKey : sKeys) {
            if (key.equalsIgnoreCase(mKey)) {
                return AspectMode.values()[i];
            }
            // The counter tracks the position in sKeys, which doubles as the ordinal: "16:10"
            // matches at i = 6 and returns MODE_16_10. A null key throws.
            i++;
        }
        return MODE_NONE;
    }
}
