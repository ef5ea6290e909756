package app.ui;

import android.content.Context;

import java.io.File;

public class FileCache extends FileTask {
    public FileCache(final File target, final EpgSource source) {
        super(target, source);
    }

    /**
     * Never reported as expired, whatever expiryMs is.
     */
    @Override
    public boolean isStale(final Context context, final long expiryMs) {
        return false;
    }

    /**
     * JTV guides are not read, so a load through this task never succeeds.
     */
    @Override
    public boolean execute(final Context context, final long minimumAllowedTime) {
        return isStale(context, minimumAllowedTime);
    }
}
