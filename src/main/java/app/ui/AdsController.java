/*
 * Maps the tracker's Listener onto Callback: onTimeout becomes onShowAds, and onCheck becomes
 * onPlay with its four values passed through in order.
 */
package app.ui;

/**
 * Every channel start of ActivityMain goes through play. When PlaybackTimeoutTracker finds ads due
 * it calls onShowAds, and the channel plays once the ads screen is closed (onAdsClosed);
 * otherwise it plays at once. The callback's adsShown tells the two apart.
 */
public class AdsController extends PlaybackTimeoutTracker {

    public interface Callback {
        void onPlay(boolean adsShown, SourceInfo channel, long startTime, boolean showInfo);

        void onShowAds();
    }

    public AdsController(final Callback callback) {
        super(new Listener() {
            @Override
            public void onTimeout() {
                callback.onShowAds();
            }

            @Override
            public void onCheck(boolean background, SourceInfo source, long position, boolean forced) {
                // The tracker's background flag reaches the caller as adsShown, and its forced
                // flag as showInfo.
                callback.onPlay(background, source, position, forced);
            }
        });
    }

    public void play(SourceInfo channel, long startTime, boolean showInfo) {
        track(channel, startTime, showInfo);
    }

    public void onAdsClosed() {
        // Nothing plays here directly; this only schedules the tracker's check.
        scheduleCheck();
    }
}
