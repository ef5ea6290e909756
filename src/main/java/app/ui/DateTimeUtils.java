/*
 * Converts millisecond timestamps and second counts into display strings and rounded values. Most
 * formatting goes through format, which builds a fresh SimpleDateFormat with the application's
 * locale and cached time zone, so those methods need ApplicationBase's instance to exist.
 * formatUtcDateTime pins UTC instead, and truncate works in the device default zone through
 * Calendar. The members after the marker comment only forward to the earlier ones.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;

public class DateTimeUtils {
    /**
     * Passed to truncate by truncateToHour; a local 14:37:12.500 comes out as 14:00:00.000.
     */
    public static final int TRUNCATE_FIELDS[] = {Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    public static long truncateToHour(long timestamp) {
        return truncate(timestamp, TRUNCATE_FIELDS);
    }

    public static Long toMinutes(long ms) {
        // Integer division rounds toward zero: 119999 ms gives 1 minute.
        return ms / 1000 / 60;
    }

    public static String formatDateTime(long ms) {
        return format(ms, "dd.MM.yyyy HH:mm");
    }

    public static String format(long ms, String pattern) {
    	ApplicationBase app = ApplicationBase.getInstance();
        // SimpleDateFormat is not thread-safe, and a new one per call is never shared between
        // threads; the zone set below comes from the app setting, not from the formatter's
        // default.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, app.getLocale());
        TimeZone tz = app.getTimeZone(app.getApplicationContext());
        sdf.setTimeZone(tz);
        // The long is boxed, and DateFormat.format(Object) takes the Number as milliseconds since
        // the epoch.
        return sdf.format(ms);
    }

    public static Long toSeconds(long ms) {
        return ms / 1000;
    }

    public static String formatTime(long ms) {
        return format(ms, "HH:mm");
    }

    public static String formatGmtOffset(long offset) {
        // toHours truncates toward zero and the minute part is made positive, so 19800000 ms gives
        // 5 and 30, "(GMT+5:30)", and -12600000 ms gives -3 and -30, "(GMT-3:30)".
        long hours = TimeUnit.MILLISECONDS.toHours(offset);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours);
        minutes = Math.abs(minutes);

        String result;
        if (hours > 0) {
            result = String.format("(GMT+%d:%02d)", hours, minutes);
        } else {
            // Negative hours carry their own minus sign, and zero also lands here, giving
            // "(GMT0:00)".
            result = String.format("(GMT%d:%02d)", hours, minutes);
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public static String formatUtcDateTime(long ms) {
    	ApplicationBase app = ApplicationBase.getInstance();
        Locale l = app.getLocale();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", l);
        // Fixed UTC, unlike format, which follows the app's time-zone setting.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(ms);
    }

    @SuppressLint("DefaultLocale")
    public static String formatDurationHms(Long duration) {
        // Takes milliseconds; hours do not wrap at a day, so 90061000 ms gives "25:01:01".
        return String.format("%02d:%02d:%02d",
                duration / 1000 / 3600,
                (duration / 1000 / 60) % 60,
                (duration / 1000) % 60);
    }

    public static String formatDayLabel(long ms, String separator) {
    	Context context = ApplicationBase.getAppContext();
        try {
            // The weekday is cut to two letters and the month to three, e.g. "Mo • 05 Jan" in an
            // English locale; a shorter name throws StringIndexOutOfBoundsException, and the catch
            // then builds the label from the full names.
            String day = StringUtils.capitalize(format(ms, "EE").substring(0, 2))
                    .concat(separator)
                    .concat(format(ms, "dd"))
                    .concat(" ")
                    .concat(format(ms, "MMM").substring(0, 3));
            return CapsText.apply(context, day);
        } catch (Exception e) {
        	e.printStackTrace();
            String day = StringUtils.capitalize(format(ms, "EE"))
                    .concat(separator)
                    .concat(format(ms, "dd"))
                    .concat(" ")
                    .concat(format(ms, "MMM"));
            return CapsText.apply(context, day);
        }
    }

    public static String formatDayLabel(long ms) {
        return formatDayLabel(ms, " • ");
    }

    public static String formatDayTimeRange(long start, long end) {
        return formatDayLabel(start)
                .concat(" • ")
                .concat(formatTime(start))
                .concat(" - ")
                .concat(formatTime(end));
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static long truncate(long timestamp, final int fields[]) {
        // Calendar.getInstance uses the device default zone, so the hour kept is a device-local
        // hour.
        Calendar c = getCalendar();
        c.setTimeInMillis(timestamp);
        for (int field : fields) {
            c.clear(field);
        }
        return c.getTimeInMillis();
    }
    public static String formatHourMinutePlusOne(Long duration) {
		// Oblicz godziny
		int hours = (int) (duration / 3600);
		// Oblicz minuty
		int minutes = (int) ((duration % 3600) / 60) + 1;

		// Sformatuj czas do postaci hh:mm
		@SuppressLint("DefaultLocale") String formattedTime = String.format("%02d:%02d", hours, minutes);
		return formattedTime;
	}
    public static String formatTimeRange(long start, long stop) {
		return formatTime(start).concat(" - ").concat(formatTime(stop));
	}
	public static String formatHourMinute(Long duration) {
		// Oblicz godziny
		int hours = (int) (duration / 3600);
		// Oblicz minuty
		int minutes = (int) ((duration % 3600) / 60);

		// Sformatuj czas do postaci hh:mm
		@SuppressLint("DefaultLocale") String formattedTime = String.format("%02d:%02d", hours, minutes);
		return formattedTime;
	}

	// The members below are the ones above under the names that their callers use.

	public static long alignToSlot(long timestamp) {
		return truncateToHour(timestamp);
	}

	public static long getSlotBase(long timestamp) {
		return truncateToHour(timestamp);
	}

	public static String formatLocalDateTime(long ms) {
		return formatDateTime(ms);
	}

	/**
	 * The current time, for file names.
	 */
	public static String formatDateTime(Context context) {
		// Reads the device clock, not serverTimeMillis, and formats it with the app locale and
		// zone.
		return formatDateTime(System.currentTimeMillis());
	}

	public static String formatDate(long ms) {
		// Gives the weekday-and-month label, not a numeric date.
		return formatDayLabel(ms);
	}

	public static String formatDateRange(long start, long stop) {
		// Only the two times, without the day.
		return formatTimeRange(start, stop);
	}

	public static String formatOffset(long offset) {
		return formatGmtOffset(offset);
	}

	/**
	 * Takes seconds, like formatHourMinute.
	 */
	public static String formatDuration(long seconds) {
		return formatHourMinute(seconds);
	}

	/**
	 * Takes seconds; a started minute counts, like formatHourMinutePlusOne.
	 */
	public static String formatRemaining(long seconds) {
		return formatHourMinutePlusOne(seconds);
	}

	public static Long formatMinutes(long ms) {
		// Returns a whole-minute count, not text.
		return toMinutes(ms);
	}

	public static Long formatTimestamp(long ms) {
		return toSeconds(ms);
	}

	public static Long toTimeOffset(long ms) {
		return toSeconds(ms);
	}
}
