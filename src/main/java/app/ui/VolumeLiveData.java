/*
 * Publishes whether the music stream is muted, meaning its volume is 0. The constructor sets the
 * first value; while observers are active, a receiver for the volume-changed broadcast reposts the
 * current state on each change. onActive registers the receiver and onInactive unregisters it, so
 * calls must alternate. getInstance builds a new instance on every call.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeLiveData extends MutableLiveData<Boolean> {

    public BroadcastReceiver receiver;
    public Context context;
    public VolumeController controller;

    public VolumeLiveData(Context context) {
        super();

        this.context = context.getApplicationContext();
        this.controller = new VolumeController(context, null);
        // setValue must run on the main thread, so the constructor must as well.
        setValue(queryMuted());
    }

    public static VolumeLiveData getInstance(Context context) {
        return new VolumeLiveData(context);
    }

    @Override
    public void onActive() {
        registerVolumeReceiver(context);
    }

    @Override
    public void onInactive() {
        // The field is cleared so the next onActive registers a fresh receiver.
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    public final void registerVolumeReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if (intentAction.equals("android.media.VOLUME_CHANGED_ACTION")) {
                    postValue(isMuted(VolumeLiveData.this));
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public static boolean isMuted(VolumeLiveData volumeLiveData) {
        return volumeLiveData.queryMuted();
    }

    /**
     * Any exception while reading the volume is printed and reported as not muted.
     */
    public final boolean queryMuted() {
        try {
            return (controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
