/*
 * Applies the language stored in AppSettings to contexts and resources. getChosenLocale turns the
 * setting into a Locale or null, and the other methods build on it. wrap makes a new configuration
 * context from a base context, and apply changes an activity's existing resources in place.
 * getLocalizedString reads one string under any locale without touching the given context.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Puts the language chosen in the settings (AppSettings.getLang) on a context. An empty choice
 * keeps the system language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Null when the system language is to be used.
     */
    public static Locale getChosenLocale(Context context) {
        String lang = AppSettings.getLang(context);
        return TextUtils.isEmpty(lang) ? null : new Locale(lang);
    }

    public static ContextWrapper wrap(Context context) {
        Locale locale = getChosenLocale(context);
        if (locale != null) {
            // Also sets the process-wide default, so Locale.getDefault and locale-aware formatting
            // elsewhere follow the chosen language too.
            Locale.setDefault(locale);
            // The configuration is copied so the base context's own one is not changed;
            // createConfigurationContext then returns a separate context carrying it.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(context);
    }

    /**
     * For an activity whose base context was not wrapped: its own resources take the language.
     */
    public static void apply(Activity activity) {
        Locale locale = getChosenLocale(activity);
        if (locale != null) {
            Resources resources = activity.getResources();
            // Unlike wrap, this changes the activity's existing Resources instead of making a new
            // context, and leaves Locale's default as it is.
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static String getLocaleLanguage(Context context) {
        Locale locale = getChosenLocale(context);
        // Example: a stored "de" gives "de"; an empty setting gives the default locale's language.
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    /**
     * A string of the app in the given language, whatever language the context has.
     */
    public static String getLocalizedString(Locale locale, int resId, Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(resId);
    }
}
