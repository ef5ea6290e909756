/*
 * Subclasses supply nextInt and hasNext. next is final and boxes nextInt's result, and remove
 * always throws, which leaves these iterators read-only.
 */
package app.ui;

import java.util.Iterator;

/**
 * Iterator over ints without boxing: subclasses give nextInt.
 */
public abstract class IntIteratorBase implements Iterator<Integer> {

    public abstract int nextInt();

    @Override
    public final Integer next() {
        return nextInt();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
