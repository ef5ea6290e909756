/*
 * Shows tinted toasts in four kinds, error, warning, notification and debug, each with its own
 * color resource, log tag and duration, all drawn by the one showToast at the end. The many other
 * show and post methods only forward to those kinds, the post variants after hopping to the main
 * looper. The last toast shown is kept in a static field so that an error can cancel it, and
 * buildMessage assembles message text from up to three parts.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ToastUtils {
    /**
     * Last toast created by showToast; replaced by each new toast and cancelled only when an error
     * toast comes.
     */
    public static AppToast toast;

    public static void showWarningRes(final Context context, int resId) {
        showWarning(context, context.getResources().getString(resId));
    }

    public static void showNotificationRes(final Context context, int resId) {
        showNotification(context, context.getResources().getString(resId));
    }

    public static void showErrorRes(final Context context, int resId) {
        showError(context, context.getResources().getString(resId));
    }

    public static void showError(final Context context, final String text) {
        // Errors stay on screen for the long duration; the other kinds use the short one unless
        // noted.
        showToast(context, R.color.base_toast_error, text, "TOAST*ERROR", Toast.LENGTH_LONG);
    }

    public static void showWarning(final Context context, final String text) {
        showToast(context, R.color.base_toast_warning, text, "TOAST*WARNING", Toast.LENGTH_SHORT);
    }

    public static void showNotification(final Context context, final String text) {
        showToast(context, R.color.base_toast_notification, text, "TOAST*NOTIFICATION", Toast.LENGTH_SHORT);
    }

    public static void showDebug(final Context context, final String text) {
        showToast(context, R.color.base_toast_debug, text, "TOAST*DEBUG", Toast.LENGTH_SHORT);
    }

    /**
     * The names the rest of the code uses: plain, info and success toasts are notifications.
     */
    public static void show(Context context, int resId) {
        showNotificationRes(context, resId);
    }

    public static void show(Context context, String text) {
        showNotification(context, text);
    }

    /**
     * showToast with an id or a plain text is the notification kind too, distinct from the
     * five-argument showToast below.
     */
    public static void showToast(Context context, int resId) {
        showNotificationRes(context, resId);
    }

    public static void showToast(Context context, String text) {
        showNotification(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        showNotificationRes(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        showNotificationRes(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showNotification(context, text);
    }

    public static void showInfo(Context context, String text) {
        showNotification(context, text);
    }

    public static void showInfoToast(Context context, int resId) {
        showNotificationRes(context, resId);
    }

    public static void showSuccessToast(Context context, String text) {
        showNotification(context, text);
    }

    public static void showLongToast(Context context, int resId) {
        // The only notification shown for the long duration.
        showToast(context, R.color.base_toast_notification, context.getString(resId), "TOAST*NOTIFICATION", Toast.LENGTH_LONG);
    }

    public static void showWarningToast(Context context, int resId) {
        showWarningRes(context, resId);
    }

    public static void showWarningToast(Context context, String text) {
        showWarning(context, text);
    }

    public static void postInfoRes(Context context, @StringRes int textId) {
        // Posting to the main looper lets background threads call these; even from the main thread
        // the toast appears later, after the current message finishes.
        new Handler(Looper.getMainLooper()).post(() -> showNotificationRes(context, textId));
    }

    public static void postSuccessRes(Context context, @StringRes int textId) {
        new Handler(Looper.getMainLooper()).post(() -> showNotificationRes(context, textId));
    }

    public static void postErrorRes(Context context, @StringRes int textId) {
        new Handler(Looper.getMainLooper()).post(() -> showErrorRes(context, textId));
    }

    public static void postError(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> showError(context, text));
    }

    public static void postWarningRes(Context context, @StringRes int textId) {
        new Handler(Looper.getMainLooper()).post(() -> showWarningRes(context, textId));
    }

    public static void postWarning(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> showWarning(context, text));
    }

    public static void postNotification(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> showNotification(context, text));
    }

    public static void postDebug(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> showDebug(context, text));
    }

    public static String buildMessage(String message, String description, String techDesc) {
        final StringBuilder sb = new StringBuilder(message);
        boolean showDesc = !TextUtils.isEmpty(description);
        boolean showTech = !ApplicationBase.isRelease() && !TextUtils.isEmpty(techDesc);
        // In a non-release build, message Failed, description Timeout and tech detail E1 give
        // Failed, a colon and space, then Timeout and E1 each on a new line; a release build drops
        // E1, and with both extra parts empty or dropped the message comes back unchanged.
        if (showDesc || showTech) {
            sb.append(": ");
        }
        if (showDesc) {
            sb.append("\n");
            sb.append(description);
        }
        if (showTech) {
            sb.append("\n");
            sb.append(techDesc);
        }
        return sb.toString();
    }

    public static String format(String message, String description, String techDesc) {
        // format, formatMessage and buildErrorMessage are the same builder under other names.
        return buildMessage(message, description, techDesc);
    }

    public static String formatMessage(String message, String description, String techDesc) {
        return buildMessage(message, description, techDesc);
    }

    public static String buildErrorMessage(String message, String description, String techDesc) {
        return buildMessage(message, description, techDesc);
    }


    public static void showToast(final Context context,
                                 final int colorId,
                                 final String text,
                                 final String tag,
                                 final int duration) {

        // Without a context nothing is shown and nothing is logged.
        if (context == null) {
            return;
        }

        // The application context keeps the toast from holding on to an activity.
        final Context appContext = context.getApplicationContext();

        try {
            // a text of "0" is only logged, never shown
            if (!"0".equalsIgnoreCase(text)) {

                // Compares the tag, so only the error kind cancels; the other kinds do not cancel
                // what is showing.
                if (tag.equals("TOAST*ERROR")) { /* an error cancels the toast shown before */
                    if (toast != null) {
                        try {
                            // A failing cancel is only printed, so the new toast still appears.
                            toast.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                final int color = appContext.getResources().getColor(colorId);

                // Stored before show so a later error toast can cancel this one.
                toast = AppToast.makeText(appContext,
                        text,
                        duration);

                final View toastView = toast.getView();
                final ColorStateList colorStateList = ColorStateList.valueOf(color);
                // Tints the toast's own view with the kind's color; if any step throws, the
                // exception is printed and the toast is not shown.
                ViewCompat.setBackgroundTintList(toastView, colorStateList);
                toast.setDuration(duration);
                toast.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged whether the toast was shown, skipped as 0, or failed.
        Log.w(tag, text);
    }
}
