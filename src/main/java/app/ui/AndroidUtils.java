/*
 * Re-exports RawResourceUtils helpers under several names each, so every alias in a group calls
 * the same helper and gives the same answer. Only a few methods add logic of their own: the null
 * guards on path checks and deletion, and the keyguard, TV and screen-width checks.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import androidx.leanback.widget.GuidanceStylist;

import java.io.File;

import team.anterra.player.ApplicationBase;

/**
 * The static helpers of RawResourceUtils, under the names that most of the code calls them by.
 * Each name here hands on to the helper that does the work.
 */
public class AndroidUtils extends RawResourceUtils {

    public static int dpToPx(Context context, float dp) {
        // The int return means the scaled size comes back as whole pixels.
        return scaleForDensity(context, dp);
    }

    public static float round(float value, int places) {
        return roundTo(value, places);
    }

    /**
     * indexOf and indexOfValue call the same helper with the same arguments, so they always agree.
     */
    public static int indexOf(String[] array, String value, int defaultValue) {
        return indexOfIgnoreCase(array, value, defaultValue);
    }

    public static int indexOfValue(String[] array, String value, int defaultValue) {
        return indexOfIgnoreCase(array, value, defaultValue);
    }

    /**
     * Only the sign is checked, with no array to bound it: 7 and 0 pass, and -1 fails.
     */
    public static boolean isValidIndex(int index) {
        return index >= 0;
    }

    public static boolean isMainThread() {
        return isOnMainThread();
    }

    /**
     * log and logMessage both go to logDebug with the same tag and text.
     */
    public static void log(String tag, String text) {
        logDebug(tag, text);
    }

    public static void logMessage(String tag, String text) {
        logDebug(tag, text);
    }

    public static void logError(String message, Exception e) {
        logException(message, e);
    }

    /**
     * Addresses: a stream or web URL (http, https, udp, rtp, rtsp).
     */
    public static boolean isUrl(String url) {
        return isStreamUrl(url);
    }

    /**
     * isHttpUrl, isRemoteUrl and isWebUrl share isUrl's helper, so all four give the same answer
     * for any string.
     */
    public static boolean isHttpUrl(String url) {
        return isStreamUrl(url);
    }

    public static boolean isRemoteUrl(String url) {
        return isStreamUrl(url);
    }

    public static boolean isWebUrl(String url) {
        return isStreamUrl(url);
    }

    /**
     * An absolute file path or a stream URL.
     */
    public static boolean isValidUrl(String url) {
        return isPlayablePath(url);
    }

    public static boolean isLocalPath(String path) {
        return isAbsolutePath(path);
    }

    public static boolean isValidPath(String path) {
        // Null is rejected before fileExists runs, and any other path is judged by fileExists at
        // call time.
        return path != null && fileExists(path);
    }

    /**
     * isValidSource and isValidUrlInput are one check under two names.
     */
    public static boolean isValidSource(String path) {
        return isValidPathInput(path);
    }

    public static boolean isValidUrlInput(String url) {
        return isValidPathInput(url);
    }

    /**
     * The same hasNoQuotes test decides between item types 4 and 2 in AppCardFragment.
     */
    public static boolean isValidInput(String text) {
        return hasNoQuotes(text);
    }

    public static boolean canPaste(Context context) {
        return hasClipboardText(context);
    }

    public static void copyToClipboard(Context context, String text) {
        setClipboardText(context, text);
    }

    public static String readRaw(Context context, int resId) {
        return readRawResource(context, resId);
    }

    public static void share(Context context, String subject, String text) {
        shareText(context, subject, text);
    }

    /**
     * Empties a folder and keeps the folder itself.
     */
    public static void clearDirectory(File dir) {
        // A null dir is left untouched, and so is one whose listFiles gives null because it is not
        // a directory or cannot be read.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
    }

    public static void deleteRecursive(File dir) {
        // Unlike clearDirectory, this removes dir itself too, and a null dir is ignored.
        if (dir != null) deleteRecursively(dir);
    }

    /**
     * applyGuidanceStyle and applyStylist both add the back arrow and return the View the helper
     * gives back.
     */
    public static View applyGuidanceStyle(Context context, GuidanceStylist stylist) {
        return addBackArrow(context, stylist);
    }

    public static View applyStylist(Context context, GuidanceStylist stylist) {
        return addBackArrow(context, stylist);
    }

    /**
     * Transitions, shared elements, letter spacing, coloured bars and the ABI lists all came
     * with Lollipop.
     */
    public static boolean supportsTransitions() {
        return isLollipopOrLater();
    }

    public static boolean isTransitionSupported() {
        return isLollipopOrLater();
    }

    public static boolean supportsSharedElements() {
        return isLollipopOrLater();
    }

    public static boolean isLetterSpacingNeeded() {
        return isLollipopOrLater();
    }

    public static boolean isSdkSupported() {
        return isLollipopOrLater();
    }

    public static boolean hasAbiLists() {
        return isLollipopOrLater();
    }

    public static boolean isScreenLocked(Context context) {
        // A null KeyguardManager counts as unlocked.
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static boolean isLeanbackDevice() {
        // Reads the application context, so callers need no Context of their own.
        return DeviceInfo.isAndroidTv(ApplicationBase.getAppContext());
    }

    /**
     * A screen at least 600 dp wide on its short side.
     */
    public static boolean isTablet() {
        Configuration configuration = ApplicationBase.getAppContext().getResources().getConfiguration();
        // Example: smallestScreenWidthDp 600 counts as a tablet and 599 does not, in either
        // orientation.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
