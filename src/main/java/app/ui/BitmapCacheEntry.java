/*
 * Subclass of BitmapCacheBase that declares no fields or methods of its own.
 */
package app.ui;

public class BitmapCacheEntry extends BitmapCacheBase {
}
