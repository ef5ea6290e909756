/*
 * Models a server-defined event notice parsed from JSON, and tracks per event id whether its
 * dialog is showing and whether the user has acted on it. Both flags live in the private "events"
 * preferences as "show_<id>" and "read_<id>" entries whose value is the id itself. show marks the
 * event shown and builds an alert dialog with one or two buttons, and the default callbacks clear
 * the shown flag. Confirming runs handleAction, which marks the event read, forwards any URLs
 * through ApplicationBase.sendEvent and opens the block screen when refresh is set.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;

import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EventItem
{
    public int order;
    /** The order, under the name the event processing sorts by. */
    public int priority;

    public String type;

    public String id;
    public Boolean refresh;
    public Boolean block;

    public String color;
    public String buttonPositive;
    public String buttonNegative;
    public String title;
    public String contentDescription;
    public String urlValue;
    public String urlValueRef;
    public String urlQr;

    /**
     * Wipes every read and shown flag for all events, so each valid event reports unread again.
     */
    public static void clearAll(Context context) {
        context.getSharedPreferences("events", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static EventItem parse(Context context, JSONObject obj, String name)
    {
        EventItem event = new EventItem();

        String language = DeviceInfo.getLanguage(context);
        try {
            event.type = JsonUtils.getString(obj, "event-type", null);
            // A missing type stays null and makes the event invalid; otherwise it is scoped by the
            // section name, e.g. name "home" and event-type "promo" give "home-promo".
            if (!TextUtils.isEmpty(event.type)) {
                event.type = name.concat("-").concat(event.type);
            }

            event.order = event.priority = JsonUtils.getInt(obj, "event-order", 0);

            event.id = JsonUtils.getString(obj, "event-id", null);

            event.refresh = JsonUtils.getBoolean(obj, "event-refresh", false);
            event.block = JsonUtils.getBoolean(obj, "event-block", false);

            event.color = JsonUtils.getString(obj, "event-color", language, null);
            event.title = JsonUtils.getString(obj, "event-title", language, null);
            event.contentDescription = JsonUtils.getString(obj, "event-content_description", language, null);

            event.buttonPositive = JsonUtils.getString(obj, "event-button_positive", language, null);
            event.buttonNegative = JsonUtils.getString(obj, "event-button_negative", language, null);

            event.urlValue = JsonUtils.getString(obj, "event-url_value", language, null);
            event.urlValueRef = JsonUtils.getString(obj, "event-url_value_ref", language, null);
            event.urlQr = JsonUtils.getString(obj, "event-url_qr", language, null);
        }
        catch (Exception ex) {
            // A failure leaves the remaining fields unset and still returns the event; isValid
            // rejects it if type, id or title was not reached.
            ex.printStackTrace();
        }
        return event;
    }

    public void handleAction(Context context) {
        // Marked read before anything else, so the event stops counting as unread even if sending
        // fails.
        markRead(context);

        if (!TextUtils.isEmpty(urlValue) || !TextUtils.isEmpty(urlValueRef) || !TextUtils.isEmpty(urlQr)) {
            // When no QR URL is given, the QR argument is built by joining urlValue and
            // urlValueRef instead.
            ApplicationBase.sendEvent(context, title, contentDescription, urlValue, urlValueRef, TextUtils.isEmpty(urlQr) ? StringUtils.join(new String[] {urlValue, urlValueRef}) : urlQr);
        }

        if (refresh) {
            ActivityMain.showBlockScreen(context);
        }
    }

    public final void markShown(Context context) {
        getPrefs(context).edit().putString("show_" + id, id).apply();
    }

    public boolean isUnread(Context context) {
        // Invalid events and a null context are never unread; an event with no read entry is
        // unread, as is one whose stored value differs from its id.
        if (!isValid() || context == null) {
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains("read_" + id)) {
            return true;
        }
        return !prefs.getString("read_" + id, "").equals(id);
    }

    public void show(final Context context) {
        show(context, null, null);
    }

    public static void clearAllEvents(Context context) {
        clearAll(context);
    }

    public boolean isActive(Context context) {
        return isUnread(context);
    }

    /**
     * True while the event's dialog is shown.
     */
    public boolean isViewed(Context context) {
        return getPrefs(context).getString("show_" + id, "").equals(id);
    }

    public void process(Context context) {
        show(context);
    }

    public boolean isPending(final Context context) {
        // True only when a show entry exists for this id but holds a value other than the id;
        // markShown always stores the id itself, so entries it writes read as not pending.
        if (!isValid()) {
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains("show_" + id)) {
            return false;
        }
        return !prefs.getString("show_" + id, "").equals(id);
    }

    public void markRead(final Context context) {
        getPrefs(context).edit().putString("read_" + id, id).apply();
    }

    public void clearShown(final Context context) {
        getPrefs(context).edit().remove("show_" + id).apply();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }

    public SharedPreferences getPrefs(final Context context) {
        // A null context falls back to the application context, so marking and clearing work
        // without an activity.
        if (context != null) {
            return context.getSharedPreferences("events", Context.MODE_PRIVATE);
        }
        return ApplicationBase.getAppContext().getSharedPreferences("events", Context.MODE_PRIVATE);
    }

    public void show(final Context context, DialogHelper.ActionCallback actionCallback, DialogHelper.ConfirmCallback confirmCallback) {
        // An empty positive label falls back to the localized OK string.
        String buttonText = TextUtils.isEmpty(buttonPositive) ? context.getString(R.string.ok) : buttonPositive;

        // Set before the dialog exists, so isViewed already reports true while the dialog is being
        // built and shown.
        markShown(context);

        if (confirmCallback == null) {
            confirmCallback = new DialogHelper.ConfirmCallback() {
                @Override
                public void onDismiss() {
                    clearShown(context);
                }
                @Override
                public void onConfirm() {
                    clearShown(context);
                    handleAction(context);
                }
            };
        }
        if (actionCallback == null) {
            actionCallback = new DialogHelper.ActionCallback() {
                @Override
                public void onCancel() {
                    clearShown(context);
                    // Cancelling a blocking event ends the whole process; otherwise the event is
                    // marked read without running its action, so it will not show as unread again.
                    if (block) {
                        System.exit(0);
                    }
                    else {
                        markRead(context);
                    }
                }
                @Override
                public void onDismiss() {
                    // A plain dismiss only clears the shown flag and leaves the event unread, so
                    // it can be offered again.
                    clearShown(context);
                }
                @Override
                public void onConfirm() {
                    clearShown(context);
                    handleAction(context);
                }
            };
        }

        AlertDialog dialog;
        // A negative label selects the two-button dialog, which reports cancel through
        // actionCallback; otherwise the single-button dialog uses confirmCallback.
        if (!TextUtils.isEmpty(buttonNegative)) {
            dialog = DialogHelper.create(context, title, contentDescription, buttonText, buttonNegative, actionCallback);
        }
        else {
            dialog = DialogHelper.create(context, title, contentDescription, buttonText, confirmCallback);
        }

        Window window = dialog.getWindow();
        // The tint applies only on supported SDKs and only for the four known names; any other
        // value keeps the dialog's default background.
        if (AndroidUtils.isSdkSupported() && window != null && !TextUtils.isEmpty(color)) {
            switch (color) {
                case "gray":
                    window.setBackgroundDrawableResource(R.color.base_toast_notification);
                    break;
                case "red":
                    window.setBackgroundDrawableResource(R.color.base_toast_error);
                    break;
                case "blue":
                    window.setBackgroundDrawableResource(R.color.base_toast_warning);
                    break;
                case "green":
                    window.setBackgroundDrawableResource(R.color.base_toast_debug);
                    break;
            }
        }

        // A blocking event's dialog cannot be dismissed with Back or an outside tap, so the user
        // must pick a button.
        if (block) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }
}
