/*
 * Broadcast receiver that turns screen-on and screen-off intents into connected and disconnected
 * calls on an HdmiMonitor listener, and records the latest state in a static flag.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Must be non-null, because onReceive calls it without a check.
     */
    public HdmiMonitor.ConnectivityListener listener;
    /**
     * Starts false; this receiver changes it on each screen-on or screen-off broadcast.
     */
    public static boolean active;

    public ScreenStateReceiver(HdmiMonitor.ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Screen on/off is reported as connected/disconnected. Other actions are ignored.
        if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
            // Static, so shared by every instance. It is set before the listener call, so the
            // listener sees the new value.
            active  = true;
            listener.onConnected();
            Log.d("HdmiConnectionReceiver", "Screen ON");
        } else if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
            active = false;
            listener.onDisconnected();
            Log.d("HdmiConnectionReceiver", "Screen OFF");
        }
    }
}
