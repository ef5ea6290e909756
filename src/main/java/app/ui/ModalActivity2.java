/*
 * Full-screen modal activity that closes itself when the search_finish broadcast arrives, when it
 * stops, or when it pauses with the screen locked or the device not interactive. Remote and
 * keyboard keys are turned into a result code and a broadcast to the main activity, and most of
 * them close the modal as well; keys it does not handle go to the normal dispatch.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivitySearch;

public class ModalActivity2 extends FragmentActivity {

    /**
     * Any broadcast matching the filter registered in onCreate closes the modal; the intent's
     * content is not read.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context receiverContext, final Intent intent) {
            finish();
        }
    };

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every regain of focus, not only at start, so the system bars are hidden again
        // after the modal loses and gets back focus.
        if (hasFocus)
            DeviceInfo.hideSystemUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityMain.showTvInterfaceOvergroundBroadcast(this);

        // Registered here and unregistered in onDestroy, so the pair spans the whole activity
        // lifetime.
        registerReceiver(receiver, new IntentFilter("team.halvatv.android.stb.atvcenter.daily.search_finish"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        Log.w("ANT:ActivityModal", "onStop");
        super.onStop();

        // The modal never stays in the background: leaving the screen closes it.
        finish();
    }

    @Override
    public void onPause() {
        Log.w("ANT:ActivityModal", "onPause");
        super.onPause();

        final Context context = ApplicationBase.getAppContext();

        // Finishes only when the screen is locked or the device is not interactive; an ordinary
        // pause keeps it open.
        if (AndroidUtils.isScreenLocked(context) ||
                !DeviceInfo.isInteractive(this)) {
            Log.w("ANT:ActivityModal", "onPause : finish");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(2001);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-down events are handled here; key-up events and unlisted keys fall through to
        // the normal dispatch at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // setResult comes before finish so the code reaches the caller with the
                    // finished activity.
                    setResult(2003);
                    finish();
                    return true;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    setResult(2003);
                    finish();
                    ActivityMain.showEpgBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_GRAVE:
                    finish();
                    ActivitySearch.start(this);
                    return true;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    // Closes with 2002 only when the navigation menu setting is not off; the key
                    // is consumed either way, so with the menu off it does nothing.
                    if (AppSettings.getNavigationMenu(this) != PanelMode.off) {
                        setResult(2002);
                        finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_BREAK:
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    setResult(1006);
                    finish();
                    ActivityMain.playPauseBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    // Info and last-channel keys close without setting a result code of their own.
                    finish();
                    ActivityMain.showInfoChannelBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                case KeyEvent.KEYCODE_F4:
                    finish();
                    ActivityMain.swapChannelsBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_F6:
                    finish();
                    ActivityMain.showEpgNextBroadcast(this);
                    // Next and previous close the modal and still pass the event on to the normal
                    // dispatch.
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_F5:
                    finish();
                    ActivityMain.showEpgPrevBroadcast(this);
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_F7:
                    finish();
                    ActivityMain.showEpgSeekPrevBroadcast(this);
                    // Rewind and fast-forward report the key as not handled after closing.
                    return false;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_F9:
                    finish();
                    ActivityMain.showEpgSeekNextBroadcast(this);
                    return false;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_F10:
                    // Mute keeps the modal open and also lets the normal dispatch see the key.
                    ActivityMain.muteBroadcast(this);
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_F11:
                    // F11 and F12 inject volume keys without closing the modal.
                    AndroidUtils.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
                    return true;
                case KeyEvent.KEYCODE_F12:
                    AndroidUtils.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
