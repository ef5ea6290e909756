/*
 * Each callback receives the image URI and its target view, and reports either a start, a loaded
 * bitmap, a failure with its reason, or a cancellation.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told how the loading of an image into a view goes.
 */
public interface ImageLoadCallback {
    void onStarted(String imageUri, View view);

    void onLoaded(String imageUri, View view, Bitmap loadedImage);

    void onFailed(String imageUri, View view, LoadError failReason);

    void onCancelled(String imageUri, View view);
}
