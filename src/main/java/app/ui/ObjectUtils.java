/*
 * Static helpers for argument checks and comparisons that tolerate null. equal(null, null) is
 * true, and equal(null, x) is false for any non-null x.
 */
package app.ui;

/**
 * Null checks and null-safe equality.
 */
public final class ObjectUtils {

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
