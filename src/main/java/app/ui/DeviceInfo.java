/*
 * Collects facts about the device, its build, network, screen, codecs and this app, and turns them
 * into display text, labelled key/value lists and string maps. Most static methods are separate
 * probes over system services, Build fields, settings or network interfaces, and many return an
 * empty string, false, "unknow" or null when the query throws. The list builders getInfoRows,
 * getAudioInfoList, getBuildInfoList and buildInfoList call those probes in a fixed order, and
 * toInfoMap and the joiners flatten the lists into a map or text. A long run of later static
 * members only forwards to earlier ones under other names. Instances carry one properties map that
 * read fills from JSON and write emits, with the live device map as the fallback when it is empty.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivitySplash;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Every member except the properties map and its read and write methods is static, so an instance
 * is needed only to carry a device block for JSON.
 */
public class DeviceInfo {


    /**
     * Only dashes and case change, so "aa-bb-0c" becomes "AA:BB:0C" and a colon-separated address
     * just becomes upper case. Null becomes "", which lets callers concatenate or compare without
     * a null check.
     */
    public static String formatMac(String mac) {
        if (mac != null) {
            return mac.replace("-", ":").toUpperCase();
        }
        return "";
    }

    /**
     * Each source is tried only when the one before it gave null or "". A MAC found this way is
     * normalised through formatMac, but the Android ID fallback is returned exactly as Settings
     * gives it, without colons or a case change.
     */
    public static String getAuthId(Context context) {
        // Ethernet / Wifi / BlueTooth / AndroidId
        String mac = getEthernetMac();
        if (TextUtils.isEmpty(mac)) {
            mac = getWifiMac(context);
            if (TextUtils.isEmpty(mac)) {
                mac = getBluetoothMac();
                if (TextUtils.isEmpty(mac)) {
                    return getAndroidId(context);
                }
            }
        }
        return formatMac(mac);
    }

    /**
     * Reads Settings.Global AUTO_TIME through the application-wide context, not through a caller's
     * context. A stored "1" gives "yes", any other stored value gives "no", and an absent setting
     * or absent app context gives "unknow".
     */
    public static String getAutoTime() {
        // The early return leaves cr set only when an app context exists, so the settings lookup
        // below never runs without one.
        ContentResolver cr = null;
        if (ApplicationBase.getAppContext() != null) {
            cr = ApplicationBase.getAppContext().getContentResolver();
        } else {
            return "unknow";
        }
        String auto_time = Settings.Global.getString(cr,
                Settings.Global.AUTO_TIME);
        return auto_time != null ? (auto_time.equals("1") ? "yes" : "no") : "unknow";
    }

    public static String getAutoTimeZone() {
        ContentResolver cr = null;
        // Unlike getAutoTime, this also checks the resolver itself for null before the settings
        // read, and it fetches the resolver twice to do so.
        if (ApplicationBase.getAppContext() != null && ApplicationBase.getAppContext().getContentResolver() != null) {
            cr = ApplicationBase.getAppContext().getContentResolver();
        } else {
            return "unknow";
        }

        String auto_time_zone = Settings.Global.getString(cr,
                Settings.Global.AUTO_TIME_ZONE);
        return auto_time_zone != null ? (auto_time_zone.equals("1") ? "yes" : "no") : "unknow";
    }

    /**
     * The answer is true when at least one installed activity resolves the speech-recognition
     * action. A package-manager failure is printed and leaves the answer false.
     */
    public static boolean hasVoiceSearch(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);
            if (activities != null && activities.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both a null context and a missing package manager give false before the feature query. A
     * query that throws is also reported as false.
     */
    public static boolean hasGps(Context context) {
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This test and the next one only ask PackageUtils whether a fixed system package name is
     * installed. The answer depends on that helper alone.
     */
    public static boolean isSettingsInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "com.android.settings");
    }

