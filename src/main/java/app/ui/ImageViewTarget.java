/*
 * Image-loading target bound to an ImageView kept in the base class reference. When the base
 * reports no width or height, the view's maximum size is read by reflection instead. Loaded
 * drawables and bitmaps are set into the view, and the transform comes from the view while it is
 * still alive.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class ImageViewTarget extends BaseImageTarget {

    public ImageViewTarget(ImageView target) {
        super(target);
    }

    @Override
    public int getHeight() {
        final int height = super.getHeight();
        // Zero or less means the size is not known yet; if the view is already gone, that value is
        // returned unchanged.
        if(height<=0){
            ImageView target = (ImageView) targetReference.get();
            if (target!=null){
                return getFieldValue(target,"mMaxHeight");
            }

        }
        return height;
    }

    @Override
    public int getWidth() {
        final int width = super.getWidth();
        if(width<=0){
            ImageView target = (ImageView) targetReference.get();
            if (target!=null){
                return getFieldValue(target,"mMaxWidth");
            }

        }
        return width;
    }

    @Override
    public ImageTransform getTransform() {
        final ImageView imageView = (ImageView) targetReference.get();
        return imageView != null ? ImageTransform.fromImageView(imageView) : super.getTransform();
    }

    @Override
    public ImageView getTarget() {
        return (ImageView) super.getTarget();
    }

    @Override
    public void onDrawableLoaded(Drawable drawable, View target){
        ((ImageView) target).setImageDrawable(drawable);
        // An AnimationDrawable does not play on its own once set, so it is started here.
        if (drawable instanceof AnimationDrawable)
            ((AnimationDrawable) drawable).start();
    }
    @Override
    public void onBitmapLoaded(Bitmap image, View target){
        ((ImageView) target).setImageBitmap(image);
    }

    // Reads a private ImageView size field via reflection; 0 when unset or unavailable.
    public static int getFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            // The field is looked up on ImageView itself, so this also works for subclass
            // instances; any lookup or access failure is logged and yields 0.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // ImageView keeps Integer.MAX_VALUE when no maximum is set, so that value and
            // non-positive ones both give 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return value;
    }
}
