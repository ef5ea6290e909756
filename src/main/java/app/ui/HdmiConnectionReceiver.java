/*
 * Listens for the HDMI plug broadcast, records the plug state in a static flag and tells the
 * listener about each connect or disconnect.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HdmiConnectionReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by all instances; it stays false until a broadcast arrives.
     */
    public static boolean isConnected = false;
    public static String hdmiAction = "android.intent.action.HDMI_PLUGGED";
    public ConnectivityReceiver.ConnectivityListener listener;

    public HdmiConnectionReceiver(ConnectivityReceiver.ConnectivityListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other actions are ignored.
        if (action != null && action.equals(hdmiAction)) {
            // A broadcast without a "state" extra counts as disconnected.
            HdmiConnectionReceiver.isConnected = intent.getBooleanExtra("state", false);

            if (HdmiConnectionReceiver.isConnected) {
                listener.onConnected();
                Log.d("HdmiConnectionReceiver", "Connected HDMI-TV");
            }
            else {
                listener.onDisconnected();
                Log.d("HdmiConnectionReceiver", "Disconnected HDMI-TV");
            }
        }
    }
}
