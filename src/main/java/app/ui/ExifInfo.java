package app.ui;

/**
 * The image metadata that a request asks to be read with the image.
 */
public class ExifInfo {
}
