/*
 * Drives KeypadInput with key-down events and checks the text it builds and the numbers it hands
 * to the listener. onKey builds the text, onSubmit records each submit, and the main looper's
 * clock decides when a pending number goes out. The static restrictedInput flag switches between
 * full number entry and plain digits, and the test sets it before each half.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeypadInputTest {
    /**
     * Every text passed to onSubmit, in order; the other two callbacks do nothing.
     */
    final ArrayList<String> submitted = new ArrayList<>();
    final KeypadInput input = new KeypadInput(RuntimeEnvironment.getApplication(), new KeypadInput.InputListener() {
        public void onChanged(String text) {}
        public void onCleared() {}
        public void onSubmit(String text) { submitted.add(text); }
    });

    void keys(int... codes) {
        // Only ACTION_DOWN events are sent, one per code, with no matching key-up.
        for (int code : codes) input.onKey(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void numberEntryRules() {
        // The flag is static and outlives the instance, so it is set here before any key is sent.
        KeypadInput.restrictedInput = false;
        // The separator needs a digit before it and comes once; input stops at six characters.
        keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6);
        // Traced: the up key before any digit is dropped, and 1 and 2 are taken. Of the two
        // separator keys after them, only one lands. 6 is dropped because 12-345 already has six
        // characters.
        assertEquals("12-345", input.input);
        // Delete removes the last character, leaving 12-34, and the submit delay below counts from
        // this key.
        keys(KeyEvent.KEYCODE_DEL);
        // Two seconds after the last key the number is submitted and the input starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(submitted.isEmpty());
        // 1900 ms plus 200 ms places the submit between 1.9 and 2.1 seconds after the last key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[12-34]", submitted.toString());
        assertEquals("", input.input);

        // With plain numbers only, neither the separator nor deleting is taken; Enter submits at once.
        KeypadInput.restrictedInput = true;
        keys(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_ENTER);
        // idle runs what is posted without moving the clock, so the submit that Enter makes needs
        // no delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[12-34, 78]", submitted.toString());
        // Back drops a pending number without submitting it.
        keys(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_BACK);
        // Three seconds is past the two-second submit, so a pending number would have gone out by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[12-34, 78]", submitted.toString());
    }
}
