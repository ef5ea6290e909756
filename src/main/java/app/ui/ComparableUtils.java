package app.ui;

public class ComparableUtils {
    /**
     * Null-safe comparison of two comparable instances; null is ordered first.
     * @param x first instance
     * @param y second instance
     * @return negative integer if {@code x} is less. 0 if equals. Positive integer if {@code x} is more.
     */
    public static final <T extends Comparable<?>> int compare(T x, T y) {
        // This also covers two nulls and two references to the same instance.
        if (x == y) {
            return 0;
        } else if (x == null) {
            return -1;
        } else if (y == null) {
            return 1;
        }
        // Cast needed to call compareTo with an argument of type T
        @SuppressWarnings("unchecked")
        Comparable<Object> xObj = (Comparable<Object>) x;
        // Both values are non-null here. An argument of an unrelated type can make compareTo throw
        // ClassCastException.
        return xObj.compareTo(y);
    }
}
