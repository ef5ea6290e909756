/*
 * Static helpers for a launcher-style app: they inspect installed packages (launchability, labels,
 * banners, icons, game detection), start apps, open settings screens, store pages and URLs, and
 * check this app's own signing certificate. getLaunchableApps sorts installed packages with
 * AppLabelComparator and filters them with isLaunchable. getAppBanner falls back through
 * getAppDrawable and getIntentDrawable to a bundled drawable from getDrawableForPackage. URL
 * opening funnels through openUrlInternal, which picks the system browser or ActivityWebview from
 * AppSettings. Many methods catch exceptions, print them and return false, null or "" instead of
 * throwing, and the only shared state is the constant hex table.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.webview.ActivityWebview;
import team.halvatv.android.stb.atvcenter.daily.R;

@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class PackageUtils {
    // The digest comes from the "BC" provider and is rendered by toHex, so a 20-byte SHA-1 result
    // becomes 40 uppercase hex characters.
    public static String sha1Hex(byte[] input) {
        MessageDigest sha1Digest = null;
        try {
            sha1Digest = MessageDigest.getInstance("SHA1", "BC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        sha1Digest.update(input);
        return toHex(sha1Digest.digest());
    }

    // Uppercase hex digits indexed by a nibble value from 0 to 15.
    static final char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // Each byte becomes two characters, high nibble first; masking with 0xFF turns a negative byte
    // into 0..255, so byte -1 gives 255 and then "FF". An empty array gives "".
    public static String toHex(byte[] raw) {
        char[] hexChars = new char[raw.length * 2];
        for (int i = 0; i < raw.length; i++) {
            int v = raw[i] & 0xFF;
            hexChars[i * 2] = hex[v >>> 4];
            hexChars[i * 2 + 1] = hex[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Returns true as soon as startActivity returns, and false on any exception, such as no
    // activity handling the app-details action.
    public static boolean openAppDetails(Context context, String pkgName) {
        try {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + pkgName));
            context.startActivity(i);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // A package counts as launchable when it has a regular launch intent or, on API 21 and up, a
    // leanback launch intent; the non-short-circuit | means both lookups always run. A null
    // context or a failing regular lookup gives false, while a failing leanback lookup falls back
    // to the regular result.
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isLaunchable(Context context, PackageInfo pi) {
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        boolean has_launcher;
        try {
            has_launcher = context.getPackageManager().getLaunchIntentForPackage(pi.packageName) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                boolean has_leanback_launcher;
                has_leanback_launcher = context.getPackageManager().getLeanbackLaunchIntentForPackage(pi.packageName) != null;
                return has_launcher | has_leanback_launcher;
            }
            return has_launcher;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return has_launcher;
    }

    // On API 21 and up the leanback intent is preferred and startAppOrToast is the fallback; on
    // that branch true is returned whenever no exception escapes, whatever startAppOrToast
    // reports. Older devices return startAppOrToast's own result.
    public static boolean launchApp(Context context, String pkgName) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Intent i = context.getPackageManager().getLeanbackLaunchIntentForPackage(pkgName);
                if (i != null) {
                    context.startActivity(i);
                } else {
                    startAppOrToast(context, pkgName);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        return startAppOrToast(context, pkgName);
    }

    // Returns "" when the label cannot be loaded, for example when applicationInfo is null.
    public static String getAppLabel(Context context, PackageInfo pi) {
        try {
            return pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    // From API 20 on, the order is the app banner, then a banner or logo from its launch
    // activities, then the app logo; on every API level a drawable bundled in this app under the
    // package's name is the last resort. Below API 20 only that bundled drawable is tried, and
    // null means nothing was found.
    public static Drawable getAppBanner(Context context, PackageInfo pi) {
        Drawable rv = null;
        try {
            if (Build.VERSION.SDK_INT >= 20) {
                rv = pi.applicationInfo.loadBanner(context.getPackageManager());
                if (rv == null) {
                    rv = getAppDrawable(context, pi.packageName);
                }
                if (rv == null) {
                    rv = pi.applicationInfo.loadLogo(context.getPackageManager());
                }
            }
            if (rv == null) {
                rv = getDrawableForPackage(context, pi.packageName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    // Returns true both when the launch intent was started and when no intent exists, the latter
    // after a warning toast; false only after an exception, which also shows the toast.
    public static boolean startAppOrToast(Context context, String pkgName) {
        try {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (i != null) {
                context.startActivity(i);
            } else {
                ToastUtils.postWarningRes(context, R.string.toast_cant_run_app);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ToastUtils.postWarningRes(context, R.string.toast_cant_run_app);
        return false;
    }

    // Checks run in order and the first hit decides: an application flag bit, the games APP_ID or
    // "isGame" metadata, then a required gamepad feature. An unknown package gives false.
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isGame(Context context, String pkgName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if ((appInfo.flags & 33554432) > 0) {
                return true;
            }
            if (appInfo.metaData != null) {
                Bundle appMetaData = appInfo.metaData;
                if (appMetaData.containsKey("com.google.android.gms.games.APP_ID")) {
                    return true;
                } else if (appMetaData.getBoolean("isGame")) {
                    return true;
                }
            }
            // GET_CONFIGURATIONS is the flag that fills reqFeatures, which the gamepad check
            // reads.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            if (pi.reqFeatures != null) {
                for (FeatureInfo reqFeature : pi.reqFeatures) {
                    if (reqFeature.name != null && reqFeature.name.equals("android.hardware.gamepad")) {
                        // The first gamepad entry settles the answer: flags above 0 give true,
                        // otherwise false, and later entries are not looked at.
                        return reqFeature.flags > 0;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // A null context or package manager gives an empty list, and a failed query leaves it empty
    // too. Sorting before filtering keeps the result in label order, and if sorting throws, the
    // manager's order is kept.
    public static ArrayList<PackageInfo> getLaunchableApps(Context context) {
        ArrayList<PackageInfo> apks = new ArrayList<>();
        if (context == null || context.getPackageManager() == null) {
            return apks;
        }
        List<PackageInfo> packs = null;
        try {
            packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (packs != null) {
            try {
                Collections.sort(packs, new AppLabelComparator(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // Each package costs up to two package-manager lookups here, so the loop's cost
                // grows with the number of installed packages.
                boolean is_launchable = isLaunchable(context, p);
                if (!is_launchable) {
                    continue;
                }
                try {
                    // Skips the package whose name equals this literal, ignoring case; an entry
                    // whose applicationInfo is null throws here and is dropped by the catch.
                    if (p.applicationInfo.packageName.equalsIgnoreCase("team.halvatv.android.stb.atvcenter.daily")) {
                        continue;
                    }
                    apks.add(p);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return apks;
    }

    // Any exception, not just a missing package, is reported as false.
    public static boolean hasPackage(PackageManager manager, String pkgName) {
        try {
            manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The first matching suffix wins and maps to the FeatureFlags channel of that name;
    // "a.b.daily" gives dailyChannel(), while a name with none of these suffixes gives "".
    public static String channelForPackage(String pkg) {
        if (pkg.endsWith(".daily")) {
            return FeatureFlags.dailyChannel();
        } else if (pkg.endsWith(".stable")) {
            return FeatureFlags.stableChannel();
        } else if (pkg.endsWith(".early")) {
            return FeatureFlags.earlyChannel();
        } else if (pkg.endsWith(".test")) {
            return FeatureFlags.testChannel();
        } else if (pkg.endsWith(".debug")) {
            return FeatureFlags.debugChannel();
        } else if (pkg.endsWith(".dev")) {
            return FeatureFlags.devChannel();
        } else if (pkg.endsWith(".release")) {
            return FeatureFlags.releaseChannel();
        }
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean is_installed = false;
        // A null context or package manager yields false without a lookup.
        if (context != null && context.getPackageManager() != null) {
            is_installed = hasPackage(context.getPackageManager(), packageName);
        }
        return is_installed;
    }

    // Returns true when any activity answering MAIN with the HOME category belongs to the literal
    // package, whether or not the user has chosen it as the default; a lookup failure gives false.
    public static boolean isDefaultLauncher(Context context) {
        try {
            PackageManager localPackageManager = context.getPackageManager();
            Intent localIntent = new Intent(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent, 0);
            if (localList != null) {
                for (ResolveInfo info : localList) {
                    if (info.activityInfo.packageName.equals("team.halvatv.android.stb.atvcenter.daily")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openOwnAppDetails(Context context) {
        return openAppDetails(context, context.getPackageName());
    }

    // The dedicated TV network screen is used only when the TV feature flag is on and TV settings
    // is installed, and then true is returned. Otherwise, or after any failure, general settings
    // is opened and false is returned, whether or not that succeeded.
    public static boolean openNetworkSettings(Context context) {
        try {
            if (FeatureFlags.isTvFeatureEnabled() && DeviceInfo.isTvSettingsInstalled(context)) {
                ComponentName cn = new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-activity context start the screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                intent.setComponent(cn);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        openSystemSettings(context);
        return false;
    }

    // Any failure to start the TV settings activity falls back to the general settings screen.
    public static void openTvSettings(Context context) {
        try {
            ComponentName cn = new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings");

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.setComponent(cn);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            openSystemSettings(context);
        }
    }

    // Checks reflectively whether the signatures field still holds the empty array set here.
    public static boolean hasSignatureField() {
        PackageInfo info = new PackageInfo();
        info.packageName = "team.halvatv.android.stb.atvcenter.daily";
        info.signatures = new Signature[0];
        try {
            Object o = PackageInfo.class.getField("signatures").get(info);
            // Read through reflection, the empty array set above gives length 0 and false; any
            // exception, such as a missing field or a value that is not an array, gives true.
            return ((Object[]) o).length != 0;
        } catch (Exception e) {
            return true;
        }
    }

    // NEW_TASK lets this run from a non-activity context; returns false if the start throws.
    public static boolean openSystemSettings(Context context) {
        try {
            final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // Tries the leanback launch intent first, then the regular one; getIntentDrawable returns null
    // for a null intent, so a package with neither intent gives null.
    @TargetApi(21)
    public static Drawable getAppDrawable(Context context, String pkg) {
        try {
            Drawable rv = getIntentDrawable(context, context.getPackageManager().getLeanbackLaunchIntentForPackage(pkg));
            if (rv != null) {
                return rv;
            }
            return getIntentDrawable(context, context.getPackageManager().getLaunchIntentForPackage(pkg));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Returns false below API 21; this lookup is not wrapped in try, so package-manager exceptions
    // reach the caller.
    public static boolean isLeanbackLaunchable(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        return context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName) != null;
    }

    // Falls back to "unknown" when the package is not installed.
    public static String getAppLabelByPackage(Context context, String pkgName) {
        String rv = "unknown";
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            rv = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rv;
    }

    // Looks up a drawable in this app's own resources named after the package with dots turned
    // into underscores, so "com.example.tv" becomes "com_example_tv". An identifier of 0 means no
    // such resource, and null is returned.
    public static Drawable getDrawableForPackage(Context context, String packageName) {
        try {
            String res_name = packageName.replace(".", "_");
            Resources resources = context.getResources();
            final int resourceId = resources.getIdentifier(res_name, "drawable", context.getPackageName());
            if (resourceId > 0) {
                return resources.getDrawable(resourceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Returns null when the icon cannot be loaded.
    public static Drawable getAppIcon(Context context, PackageInfo pi) {
        try {
            Drawable rv = pi.applicationInfo.loadIcon(context.getPackageManager());
            return rv;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Resolves the intent's component to its activity and prefers the activity banner, then its
    // logo; a resource id of 0 means unset, so an activity with neither gives null, as do a null
    // intent and any lookup failure.
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static Drawable getIntentDrawable(Context context, Intent intent) {
        if (intent != null) {
            try {
                ComponentName cn = intent.getComponent();
                Resources resources = context.getPackageManager().getResourcesForApplication(cn.getPackageName());
                ActivityInfo ai = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_ACTIVITIES);
                if (ai.banner != 0) {
                    return resources.getDrawable(ai.banner);
                } else if (ai.logo != 0) {
                    return resources.getDrawable(ai.logo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // True when this class's loader finds a resource under the literal name.
    public static boolean hasMarkerResource(Context context) {
        return context.getClass().getClassLoader().getResourceAsStream("\u091A") != null;
    }

    // Only the first signing certificate is checked: its SHA-1 hex must equal the constant
    // exactly, and a missing package or empty signature list gives false.
    public static boolean isSignatureMatch(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length > 0) {
                String sha = PackageUtils.sha1Hex(packageInfo.signatures[0].toByteArray());
                if (sha.equals("9F53DEA45FE54EFB439224DB33A89365D1CB5200")) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // If either of the two named store packages is installed, the URL goes to ACTION_VIEW;
    // otherwise, or when no activity handles that intent, openUrlOrWebView is used.
    public static void openLink(Context context, String url, String title) {
        try {
            if (PackageUtils.isPackageInstalled(context, "cm.aptoidetv.pt")
                    || PackageUtils.isPackageInstalled(context, "cm.aptoide.pt")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                PackageUtils.openUrlOrWebView(context, url, title, ApplicationBase.getAppName());
            }
        } catch (ActivityNotFoundException e) {
            PackageUtils.openUrlOrWebView(context, url, title, ApplicationBase.getAppName());
        }
    }

    public static void openStoreListing(Context context, String packageName, String title) {
        if (DeviceInfo.isAmazon()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + packageName)));
        } else {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PackageUtils.openUrlOrWebView(context, "http://play.google.com/store/apps/details?id=" + packageName, title, ApplicationBase.getAppName());
            }
        }
    }

    // Same as openUrlInternal with prefer_own_browser set to false.
    public static boolean openUrlOrWebView(Context context, String url, String url_ref, String title) {
        return openUrlInternal(context, url, url_ref, title, false);
    }

    // AppSettings.useSystemBrowser decides the route: an ACTION_VIEW intent, with ApplicationBase
    // marked as opening a browser first, or the in-app ActivityWebview, which needs
    // DeviceInfo.hasWebView. Either failure shows a warning toast and returns false.
    public static boolean openUrlInternal(Context context, String url, String url_ref, String title, boolean prefer_own_browser) {
        ConnectivityChecks.isConnected();
        final boolean use_sbrowser = AppSettings.useSystemBrowser(context);
        if (use_sbrowser) {
            try {
                ApplicationBase.setBrowserOpening(true);
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.postWarningRes(context, R.string.toast_app_open_url);
                return false;
            }
        } else {
            if (!DeviceInfo.hasWebView(context)) {
                ToastUtils.postWarningRes(context, R.string.toast_webview_missing);
                return false;
            }
            ActivityWebview.open(context, url_ref, title, url, prefer_own_browser);
        }
        return true;
    }

    // Orders packages by label with String.compareTo, which is case-sensitive, so "Zoo" sorts
    // before "apps"; a null entry or a label that fails to load compares as equal.
    public static class AppLabelComparator implements Comparator<PackageInfo> {
        public Context context = null;

        public AppLabelComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(PackageInfo o1, PackageInfo o2) {
            if (o1 == null || o2 == null) return 0;
            try {
                return o1.applicationInfo.loadLabel(context.getPackageManager()).toString().compareTo(
                        o2.applicationInfo.loadLabel(context.getPackageManager()).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    // The members below are the ones above under the names that their callers use.

    public static boolean openAppDetails(Context context) {
        return openOwnAppDetails(context);
    }

    // Opens the main TV settings screen through openTvSettings.
    public static void openSecuritySettings(Context context) {
        openTvSettings(context);
    }

    public static boolean launchLink(Context context, String url, String url_ref, String title) {
        return openUrlOrWebView(context, url, url_ref, title);
    }

    public static boolean openPackage(Context context, String url, String url_ref, String title) {
        return openUrlOrWebView(context, url, url_ref, title);
    }

    public static boolean openUrl(Context context, String url, String url_ref, String title, boolean prefer_own_browser) {
        return openUrlInternal(context, url, url_ref, title, prefer_own_browser);
    }
}
