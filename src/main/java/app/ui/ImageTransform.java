/*
 * Maps an ImageView's scale type onto one of two scaling modes.
 */
package app.ui;

import android.widget.ImageView;

/**
 * How an image is scaled into its view: whole inside it, or cropped to fill it.
 */
public enum ImageTransform {
    FIT_INSIDE,
    CROP;

    public static ImageTransform fromImageView(ImageView imageView) {
        // Only the fit types and CENTER_INSIDE give FIT_INSIDE; every other type, such as CENTER,
        // CENTER_CROP or MATRIX, falls to CROP.
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
