/*
 * Turns number keys from a remote or keyboard into a short code and reports it through
 * InputListener. Each digit or backspace reports the new text and restarts a two-second timer on
 * handler. When the timer fires, or Enter is pressed, onSubmit receives the text and the text is
 * cleared. Back keys drop the text with onCleared, and delete and separator keys work only while
 * restrictedInput is false.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

public class KeypadInput {

    /**
     * Static, so reset on any instance changes deletion and separator handling for
     * every instance.
     */
    public static boolean restrictedInput;
    /**
     * The only message the handler sends; removing it cancels a pending submit.
     */
    private static final int MSG_SUBMIT = 1;

    public interface InputListener {
        void onChanged(String input);
        void onCleared();
        void onSubmit(String input);
    }

    public InputListener listener;
    public String input;

    /**
     * The handler is built without a Looper, so it uses the looper of the thread that creates this
     * object, and submits run on that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The text is handed over before it is emptied, so the next digit starts a new code.
            listener.onSubmit(input);
            input = "";
            return false;
        }
    });

    public KeypadInput(Context context, InputListener listener) {
        this.listener = listener;
        input = "";

        reset(context);
    }

    public void reset(Context context) {
        restrictedInput = SourceDatabase.isEnabled(context);
    }

    /**
     * Text longer than six characters, the separator included, is ignored without restarting the
     * timer. After 123456 a seventh key changes nothing, and the submit still fires two seconds
     * after the sixth digit.
     */
    public void append(String num) {
        if (input.length() < 6) {
            input += num.toString();
            listener.onChanged(input);

            handler.removeMessages(MSG_SUBMIT);
            handler.sendEmptyMessageDelayed(MSG_SUBMIT, 2000);
        }
    }

    /**
     * Removing the last character cancels the pending submit and calls onCleared after onChanged
     * with an empty string; otherwise the timer restarts.
     */
    public void backspace() {
        if (input != null && input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            listener.onChanged(input);

            handler.removeMessages(MSG_SUBMIT);

            if (TextUtils.isEmpty(input)) {
                listener.onCleared();
            } else {
                handler.sendEmptyMessageDelayed(MSG_SUBMIT, 2000);
            }
        }
    }

    /**
     * Returns true when a key was used. For any other key it returns whether text is pending, so
     * every unused key is swallowed while a code is being typed.
     */
    public boolean onKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                append("0");
                return true;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                append("1");
                return true;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                append("2");
                return true;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                append("3");
                return true;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                append("4");
                return true;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                append("5");
                return true;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                append("6");
                return true;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                append("7");
                return true;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                append("8");
                return true;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                append("9");
                return true;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_FORWARD_DEL:
                // Delete is ignored in restricted mode or when there is no text, and then falls
                // through to the shared return.
                if (!restrictedInput && hasInput() && !TextUtils.isEmpty(input)) {
                    backspace();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (isInputNotEmpty()) {
                    // submit and clear immediately
                    handler.removeMessages(MSG_SUBMIT);
                    handler.sendEmptyMessage(MSG_SUBMIT);
                    return true;
                }
                break;
            // arrow keys insert the separator just like the minus key
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MINUS:
                // Only one separator is allowed, and only after at least one digit: 12 then Left
                // gives 12-, and a second Left does nothing.
                if (!restrictedInput && hasInput() && !input.contains("-")) {
                    append("-");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_ESCAPE:
                // Clears the text without submitting it. With nothing typed, the key is passed on,
                // because the shared return gives false.
                if (hasInput()) {
                    input = "";
                    handler.removeMessages(MSG_SUBMIT);
                    listener.onCleared();
                    return true;
                }
                break;
        }
        return hasInput();
    }

    public final boolean hasInput() {
        return !TextUtils.isEmpty(input);
    }

    /**
     * Gives the same answer as hasInput.
     */
    public boolean isInputNotEmpty() {
        return !TextUtils.isEmpty(input);
    }
}
