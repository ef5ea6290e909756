/*
 * Holds process-wide state in static fields and starts background services when the process is
 * created. onCreate records the instance that the static getters and DateTimeUtils rely on, loads
 * limits, events and contacts, then optionally starts ANR reporting and App Center updates. The
 * static helpers read the clock (server time when a ServerClock is set, else the device clock),
 * the cached locale and time zone and the theme color. They also build leanback GuidedAction rows
 * for settings screens, dump logcat and route links or contacts to a browser, package or dialog.
 */
package team.anterra.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.multidex.MultiDexApplication;
import androidx.leanback.widget.GuidedAction;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.distribute.Distribute;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.AndroidUtils;
import app.ui.AnrReport;
import app.ui.AnrWatchdog;
import app.ui.AppSettings;
import app.ui.ContactSource;
import app.ui.DeviceInfo;
import app.ui.DialogHelper;
import app.ui.EventSource;
import app.ui.FeatureFlags;
import app.ui.FeedbackReport;
import app.ui.LimitsLoader;
import app.ui.LocaleContextWrapper;
import app.ui.PackageUtils;
import app.ui.ServerClock;
import app.ui.ContactsLiveData;
import app.ui.StringUtils;
import app.ui.UpdateDialog;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ApplicationBase extends MultiDexApplication {
    /**
     * Set in onCreate; until then every getter that goes through getInstance, such as
     * getAppContext, throws NullPointerException.
     */
    public static  ApplicationBase instance;
    public static  Locale locale;
    public static ServerClock serverClock;
    public static TimeZone timeZone;
    public static boolean admobEnabled;
    public static boolean debug = false;
    /**
     * Plain static fields with no synchronization; the setters below only assign them.
     */
    public static ActivityMain currentActivity;
    public static boolean exiting;
    public static boolean settingsChanged;
    public static boolean browserOpening;
    public static boolean externalLaunch;
    public static boolean filmMode;

    /**
     * The preference key under which the id of the last feedback report is kept.
     */
    public static Context getAppContext() {
        return ApplicationBase.getInstance().getApplicationContext();
    }

    public static String getAppName() {
        return getAppContext().getString(R.string.app_name);
    }

    /**
     * Returns whatever onCreate stored, null before it runs.
     */
    public static ApplicationBase getInstance() {
        return instance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static int getVersionCode() {
        return DeviceInfo.getVersionCode();
    }

    public static void setCurrentActivity(ActivityMain activity) {
        currentActivity = activity;
    }

    public static void setExiting(boolean value) {
        exiting = value;
    }

    public static void setSettingsChanged(boolean value) {
        settingsChanged = value;
    }

    public static void setBrowserOpening(boolean value) {
        browserOpening = value;
    }

    public static void setExternalLaunch(boolean value) {
        externalLaunch = value;
    }

    public static void setFilmMode(boolean value) {
        filmMode = value;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    /**
     * Clears the session flags before the app hands over to a system screen.
     */
    public static void resetState() {
        // debug, exiting and currentActivity are left as they are.
        settingsChanged = false;
        browserOpening = false;
        externalLaunch = false;
        filmMode = false;
    }

    /**
     * Standby: the screen or the HDMI link was last reported off by the receivers.
     */
    public static boolean isStandby() {
        Context context = getAppContext();
        // The literal goes first so that a null setting reads as not off instead of throwing.
        return "off".equals(AppSettings.getScreenPowerMode(context)) || "off".equals(AppSettings.getHdmiPowerMode(context));
    }

    /**
     * The screen is on again while the last report still says standby: the device was powered
     * off and back on.
     */
    public static boolean isPowerOff2On() {
        return isStandby() && DeviceInfo.isScreenOn(getAppContext());
    }

    public void startAnrReporting() {
        AnrWatchdog anr = new AnrWatchdog();
        // Only main-thread stalls are reported; each one sends a logcat report tagged "ANR".
        anr.setReportMainThreadOnly(true);
        anr.setListener(new AnrWatchdog.AnrListener() {
            @Override
            public void onAnr(AnrReport error) {
                FeedbackReport.sendLogcatReport(true, "ANR", null);
            }
        });
        anr.start();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapped before super so the application's base context is the wrapped one from the
        // start.
        base = LocaleContextWrapper.wrap(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first so the static getters work for everything that follows in
        // onCreate.
        instance = this;
        // debug starts true here; loadDebug, when called, replaces it with the device's debuggable
        // state.
        debug = true;
        // The saved or bundled device limits come first: the flags read below depend on them.
        LimitsLoader.loadLimits(this);
        // The saved or bundled events and contacts, until their works load newer ones.
        EventSource.publish(this);
        // postValue hands the value to observers on the main thread, so it can be called from any
        // thread.
        ContactsLiveData.getInstance().postValue(ContactSource.load(this));

        if (FeatureFlags.isAnrEnabled()) {
            startAnrReporting();
        }
        // App Center's updates, under the id of this build's channel; its prompt is UpdateDialog.
        if (FeatureFlags.isAppCenterAllowed()) {
            String appId = PackageUtils.channelForPackage(getPackageName());
            // The listener is registered before AppCenter.start so it is in place when Distribute
            // begins.
            Distribute.setListener(new UpdateDialog(null));
            AppCenter.start(this, appId, Distribute.class);
            Log.w("ANT:ApplicationBase", "AppCenter started: " + appId + ", listener: UpdateDialog");
        }
    }

    public static void loadDebug(Context context) {
        boolean uiDebuggable = DeviceInfo.isDebuggable(context);
        debug = uiDebuggable;
    }

    public static boolean isRelease() {
        // Reads the debug flag at call time, so its answer changes after setDebug or loadDebug.
        return ! debug;
    }

    public Locale getLocale() {
        // Caches the default at the first call; later changes to the device default are not picked
        // up unless the field is set back to null.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static void setAdmobEnabled(boolean enabled) {
        admobEnabled = enabled;
    }

    /**
     * Only reflects what setAdmobEnabled last stored; false until then.
     */
    public static boolean admob() {
        return admobEnabled;
    }

    public static long serverTimeMillis() {
        // Without a ServerClock, for example before ensureInitialized or a sync, callers get the
        // device clock.
        if (serverClock != null) {
            return serverClock.currentTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Server time in milliseconds, under the names the code reads it by.
     */
    public static long getCurrentTime() {
        return serverTimeMillis();
    }

    public static long currentTime() {
        return serverTimeMillis();
    }

    public static long currentTimeMs() {
        return serverTimeMillis();
    }

    public static long getNow() {
        return serverTimeMillis();
    }

    public static long getServerTime() {
        return serverTimeMillis();
    }

    public static long getTimeMillis() {
        return serverTimeMillis();
    }

    public static long getUtcTime() {
        return serverTimeMillis();
    }

    public static long getCurrentTimeSeconds() {
        // Integer division floors: 1999 ms gives 1 s.
        return serverTimeMillis() / 1000L;
    }

    /**
     * A process started for a background work reads the clock before any sync: it then runs on
     * the device time until a server time is set.
     */
    public static void ensureInitialized() {
        if (serverClock == null) {
            // Created only if none exists, so a clock already set by a sync is kept.
            serverClock = new ServerClock(System.currentTimeMillis());
        }
    }

    public ServerClock getServerClock() {
        return serverClock;
    }

    public void setServerClock(ServerClock clock) {
        // Writes the same static field the static readers use, so the new clock applies
        // process-wide at once.
        serverClock = clock;
    }

    public static ApplicationBase getTimeZoneManager() {
        // Returns the application itself, whose getTimeZone and reset manage the zone cache.
        return getInstance();
    }


    public static int getThemeColor(Context context) {
        String hexColor = FeatureFlags.getThemeColorHex();
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else.
        return Color.parseColor(hexColor);
    }

    public static int getAccentColor(Context context) {
        // The accent, search and search-orb colors all equal the theme color.
        return getThemeColor(context);
    }

    public static int getSearchColor(Context context) {
        return getThemeColor(context);
    }

    public static int getSearchOrbColor(Context context) {
        return getThemeColor(context);
    }

    /**
     * Cached after the first call. An empty setting means the device default, and an unknown id
     * gives GMT. Call reset after the setting changes.
     */
    public TimeZone getTimeZone(Context context) {
        // timeZone is static though this is an instance method, so one cached zone is shared by
        // every caller.
        if (timeZone == null) {
            String code = AppSettings.getTimeZoneId(context);
            if (TextUtils.isEmpty(code)) {
                timeZone = TimeZone.getDefault();
            } else {
                timeZone = TimeZone.getTimeZone(code);
            }
        }
        return timeZone;
    }

    public void reset() {
        // Clears the shared cache; the next getTimeZone reads the setting again.
        timeZone = null;
    }



    public static GuidedAction buildVersionAction(Context context) {
        // Id Long.MIN_VALUE + 2, far from the small positive ids of the main list; the description
        // is the version title, a colon, the version name and, on the master profile, a dash and
        // the profile title upper-cased in the default locale.
        return new GuidedAction.Builder(context)
                .id(-9223372036854775806L)
                .title(ApplicationBase.getAppName())
                .description(context.getString(R.string.setting_info_version_title)
                        + ": "
                        + DeviceInfo.getVersionName()
                        + (DeviceInfo.isMasterProfile() ? " - " + context.getString(R.string.setting_profile_master_title).toUpperCase() : ""))
                .icon(R.mipmap.ic_launcher)
                .build();
    }

   public static String readLogcat(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // logcat -d dumps the current buffer and exits, so the read loop ends at end of
            // stream.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 4096);
            String line;

            final String separator = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is re-terminated with the platform separator that readLine stripped.
                builder.append(line);
                builder.append(separator);
            }

        } catch (Exception e) {
           // Any failure returns whatever text was read so far, possibly none.
           e.printStackTrace();
        }
        return builder.toString();
    }

    public static GuidedAction buildBlankAction(Context context) {
        // Id Long.MIN_VALUE + 3; a disabled single-space row with no next step.
        return new GuidedAction.Builder(context)
                .id(-9223372036854775805L)
                .title(" ")
                .enabled(false)
                .hasNext(false)
                .description(" ")
                .build();
    }

    /**
     * The "basic" group title, id Long.MIN_VALUE + 4.
     */
    public static GuidedAction headerAction(Context context) {
        return new GuidedAction.Builder(context)
                .id(-9223372036854775804L)
                .title(context.getString(R.string.action_basic))
                .icon(null)
                .build();
    }

    /**
     * The names the guided steps call the version row by: it heads their lists (after the blank
     * row, or before the basic title), and the stylists treat its id as the back entry.
     */
    public static GuidedAction backAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildBackAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction createBackAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildCloseAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildHeaderAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildTitleAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildSpacerAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildDefaultAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildCustomAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildDoneAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildExtraAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildProfileAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildSecondaryAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildSettingsAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildAspectAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildAutoAction(Context context) {
        return buildVersionAction(context);
    }

    public static GuidedAction buildCallAction(Context context) {
        return buildVersionAction(context);
    }

    public static ArrayList<GuidedAction> getExtraActions(Context context) {
        // The three list getters each build a fresh list from buildMainActions on every call.
        return buildMainActions(context);
    }

    public static ArrayList<GuidedAction> buildExtraActions(Context context) {
        return buildMainActions(context);
    }

    public static ArrayList<GuidedAction> getActions(Context context) {
        return buildMainActions(context);
    }

    public static ArrayList<GuidedAction> buildMainActions(Context context) {
        ArrayList<GuidedAction> actions = new ArrayList<GuidedAction>();

        // The list order is fixed: basic title, main screen (id 6), then reload (304) and exit
        // (300) when their checks pass.
        actions.add(headerAction(context));

        actions.add(new GuidedAction.Builder(context)
                .id(6L)
                .title(context.getString(R.string.on_main))
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_main))
                .build());

        // APPLICATION RELOAD
        if (FeatureFlags.isReloadEnabled()) {
            // Reload appears on TV devices always, elsewhere only when its main-visibility setting
            // for id 304 is on.
            if (DeviceInfo.isTvDevice() || AppSettings.isMainVisible(context, (long) 304)) {

                int reloadIcon = R.drawable.ic_card_setting_reloading;
                // Basic hidden gives the hide_b icon, else main hidden gives hide_m, else the
                // plain one; e.g. on TV with basic shown and main hidden the row gets hide_m at
                // alpha 51.
                if (!AppSettings.isBasicVisible(context, 304)) {
                    reloadIcon = R.drawable.ic_card_setting_reloading_hide_b;
                } else {
                    if (!AppSettings.isMainVisible(context, (long) 304)) {
                        reloadIcon = R.drawable.ic_card_setting_reloading_hide_m;
                    }
                }
                Drawable reload = AppCompatResources.getDrawable(context, reloadIcon);
                // getDrawable can return null; the row is then added with no icon and nothing is
                // tinted.
                if (reload != null) {
                    // 255 is fully opaque; 51 is 20% of it and dims rows hidden from the main
                    // screen.
                    int reloadAlpha = AppSettings.isMainVisible(context, (long) 304) ? 255 : 51;
                    reload.setAlpha(reloadAlpha);
                    DrawableCompat.setTint(reload, Color.WHITE);
                }

                actions.add(new GuidedAction.Builder(context)
                        .id(304)
                        .title(context.getString(R.string.setting_system_reloading))
                        .icon(reload)
                        .build());

            }
        }
        // EXIT APPLICATION
        if (FeatureFlags.isExitEnabled() && !DeviceInfo.isHandheld(context)) {
            // Exit follows the reload rules keyed on id 300, and the check above keeps it off
            // handheld devices.
            if (DeviceInfo.isTvDevice() || AppSettings.isMainVisible(context, (long) 300)) {
                int exitIcon = R.drawable.ic_card_setting_exit;
                if (!AppSettings.isBasicVisible(context, 300)) {
                    exitIcon = R.drawable.ic_card_setting_exit_hide_b;
                } else {
                    if (!AppSettings.isMainVisible(context, (long) 300)) {
                        exitIcon = R.drawable.ic_card_setting_exit_hide_m;
                    }
                }
                Drawable exit = AppCompatResources.getDrawable(context, exitIcon);
                if (exit != null) {
                    int exitAlpha = AppSettings.isMainVisible(context, (long) 300) ? 255 : 51;
                    exit.setAlpha(exitAlpha);
                    DrawableCompat.setTint(exit, Color.WHITE);
                }

                actions.add(new GuidedAction.Builder(context)
                        .id(300)
                        .title(context.getString(R.string.setting_system_exit))
                        .icon(exit)
                        .build());
            }
        }

        return actions;
    }

    public static void openLink(Context context, String title, String subtitle, String link, String fallback, String error) {
        // Fallback and link are joined into the one value used below, fallback first.
        link = StringUtils.join(new String[]{fallback, link});
        // An error wins: it is shown in a dialog with the joined link as the third argument, and
        // nothing is opened.
        if (!TextUtils.isEmpty(error)) {
            DialogHelper.show(context, title, error, link);
        } else if (!TextUtils.isEmpty(link)) {
            // A non-URL link is shown as dialog text; with no error and an empty link nothing
            // happens.
            boolean validUrl = AndroidUtils.isUrl(link);
            if (validUrl) {
                PackageUtils.openPackage(context, link, title, subtitle);
            } else {
                DialogHelper.show(context, title, link, "");
            }
        }
    }

    public static void openLink(Context context, String title, String link, String fallback, String error) {
     // The application name becomes the subtitle.
     openLink(context, title, ApplicationBase.getAppName(), link, fallback, error);
    }

    public static void openUrl(Context context, String title, String link, String fallback, String error) {
        openLink(context, title, link, fallback, error);
    }

    /**
     * A contact or an event: an address opens in the browser or the web view; any other value
     * is shown in a dialog with its QR text to copy.
     */
    public static void openContact(Context context, String title, String value, String valueRef, String valueQr) {
        // value doubles as the dialog text and as the URL tested and opened.
        sendEvent(context, title, value, value, valueRef, valueQr);
    }

    public static void sendEvent(Context context, String title, String description, String url, String urlRef, String qr) {
        // Either address being a URL sends both on to openUrlOrWebView; otherwise the description
        // and qr go to a dialog.
        if (AndroidUtils.isUrl(url) || AndroidUtils.isUrl(urlRef)) {
            PackageUtils.openUrlOrWebView(context, url, urlRef, title);
        } else {
            DialogHelper.show(context, title, description, qr);
        }
    }

    public static void openLink(Context context, String title, String link) {
        // No fallback and no error, so only the link decides between opening and a dialog.
        openLink(context, title, ApplicationBase.getAppName(), link, "", "");
    }
}
