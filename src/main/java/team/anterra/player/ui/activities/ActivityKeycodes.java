/*
 * Diagnostic screen that lists the code of every key pressed. Each key-down updates the
 * current-code view and appends an entry to the history, and the key is kept in lastKeyCode. A
 * confirm key pressed twice in a row clears the display, and a back key pressed twice in a row or
 * held down closes the screen.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import app.ui.AppSettings;
import app.ui.DeviceInfo;
import app.ui.FontApplier;
import app.ui.LocaleContextWrapper;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityKeycodes extends AppCompatActivity {

    public TextView codesView;
    /**
     * Code of the last key appended to the history; it is 0 until one is, so a first confirm or
     * back press never matches it.
     */
    public int lastKeyCode;
    public TextView curCodeView;
    /**
     * Time of the last logged key, used to show the gap for repeat events.
     */
    public long lastKeyTime = 0;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, ActivityKeycodes.class);
        activity.startActivity(i);

        if (android.os.Build.VERSION.SDK_INT < 21)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A confirm key matching the last logged key clears both views; lastKeyCode is not
            // updated here, so further presses of that key keep clearing.
            if (
                    (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A)
                            && (
                            lastKeyCode == event.getKeyCode() || lastKeyCode == event.getKeyCode()
                    )
            ) {
                curCodeView.setText(getString(R.string.setting_debug_keycode_presskey));
                codesView.setText("");
            } else {
                // BACK, ESCAPE or B held down (repeat) or pressed twice in a row leaves, and the
                // main screen resumes without a reload through the splash. Returning false here
                // leaves the event unconsumed.
                if (
                        (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE
                                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
                                && (
                                event.getRepeatCount() > 0 || lastKeyCode == event.getKeyCode()
                        )
                ) {
                    AppSettings.setNeedRefreshSplash(this, false);
                    finish();
                    return false;
                }

                Log.w("!!!", event.toString());

                String code = "" + event.getKeyCode();

                String s = codesView.getText().toString();

                String el = "(" + code + ") ";

                // Repeat events show their count and the gap since the previous logged key, e.g.
                // key 20 on its third repeat 50 ms later gives "(20: r3, 50ms) ".
                if (event.getRepeatCount() > 0)
                    el = "(" + code + ": r" + event.getRepeatCount() + ", " + (System.currentTimeMillis() - lastKeyTime) + "ms) ";

                lastKeyTime = System.currentTimeMillis();

                s = s + el;
                codesView.setText(s);

                curCodeView.setText(code);

                lastKeyCode = event.getKeyCode();
            }
        }

        // All events return true here and none reach super, so a single BACK does not close the
        // screen.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keycodes);
        curCodeView = (TextView)findViewById(R.id.cur_code);
        codesView = (TextView)findViewById(R.id.codes);

        lastKeyCode = 0;

        FontApplier.apply(codesView.getRootView());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Device details are logged on every gain of window focus, not only the first.
            DeviceInfo.logInfo(this);
        }
    }
}
