/*
 * Iterates integers from start toward end by step, and stops after yielding a value equal to end.
 * For example, start 1, end 7 and step 3 give 1, 4, 7.
 */
package app.ui;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIteratorBase {

    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.finalElement = end;
        this.hasNext = this.step > 0 ? start <= end : start >= end;
        // On an empty range, next is set to end, so nextInt takes the end branch and throws. For
        // example, start 5, end 1 and step 1 gives hasNext false.
        this.next = this.hasNext ? start : this.finalElement;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public int nextInt() {
        int value = this.next;
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return value;
    }
}
