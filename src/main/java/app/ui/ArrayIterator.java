/*
 * Walks the given array from index 0 without copying it, so later writes to the array are seen.
 * next past the end throws NoSuchElementException carrying the index, and remove keeps Iterator's
 * default of throwing UnsupportedOperationException.
 */
package app.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over an array.
 */
public final class ArrayIterator<T> implements Iterator<T> {
    public final T[] array;
    public int index;

    public ArrayIterator(T[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public T next() {
        if (index >= array.length) {
            throw new NoSuchElementException(String.valueOf(index));
        }
        return array[index++];
    }
}
