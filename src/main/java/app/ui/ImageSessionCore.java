package app.ui;

/**
 * Base of the image sessions.
 */
public class ImageSessionCore {
}
