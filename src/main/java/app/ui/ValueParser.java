/*
 * Wraps Integer and Long parsing: the input is trimmed first, and any failure, including a null
 * value or a bad radix, yields 0. normalize and resolve clamp negatives to 0.
 */
package app.ui;

/**
 * Lenient number parsing of engine values: text that is no number gives 0.
 */
public final class ValueParser {

    public static int parseInt(String value) {
        return parseInt(value, 10);
    }

    public static int parseInt(String value, int radix) {
        try {
            // Example: " 42 " gives 42 and "4x" gives 0. A value beyond int range also gives 0
            // rather than wrapping, because parseInt throws on it.
            return Integer.parseInt(value.trim(), radix);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        return parseLong(value, 10);
    }

    public static long parseLong(String value, int radix) {
        try {
            return Long.parseLong(value.trim(), radix);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * A negative time counts as none, 0.
     */
    public static long normalize(long timestamp) {
        return Math.max(0, timestamp);
    }

    /**
     * The kind of a packet entry from its type code; a negative code is no kind, 0.
     */
    public static int resolve(int typeCode) {
        return Math.max(0, typeCode);
    }
}
