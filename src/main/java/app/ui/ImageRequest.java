/*
 * A mutable holder of public fields with plain getters. Only options has a default, a fresh
 * BitmapFactory.Options per request, while metadata and tag start null and cacheable starts false.
 */
package app.ui;

import android.graphics.BitmapFactory;

/**
 * Options of an image request: metadata to read, a tag, whether the image may be cached, and the
 * decoding options.
 */
public class ImageRequest {
    public ExifInfo metadata;
    public Object tag;
    public boolean cacheable;
    public BitmapFactory.Options options = new BitmapFactory.Options();

    public ExifInfo getMetadata() {
        return metadata;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public BitmapFactory.Options getOptions() {
        return options;
    }
}
