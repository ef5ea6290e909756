/*
 * containsAny checks chars in order and stops at the first one found in value. containsNone
 * negates it, so an empty chars array gives false and true. A null value throws
 * NullPointerException.
 */
package app.ui;

/**
 * String checks and replacement used by the escapers.
 */
public final class EscapeUtils {

    public static boolean containsAny(String value, char[] chars) {
        for (char c : chars) {
            if (value.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsNone(String value, char[] chars) {
        return !containsAny(value, chars);
    }

    public static String replace(String value, String search, String replacement) {
        return value.replace(search, replacement);
    }
}
