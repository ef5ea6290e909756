/*
 * Passes the array to ObjectUtils.checkNotNull, then returns a new ArrayIterator over it.
 */
package app.ui;

import java.util.Iterator;

public final class ArrayIteratorsKt {
    public static final <T> Iterator<T> iterator(T[] array) {
        ObjectUtils.checkNotNull(array, "array");
        return new ArrayIterator(array);
    }
}
