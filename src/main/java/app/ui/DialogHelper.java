/*
 * Builds and shows the app's AlertDialogs and ProgressDialogs. Many public methods are other names
 * for a few core ones. showDialog and showLink show messages. create builds a confirmation, and
 * the showDialog forms show it. showInputDialog and showTwoFieldDialog take text, with createField
 * and wrap building their fields. Callbacks go to the interfaces below, whose default methods
 * chain so a caller can override whichever name it uses.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The app's dialogs: messages, confirmations, text input and progress. Each show call builds an
 * AlertDialog, shows it and returns it.
 */
public class DialogHelper {

    /**
     * A two-button dialog's outcome: the positive button confirms (a caller names it onConfirm,
     * onAccept or onAction), the negative button cancels, and back dismisses.
     */
    public interface ActionCallback {
        /**
         * The button calls onConfirm, which falls through to onAccept and then onAction;
         * overriding any one of them catches the click, and overriding onConfirm skips the other
         * two.
         */
        default void onConfirm() {
            onAccept();
        }

        default void onAccept() {
            onAction();
        }

        default void onAction() {
        }

        /**
         * Negative button; empty by default.
         */
        default void onCancel() {
        }

        /**
         * Called only when the dialog is cancelled, by back or by a touch outside it, never after
         * a button click.
         */
        default void onDismiss() {
        }
    }

    /**
     * A one-button dialog's outcome: confirmed or dismissed.
     */
    public interface ConfirmCallback extends ActionCallback {
    }

    /**
     * A text input: validate decides whether the text is taken; the text taken is handed on
     * under the name the caller gives that step (onInput, onConfirm, onAccept, onSubmit or
     * onInputSubmitted).
     */
    public interface InputCallback {
        /**
         * Falls through to isValid, so every text is accepted unless one of the two is overridden.
         */
        default boolean validate(String text) {
            return isValid(text);
        }

        default boolean isValid(String text) {
            return true;
        }

        /**
         * The dialog calls only onInput; each default passes the text one step down to
         * onInputSubmitted, so overriding onSubmit still receives it.
         */
        default void onInput(String text) {
            onConfirm(text);
        }

        default void onConfirm(String text) {
            onAccept(text);
        }

        default void onAccept(String text) {
            onSubmit(text);
        }

        default void onSubmit(String text) {
            onInputSubmitted(text);
        }

        default void onInputSubmitted(String text) {
        }

        /**
         * Called for both the negative button and back.
         */
        default void onCancel() {
        }
    }

    /**
     * No defaults here: all three must be implemented, and validate gates onConfirm as in
     * InputCallback.
     */
    public interface TwoFieldCallback {
        boolean validate(String text1, String text2);

        void onConfirm(String text1, String text2);

        void onCancel();
    }

    /**
     * Told before the update prompt shows and when it is put off.
     */
    public interface dailyTVcallback {
        void onBeforeShow();

        void onDismiss();
    }

    // Messages

    public static AlertDialog showDialog(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the dialog and nothing is reported
        // back.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Same dialog as showDialog.
     */
    public static AlertDialog showInfoDialog(Context context, String title, String message) {
        return showDialog(context, title, message);
    }

    public static AlertDialog showMessage(Context context, String title, String message) {
        return showDialog(context, title, message);
    }

    /**
     * Same dialog as showDialog, with the notes as the message.
     */
    public static AlertDialog showReleaseNotes(Context context, String title, String notes) {
        return showDialog(context, title, notes);
    }

    /**
     * A message with a text that the copy button puts on the clipboard, such as a path.
     */
    public static AlertDialog showInfoDialog(Context context, String title, String message, String extra) {
        // Cancelable, with extra as the text that can be copied.
        return showLink(context, title, message, extra, true);
    }

    public static AlertDialog showRecentlySentDialog(Activity activity) {
        return showDialog(activity, activity.getString(R.string.setting_debug_emaillogcat_crashreport_title),
                activity.getString(R.string.toast_log_sended));
    }

    /**
     * The message, then the link on a line of its own; the copy button copies the link.
     */
    public static AlertDialog showLink(Context context, String title, String message, final String link, boolean cancelable) {
        // The copy action holds the application context, not the one passed in.
        final Context appContext = context.getApplicationContext();
        // Message "Saved", link "/sdcard/a" gives "Saved\n\n/sdcard/a". An empty link, or a link
        // equal to the message, shows only the message. An empty message with a link shows the
        // link alone.
        String text = TextUtils.isEmpty(link) || link.equals(message) ? message
                : TextUtils.isEmpty(message) ? link : message + "\n\n" + link;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.close, null);
        // Without a link there is nothing to copy, so only the close button is shown.
        if (!TextUtils.isEmpty(link)) {
            builder.setNeutralButton(R.string.copy, (dialog, which) -> AndroidUtils.copyToClipboard(appContext, link));
        }
        return builder.show();
    }

