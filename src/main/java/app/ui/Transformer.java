/*
 * A one-method conversion from a value of type T to a value of type R.
 */
package app.ui;

public interface Transformer<T, R> {
    R transform(T value);
}
