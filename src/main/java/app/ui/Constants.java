/*
 * Static holder of shared values: extension strings with alias constants, language codes, and
 * label arrays and a drawable looked up through ApplicationBase's application context. Nothing is
 * cached except DEFAULT_LANGUAGE, which is read once.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Shared values: file extensions for SourceSaverWork, language codes and the label arrays of the
 * settings rows. The labels are read from the application's resources on each call.
 */
public class Constants {

    /**
     * Extension of a saved playlist source.
     */
    public static final String SAVE_MODE = "m3u";
    /**
     * Alias of SAVE_MODE, so it is also "m3u"; saverMode likewise equals "json".
     */
    public static final String DEFAULT_DIR = SAVE_MODE;

    /**
     * Extension of a saved app or page source.
     */
    public static final String saveTarget = "json";
    public static final String saverMode = saveTarget;

    /**
     * Extension of a saved EPG source.
     */
    public static final String sourceSaveMode = "xml";

    /**
     * A local EPG language of LANG_AUTO follows the app language; EpgLanguageFragment lists it
     * first as DEFAULT_VALUE.
     */
    public static final String LANG_AUTO = "auto";
    public static final String DEFAULT_VALUE = LANG_AUTO;

    /**
     * Evaluated once when Constants is initialised, so later changes in what
     * RemoteFlags.getLanguageCode returns are not seen here.
     */
    public static final String DEFAULT_LANGUAGE = RemoteFlags.getLanguageCode();

    /**
     * Index 0 is "on", index 1 is "off".
     */
    public static String[] getOnOffLabels() {
        // A fresh array is built on each call, so a caller may change its copy without affecting
        // others.
        Context context = ApplicationBase.getAppContext();
        return new String[]{context.getString(R.string.on), context.getString(R.string.off)};
    }

    /**
     * Index 0 is "yes", index 1 is "no".
     */
    public static String[] getYesNoLabels() {
        Context context = ApplicationBase.getAppContext();
        return new String[]{context.getString(R.string.yes), context.getString(R.string.no)};
    }

    /**
     * Index 0 is the enabled label, index 1 the disabled one.
     */
    public static String[] getEnableLabels() {
        // getEnableLabels and getPasswordOptions both reuse the on/off pair, so their index order
        // matches getOnOffLabels.
        return getOnOffLabels();
    }

    /**
     * Index 0 turns a profile password on, index 1 turns it off.
     */
    public static String[] getPasswordOptions() {
        return getOnOffLabels();
    }

    /**
     * Resolved against the application context, not an activity's theme.
     */
    public static Drawable getBackgroundDrawable() {
        return AppCompatResources.getDrawable(ApplicationBase.getAppContext(), R.drawable.background_base_dimmed);
    }
}
