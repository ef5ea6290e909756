/*
 * copy moves bytes through one 8 KB buffer and returns the total: for a 20000-byte input it writes
 * 8192, 8192 and 3616 bytes and returns 20000.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the archive readers.
 */
public final class ArchiveUtils {

    /**
     * Copies in to out until in ends; neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
