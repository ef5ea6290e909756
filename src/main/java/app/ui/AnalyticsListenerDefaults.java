/*
 * Supplies empty static fallbacks for the AnalyticsListener callbacks it covers, one method per
 * callback. Each takes the listener instance as an explicit first argument followed by that
 * callback's own parameters, and returns at once without reading any of them. Calls therefore have
 * no effect on the listener, the player or the event objects. Nothing is stored and no method
 * calls another, so the methods can be called in any order, on any thread and any number of times.
 */
package app.ui;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 *  Default implementation of {@link com.google.android.exoplayer2.analytics.AnalyticsListener}.
 *  All methods are implemented as no-op.
 */
public final class AnalyticsListenerDefaults {

    /**
     * Neither playWhenReady nor playbackState is read, so no player state is tracked between
     * calls.
     */
    public static void $default$onPlayerStateChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            boolean playWhenReady,
            int playbackState) {
    }

    /**
     * The reason code is discarded, so timeline changes leave no record.
     */
    public static void $default$onTimelineChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int reason) {
    }

    /**
     * The discontinuity reason is ignored like every other argument.
     */
    public static void $default$onPositionDiscontinuity(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, int reason) {
    }

    /**
     * Pairs with onSeekProcessed below, but neither keeps state, so a start without a matching
     * processed call is harmless.
     */
    public static void $default$onSeekStarted(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    public static void $default$onSeekProcessed(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    /**
     * The PlaybackParameters object is not read, so no speed or pitch value is kept.
     */
    public static void $default$onPlaybackParametersChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            PlaybackParameters playbackParameters) {
    }

    /**
     * The repeat mode integer is dropped unchecked, so any value is accepted.
     */
    public static void $default$onRepeatModeChanged(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, int repeatMode) {}

    /**
     * The shuffle flag is ignored in both states.
     */
    public static void $default$onShuffleModeChanged(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled) {}

    /**
     * Loading on and loading off are treated alike: nothing happens.
     */
    public static void $default$onLoadingChanged(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, boolean isLoading) {}

    /**
     * The ExoPlaybackException is neither logged nor rethrown, so a listener that forwards here
     * drops playback errors without trace.
     */
    public static void $default$onPlayerError(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            ExoPlaybackException error) {
    }

    /**
     * Neither array is walked, so large track lists cost nothing here.
     */
    public static void $default$onTracksChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections) {
    }

    /**
     * Start, completion and cancel of a load share the same two data arguments, and all three
     * methods do nothing with them.
     */
    public static void $default$onLoadStarted(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.LoadEventInfo loadEventInfo,
            MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void $default$onLoadCompleted(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.LoadEventInfo loadEventInfo,
            MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void $default$onLoadCanceled(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.LoadEventInfo loadEventInfo,
            MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    /**
     * The IOException is not rethrown and wasCanceled is not checked, so a cancelled load and a
     * failed one end the same way.
     */
    public static void $default$onLoadError(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.LoadEventInfo loadEventInfo,
            MediaSourceEventListener.MediaLoadData mediaLoadData,
            IOException error,
            boolean wasCanceled) {
    }

    /**
     * The MediaLoadData describing the new format is not inspected.
     */
    public static void $default$onDownstreamFormatChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    /**
     * Discarded upstream data is not measured or counted.
     */
    public static void $default$onUpstreamDiscarded(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    /**
     * Creation and release below are unpaired in effect: no count of live periods is kept.
     */
    public static void $default$onMediaPeriodCreated(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {
    }

    public static void $default$onMediaPeriodReleased(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {
    }

    /**
     * Only the listener and event time are passed, and both are ignored.
     */
    public static void $default$onReadingStarted(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    /**
     * Load time, byte count and bitrate are discarded; no running estimate is built from them.
     */
    public static void $default$onBandwidthEstimate(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int totalLoadTimeMs,
            long totalBytesLoaded,
            long bitrateEstimate) {
    }

    /**
     * Width and height are ignored, including zero sizes.
     */
    public static void $default$onSurfaceSizeChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int width,
            int height) {
    }

    /**
     * The Metadata entries are not iterated.
     */
    public static void $default$onMetadata(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, Metadata metadata) {}

    /**
     * The DecoderCounters are not read here or in onDecoderDisabled, so no counts are taken at
     * enable or disable.
     */
    public static void $default$onDecoderEnabled(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int trackType,
            DecoderCounters decoderCounters) {
    }

    /**
     * The decoder name and initialization time are both ignored.
     */
    public static void $default$onDecoderInitialized(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int trackType,
            String decoderName,
            long initializationDurationMs) {
    }

    /**
     * The new input Format is not examined for any track type.
     */
    public static void $default$onDecoderInputFormatChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int trackType,
            Format format) {
    }

    public static void $default$onDecoderDisabled(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int trackType,
            DecoderCounters decoderCounters) {
    }

    /**
     * The audio session id is not stored.
     */
    public static void $default$onAudioSessionId(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, int audioSessionId) {}

    /**
     * The AudioAttributes object is not read.
     */
    public static void $default$onAudioAttributesChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            AudioAttributes audioAttributes) {
    }

    /**
     * Any float volume, including out-of-range values, is accepted and ignored.
     */
    public static void $default$onVolumeChanged(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, float volume) {}

    /**
     * Buffer size, buffer duration and time since last feed are all dropped, so underruns are not
     * reported.
     */
    public static void $default$onAudioUnderrun(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int bufferSize,
            long bufferSizeMs,
            long elapsedSinceLastFeedMs) {
    }

    /**
     * The dropped-frame count and elapsed time are not accumulated across calls.
     */
    public static void $default$onDroppedVideoFrames(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int droppedFrames,
            long elapsedMs) {
    }

    /**
     * Size, unapplied rotation and pixel ratio are ignored together.
     */
    public static void $default$onVideoSizeChanged(
            AnalyticsListener listener,
            AnalyticsListener.EventTime eventTime,
            int width,
            int height,
            int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }

    /**
     * The Surface is not touched or retained.
     */
    public static void $default$onRenderedFirstFrame(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, Surface surface) {}

    /**
     * The DRM callbacks from here on take only the event time, except the error variant, which
     * also gets an Exception.
     */
    public static void $default$onDrmKeysLoaded(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    /**
     * The Exception is swallowed, just as in onPlayerError.
     */
    public static void $default$onDrmSessionManagerError(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime, Exception error) {}

    public static void $default$onDrmKeysRestored(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    public static void $default$onDrmKeysRemoved(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    public static void $default$onDrmSessionAcquired(
            AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}

    /**
     * The last DRM hook also returns without effect, so acquire and release stay unbalanced
     * without harm.
     */
    public static void $default$onDrmSessionReleased(
        AnalyticsListener listener, AnalyticsListener.EventTime eventTime) {}
}
