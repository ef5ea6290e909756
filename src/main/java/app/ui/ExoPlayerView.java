/*
 * Plays a media URL through ExoPlayer behind the AbstractPlayer contract, and reports playback,
 * buffering, frame and track events to the MediaPlayerControls held by the base class. Each play()
 * call releases any previous player, builds a new track selector and SimpleExoPlayer, and picks a
 * DASH, SmoothStreaming, HLS or extractor source from the URL text. The source reads through a UDP
 * or HTTP factory, optionally wrapped by a process-wide disk cache. The listener callbacks mostly
 * log, and the state and track callbacks forward to the controls. Track methods speak in type
 * codes 1 video, 2 audio and 3 text, map them to renderer indices, and use group index -2 for a
 * disabled renderer and -1 for a renderer with no override.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ExoPlayerView extends AbstractPlayer
        implements SurfaceHolder.Callback, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, TextRenderer.Output {

    /**
     * Shared by every instance. It feeds the adaptive video track selection and is passed as the
     * transfer listener only to data sources built with insensitive set to true.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * The only message code statsHandler uses; toggleStatsPolling queues and removes it by this
     * value.
     */
    private static final int MESSAGE_UPDATE_BITRATE = 100;

    /**
     * Null until play() builds it, and set back to null by release(), so every use outside play()
     * checks it first.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public SubtitleView subtitleView;

    public Handler mainHandler;
    public Handler statsHandler;
    /**
     * Decoder counter totals seen at the previous stats tick. Subtracting them gives the frames of
     * the last second: totals of 250 and then 275 report 25 rendered frames.
     */
    public int lastRenderedCount;
    public int lastSkippedCount;
    /**
     * Read from preferences only in initState, so a changed preference takes effect for this
     * instance only when initState runs again.
     */
    public boolean cacheEnabled;

    /**
     * Created lazily by getMediaCache and then kept for the life of the process. Every instance
     * shares it.
     */
    private static SimpleCache mediaCache;

    static {
        new FixedTrackSelection.Factory();
    }

    public ExoPlayerView(Context context, MediaPlayerControls extendedControls) {
        super(context, extendedControls);
        // A Handler built with no Looper argument runs on the thread that constructs this view.
        // Each message reschedules the next one, which gives a one-second polling loop.
        statsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without a player or controls, the tick reports nothing but still reschedules, so
                // the loop keeps running.
                if (player != null && controls != null) {
                    DecoderCounters counters = player.getVideoDecoderCounters();
                    if (counters != null) {
                        float renderedFps = (float) (counters.renderedOutputBufferCount - lastRenderedCount);
                        float skippedFps = (float) (counters.skippedOutputBufferCount - lastSkippedCount);
                        controls.onFrameStats(renderedFps, skippedFps);
                        controls.onBuffering(player.getBufferedPercentage());
                        lastRenderedCount = counters.renderedOutputBufferCount;
                        lastSkippedCount = counters.skippedOutputBufferCount;
                    }
                }
                // The loop stops only when toggleStatsPolling(false) removes the pending message.
                statsHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_BITRATE, 1000);
            }
        };
        initState();
    }

    /**
     * Drops the player reference without releasing it. The new mainHandler is the handler that the
     * media sources use to post their load events back to this object.
     */
    public void initState() {
        player = null;
        mainHandler = new Handler();
        cacheEnabled = isCacheEnabled(context);
    }


    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Only notifies the controls. They fetch the new lists through getTracks or
        // getTracksByType.
        if (controls == null) return;
        controls.onTracksChanged();
    }


    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * The adaptive-source load error only logs. The extractor overload below is the one that also
     * reports to the controls.
     */
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        log("(E)onLoadError dataType:" + mediaLoadData.dataType + " trackType:" + mediaLoadData.trackType + " trackSelectionReason:" + mediaLoadData.trackSelectionReason
                , new Pair[]{new Pair("trackFormat", mediaLoadData.trackFormat)});
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
    }

    /**
     * Returns the index of the first renderer whose C track type matches the code 1, 2 or 3. It
     * returns -1 when no tracks are mapped yet or no renderer matches. trackSelector and player
     * must both be non-null when mapped info exists.
     */
    public int findRendererIndex(int type) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return -1;
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            int renderType = this.player.getRendererType(i);
            // track types: 1 = video, 2 = audio, 3 = text
            if ((renderType == C.TRACK_TYPE_AUDIO && type == 2)
                    || (renderType == C.TRACK_TYPE_VIDEO && type == 1)
                    || (renderType == C.TRACK_TYPE_TEXT && type == 3))
                return i;
        }
        return -1;
    }

    /**
     * Reports the current choice for one renderer type. The group is -1 with an empty track array
     * when there is no player, no matching renderer or no override. It is -2 when the renderer is
     * disabled, and otherwise it is the override's group and tracks.
     */
    public TrackInfoSelection getSelectionForRenderer(int type) {
        int groupIndex = -1;
        int trackIndex[] = new int[0];

        if (player != null && trackSelector != null) {
            int rendererIndex = findRendererIndex(type);
            // Invalid rendererIndex == -1
            if (rendererIndex < 0)
                groupIndex = -1;
            else if (trackSelector.getRendererDisabled(rendererIndex))
                groupIndex = -2;
            else {
                TrackGroupArray groups =
                        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                DefaultTrackSelector.SelectionOverride override =
                        trackSelector.getSelectionOverride(rendererIndex, groups);
                if (override != null) {
                    groupIndex = override.groupIndex;
                    trackIndex = override.tracks;
                }
            }
        }
        return new TrackInfoSelection(groupIndex, trackIndex, type);
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        log("(E)onAudioDecoderInitialized decoderName:" + decoderName
                + " initializedTimestampMs:" + initializedTimestampMs + " initializationDurationMs:" + initializationDurationMs);
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        log("onAudioDisabled");
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        log("(E)onAudioEnabled");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        log("(E)onAudioInputFormatChanged"
                , new Pair[]{new Pair("format", format)});
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        log("(E)onAudioSessionId audioSessionId: " + audioSessionId);
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    /**
     * Cues that arrive before setView has supplied a subtitle view are dropped.
     */
    @Override
    public void onCues(List<Cue> cues) {
        if (subtitleView != null)
            subtitleView.setCues(cues);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        log("(E)onDownstreamFormatChanged trackType:" + mediaLoadData.trackType + " trackSelectionReason:" + mediaLoadData.trackSelectionReason + " mediaStartTimeMs:" + mediaLoadData.mediaStartTimeMs
                , new Pair[]{new Pair("trackFormat", mediaLoadData.trackFormat)});
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        log("(E)onDroppedFrames count: " + count + " elapsedMs: " + elapsedMs);
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        log("(E)onLoadCanceled dataType:" + mediaLoadData.dataType + " trackType:" + mediaLoadData.trackType + " trackSelectionReason:" + mediaLoadData.trackSelectionReason
                , new Pair[]{new Pair("trackFormat", mediaLoadData.trackFormat)});
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        log("(E)onLoadCompleted dataType:" + mediaLoadData.dataType + " trackType:" + mediaLoadData.trackType + " trackSelectionReason:" + mediaLoadData.trackSelectionReason
                , new Pair[]{new Pair("trackFormat", mediaLoadData.trackFormat)});
    }

    @Override
    public void onLoadError(IOException error) {
        // Reports a fixed message without the exception text, which goes only to the log.
        log("(E)onLoadError error:" + error.getMessage());
        if (this.controls != null)
            this.controls.reportError("(Exoplayer) ExtractorMediaSource error", null);
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        log("(E)onLoadStarted dataType:" + mediaLoadData.dataType + " trackType:" + mediaLoadData.trackType + " trackSelectionReason:" + mediaLoadData.trackSelectionReason
                , new Pair[]{new Pair("trackFormat", mediaLoadData.trackFormat)});
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("(E)onLoadingChanged isLoading:" + isLoading);
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString;
        // Prefers the cause's message, because the wrapping exception's own message is often less
        // specific.
        if (error.getCause() != null) {
            errorString = error.getCause().getMessage();
        } else {
            errorString = error.getMessage();
        }
        if (this.controls != null)
            this.controls.reportPlayerError("(Exoplayer) Player error:" + errorString, null);
        log("(E)onPlayerError error: " + errorString);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("(E)onPlayerStateChanged playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
        // The library's playback states go to the matching control callbacks; other values are
        // ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE: {
                if (this.controls != null)
                    controls.onIdle();
                break;
            }
            case ExoPlayer.STATE_BUFFERING: {
                // The state event comes from player, so it is non-null here.
                if (this.controls != null)
                    controls.onBuffering(player.getBufferedPercentage());
                break;
            }
            case ExoPlayer.STATE_READY: {
                // Runs before the controls check, so the base class is told of the start even when
                // no controls are attached.
                onStarted();
                if (this.controls != null)
                    controls.onReady();
                break;
            }
            case ExoPlayer.STATE_ENDED: {
                if (this.controls != null)
                    controls.onEnded();
                break;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        log("(E)onRenderedFirstFrame");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        log("(E)onUpstreamDiscarded trackType:" + mediaLoadData.trackType + " mediaStartTimeMs:" + mediaLoadData.mediaStartTimeMs + " mediaEndTimeMs:" + mediaLoadData.mediaEndTimeMs);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        log("(E)surfaceChanged format:" + format + " width:" + width + " height:" + height);
        if (controls != null) controls.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Creating the surface can start playback, and play() rebuilds the whole player against
        // this surface.
        if (shouldStart()) play();
        if (controls != null) controls.onSurfaceCreated(holder);
        log("(E)surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        log("(E)surfaceDestroyed");
        if (controls != null) controls.onSurfaceDestroyed(holder);
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        log("(E)onVideoDecoderInitialized decoderName:" + decoderName
                + " initializedTimestampMs:" + initializedTimestampMs + " initializationDurationMs:" + initializationDurationMs);
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        log("(E)onVideoDisabled");
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        log("(E)onVideoEnabled");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        log("(E)onVideoInputFormatChanged format: " + format.toString());
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        log("(E)onVideoSizeChanged width: " + width + " height: " + height +
                "unappliedRotationDegrees: " + unappliedRotationDegrees + " pixelWidthHeightRatio: " + pixelWidthHeightRatio);
        this.setVideoSize(height, width);
        // The controls receive width and height in the order the decoder reported them.
        if (controls != null) controls.onVideoSizeChanged(width, height);
    }

    /**
     * Safe to call with no player, because every step tolerates it. play() calls it first, so the
     * same sequence also tears down the previous session.
     */
    @Override
    public void release() {
        super.release();
        removeSurfaceCallback(this);
        // Stops the stats loop before the player is released, so no tick reads counters from a
        // dead player.
        toggleStatsPolling(false);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public String getPlayerName() {
        return context.getString(R.string.player_virtual_standart);
    }

    /**
     * Collapses the selection to one track: the first track of the override, or 0 when there is
     * none. The group index carries -1 or -2 through unchanged.
     */
    @Override
    public TrackInfo getTrack(int type) {
        TrackInfoSelection selection = getSelectionForRenderer(type);
        int[] tracks = selection.getTracks();
        int trackIndex = 0;
        if (tracks != null && tracks.length > 0) {
            trackIndex = tracks[0];
        }
        return new TrackInfo(selection.getIndex(), trackIndex, type);
    }

    @Override
    public void setVolume(float volume, int fadeDurationMs) {
        if (this.player != null) this.player.setVolume(volume);
    }

    /**
     * The steps run in order: tear down, re-register the surface callback, build the selector and
     * player, attach the listeners and surface, prepare the source, then start polling. Any
     * exception is printed and swallowed, so callers never see a failure here.
     */
    @Override
    public void play() {
        super.play();
        try {
            release();
            // release() has just removed the callback, so it must be added again for surface
            // events to reach this object.
            addSurfaceCallback(this);

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // controls is dereferenced without a null check. With PREFER mode, extension decoders
            // take precedence over platform decoders when both exist.
            if (controls.shouldUseExtensionRenderers()) {
                DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context, null,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                player = ExoPlayerFactory.newSimpleInstance(rendererFactory, trackSelector);
            } else {
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            }
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setVideoSurfaceHolder(getSurfaceHolder());
            // Playback starts on its own once the player reaches READY after prepare.
            player.setPlayWhenReady(true);

            // Reads the url field set through setUrl; the source type comes from the URL's suffix.
            MediaSource mediaSource = createMediaSource(Uri.parse(url), getSourceType(url));
            player.prepare(mediaSource);

            player.setTextOutput(this);

            // Counters restart at zero, so the first tick measures from the new player's first
            // frame.
            toggleStatsPolling(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public boolean isPlaying() {
        // True only in the READY state, whatever playWhenReady is; buffering and paused-ready are
        // told apart only by the state.
        return (player != null && player.getPlaybackState() == ExoPlayer.STATE_READY);
    }

    /**
     * Turning polling on queues one message a second ahead, and turning it off removes any pending
     * one. The loop only stops once the message queue is cleared.
     */
    public final void toggleStatsPolling(boolean turnOn) {
        if (turnOn) {
            lastRenderedCount = 0;
            lastSkippedCount = 0;
            statsHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_BITRATE, 1000);
        } else {
            statsHandler.removeMessages(MESSAGE_UPDATE_BITRATE);
        }
    }

    public final MediaSource createMediaSource(Uri uri, int type) {
        // Non-HLS sources read through the cache-wrapped factory when caching is on, else through
        // a plain factory. Neither feeds the bandwidth meter.
        DataSource.Factory cacheFactory = null;
        if (this.cacheEnabled) {
            cacheFactory = this.createCacheFactory(false);
        } else {
            cacheFactory = buildDataSourceFactory(false);
        }
        // Only HLS reads through this factory. It carries the bandwidth meter, and it never uses
        // the cache.
        DataSource.Factory insensitiveDataSource = buildDataSourceFactory(true);

        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load both the manifest and the media chunks through the
                // same factory.
                return new DashMediaSource(uri, cacheFactory,
                        new DefaultDashChunkSource.Factory(cacheFactory), mainHandler, this);
            case C.TYPE_SS:
                return new SsMediaSource(uri, cacheFactory,
                        new DefaultSsChunkSource.Factory(cacheFactory), mainHandler, this);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, insensitiveDataSource, mainHandler, this);
            // Progressive and transport-stream URLs go through the default extractors. Flag value
            // 1 is set on the TS extractor only while the non-IDR keyframe preference is on.
            case C.TYPE_OTHER:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                if (isNonIdrKeyframesAllowed(context))
                    extractorsFactory.setTsExtractorFlags(1);
                return new ExtractorMediaSource(uri, cacheFactory,
                        extractorsFactory, mainHandler, this);
            default: {
                // getSourceType returns only the four types above, so play() never reaches this
                // branch.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Fields equal to Format.NO_VALUE, and the language "und", leave the StreamMetadata defaults in
     * place. Codecs and MIME type are joined with no separator, so "avc1.64001F" and "video/avc"
     * give "avc1.64001Fvideo/avc".
     */
    public static StreamMetadata buildStreamInfo(Format format, int type) {
        StreamMetadata info = new StreamMetadata();
        if (format.width != Format.NO_VALUE) {
            info.videoWidth = format.width;
        }
        if (format.height != Format.NO_VALUE) {
            info.videoHeight = format.height;
        }
        if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
            info.language = format.language;
        }
        if (format.sampleRate != Format.NO_VALUE) {
            info.videoSampleRate = format.sampleRate;
        }
        StringBuilder sb = new StringBuilder().append(format.codecs == null ? "" : format.codecs)
                .append(format.sampleMimeType == null ? "" : format.sampleMimeType);
        String codecs = sb.toString();
        // For type 2 the raw bitrate and codecs go to the video fields; other types get the Mbps
        // value and codecs in the audio fields.
        if (type == 2) {
            if (format.bitrate != Format.NO_VALUE) {
                info.videoBitrate = format.bitrate;
            }
            if (!TextUtils.isEmpty(codecs)) {
                info.videoFormat = codecs;
            }
        } else {
            if (format.bitrate != Format.NO_VALUE) {
                // Integer division truncates, so 2,500,000 becomes 2 and any bitrate under
                // 1,000,000 becomes 0.
                info.audioBitrate = format.bitrate / 1000000;
            }
            if (!TextUtils.isEmpty(codecs)) {
                info.audioFormat = codecs;
            }
        }
        return info;
    }

    /**
     * Lists every track of every group for one renderer type. A track the renderer cannot fully
     * handle gets its support level as the caption. It needs mapped track info and a matching
     * renderer, which getTracks checks before calling it.
     */
    public final ArrayList<TrackInfo> buildTrackInfos(int type, TrackGroupArray groups) {
        int rendererIndex = findRendererIndex(type);
        ArrayList<TrackInfo> infos = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                int fmtSupport = trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex);
                String message = "";
                switch (fmtSupport) {
                    // Handled and DRM-unsupported tracks leave the message empty, so their
                    // metadata keeps its default caption.
                    case RendererCapabilities.FORMAT_HANDLED: {
                        break;
                    }
                    case RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES: {
                        message = "(EXCEEDS_CAPABILITIES) ";
                        break;
                    }
                    case RendererCapabilities.FORMAT_UNSUPPORTED_DRM: {
                        break;
                    }
                    case RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE: {
                        message = "(UNSUPPORTED_SUBTYPE) ";
                        break;
                    }
                    case RendererCapabilities.FORMAT_UNSUPPORTED_TYPE: {
                        message = "(UNSUPPORTED_TYPE) ";
                        break;
                    }
                }
                Format format = group.getFormat(trackIndex);

                StreamMetadata streamInfo = buildStreamInfo(format, type);
                if (!TextUtils.isEmpty(message))
                    streamInfo.caption = message;
                infos.add(new TrackInfo(groupIndex, trackIndex, type,
                        null, streamInfo));
            }
        }
        return infos;
    }

    /**
     * Returns an empty list until a player and mapped tracks exist. Renderers with no groups are
     * skipped, and renderer types other than audio, video and text are ignored.
     */
    @Override
    public ArrayList<TrackInfo> getTracks() {
        ArrayList<TrackInfo> infos = new ArrayList<>();
        if (player != null && trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                for (int index = 0; index < trackInfo.length; index++) {
                    TrackGroupArray groups = trackInfo.getTrackGroups(index);
                    if (groups.length == 0) continue;
                    int type = player.getRendererType(index);
                    switch (type) {
                        case C.TRACK_TYPE_AUDIO: {
                            infos.addAll(buildTrackInfos(2, groups));
                            break;
                        }
                        case C.TRACK_TYPE_VIDEO: {
                            infos.addAll(buildTrackInfos(1, groups));
                            break;
                        }
                        case C.TRACK_TYPE_TEXT: {
                            infos.addAll(buildTrackInfos(3, groups));
                            break;
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Real groups (index 0 or above) are labelled by group. The -1 and -2 entries from
     * getTracksByType are labelled by track.
     */
    @Override
    public String getTrackLabel(int position, TrackInfo trackInfo) {
        if (trackInfo.getGroupIndex() >= 0) {
            return "#" + position + " " + trackInfo.getGroupLabel(context);
        } else {
            return "#" + position + " " + trackInfo.getTrackLabel(context);
        }
    }

    @Override
    public ArrayList<TrackInfo> getTracksByType(int type) {
        ArrayList<TrackInfo> infos = new ArrayList<>();
        // These two entries always come first. selectTrack treats -2 as turning the renderer off
        // and -1 as turning it on with no override, so the selector picks freely.
        infos.add(new TrackInfo(-2, 0, type));
        infos.add(new TrackInfo(-1, 0, type));

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Before tracks are mapped, the list holds only the two control entries.
        if (trackInfo == null) return infos;
        int rendererIndex = findRendererIndex(type);
        TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
        if (groups.length == 0) {
            return infos;
        }

        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                int fmtSupport = trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex);
                // Only tracks the renderer handles, or can play beyond its reported capabilities,
                // are offered. A group of three with one unsupported track adds two entries after
                // the control pair.
                if (fmtSupport == RendererCapabilities.FORMAT_HANDLED
                        || fmtSupport == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES) {
                    Format format = group.getFormat(trackIndex);
                    infos.add(new TrackInfo(groupIndex, trackIndex, type,
                            null, buildStreamInfo(format, type)));
                }
            }
        }
        return infos;
    }

    /**
     * Nothing happens without a player or with no renderer of the track's type.
     */
    @Override
    public void selectTrack(TrackInfo info) {
        if (player != null && trackSelector != null) {
            int rendererIndex = findRendererIndex(info.getRendererType());
            if (rendererIndex > -1) {
                if (info.getGroupIndex() == -2) {
                    trackSelector.setRendererDisabled(rendererIndex, true);
                    // Clearing the overrides as well means re-enabling the renderer later starts
                    // from automatic selection, not from an old override.
                    trackSelector.clearSelectionOverrides(rendererIndex);
                } else if (info.getGroupIndex() == -1) {
                    trackSelector.setRendererDisabled(rendererIndex, false);
                    trackSelector.clearSelectionOverrides(rendererIndex);
                } else {
                    trackSelector.setRendererDisabled(rendererIndex, false);
                    TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);

                    // An override pins exactly one track of the chosen group for this renderer.
                    DefaultTrackSelector.SelectionOverride override =
                            new DefaultTrackSelector.SelectionOverride(info.getGroupIndex(), info.getTrackIndex());
                    trackSelector.setSelectionOverride(rendererIndex, groups, override);
                }
            }
        }
    }

    /**
     * Reports only the player names; stream details come from the per-track metadata.
     */
    @Override
    public StreamMetadata getStreamInfo() {
        StreamMetadata info = new StreamMetadata();
        info.playerType = getPlayerName();
        info.caption = context.getString(R.string.player_virtual_exoplayer);
        return info;
    }

    /**
     * Matches are case-sensitive and look only at a suffix or at a suffix followed by a query.
     * "live.m3u8?t=1" is HLS, ".M3U8" falls through to TYPE_OTHER, and a null URL is TYPE_OTHER.
     */
    public final int getSourceType(String url) {
        if (url == null) return C.TYPE_OTHER;
        if (url.endsWith(".mpd") || url.contains(".mpd?")) return C.TYPE_DASH;
        if ((url.endsWith(".ism") || url.endsWith(".isml") || url.contains(".ism?") || url.contains(".isml?")))
            return C.TYPE_SS;
        if (url.endsWith(".m3u8") || url.contains(".m3u8?")) return C.TYPE_HLS;
        return C.TYPE_OTHER;
    }

    /**
     * Caching stays off unless the preference is set.
     */
    public static boolean isCacheEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("exoplayer_cache", false);
    }

    /**
     * The option is on unless the preference is cleared.
     */
    public static boolean isNonIdrKeyframesAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("exoplayer_allownonidrkeyframes", true);
    }

    /**
     * true passes the shared bandwidth meter as transfer listener, so the transfers feed its
     * estimate. false passes null, so they do not.
     */
    public final DataSource.Factory buildDataSourceFactory(boolean insensitive) {
        return createSourceFactory(insensitive ? BANDWIDTH_METER : null);

    }

    public DataSource.Factory createSourceFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        // The choice uses the instance's url, not the URI being opened, so the url must be set
        // before any source is built. Only a lowercase "udp" prefix selects UDP.
        if (url.startsWith("udp")) {
            return new DefaultDataSourceFactory(context, bandwidthMeter,
                    createUdpFactory(bandwidthMeter));
        } else {
            return new DefaultDataSourceFactory(context, bandwidthMeter,
                    createHttpFactory(bandwidthMeter));
        }
    }

    public HttpDataSource.Factory createHttpFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        // The user agent and the extra header pairs come from the base class when the factory is
        // built.
        return new HttpDataSourceFactory(getUserAgent(context), bandwidthMeter, getHeaderList());
    }

    public DataSource.Factory createUdpFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        return new UdpDataSourceFactory(bandwidthMeter);
    }

    /**
     * Synchronized so that two players starting together cannot create two caches on the same
     * directory. Least-recently-used content is evicted beyond 100 MiB.
     */
    private static synchronized SimpleCache getMediaCache(Context context) {
        if (mediaCache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
            mediaCache = new SimpleCache(new File(context.getCacheDir(), "media_cache"), evictor);
        }
        return mediaCache;
    }

    public final DataSource.Factory createCacheFactory(boolean insensitive) {
        // Each createDataSource call builds a fresh upstream source and wraps it in a cache source
        // over the shared cache.
        return new DataSource.Factory() {
            DefaultBandwidthMeter bandwidthMeter = insensitive ?
                    BANDWIDTH_METER : null;

            @Override
            public DataSource createDataSource() {
                SimpleCache cache = getMediaCache(context);
                // FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the same cached
                // span. Cached data is split into files of at most 10 MiB.
                return new CacheDataSource(cache,
                        createSourceFactory(bandwidthMeter).createDataSource(),
                        CacheDataSource.FLAG_BLOCK_ON_CACHE, 10 * 1024 * 1024);
            }
        };
    }

    /**
     * This player accepts only the ExoPlayer type.
     */
    @Override
    public boolean isSupported(PlayerType channel) {
        return channel == PlayerType.EXOPLAYER;
    }

    /**
     * Registering the surface callback is what lets surfaceCreated trigger play. Cues go to the
     * subtitle view obtained here.
     */
    @Override
    public void setView(VirtualAspectView view) {
        super.setView(view);
        this.addSurfaceCallback(this);
        subtitleView = getVideoView().getExoplayerSubtitleView();
    }

    public final class HttpDataSourceFactory implements HttpDataSource.Factory {
        public final String userAgent;
        public final TransferListener listener;
        public final int connectTimeoutMillis;
        public final int readTimeoutMillis;

        /**
         * Applied to each data source at creation time, so changes to the list affect only sources
         * created afterward.
         */
        public ArrayList<android.util.Pair<String, String>> requestProperties;

        /**
         * Fills in the library's default connect and read timeouts.
         */
        public HttpDataSourceFactory(String user, TransferListener listerner, ArrayList<android.util.Pair<String, String>> properties) {
            this(user, listerner, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false, properties);
        }

        public HttpDataSourceFactory(String userAgent, TransferListener listener,
                              int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, ArrayList<android.util.Pair<String, String>> properties) {
            this.userAgent = userAgent;
            this.listener = listener;
            this.connectTimeoutMillis = connectTimeoutMillis;
            this.readTimeoutMillis = readTimeoutMillis;
            this.requestProperties = properties;
        }

        @Override
        public DefaultHttpDataSource createDataSource() {
            DefaultHttpDataSource dataSource =
                    new DefaultHttpDataSource(userAgent, /* contentTypePredicate= */ null, listener,
                            connectTimeoutMillis, readTimeoutMillis);
            // A null list adds no headers. Pairs are applied in list order, so a later pair with
            // the same name replaces an earlier one.
            if (requestProperties != null)
                for (Pair<String, String> port : requestProperties) {
                    dataSource.setRequestProperty(port.first, port.second);
                }
            return dataSource;
        }

        @Override
        public void setDefaultRequestProperty(String name, String value) {

        }

        @Override
        public void clearDefaultRequestProperty(String name) {

        }

        @Override
        public void clearAllDefaultRequestProperties() {

        }

        @Override
        public HttpDataSource.RequestProperties getDefaultRequestProperties() {
            return null;
        }
    }

    /**
     * Each source gets the listener given here, which is null unless the factory was built with
     * insensitive set to true.
     */
    public final class UdpDataSourceFactory implements DataSource.Factory {
        public final TransferListener listener;

        public UdpDataSourceFactory(TransferListener listener) {
            this.listener = listener;
        }

        @Override
        public UdpDataSource createDataSource() {
            return new UdpDataSource(listener);
        }
    }
}
