/*
 * Controls the music stream volume through up, down and mute-toggle actions, choosing one of two
 * strategies from the API level in the constructor. The modern path sets and adjusts STREAM_MUSIC
 * directly. The legacy path, used on API 21 and 22, mixes adjustVolume with a synthesized mute key
 * and a reflective isStreamMute check. The level before muting is stored in default
 * SharedPreferences under system_volume so an unmute can restore it. A receiver registered in
 * onResume and removed in onPause also saves that level whenever a broadcast reports a drop to
 * zero. Both toggleMute and that receiver notify the optional listener.
 */
package app.ui;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

public class VolumeController {

    /**
     * Values compared with volumeMode and passed to toggleMute. toggleMute treats any value other
     * than modernVolumeMode as legacy.
     */
    public static int modernVolumeMode = 1;
    public static int legacyVolumeMode = 2;
    public Context context;
    public AudioManager audioManager;
    public VolumeListener listener;
    public int volumeMode;
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                if (newVolume != oldVolume && oldVolume != 0 && newVolume == 0) {
                    saveVolume(oldVolume);
                }
            }
            notifyListener();
        }
    };

    public VolumeController(Context context, VolumeListener listener) {
        this.context = context;
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int apiVersion = Build.VERSION.SDK_INT;
        // API 23 and later, and anything below 21, use the modern mode. Only API 21 and 22 get the
        // legacy mode: SDK 22 gives legacyVolumeMode, while SDK 19 gives modernVolumeMode.
        volumeMode = apiVersion >= 23 || apiVersion < 21 ? modernVolumeMode : legacyVolumeMode;
    }

    public void volumeDown() {
        try {
            if (isVolumeFixed()) return;
            if (volumeMode == modernVolumeMode) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else {
                // At level 0 the legacy path does not lower any further. It sends the mute key
                // instead, and only when the stream is not already muted.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    if (!isMuted()) {
                        sendMediaKey();
                    }
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Televisions count as fixed. AudioManager.isVolumeFixed exists only from Lollipop on, so
     * older devices are treated as adjustable.
     */
    public boolean isVolumeFixed() {
        if (DeviceInfo.isTelevision()) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        return audioManager.isVolumeFixed();
    }

    /**
     * Calls to onResume and onPause must come in pairs. onPause catches the exception thrown when
     * the receiver is not registered.
     */
    public void onResume() {
        context.getApplicationContext().registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public boolean isMuted() {
        // In modern mode, muted simply means level 0. In legacy mode the hidden isStreamMute is
        // called by reflection, and any reflection failure counts as not muted.
        if (volumeMode == modernVolumeMode) {
            Log.e("wer", "99");
            boolean streamMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
            return streamMute;
        } else {
            Log.e("wer", "999");
            try {
                return (boolean) AudioManager.class.getMethod("isStreamMute", int.class).invoke(audioManager, AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public void muteModern() {
        toggleMute(modernVolumeMode);
    }

    public void muteLegacy() {
        toggleMute(legacyVolumeMode);
    }

    /**
     * Mutes, or restores the saved level when muted. The legacy mode toggles with the mute key.
     */
    public void toggleMute(int mode) {
        try {
            int restoredVolume;
            if (isVolumeFixed()) return;
            if (mode != modernVolumeMode) {
                // The muted state is read before the key is sent, because the key flips it.
                // sendMediaKey returns before the key is delivered, since it runs on a new thread.
                boolean isMuted = isMuted();
                if (!isMuted)
                    saveCurrentVolume();
                sendMediaKey();
                if (isMuted) {
                    restoredVolume = loadSavedVolume();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoredVolume, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                if (!isMuted()) {
                    saveCurrentVolume();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                } else {
                    restoredVolume = loadSavedVolume();
                    // A saved level of 0 or 1 is replaced by 70% of the maximum, truncated. With a
                    // maximum of 15, 15 * 0.7 = 10.5, which gives 10.
                    if (restoredVolume <= 1) {
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        restoredVolume = (int) (maxVolume * 0.7);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoredVolume, AudioManager.FLAG_SHOW_UI);
                }
            }
            notifyListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveVolume(int volume) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored before this method returns.
        settings.edit().putInt("system_volume", volume).commit();
    }

    public void onPause() {
        try {
            context.getApplicationContext().unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void volumeUp() {
        try {
            if (isVolumeFixed()) return;
            if (volumeMode == modernVolumeMode) {
                boolean isMuted = isMuted();
                // Coming out of mute, the level is set straight to 1 with no flags, so no volume
                // UI is shown, instead of raising it from 0.
                if (isMuted) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                if (isMuted()) {
                    sendMediaKey();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMediaKey() {
        // Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the key
        // goes out on a new thread. This method returns at once, and failures are only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Instrumentation m_Instrumentation = new Instrumentation();
                    m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_MUTE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    public void saveCurrentVolume() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        saveVolume(volume);
    }

    public int loadSavedVolume() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int restoredVolume = 0;
        try {
            // Returns 0 when nothing was saved, or when the stored value cannot be read as an int.
            // The modern unmute path then falls back to 70% of the maximum.
            restoredVolume = settings.getInt("system_volume", 0);
        } catch (Exception ignore) {
        }
        return restoredVolume;
    }

    public void notifyListener() {
        if (listener != null)
            listener.onVolumeChanged();
    }

    /**
     * Notified after toggleMute and after each volume-changed broadcast. No level is passed, so a
     * receiver that needs one must read it itself.
     */
    public interface VolumeListener {

        void onVolumeChanged();
    }
}