    /**
     * Same as showLink with cancelable true.
     */
    public static AlertDialog show(Context context, String title, String message, String link) {
        return showLink(context, title, message, link, true);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String link, boolean cancelable) {
        return showLink(context, title, message, link, cancelable);
    }

    public static AlertDialog showQrDialog(Activity activity, String title, String message, String link, boolean cancelable) {
        return showLink(activity, title, message, link, cancelable);
    }

    // Confirmations

    /**
     * Built, not shown, so the caller can style its window first.
     */
    public static AlertDialog create(Context context, String title, String message, String positive, String negative,
                                     final ActionCallback callback) {
        // No icon and cancelable.
        return create(context, title, message, positive, negative, 0, true, callback);
    }

    public static AlertDialog create(Context context, String title, String message, String positive,
                                     final ConfirmCallback callback) {
        // A null negative label leaves out the negative button, so only confirm or back remain.
        return create(context, title, message, positive, null, 0, true, callback);
    }

    /**
     * Positive calls onConfirm and negative calls onCancel. Cancelling with back or an outside
     * touch calls onDismiss. Button clicks dismiss without cancelling, so each path reports once.
     */
    public static AlertDialog create(Context context, String title, String message, String positive, String negative,
                                     int iconRes, boolean cancelable, final ActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> callback.onConfirm())
                .setOnCancelListener(dialog -> callback.onDismiss());
        // A null or empty label drops the negative button.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (dialog, which) -> callback.onCancel());
        }
        // 0 means no icon.
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        return builder.create();
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         int iconRes, boolean cancelable, ActionCallback callback) {
        // Same build as create, then shown before returning.
        AlertDialog dialog = create(context, title, message, positive, negative, iconRes, cancelable, callback);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         boolean cancelable, ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, 0, cancelable, callback);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, 0, true, callback);
    }

    /**
     * This and the next four forms are the same confirmation as showDialog; showInputDialog here
     * takes no text and has no field.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                                ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, callback);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String positive, String negative,
                                          ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, callback);
    }

    public static AlertDialog showAction(Context context, String title, String message, String positive, String negative,
                                         ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, callback);
    }

    public static AlertDialog showActionDialog(Context context, String title, String message, String positive, String negative,
                                               ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, callback);
    }

    public static AlertDialog showInputDialog(Context context, String title, String message, String positive, String negative,
                                              ActionCallback callback) {
        return showDialog(context, title, message, positive, negative, callback);
    }

    // Progress

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate,
                                                    boolean cancelable) {
        // Cancelable decides whether back closes it; the tasks pass false.
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    public static ProgressDialog showProgress(Context context, String title, String message, boolean indeterminate,
                                              boolean cancelable) {
        return showProgressDialog(context, title, message, indeterminate, cancelable);
    }

    // Text input

    public static EditText createField(Context context, String hint, String value, int inputType) {
        // Single line unless inputType has the multi-line flag. For example, TYPE_CLASS_TEXT with
        // TYPE_TEXT_FLAG_MULTI_LINE allows line breaks, and -1 gives a single plain line.
        // setSingleLine runs first, so the type given is the one left set.
        EditText field = new EditText(context);
        field.setSingleLine(inputType < 0 || (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        if (inputType >= 0) {
            field.setInputType(inputType);
        }
        field.setHint(hint);
        // The cursor goes after the pre-filled text, so typing appends to it.
        if (!TextUtils.isEmpty(value)) {
            field.setText(value);
            field.setSelection(value.length());
        }
        return field;
    }

    /**
     * One field holding value, with hint shown while it is empty. A text that fails validate
     * leaves the dialog open; a text that passes goes to the callback and closes it. An
     * inputType below 0 keeps a plain text field.
     */
    public static AlertDialog showInputDialog(Context context, String title, String message, String hint,
                                              String positive, String negative, String value, int inputType,
                                              final InputCallback callback) {
        // The field is pre-filled with value, and hint shows while it is empty.
        final EditText field = createField(context, hint, value, inputType);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(wrap(context, field))
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        // The button exists only after show. A listener set directly on it replaces the default
        // close, so a text failing validate keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String text = field.getText().toString();
            if (callback.validate(text)) {
                // The dialog is closed before the callback sees the text.
                dialog.dismiss();
                callback.onInput(text);
            }
        });
        return dialog;
    }

    public static AlertDialog showInputDialog(Context context, String title, String message, String hint,
                                              String positive, String negative, String value, InputCallback callback) {
        // -1 gives a plain single-line field.
        return showInputDialog(context, title, message, hint, positive, negative, value, -1, callback);
    }

    public static AlertDialog showInput(Context context, String title, String message, String hint,
                                        String positive, String negative, String value, InputCallback callback) {
        return showInputDialog(context, title, message, hint, positive, negative, value, -1, callback);
    }

    public static AlertDialog show(Context context, String title, String message, String hint,
                                   String positive, String negative, String value, InputCallback callback) {
        return showInputDialog(context, title, message, hint, positive, negative, value, -1, callback);
    }

    public static AlertDialog showInput(Context context, String title, String message, String hint,
                                        String positive, String negative, String value, int inputType,
                                        InputCallback callback) {
        return showInputDialog(context, title, message, hint, positive, negative, value, inputType, callback);
    }

    public static AlertDialog showTypedInputDialog(Context context, String title, String message, String hint,
                                                   String positive, String negative, String value, int inputType,
                                                   InputCallback callback) {
        return showInputDialog(context, title, message, hint, positive, negative, value, inputType, callback);
    }

    public static AlertDialog showWithInputType(Context context, String title, String message, String hint,
                                                String positive, String negative, String value, int inputType,
                                                InputCallback callback) {
        return showInputDialog(context, title, message, hint, positive, negative, value, inputType, callback);
    }

    /**
     * As showInputDialog, with a default value (such as the one the source gives) shown as the
     * hint while the field is empty.
     */
    public static AlertDialog showInputDialogExtended(Context context, String title, String message, String hint,
                                                      String positive, String negative, String value, String defaultValue,
                                                      int inputType, InputCallback callback) {
        // A non-empty default replaces the hint. With hint "Port" and default "8080", the empty
        // field shows 8080, and value is still what is filled in.
        return showInputDialog(context, title, message, TextUtils.isEmpty(defaultValue) ? hint : defaultValue,
                positive, negative, value, inputType, callback);
    }

    public static AlertDialog showInput(Context context, String title, String message, String hint,
                                        String positive, String negative, String value, String defaultValue,
                                        int inputType, InputCallback callback) {
        return showInputDialogExtended(context, title, message, hint, positive, negative, value, defaultValue, inputType, callback);
    }

    /**
     * Two fields, such as a phone number and a message, taken together.
     */
    public static AlertDialog showTwoFieldDialog(Context context, String title, String message, String hint1, String hint2,
                                                 String positive, String negative, String value1, String value2,
                                                 int inputType1, int inputType2, final TwoFieldCallback callback) {
        // Each field takes its own input type, so one can be numeric and the other plain text.
        final EditText field1 = createField(context, hint1, value1, inputType1);
        final EditText field2 = createField(context, hint2, value2, inputType2);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(wrap(context, field1, field2))
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        // Both texts go to validate together; if either is rejected, the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String text1 = field1.getText().toString();
            String text2 = field2.getText().toString();
            if (callback.validate(text1, text2)) {
                dialog.dismiss();
                callback.onConfirm(text1, text2);
            }
        });
        return dialog;
    }

    /**
     * Fields are stacked in the order given, each full width, with padding only on the left and
     * right.
     */
    public static View wrap(Context context, View... fields) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
        layout.setPadding(padding, 0, padding, 0);
        for (View field : fields) {
            layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }
}
