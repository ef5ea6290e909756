/*
 * Runs as a daemon thread that shares tick with the main thread. The watchdog sets tick to the
 * timeout and posts ticker, and ticker running on the main thread sets it back to 0. Without a
 * listener, stalls are still detected but never reported.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the main thread: every interval it posts a tick there, and a tick still not run one
 * interval later is reported to the listener as an ANR, once for each stall.
 */
public class AnrWatchdog extends Thread {

    public interface AnrListener {
        void onAnr(AnrReport error);
    }

    public static final long DEFAULT_TIMEOUT_MS = 5000L;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final long timeoutMs;
    /**
     * volatile because the watchdog writes and reads it while ticker clears it on the main thread.
     */
    public volatile long tick;
    public boolean reportMainThreadOnly;
    public AnrListener listener;

    public final Runnable ticker = () -> tick = 0;

    public AnrWatchdog() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public AnrWatchdog(long timeoutMs) {
        super("AnrWatchdog");
        this.timeoutMs = timeoutMs;
        setDaemon(true);
    }

    public void setReportMainThreadOnly(boolean mainThreadOnly) {
        reportMainThreadOnly = mainThreadOnly;
    }

    public void setListener(AnrListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            // While the last post is unrun no new one is queued, and reported is only cleared once
            // the main thread catches up.
            boolean idle = tick == 0;
            if (idle) {
                tick = timeoutMs;
                reported = false;
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                return;
            }
            // Example: with 5000 ms, a tick posted at 0 and still unrun at 5000 is reported; if it
            // is still unrun at 10000, reported blocks a second report.
            if (tick != 0 && !reported && listener != null) {
                Thread main = Looper.getMainLooper().getThread();
                // With reportMainThreadOnly set the map is null, so the report holds the main
                // stack alone.
                listener.onAnr(new AnrReport(timeoutMs, main, reportMainThreadOnly ? null : Thread.getAllStackTraces()));
                reported = true;
            }
        }
    }
}
