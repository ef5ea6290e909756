package app.ui;

/**
 * Stream copying for the image cache.
 */
public final class StreamUtils {

    /**
     * Told of the progress of a copy.
     */
    public interface ProgressListener {
    }
}
