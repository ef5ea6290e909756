/*
 * Logs timed checkpoints at warning level: each call reports the milliseconds since construction
 * and since the previous call, then moves the previous mark to now.
 */
package app.ui;

import android.util.Log;

public class TimeLogger {

    public long startTime, lastTime;
    public String tag = "T I M E L O G G E R";

    public TimeLogger(String suffixTag) {
        tag = "TL:" + suffixTag;
        startTime = lastTime = System.currentTimeMillis();
    }

    public long log(String message) {
        long currentTime = System.currentTimeMillis();
        long sinceLast = currentTime - lastTime;

        Log.w(tag, message + " (from start: " + (currentTime - startTime) + "ms, from previous: " + sinceLast + "ms)");
        lastTime = currentTime;

        // Returns the gap since the previous mark, in milliseconds.
        return sinceLast;
    }

    public long mark(String message) {
        return log(message);
    }
}
