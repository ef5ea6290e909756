/*
 * Callers register a Listener here to be handed the result.
 */
package app.ui;

/**
 * A result that comes later; listeners get it once it is set.
 */
public interface Future<T> {
    void addListener(Listener<T> listener);
}
