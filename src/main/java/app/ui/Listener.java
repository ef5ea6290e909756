/*
 * A single-method callback, so a lambda can implement it.
 */
package app.ui;

/**
 * Receives a value.
 */
public interface Listener<T> {
    void accept(T value);
}
