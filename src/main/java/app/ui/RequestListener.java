package app.ui;

/**
 * Listens to the status of an image request.
 */
public interface RequestListener {
}
