/*
 * Holds two bounds and tests values against them, with both ends included.
 */
package app.ui;

/**
 * Closed range of comparable values; of() orders the two bounds.
 */
public final class Range<T extends Comparable<T>> {
    public final T minimum;
    public final T maximum;

    public Range(T minimum, T maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static <T extends Comparable<T>> Range<T> of(T a, T b) {
        return a.compareTo(b) <= 0 ? new Range<>(a, b) : new Range<>(b, a);
    }

    public boolean contains(T value) {
        // A null value gives false, and bounds passed to the constructor in the wrong order match
        // no value.
        return value != null && minimum.compareTo(value) <= 0 && maximum.compareTo(value) >= 0;
    }
}
