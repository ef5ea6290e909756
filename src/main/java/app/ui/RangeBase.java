/*
 * Holds the bounds and the non-zero step of an int progression, and tells whether it has no
 * elements.
 */
package app.ui;

/**
 * Int progression from start to endInclusive by step.
 */
public abstract class RangeBase {
    public final int start;
    public final int endInclusive;
    public final int step;

    public RangeBase(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.start = start;
        this.endInclusive = endInclusive;
        this.step = step;
    }

    public int getStart() {
        return start;
    }

    public int getEndInclusive() {
        return endInclusive;
    }

    public boolean isEmpty() {
        // Emptiness depends on direction: 1..5 by 2 has elements, 5..1 by 1 is empty and 5..1 by
        // -1 is not.
        return step > 0 ? start > endInclusive : start < endInclusive;
    }
}
