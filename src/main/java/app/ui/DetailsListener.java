package app.ui;

/**
 * Told by ChannelDetailsPresenter when the description no longer fits its lines.
 */
public interface DetailsListener {
    void onDescriptionTruncated(boolean truncated);
}
