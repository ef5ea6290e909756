/*
 * Enumerates the d-pad up/down setting, mapping each constant to a string resource by ordinal and
 * parsing stored positions or names back, with channelprev as the fallback.
 */
package app.ui;

import android.content.Context;
import androidx.annotation.NonNull;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum DpadUpDownMode {
    channelprev,
    channelnext,
    off;

    /**
     * Must stay in the same order as the constants, since getName indexes it by ordinal().
     */
    public final static int[] sNames = {
            R.string.setting_dpadupdown_channel_prev,
            R.string.setting_dpadupdown_channel_next,
            R.string.off
    };

    @NonNull
    public String getName(@NonNull final Context context) {
        return context.getString(sNames[ordinal()]);
    }

    @NonNull
    public String getKey() {
        return name();
    }

    public static int[] getNameRes() {
        return sNames;
    }

    @NonNull
    public static DpadUpDownMode getDefault() {
        return channelprev;
    }

    @NonNull
    public static DpadUpDownMode getInstance(final int position) {
        try {
            return values()[position];
        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    @NonNull
    public static DpadUpDownMode getInstance(@NonNull final String key) {
        try {
            // An unknown or null key throws inside valueOf and ends in the default.
            return valueOf(key);
        } catch (Exception e) {
            e.printStackTrace();
            return getDefault();
        }
    }

}
