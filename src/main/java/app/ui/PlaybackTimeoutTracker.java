/*
 * On each track call, either runs a normal foreground check or reports a timeout, keeping the time
 * of the last reset in lastCheckTime. scheduleCheck later posts a background check with the last
 * tracked source, position and flag onto the handler.
 */
package app.ui;

import android.os.Handler;

public class PlaybackTimeoutTracker {

    /**
     * The configured interval is in seconds; 30 seconds gives 30000 ms.
     */
    public static final long TIMEOUT_MS = FeatureFlags.getCheckIntervalSeconds()*1000L;
    public Listener listener;
    public Handler handler;
    public Runnable checkRunnable = new Runnable() {
        public void run() {
            listener.onCheck(true,source,position,forced);
        }
    };
    public SourceInfo source;
    public long position;
    public boolean forced;

    public interface Listener {
        void onTimeout();
        void onCheck(boolean background, SourceInfo source, long position, boolean forced);
    };

    public long lastCheckTime;

    public PlaybackTimeoutTracker(Listener listener) {
        this.listener = listener;
        this.source = null;

        lastCheckTime = System.currentTimeMillis();
        // The Handler binds to the looper of the thread that constructs the tracker, and the
        // posted check runs there.
        this.handler = new Handler();
    }

    public void track(SourceInfo source, long position, boolean forced) {
        this.source = source;
        this.position = position;
        this.forced = forced;

        long currentTime = System.currentTimeMillis();
        // With billing on, a real device and TIMEOUT_MS 30000, a call 20000 ms after the last
        // reset checks normally, while one at 31000 ms resets the clock and reports a timeout.
        if (!FeatureFlags.isBillingEnabled() || DeviceInfo.isEmulator() || currentTime-lastCheckTime<=TIMEOUT_MS){
            if(listener!=null){
                listener.onCheck(false,this.source,this.position,this.forced);
            }
        }
        else{
            lastCheckTime = currentTime;
            if(listener!=null){
                listener.onTimeout();
            }
        }
    }
    public void scheduleCheck() {
        // Nothing is posted until track has stored a source.
        if(source!=null){
            handler.post(checkRunnable);
        }
    }
}
