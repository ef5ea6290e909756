/*
 * Publishes playback to the system through one media session, which is active from construction.
 * Each onProgress replaces both the metadata and the playback state. reset clears the metadata and
 * sets the state back to none until the next report.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaMetadata;
import android.media.session.MediaSession;

/**
 * Tells the system what plays and how far, through a media session: the channel and the labels as
 * metadata, the position and the buffered part as playback state.
 */
public class PlaybackReporter {
    public MediaSession session;

    public PlaybackReporter(Activity activity) {
        // The session is activated right away, so the system sees it before the first progress
        // report.
        session = new MediaSession(activity, "PlaybackReporter");
        session.setActive(true);
    }

    /**
     * bufferPercentage is the buffered part of the duration, 0 to 100.
     */
    public void onProgress(SourceInfo source, long position, long duration, int bufferPercentage,
                           String timeLabel, String durationLabel, String infoLabel, String extraLabel) {
        // A null source gives an empty title. The date key carries the "time / duration" label
        // text rather than a date.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, source != null ? source.getTitle() : "")
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, infoLabel)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, extraLabel)
                .putString(MediaMetadata.METADATA_KEY_DATE, timeLabel + " / " + durationLabel)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                .build());
        // Any progress report marks the state as playing at normal speed, so pauses are not
        // reflected here.
        session.setPlaybackState(new android.media.session.PlaybackState.Builder()
                .setState(android.media.session.PlaybackState.STATE_PLAYING, position, 1f)
                .setBufferedPosition(duration * bufferPercentage / 100)
                .build());
    }

    /**
     * Nothing plays until the next onProgress.
     */
    public void reset() {
        // Null metadata removes the title and labels shown for the session.
        session.setMetadata(null);
        session.setPlaybackState(new android.media.session.PlaybackState.Builder()
                .setState(android.media.session.PlaybackState.STATE_NONE, 0, 0f)
                .build());
    }
}
