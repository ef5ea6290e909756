package app.ui;

/**
 * Base of the bitmap cache entries.
 */
public class BitmapCacheBase {
}
