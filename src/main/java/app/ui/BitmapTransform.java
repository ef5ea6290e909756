package app.ui;

import android.graphics.Bitmap;

/**
 * Provide apply transform for bitmap image
 */
public interface BitmapTransform {
    /**
     * Apply transform for bitmap image.
     */
    Bitmap transform(Bitmap bitmap);
}
