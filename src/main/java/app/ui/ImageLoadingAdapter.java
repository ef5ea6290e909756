package app.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Empty implementation of the image loading callback: override only the methods you need.
 */
public class ImageLoadingAdapter implements ImageLoadCallback {

    /**
     * Every callback is a no-op, so subclasses override only the events they handle.
     */
    @Override
    public void onStarted(String imageUri, View view) {
    }

    @Override
    public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onFailed(String imageUri, View view, LoadError failReason) {
    }

    @Override
    public void onCancelled(String imageUri, View view) {
    }
}
