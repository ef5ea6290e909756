package app.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for image cache
 */
public interface ImageCache {
    /**
     * Returns root directory of cache
     *
     * @return Cache directory
     */
    File getCacheDir();

    /**
     * Returns file of cached image
     *
     * @return File of cached image
     */
    File getFile(String imageUri);

    /**
     * Saves image stream in cache.
     *
     * @param imageUri    Original image URI
     * @param imageStream Image stream
     * @param listener    Listener of copying process
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - otherwise.
     * @throws IOException
     */
    boolean put(String imageUri, InputStream imageStream, StreamUtils.ProgressListener listener) throws IOException;

    /**
     * Saves image bitmap in cache.
     *
     * @param imageUri Original image URI
     * @param bitmap   Image bitmap
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - otherwise.
     * @throws IOException
     */
    boolean put(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * Clears cache
     */
    void clear();
}
