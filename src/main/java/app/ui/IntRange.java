/*
 * Wraps RangeBase with step 1 and defines emptiness, equality and hashing from start and
 * endInclusive alone. A shared EMPTY instance is reachable statically and through COMPANION.
 */
package app.ui;

/**
 * Inclusive int range with step 1; any range whose start is past its end counts as empty.
 */
public final class IntRange extends RangeBase {

    /**
     * Built with a null ConstructorMarker, which that constructor ignores by delegating to the
     * no-argument one.
     */
    public static final Companion COMPANION = new Companion(null);
    /**
     * Start 1 is past end 0, so isEmpty is true.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int a, int b) {
        super(a, b, 1);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean isEmpty() {
        return getStart() > getEndInclusive();
    }


    /**
     * getUpper and getLower box the inclusive bounds as they are, so on an empty range getUpper is
     * below getLower.
     */
    public Integer getUpper() {
        return getEndInclusive();
    }


    public Integer getLower() {
        return getStart();
    }

    @Override
    public boolean equals(Object obj) {
        // All empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..2.
        return (obj instanceof IntRange) && (isEmpty() && ((IntRange) obj).isEmpty() || getStart() == ((IntRange) obj).getStart() && getEndInclusive() == ((IntRange) obj).getEndInclusive());
    }

    @Override
    public int hashCode() {
        // Empty ranges share -1 to agree with equals; 3..5 gives 31*3+5 = 98.
        return isEmpty() ? -1 : (31 * getStart() + getEndInclusive());
    }

    @Override
    public String toString() {
        // Empty ranges print their raw bounds, so EMPTY shows "1..0".
        return getStart() + ".." + getEndInclusive();
    }

    // Companion holder giving access to the shared empty range.
    public static final class Companion {
        public Companion() {}

        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

}
