/*
 * Writes and reads dates in one fixed pattern with milliseconds in UTC, and reports bad input as
 * JSONException.
 */
package app.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Dates in JSON: ISO 8601 in UTC with milliseconds, such as 2020-01-02T03:04:05.006Z.
 */
public final class DateFormats {

    /**
     * SimpleDateFormat keeps parse state between calls, so each thread gets its own instance.
     */
    public static final ThreadLocal<DateFormat> FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // Locale.US keeps the digits and field text the same on every device locale; the
            // quoted Z is a literal, so a "+01:00" offset does not parse.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    public static String format(Date date) throws JSONException {
        if (date == null) {
            throw new JSONException("date cannot be null");
        }
        return FORMAT.get().format(date);
    }

    public static Date parse(String value) throws JSONException {
        if (value == null) {
            throw new JSONException("date cannot be null");
        }
        try {
            // DateFormat.parse(String) may stop before the end of the text, so trailing characters
            // after the milliseconds can be ignored.
            return FORMAT.get().parse(value);
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
