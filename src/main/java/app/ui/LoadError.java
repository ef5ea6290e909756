package app.ui;

/**
 * Why an image failed to load.
 */
public class LoadError {
}