    public static boolean isTvSettingsInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "com.android.tv.settings");
    }

    /**
     * Returns "" for a null context, a null resolver or a failing lookup. A null value from
     * Settings.Secure itself is passed through unchanged, so callers may still receive null.
     */
    public static String getAndroidId(Context context) {
        if (context != null && context.getContentResolver() != null) {
            try {
                return android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * There are no null checks here. A null context throws, and so does getDensityName, which
     * calls this method.
     */
    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getDensityName(Context context) {
        String densityName;
        // Only exact bucket values match. For example 320 gives XHDPI, 240 gives HDPI, 213 gives
        // TVDPI, 160 gives MDPI and 120 gives LDPI. Any other value, such as 480, falls to
        // "unknow".
        switch (getDensityDpi(context)) {
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "XHDPI";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                densityName = "HDPI";
                break;

            case 213:
                densityName = "TVDPI";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "MDPI";
                break;

            case DisplayMetrics.DENSITY_LOW:
                densityName = "LDPI";
                break;

            default:
                densityName = "unknow";
        }
        return densityName;
    }

    /**
     * Looks up the Wi-Fi network only, whatever network is active. A device that is online through
     * Ethernet alone therefore gets false here, while isNetworkActive returns true for it.
     */
    public static boolean isNetworkConnected(Context context) {
        // The connectivity service is fetched twice. This first call only guards against a missing
        // service.
        if (context == null || context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A box without Wi-Fi hardware has no such network.
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * The result is true only when an active network exists and reports itself connected. A null
     * context or missing service gives false. Many of the forwarding members near the end of the
     * class return this result.
     */
    public static boolean isNetworkActive(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                try {
                    // The active network is queried again inside the try, and the null check is
                    // repeated. If the network disappears between calls, isConnected is never
                    // called on null, and any other failure is caught and reported as false.
                    if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Labels the active network by its type. An absent network, or one that is neither connected
     * nor connecting, gives "No connect". A type with no case gives "Type " plus its number, for
     * example "Type 42". A null context or missing service throws inside the try and yields
     * "unknow".
     */
    public static String getNetworkType(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnectedOrConnecting()) return "No connect";

            // The type is read from a fresh getActiveNetworkInfo call, not from ni. If the network
            // drops in between, the resulting exception is caught and the method returns "unknow".
            switch (cm.getActiveNetworkInfo().getType()) {
                case
                        ConnectivityManager.TYPE_WIFI:
                    return "Wi-Fi";
                case
                        ConnectivityManager.TYPE_MOBILE:
                case 4: // ConnectivityManager.TYPE_MOBILE_DUN
                    return "Mobile";
                case

                        ConnectivityManager.TYPE_ETHERNET:
                    return "Ethernet";
                case
                        ConnectivityManager.TYPE_WIMAX:
                    return "WiMax";
                case
                        ConnectivityManager.TYPE_BLUETOOTH:
                    return "Bluetooth";
                case 17: // ConnectivityManager.TYPE_VPN
                    return "VPN";
                default:
                    return "Type " + cm.getActiveNetworkInfo().getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "unknow";
        }
    }

    /**
     * Builds multi-line diagnostic text. It starts with one line per interface, giving its display
     * name and a dash-separated MAC, then the eth0-only reading from getLanMac, then the three
     * addresses that buildInfoList places in headers.
     */
    public static String getNetworkDump(Context context) {
        StringBuilder sb = new StringBuilder();
        try {

            // A failure while listing interfaces is logged through RawResourceUtils, and the dump
            // goes on with the address lines below, so the interface section may be empty.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Each interface has its own try. If one throws after its name has been appended,
                // that line gets no newline, so the next interface's name continues on the same
                // line.
                try {
                    sb.append(intf.getDisplayName()).append(": ");
                    if (intf.getHardwareAddress() != null) {
                        byte[] mac = intf.getHardwareAddress();

                        for (int i = 0; i < mac.length; i++) {
                            // %02X formats a byte as an unsigned value, so bytes 0x0A and 0xFF
                            // give "0A-FF". The dash is left off after the last byte.
                            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                        }
                    } else {
                        sb.append("Interface has no MAC");
                    }
                    sb.append("\n");

                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            RawResourceUtils.logException("getNetworkInterfaces", e);
        }

        // This line differs from "Mac LAN" below because getLanMac reads only eth0 and logs its
        // failures. getEthernetMac also tries usbnet0 and fails silently.
        String oldLine = "Old method for LAN: " + getLanMac();
        sb.append("\n").append(oldLine);

        sb.append("\n\n").append("In headers: ");
        String line = "\nMac LAN: " + getEthernetMac();
        sb.append(line);

        line = "\nMac WiFi: " + getWifiMac(context);
        sb.append(line);

        line = "\nMac Bluetooth: " + getBluetoothMac();
        sb.append(line);

        return sb.toString();
    }

    /**
     * isInteractive is used from Lollipop on, and the older isScreenOn below that. A missing
     * service or a failing call gives false.
     */
    public static boolean isScreenOn(Context context) {
        if (context == null || context.getSystemService(Context.POWER_SERVICE) == null) {
            return false;
        }
        boolean screenOn = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    screenOn = pm.isInteractive();
                } else {
                    screenOn = pm.isScreenOn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenOn;
    }

    /**
     * Returns whatever isSystemApp reports for this app's own package, so it reflects the flag bit
     * that method tests. A null context or package name gives false.
     */
    public static boolean isDebuggable(Context context) {
        if (context != null && context.getPackageName() != null) {
            try {
                return isSystemApp(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The metrics come from the system Resources, so no context is needed. getScreenSize formats
     * the same two values as "WIDTHxHEIGHT", for example 1920 and 1080 give "1920x1080".
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return String.format("%sx%s", dm.widthPixels, dm.heightPixels);
    }

    /**
     * Looks up the named package's ApplicationInfo and tests a single bit of its flags, as the
     * inline note describes. An unknown package throws NameNotFoundException, which is printed and
     * gives false. Other exceptions are not caught here.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        if (context != null) {
            try {
                if (context.getPackageManager() != null) {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    if (appInfo != null) {
                        // ApplicationInfo.FLAG_EXTERNAL_STORAGE
                        return (appInfo.flags & 0x00040000) != 0;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The version name and version code are fixed literals, not read from the package manager.
     * getApkFileName, the header list and getAppVersion all use these values.
     */
    public static String getVersionName() {
        return "2.8.121_(DAILY)";
    }

    public static int getVersionCode() {
        return 208121;
    }

    /**
     * Two fixed name parts are joined with a dot, then an underscore, the version name and ".apk".
     * The version part comes out as "_2.8.121_(DAILY).apk".
     */
    public static String getApkFileName() {
        return "ExampleBrand" + "." + "ATVCenter" + "_" + getVersionName() + ".apk";
    }

    /**
     * The answer is true when the current UI mode type is television, whatever the hardware
     * features are. A null context or missing service throws, because nothing is caught here.
     */
    public static boolean isGoogleVariant(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Compares Build.MANUFACTURER with a fixed name, ignoring case. isAndroidTv and
     * isSupportedDevice both exclude devices that match.
     */
    public static boolean isAmazon() {
        try {
            return Build.MANUFACTURER.equalsIgnoreCase("amazon");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The checks run in order and the first decisive one wins. Below API 23 the answer is false. A
     * device from the excluded manufacturer is false. Otherwise the answer is true only when the
     * leanback or live-TV system feature exists. A null context also gives false.
     */
    public static boolean isAndroidTv(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (isAmazon()) {
            return false;
        }
        if (context != null) {
            // The package manager is taken from the application context, so an Activity context
            // works the same as the app context.
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm == null) {
                return false;
            }
            try {
                if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || pm.hasSystemFeature(PackageManager.FEATURE_LIVE_TV)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Maps the running API level to a version string. Levels 19 and 20 both give "4.4". Any level
     * without a case, from 16 down or from 29 up, gives "?".
     */
    public static String getAndroidVersionName() {
        switch (android.os.Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return "4.2";
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "4.3";
            case Build.VERSION_CODES.KITKAT:
            case 20:
                return "4.4";
            case Build.VERSION_CODES.LOLLIPOP:
                return "5.0";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "5.1";
            case Build.VERSION_CODES.M:
                return "6.0";
            case 24:
                return "7.0";
            case 25:
                return "7.1";
            case 26:
                return "8.0";
            case 27:
                return "8.1";
            case Build.VERSION_CODES.P:
                return "9.0";
        }
        return "?";
    }

    /**
     * Always returns false. debugMessagesDefault, isDeviceInfoAvailable and isExitOnStop all
     * return this value.
     */
    public static boolean isFlagDisabled() {
        return false;
    }

    /**
     * Returns true when the process ran and exited with 0, as "which" does when it finds the
     * program. Its output is never read.
     */
    public static boolean runCommand(String command) {
        // The preset true is never returned, because success leaves through the return inside the
        // try. Only a failed exec or an interrupted wait reaches the false below. waitFor blocks
        // the calling thread until the process ends.
        boolean result = true;
        try {
            return Runtime.getRuntime().exec(command).waitFor() == 0;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Three checks run in order, and the first positive one returns true. First come build tags
     * containing "test-keys", then the existence of any of the listed files, then whether "which
     * su" exits with 0.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if ((tags != null) && (tags.contains("test-keys"))) {
            return true;
        }
        // The twelve paths are checked in array order. A RuntimeException from one exists call,
        // such as a SecurityException, is ignored and the loop moves to the next path.
        String[] paths = new String[12];
        paths[0] = "/system/app/Superuser.apk";
        paths[1] = "/sbin/su";
        paths[2] = "/system/bin/su";
        paths[3] = "/system/xbin/su";
        paths[4] = "/data/local/xbin/su";
        paths[5] = "/data/local/bin/su";
        paths[6] = "/system/sd/xbin/su";
        paths[7] = "/system/bin/failsafe/su";
        paths[8] = "/data/local/su";
        paths[9] = "/su/bin/su";
        paths[10] = "/su/bin";
        paths[11] = "/system/xbin/daemonsu";
        for (String path : paths) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // This last stage starts a process and waits for it, so each isRooted call can block.
        // getAudioInfoList and buildInfoList both call isRooted every time they run.
        return runCommand("/system/xbin/which su");
    }

    /**
     * From API 23 the address comes from the "bluetooth_address" secure setting, read through the
     * app-wide context. Below that it comes from the default adapter. A missing adapter or any
     * exception gives "", and the setting itself may yield null.
     */
    public static String getBluetoothMac() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                return android.provider.Settings.Secure.getString(ApplicationBase.getAppContext().getContentResolver(), "bluetooth_address");
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                return adapter.getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Below API 23 the address comes from WifiManager's connection info, and the result may be
     * null. From 23 on, the wlan0 interface's hardware address is read through getMacByInterface.
     * Failures give "".
     */
    public static String getWifiMac(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                return manager.getConnectionInfo().getMacAddress();
            } else {
                return getMacByInterface("wlan0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte is masked to 0..255, written as upper-case hex, padded to two digits and followed
     * by a colon, and the trailing colon is then cut off. For example bytes 0x0A and 0xFF give
     * "0A:FF". A null array or an empty one throws inside the try, so the method returns null.
     */
    public static String macToString(byte[] mac) {
        String ret = null;
        try {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                String temp = Integer.toHexString(mac[i] & 0xFF).toUpperCase();
                if (temp.length() < 2) {
                    buffer.append(0);
                }
                buffer.append(temp);
                buffer.append(":");
            }
            String hex = buffer.substring(0, buffer.length() - 1);
            ret = hex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * getEthernetMac tries these names in this order and uses the first one that gives an address.
     */
    public static final String[] ETHERNET_INTERFACES = {"eth0", "usbnet0"};

    /**
     * A name that is not present makes getByName return null. The exception that follows ends the
     * whole loop with "", so usbnet0 is reached only when eth0 exists but has no hardware address.
     */
    public static String getEthernetMac() {
        try {
            for (String iface : ETHERNET_INTERFACES) {
                String mac = macToString(NetworkInterface.getByName(iface).getHardwareAddress());
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Gives the same colon format as macToString, but reads only eth0. Failures are logged with a
     * tag through RawResourceUtils and give "".
     */
    public static String getLanMac() {
        String mac = "";
        try {
            byte[] fixedMacAddress = NetworkInterface.getByName("eth0").getHardwareAddress();
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < fixedMacAddress.length; i++) {
                String temp = Integer.toHexString(fixedMacAddress[i] & 255).toUpperCase();
                if (temp.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(temp);
                stringBuilder.append(":");
            }
            mac = stringBuilder.substring(0, stringBuilder.length() - 1);
        } catch (Exception e) {
            RawResourceUtils.logException("getLanMAC2", e);
        }
        return mac;
    }

    /**
     * Scans every interface for a name that matches ignoring case, and only the first match is
     * used. An interface without a hardware address, a name that is not found, or any exception
     * gives "". Each byte is written as "%02X:" and the last colon is removed, for example
     * "0A:FF".
     */
    public static String getMacByInterface(String ifaceName) {
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (iface.getName().equalsIgnoreCase(ifaceName)) {
                    byte[] macAddr = iface.getHardwareAddress();
                    if (macAddr == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMacAddr : macAddr) {
                        buf.append(String.format("%02X:", aMacAddr));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Both feature checks call the package manager directly, so a null context throws.
     * getTouchscreenInfo, isSupportedDevice and isWebViewAvailable use them.
     */
    public static final boolean hasTouchscreen(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static final boolean hasWebView(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    /**
     * Produces the settings screen's info text from getInfoRows, with ": " between label and value
     * and "\n" after each row.
     */
    public static String getInfoText(Context context) {
        return StringUtils.joinPairs(getInfoRows(context), ": ", "\n");
    }

    /**
     * The second flag follows the colon with no space. For example, a leanback device in
     * television UI mode gives "Yes / Google variant:Yes".
     */
    public static String getTvInfo(Context context) {
        return (isAndroidTv(context) ? "Yes" : "No") +
                " / Google variant:" +
                (DeviceInfo.isGoogleVariant(context) ? "Yes" : "No");
    }


    /**
     * Renders getBuildInfoList through join with the same ": " and "\n" separators that
     * getInfoText uses.
     */
    public static String getBuildInfoText() {
        return join(": ", "\n");
    }

    /**
     * Schedules the splash activity on the alarm clock for the current time, then ends the
     * process. The alarm must be set first, because System.exit does not return.
     * FLAG_CANCEL_CURRENT replaces any pending intent still held under the same fixed request
     * code.
     */
    public static void restartApp(Activity activity) {
        PendingIntent mPendingIntentId = PendingIntent.getActivity(activity, 777777,
                new Intent(activity, ActivitySplash.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntentId);
        System.exit(0);
    }

    /**
     * Any decoder that lists "audio/ac3" counts, and encoders are skipped by findCodec.
     */
    public static boolean hasAc3() {
        MediaCodecInfo mediaCodecInfo = findCodec("audio/ac3");
        return mediaCodecInfo != null;
    }

    /**
     * Walks the codec list by index and returns the first decoder whose supported types include
     * mime, ignoring case. It returns null when none matches, so the first match wins even if
     * several decoders qualify.
     */
    public static MediaCodecInfo findCodec(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Turns on the unknown-sources setting through AppSettings before any install intent is sent.
     * From API 24 the APK is shared as a FileProvider content URI with a read grant. Below 24 a
     * file URI is sent with EXTRA_NOT_UNKNOWN_SOURCE. A null context returns without doing
     * anything.
     */
    public static void installApk(Context context, File destination) {
        if (context == null) {
            return;
        }

        AppSettings.setUnknownSourcesAllowed(context, true);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(context,
                    "team.examplebrand.android.stb.atvcenter.daily.provider", destination);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(uri, "application/" +
                    "vnd.android.package-archive");
            // setFlags replaces whatever flags were set, and addFlags then adds NEW_TASK, so both
            // flags end up set. NEW_TASK lets a non-Activity context start the installer.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setData(Uri.fromFile(destination))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            context.startActivity(promptInstall);
        }
    }

    /**
     * The suffix test is case-sensitive, so only a lowercase ".apk" goes to installApk. Other
     * files get ACTION_VIEW with no MIME type. A null file throws before the try.
     */
    public static void openFile(Context context, File file) {
        if (file.getAbsolutePath().endsWith(".apk")) {
            installApk(context, file);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    // getUriForFile throws when the file lies outside the provider's configured
                    // paths. The catch below turns that failure, like a missing handler, into a
                    // warning toast.
                    intent.setData(FileProvider.getUriForFile(context,
                            "team.examplebrand.android.stb.atvcenter.daily.provider", file));
                } else {
                    intent.setData(Uri.fromFile(file));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showWarning(context, "No Application found to open this type of file.");
            }
        }
    }

    /**
     * With MATCH_DEFAULT_ONLY and no default home chosen, resolution yields the system chooser, so
     * this returns false.
     */
    public static boolean isLauncherDefault(Context context) {
        // The home activity that resolves is compared with this app's package, ignoring case. A
        // null context, a null resolution or any exception gives false.
        try {
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    return context.getPackageName().equalsIgnoreCase(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The answer is true when any activity that handles HOME belongs to this package, whether or
     * not it is the default one. A null context throws.
     */
    public static boolean isLauncherOwnApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.packageName != null &&
                    info.activityInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rows keep a fixed display order. Most labels come from string resources, while SERIAL,
     * MANUFACTURER, MODEL and PRODUCT are fixed English keys. Address rows go through formatMac,
     * so a null address shows as "".
     */
    public static ArrayList<Pair<String, String>> getInfoRows(Context context) {
        ArrayList<Pair<String, String>> rows = new ArrayList<>();
        Pair<String, String> row = Pair.create(context.getResources().getString(R.string.setting_info_androidtv_title),
                getTvInfo(context));
        rows.add(row);
        rows.add((Pair) Pair.create(context.getResources().getString(R.string.setting_info_sdk_title), Build.VERSION.SDK_INT));

        row = Pair.create("SERIAL", Build.SERIAL);
        rows.add(row);
        row = Pair.create("MANUFACTURER", Build.MANUFACTURER);
        rows.add(row);
        row = Pair.create("MODEL", Build.MODEL);
        rows.add(row);
        row = Pair.create("PRODUCT", Build.PRODUCT);
        rows.add(row);

        row = Pair.create(context.getResources().getString(R.string.setting_info_build_title), Build.DISPLAY);
        rows.add(row);

        row = Pair.create(context.getResources().getString(R.string.setting_info_macethernet_title), formatMac(getEthernetMac()));
        rows.add(row);
        row = Pair.create(context.getResources().getString(R.string.setting_info_macwifi_title), formatMac(getWifiMac(context)));
        rows.add(row);
        row = Pair.create(context.getResources().getString(R.string.setting_info_macbluetooth_title), formatMac(getBluetoothMac()));
        rows.add(row);

        row = Pair.create(context.getResources().getString(R.string.setting_info_density_title), getDensityName(context));
        rows.add(row);
        row = Pair.create(context.getResources().getString(R.string.setting_info_screensize_title), getScreenSize());
        rows.add(row);

        // The density scale factor is printed with Float.toString, for example 2.0 on an xhdpi
        // screen gives "2.0".
        float xFactor = context.getResources().getDisplayMetrics().density;
        row = Pair.create(context.getResources().getString(R.string.setting_info_xfactor_title), Float.toString(xFactor));
        rows.add(row);

        // Index 0 of the yes/no labels is used when an AC3 decoder exists, and index 1 when none
        // does.
        row = Pair.create(context.getResources().getString(R.string.setting_info_enabledac3_title),
                Constants.getYesNoLabels()[!DeviceInfo.hasAc3() ? 1 : 0]);
        rows.add(row);

        return rows;
    }

    /**
     * Mixes stored app settings with live device probes in a fixed row order. Screen-State comes
     * from AppSettings.isScreenOn, not from this class's isScreenOn. The Rooted row can start a
     * process.
     */
    public static ArrayList<Pair<String, String>> getAudioInfoList(Context context) {
        ArrayList<Pair<String, String>> properties = new ArrayList<>();
        Pair<String, String> row = Pair.create("SoftSound-Enabled", AppSettings.isPowerInteractive(context) ? "yes" : "no");
        properties.add(row);
        row = Pair.create("AC3-Support", DeviceInfo.hasAc3() ? "yes" : "no");
        properties.add(row);


        row = Pair.create("Hdmi-State", AppSettings.isHdmiConnected(context) ? "on" : "off");
        properties.add(row);
        row = Pair.create("Screen-State", AppSettings.isScreenOn(context) ? "on" : "off");
        properties.add(row);
        row = Pair.create("Debug-Message", AppSettings.isDebugMessageEnabled(context) ? "yes" : "no");
        properties.add(row);
        row = Pair.create("Logging-Player", AppSettings.isPlayerLoggingEnabled(context) ? "yes" : "no");
        properties.add(row);

        row = Pair.create("Player", AppSettings.getCurrentPlayer(context).getFullNameMediaPlayer(context));
        properties.add(row);

        // The disabled-player list is read twice, once to test it and once to show it. An empty or
        // null list shows "off".
        row = Pair.create("Players-Disable", !TextUtils.isEmpty(FeatureFlags.getDisabledPlayers()) ? FeatureFlags.getDisabledPlayers() : "off");
        properties.add(row);

        row = Pair.create("VoiceSearch-Disable", FeatureFlags.isVoiceSearchDisabled() ? "yes" : "no");
        properties.add(row);

        row = Pair.create("Rooted", isRooted() ? "yes" : "no");
        properties.add(row);

        row = Pair.create("Auto-Time", getAutoTime());
        properties.add(row);
        row = Pair.create("Auto-TimeZone", getAutoTimeZone());
        properties.add(row);
        row = Pair.create("GPS-Support", !DeviceInfo.hasGps(context) ? "no" : "yes");
        properties.add(row);
        return properties;
    }

    /**
     * The flags are applied only when AppSettings asks for the navigation bar to be hidden. No
     * immersive or sticky flag is added, so the platform clears them again when the user interacts
     * with the screen.
     */
    public static void hideSystemUi(Activity activity) {
        if (AppSettings.isHideNavigationBar(activity))
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The pair holds available and total RAM in bytes as boxed Longs, in that order. Any failure
     * gives null, so callers must check for it.
     */
    public static Pair getMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return Pair.create(mi.availMem, mi.totalMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pair holds free and total bytes for the partition holding the app's files directory. The
     * File is rebuilt from the same absolute path. A failure gives null.
     */
    public static Pair getStorageSpace(Context context) {
        try {
            File internalStorage = new File(context.getFilesDir().getAbsoluteFile().toString());
            return Pair.create(internalStorage.getFreeSpace(), internalStorage.getTotalSpace());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the same free and total pair for the primary external storage directory, or null when
     * the query throws.
     */
    public static Pair getExternalStorageSpace() {
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            return Pair.create(externalStorageDirectory.getFreeSpace(), externalStorageDirectory.getTotalSpace());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the first IPv4 address that is not loopback, in the order the platform lists
     * interfaces and their addresses. It returns "" when there is none. On an exception it returns
     * the exception's text, so the Local-IP header can carry an error message in place of an
     * address.
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ipaddress =  ((Inet4Address) inetAddress).getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return  ex.toString();
        }
        return 	"";
    }

    /**
     * The answer is true for the back key, the gamepad B button and escape. isMediaKey, isMenuKey
     * and isNavigationKey give this same answer.
     */
    public static boolean isBackOrCancelKey(final int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_ESCAPE;
    }

    /**
     * separator goes between a build field's name and its value, and terminator after each row.
     */
    public static String join(final String separator, final String terminator) {
        return StringUtils.joinPairs(getBuildInfoList(), separator, terminator);
    }

    /**
     * The first line is "Has touchscreen: " with a localized yes or no. It is followed by every
     * named system feature, one per line. Feature entries with a null name, which carry the OpenGL
     * ES version, are skipped.
     */
    public static String getTouchscreenInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Has touchscreen").append(": ").append(context.getString(hasTouchscreen(context) ? R.string.yes : R.string.no)).append("\n");
        FeatureInfo[] featureInfoList  = pm.getSystemAvailableFeatures();
        for (FeatureInfo info : featureInfoList) {
            if (info.name != null) {
                stringBuilder.append(info.name).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * getPackageArchiveInfo yields null for a file it cannot parse. The exception that follows is
     * caught, so the method returns null.
     */
    public static String getArchivePackageName(Context context, String path)
    {
        String archivePackageName = null;
        try {
            final PackageManager pm =   context.getPackageManager();
            archivePackageName = pm.getPackageArchiveInfo(path, 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return archivePackageName;
    }

    /**
     * Compares the current profile name with "master". isMasterProfile and the later access
     * getters from hasFullAccess to isDefaultBuildSource all return this result.
     */
    public static boolean isMaster() {
        return ProfileSettingsFragment.currentProfile.equals("master");
    }

    public static boolean isMasterProfile() {
        return isMaster();
    }

    /**
     * Includes both the basic rows and the network rows, in buildInfoList's order.
     * getHeaders(Context) returns this same list.
     */
    public static ArrayList<Pair<String, String>> getDeviceInfoList(Context context) {
        return DeviceInfo.buildInfoList(context, true, true);
    }

    /**
     * Lists Build fields in a fixed order. CPU_ABI and CPU_ABI2 are always included, and the three
     * ABI lists are added only when RawResourceUtils reports Lollipop or later.
     */
    public static ArrayList<Pair<String, String>> getBuildInfoList() {
        ArrayList<Pair<String, String>> fields = new ArrayList<>();
        Pair<String, String> row = Pair.create("BOARD", Build.BOARD);
        fields.add(row);
        row = Pair.create("BOOTLOADER", Build.BOOTLOADER);
        fields.add(row);
        row = Pair.create("BRAND", Build.BRAND);
        fields.add(row);
        row = Pair.create("CPU_ABI", Build.CPU_ABI);
        fields.add(row);
        row = Pair.create("CPU_ABI2", Build.CPU_ABI2);
        fields.add(row);
        row = Pair.create("DEVICE", Build.DEVICE);
        fields.add(row);
        row = Pair.create("DISPLAY", Build.DISPLAY);
        fields.add(row);
        row = Pair.create("FINGERPRINT", Build.FINGERPRINT);
        fields.add(row);
        row = Pair.create("HARDWARE", Build.HARDWARE);
        fields.add(row);
        row = Pair.create("HOST", Build.HOST);
        fields.add(row);
        row = Pair.create("ID", Build.ID);
        fields.add(row);
        row = Pair.create("MANUFACTURER", Build.MANUFACTURER);
        fields.add(row);
        row = Pair.create("MODEL", Build.MODEL);
        fields.add(row);
        row = Pair.create("PRODUCT", Build.PRODUCT);
        fields.add(row);
        row = Pair.create("RADIO*", Build.RADIO);
        fields.add(row);
        row = Pair.create("SERIAL", Build.SERIAL);
        fields.add(row);
        // The SUPPORTED_*_ABIS fields exist only from API 21, which is why the three rows are
        // guarded. Each array is joined with commas.
        if (RawResourceUtils.isLollipopOrLater()) {
            row = Pair.create("SUPPORTED_32_BIT_ABIS", StringUtils.join(",", Build.SUPPORTED_32_BIT_ABIS));
            fields.add(row);
            row = Pair.create("SUPPORTED_64_BIT_ABIS", StringUtils.join(",", Build.SUPPORTED_64_BIT_ABIS));
            fields.add(row);
            row = Pair.create("SUPPORTED_ABIS", StringUtils.join(",", Build.SUPPORTED_ABIS));
            fields.add(row);
        }
        row = Pair.create("TAGS", Build.TAGS);
        fields.add(row);
        // TIME is the build time in epoch milliseconds, written as a decimal string. If the read
        // fails, the row is dropped and the list goes on.
        try {
            row = Pair.create("TIME", String.valueOf(Build.TIME));
            fields.add(row);
        } catch (Exception e) {
            // nothing
        }
        row = Pair.create("TYPE", Build.TYPE);
        fields.add(row);
        row = Pair.create("USER", Build.USER);
        fields.add(row);
        return fields;
    }

    /**
     * basic and network select two independent groups that are interleaved in five blocks. The
     * list holds basic identity rows, then network IDs and MACs, then version and device rows,
     * then IP, adapter and language, then device flags. Both flags false give an empty list. The
     * order is kept here, but toInfoMap loses it.
     */
    public static ArrayList<Pair<String, String>> buildInfoList(Context context, boolean basic, boolean network) {
        ArrayList<Pair<String, String>> properties = new ArrayList<>();
        if (basic) {
            properties.add(Pair.create("Brand", "ExampleBrand"));
            properties.add(Pair.create("AppMode", "STB"));
            properties.add(Pair.create("Product", "ATVCenter"));
            properties.add(Pair.create("Type-Version", "daily".toUpperCase()));
        }
        if (network) {
            // getAuthId looks up the MAC addresses again that the next rows also read, so each
            // interface is queried more than once per build.
            properties.add(Pair.create("Auth-Id", getAuthId(context)));
            properties.add(Pair.create("Android-Id", getAndroidId(context)));
            properties.add(Pair.create("Serial-Id", Build.SERIAL));
            properties.add(Pair.create("Mac-Ethernet", formatMac(getEthernetMac())));
            properties.add(Pair.create("Mac-Wifi", formatMac(getWifiMac(context))));
            properties.add(Pair.create("Mac-Bluetooth", formatMac(getBluetoothMac())));
        }
        if (basic) {
            properties.add(Pair.create("Version", DeviceInfo.getVersionName()));
            properties.add(Pair.create("Version-Code", String.valueOf(DeviceInfo.getVersionCode())));
            properties.add(Pair.create("Web-Browser-User-Agent", AppSettings.getWebBrowserUserAgent(context)));
            properties.add(Pair.create("Player-User-Agent", AppSettings.getPlayerUserAgent(context)));
            properties.add(Pair.create("Device-Api", String.valueOf(Build.VERSION.SDK_INT)));
            properties.add(Pair.create("Device-Serial", Build.SERIAL));
            properties.add(Pair.create("Device-Manufacturer", Build.MANUFACTURER));
            properties.add(Pair.create("Device-Model", Build.MODEL));
            properties.add(Pair.create("Device-Product", Build.PRODUCT));
            properties.add(Pair.create("Device-Id", Build.ID));
            properties.add(Pair.create("Firmware-Version", Build.DISPLAY));
        }
        if (network) {
            // This may hold exception text and not an address, as getLocalIp returns it on
            // failure.
            properties.add(Pair.create("Local-IP", getLocalIp()));
            properties.add(Pair.create("NetAdapter", getNetworkType(context)));
            properties.add(Pair.create("Language", LocaleContextWrapper.getLocaleLanguage(context)));
        }
        if (basic) {
            properties.add(Pair.create("Brand-Id", "ExampleBrand"));
            properties.add(Pair.create("User-Agent", "ATVCenter"));

            properties.add(Pair.create("AndroidTV", isAndroidTv(context) ? "yes" : "no"));
            properties.add(Pair.create("Launcher", isLauncherDefault(context) ? "yes" : "no"));
            // isRooted can start and wait for a process, so building a list with basic set can
            // block.
            properties.add(Pair.create("Rooted", isRooted() ? "yes" : "no"));

            properties.add(Pair.create("GPS-Support", !DeviceInfo.hasGps(context) ? "no" : "yes"));
            properties.add(Pair.create("Auto-Time", getAutoTime()));
            properties.add(Pair.create("Auto-TimeZone", getAutoTimeZone()));

        }
        return properties;
    }

    /**
     * Gives the configuration locale's language code, for example "en". If the context, resources
     * or configuration is null, Constants.DEFAULT_LANGUAGE is returned.
     */
    public static String getLanguage(Context context) {
        String lang = Constants.DEFAULT_LANGUAGE;
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            lang = context.getResources().getConfiguration().locale.getLanguage();
        }
        return lang;
    }

    /**
     * Includes both groups. write uses this map when the instance holds no properties.
     */
    public static Map<String, String> getDeviceInfoMap(Context context) {
        return DeviceInfo.toInfoMap(context, true, true);
    }

    /**
     * The answer is true only when all three hold. The manufacturer is not the excluded one,
     * isAndroidTv is false, and a touchscreen feature exists.
     */
    public static boolean isSupportedDevice(Context context) {
        return !isAmazon() && !isAndroidTv(context) && hasTouchscreen(context);
    }

    /**
     * Fills an anonymous HashMap subclass from its instance initializer. Null pairs and empty keys
     * are skipped, and a null or empty value is stored as "none". A repeated key keeps its last
     * value, and iteration order is the HashMap's order, not the list order.
     */
    public static Map<String, String> toInfoMap(Context context, boolean basic, boolean network) {
        final ArrayList<Pair<String, String>> infoList = DeviceInfo.buildInfoList(context, basic, network);
        return new HashMap<String, String>() {
            {
                for (Pair<String, String> pair : infoList) {
                    if (pair == null || TextUtils.isEmpty(pair.first)) {
                        continue;
                    }
                    String value = pair.second;
                    put(pair.first, TextUtils.isEmpty(value) ? "none" : value);
                }
            }
        };
    }

    /**
     * The no-data text that a missing field shows.
     */
    public static String getFallbackText(Context context) {
        // The text is a localized resource string. A null context throws.
        return context.getString(R.string.nodata);
    }

    // The members below are the ones above under the names that their callers use.

    /**
     * The crash reporter's user id is the device's auth id.
     */
    public static String getDeviceId(Activity activity) {
        return getAuthId(activity);
    }

    public static String getAppFileName() {
        return getApkFileName();
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getDeviceInfoText(Context context) {
        return getInfoText(context);
    }

    public static String getSystemSummary(Context context) {
        return getTouchscreenInfo(context);
    }

    public static String getNetworkAdapterInfo(Context context) {
        return getNetworkType(context);
    }

    public static String getBuildInfoText(String separator, String terminator) {
        return join(separator, terminator);
    }

    /**
     * Both getHeaders overloads expose the header data. This one returns the ordered list and the
     * next one returns the map.
     */
    public static ArrayList<Pair<String, String>> getHeaders(Context context) {
        return getDeviceInfoList(context);
    }

    public static Map<String, String> getHeaders(Context context, boolean basic, boolean network) {
        return toInfoMap(context, basic, network);
    }

    /**
     * getTags returns the same ordered list as buildInfoList for the given flags.
     */
    public static ArrayList<Pair<String, String>> getTags(Context context, boolean basic, boolean network) {
        return buildInfoList(context, basic, network);
    }

    public static Pair getRamSizes(Context context) {
        return getMemoryInfo(context);
    }

    public static boolean isAc3Enabled() {
        return hasAc3();
    }

    public static boolean isWebViewAvailable(Context context) {
        return hasWebView(context);
    }

    public static boolean supportsVoice(Context context) {
        return hasVoiceSearch(context);
    }

    /**
     * isNetworkAvailable, hasConnection, isAdapterAvailable, isConnectionAdapter, isLeanback and
     * isLeanbackDevice all return isNetworkActive's answer. That answer is true only for a
     * connected active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkActive(context);
    }

    public static boolean hasConnection(Context context) {
        return isNetworkActive(context);
    }

    public static boolean isAdapterAvailable(Context context) {
        return isNetworkActive(context);
    }

    public static boolean isConnectionAdapter(Context context) {
        return isNetworkActive(context);
    }

    public static boolean isLeanback(Context context) {
        return isNetworkActive(context);
    }

    public static boolean isLeanbackDevice(Context context) {
        return isNetworkActive(context);
    }

    /**
     * isPowerOn, isInteractive and isInForeground all return isScreenOn's answer. That answer is
     * true only while the device is interactive.
     */
    public static boolean isPowerOn(Context context) {
        return isScreenOn(context);
    }

    public static boolean isInteractive(Context context) {
        return isScreenOn(context);
    }

    public static boolean isInForeground(Context context) {
        return isScreenOn(context);
    }

    /**
     * Returns the television UI-mode test from isGoogleVariant. A null context throws.
     */
    public static boolean isBackgroundMode(Context context) {
        return isGoogleVariant(context);
    }

    public static boolean isTelevision(Context context) {
        return isAndroidTv(context);
    }

    /**
     * Uses the app-wide context. isAndroidTv returns false when that context is null.
     */
    public static boolean isTelevision() {
        return isAndroidTv(ApplicationBase.getAppContext());
    }

    public static boolean isLauncher(Context context) {
        return isLauncherDefault(context);
    }

    public static boolean isDefaultLauncher(Context context) {
        return isLauncherDefault(context);
    }

    /**
     * The answer is true when this package offers any HOME activity, even if it is not the default
     * one.
     */
    public static boolean isHomeSupported(Context context) {
        return isLauncherOwnApp(context);
    }

    public static boolean isStandardBox(Context context) {
        return isSettingsInstalled(context);
    }

    /**
     * This vip overload checks the TV settings package. The no-argument isVip further down returns
     * the master-profile test.
     */
    public static boolean vip(Context context) {
        return isTvSettingsInstalled(context);
    }

    /**
     * Phones and tablets: exit is not offered on them.
     */
    public static boolean isHandheld(Context context) {
        return isSupportedDevice(context);
    }

    /**
     * Gives the same answer as isHandheld: true on a touchscreen device that is neither Android TV
     * nor from the excluded manufacturer.
     */
    public static boolean isExitBlocked(Context context) {
        return isSupportedDevice(context);
    }

    public static boolean isEmulator(Context context) {
        return isEmulator();
    }

    /**
     * An emulator, known by the build of the SDK's system images.
     */
    public static boolean isEmulator() {
        // Matches on the fingerprint prefix or substring, on model text, or on the emulator
        // hardware names. Any one match is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * The debug messages setting.
     */
    public static boolean isDebug() {
        // Read through the app-wide context, so it needs no caller context.
        return AppSettings.isDebugMessages(ApplicationBase.getAppContext());
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean debugMessagesDefault() {
        return isFlagDisabled();
    }

    public static boolean isDeviceInfoAvailable() {
        return isFlagDisabled();
    }

    public static boolean isExitOnStop() {
        return isFlagDisabled();
    }

    /**
     * The master profile sees and may open everything, hidden entries and passwords included.
     */
    public static boolean hasFullAccess() {
        return isMaster();
    }

    public static boolean isShowHiddenEnabled() {
        return isMaster();
    }

    public static boolean isPasswordDisplayAllowed() {
        return isMaster();
    }

    public static boolean isFullInfoVisible() {
        return isMaster();
    }

    public static boolean isDonateVersion() {
        return isMaster();
    }

    public static boolean isLimitedDevice() {
        return isMaster();
    }

    public static boolean isVip() {
        return isMaster();
    }

    public static boolean isTv() {
        return isMaster();
    }

    public static boolean isTvDevice() {
        return isMaster();
    }

    public static boolean isBranded() {
        return isMaster();
    }

    public static boolean isDefaultBuildSource() {
        return isMaster();
    }

    /**
     * A null default adapter means the device has no Bluetooth hardware. isBluetoothAvailable
     * reads the adapter directly and does not use getBluetoothMac.
     */
    public static boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isMediaKey(int keyCode) {
        return isBackOrCancelKey(keyCode);
    }

    public static boolean isMenuKey(int keyCode) {
        return isBackOrCancelKey(keyCode);
    }

    public static boolean isNavigationKey(int keyCode) {
        return isBackOrCancelKey(keyCode);
    }

    /**
     * applyImmersiveMode, clearDeviceState and logInfo all do the same thing, calling
     * hideSystemUi. They take effect only when AppSettings asks for the navigation bar to be
     * hidden.
     */
    public static void applyImmersiveMode(Activity activity) {
        hideSystemUi(activity);
    }

    public static void clearDeviceState(Activity activity) {
        hideSystemUi(activity);
    }

    public static void logInfo(Activity activity) {
        hideSystemUi(activity);
    }

    /**
     * A log event's device block: the header values, written from this device, or as read back
     * from JSON.
     */
    public final Map<String, String> properties = new HashMap<>();

    /**
     * The writer must already have an open object, because each entry is written as key then
     * value. An empty properties map is replaced by a freshly built device map, which reruns every
     * probe, including isRooted. Entries come out in HashMap iteration order.
     */
    public void write(JSONStringer writer) throws JSONException {
        Map<String, String> values = properties.isEmpty() ? getDeviceInfoMap(ApplicationBase.getAppContext()) : properties;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            writer.key(entry.getKey()).value(entry.getValue());
        }
    }

    /**
     * Copies every top-level key, and JSONObject.getString coerces numbers and booleans to
     * strings. After a non-empty read, write emits these values and not live ones. Reading an
     * empty object leaves the map empty, so write falls back to the live device map.
     */
    public void read(JSONObject json) throws JSONException {
        // Clearing first stops keys from an earlier read from surviving when the new JSON lacks
        // them.
        properties.clear();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            properties.put(key, json.getString(key));
        }
    }
}
