/*
 * Declares one method supplying an Iterator over elements of type T.
 */
package app.ui;

import java.util.Iterator;

public interface TypedIterable<T> {
    Iterator<T> iterator();
}
