/*
 * Subclasses receive the loaded image, either as a drawable or as a bitmap, together with the
 * view. The size getters and getTransform, CROP unless overridden, describe how large the image
 * should be and how it should fit.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A view that an image is loaded into, held weakly. Its size is the laid out size, else the size
 * its layout params ask for; 0 when neither is known or the view is gone.
 */
public abstract class BaseImageTarget {
    public final Reference<View> targetReference;

    public BaseImageTarget(View target) {
        // A weak reference lets the view be collected while a load is pending; getTarget and the
        // size getters then see null and return null or 0.
        this.targetReference = new WeakReference<>(target);
    }

    public int getWidth() {
        View view = targetReference.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With WRAP_CONTENT the result is always 0. A view not yet laid out with params width 300
        // gives 300; MATCH_PARENT before layout gives 0.
        int width = params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT ? view.getWidth() : 0;
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        return width;
    }

    public int getHeight() {
        View view = targetReference.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Follows the same rule as getWidth: WRAP_CONTENT gives 0, and a fixed params height is
        // used until layout gives a real height.
        int height = params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT ? view.getHeight() : 0;
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return height;
    }

    public ImageTransform getTransform() {
        return ImageTransform.CROP;
    }

    public View getTarget() {
        return targetReference.get();
    }

    public abstract void onDrawableLoaded(Drawable drawable, View target);

    public abstract void onBitmapLoaded(Bitmap image, View target);
}
