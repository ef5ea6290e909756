package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum TvgIdMode {
    no,
    internal,
    all;

    /**
     * All three arrays are indexed by ordinal(), so each needs one entry per constant, in
     * declaration order.
     */
    public static String[] sValues = {"n", "i", "a"};
    public static Integer[] sNamesRes = {R.string.modetvgid_no, R.string.modetvgid_internal, R.string.modetvgid_all};
    public static int[] sResourcesIcon = {
            R.drawable.ic_guideaction_source_tvgid_off,
            R.drawable.ic_guideaction_source_tvgid_in,
            R.drawable.ic_guideaction_source_tvgid_all
    };

    /**
     * Return default instance
     */
    public static TvgIdMode getDefault() {
        return no;
    }

    /**
     * Return instance from key.
     * For safety, return default value if key is invalid.
     *
     * @param key of instance which need to restore
     * @return the instance
     */
    public static TvgIdMode getInstance(String key) {
        // Matching ignores case. null or an unknown key yields the default, no.
        if (key != null) {
            key = key.toLowerCase();
            for (TvgIdMode item : TvgIdMode.values()) {
                if (key.equalsIgnoreCase(sValues[item.ordinal()])) {
                    return item;
                }
            }
        }

        return getDefault();
    }

    /**
     * Returns null when the index is out of range. getIconDrawable unboxes this, so only ordinals
     * are passed there.
     */
    public static Integer getIconRes(int index) {
        if (index >= 0 && index < sResourcesIcon.length) {
            return sResourcesIcon[index];
        }

        return null;
    }

    public static TvgIdMode getInstanceByIndex(int index) {
        // Throws for an index outside 0..2. There is no default fallback here.
        return TvgIdMode.values()[index];
    }

    /**
     * Return ui name from array of names
     *
     * @param c context
     * @return the name of instance
     */
    public String getName(Context c) {
        return c.getString(sNamesRes[ordinal()]);
    }

    public String[] getArrNames(Context c) {
        // Relies on all being the last constant. That gives 3 names.
        int len = all.ordinal() + 1;
        String[] names = new String[len];
        for (int i = 0; i < names.length; i++) {
            names[i] = c.getString(sNamesRes[i]);
        }
        return names;
    }

    public static int[] getIconsRes() {
        return sResourcesIcon;
    }

    public Drawable getIconDrawable(Context c) {
        return AppCompatResources.getDrawable(c, getIconRes(ordinal()));
    }

    /**
     * Return key of instance.
     *
     * @return the key of instance
     */
    public String getKey() {
        return sValues[ordinal()];
    }

}
