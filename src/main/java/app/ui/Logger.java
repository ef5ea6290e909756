/*
 * Wraps android.util.Log behind a static level that callers may change; each method logs only when
 * level is at or below its own priority.
 */
package app.ui;

import android.util.Log;

/**
 * Log output with a level of its own: messages below level are dropped. Nothing is logged until
 * level is lowered from ASSERT.
 */
public final class Logger {
    public static int level = Log.ASSERT;

    public static int getLevel() {
        return level;
    }

    public static void verbose(String tag, String message) {
        // VERBOSE is the lowest priority, so verbose output appears only once level is lowered all
        // the way to VERBOSE.
        if (level <= Log.VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (level <= Log.WARN) {
            Log.w(tag, message, throwable);
        }
    }
}
