/*
 * Static Android logging front end. Every call goes through println, which drops all output while
 * loggingEnabled is false, formats the message and writes it under LogTags.tag. Debug messages
 * additionally need debugEnabled, which is changed via setDebugEnabled.
 */
package app.ui;

import android.util.Log;

public final class DebugLog {
	public static volatile boolean loggingEnabled = true;
	/**
	 * Off by default, so debug calls log nothing until setDebugEnabled(true).
	 */
	public static volatile boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void warn(String format, Object... arguments) {
		println(Log.WARN, null, format, arguments);
	}

	public static void debug(String format, Object... arguments) {
		if (debugEnabled) {
			println(Log.DEBUG, null, format, arguments);
		}
	}

	public static void info(String format, Object... arguments) {
		println(Log.INFO, null, format, arguments);
	}

	public static void error(String format, Object... arguments) {
		println(Log.ERROR, null, format, arguments);
	}

	public static void error(Throwable throwable) {
		// No varargs are passed, so args is empty and the throwable's message becomes the text.
		println(Log.ERROR, throwable, null);
	}

	public static void println(int priority, Throwable t, String format,
			Object... args) {
		if (!loggingEnabled) {
			return;
		}

		// Formatting happens only when arguments are given, so warn("100%") is logged as is
		// instead of making String.format throw on the lone percent sign.
		if (args.length > 0) {
			format = String.format(format, args);
		}

		if (t != null) {
			if (format == null) {
				format = t.getMessage();
			}
			// The message comes first and the stack trace follows on the next line.
			format = String.format("%1$s\n%2$s", format,
					Log.getStackTraceString(t));
		}

		Log.println(priority, LogTags.tag, format);
	}
}
