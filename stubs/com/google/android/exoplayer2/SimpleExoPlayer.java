/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare() reports buffering at once; on the next turn of the creating thread's looper the source
 * counts as loaded: the timeline and the tracks (none, as nothing is parsed) are reported, the
 * decoders are enabled and the player is ready. stop() returns to idle.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /** One renderer of each type, in this order. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final MappingTrackSelector trackSelector;
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private TextRenderer.Output textOutput;
    private SurfaceHolder surfaceHolder;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1;
    private DecoderCounters videoDecoderCounters;
    private DecoderCounters audioDecoderCounters;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        trackSelector.setInvalidationListener(new Runnable() {
            @Override
            public void run() {
                // Reports empty arrays again instead of selecting tracks anew as the library's
                // player does.
                if (playbackState == STATE_READY) {
                    for (EventListener listener : listeners) {
                        listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                    }
                }
            }
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    /**
     * Only kept; nothing is drawn to the surface.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            reportState();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Fixed to the three types above; the library's player asks each renderer it was built with.
     */
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /**
     * Only 0 or 100; the library's player works the share out from the buffered position and the
     * duration.
     */
    public int getBufferedPercentage() {
        return playbackState == STATE_READY ? 100 : 0;
    }

    /** Null while the video decoder is disabled. Nothing is decoded, so the counts stay 0. */
    public DecoderCounters getVideoDecoderCounters() {
        return videoDecoderCounters;
    }

    /**
     * Only stored; no audio is played, so the value changes nothing.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) listener.onLoadingChanged(true);
        // Nothing is loaded or parsed; readiness is only posted, and a later prepare() or stop()
        // drops a pending post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSourcePrepared();
            }
        });
    }

    private void onSourcePrepared() {
        TrackGroupArray[] groups = new TrackGroupArray[RENDERER_TYPES.length];
        int[][][] support = new int[RENDERER_TYPES.length][0][];
        for (int i = 0; i < groups.length; i++) groups[i] = new TrackGroupArray();
        trackSelector.setMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(groups, support));
        for (EventListener listener : listeners) {
            // The library reports the source's real timeline and tracks here; these are always
            // empty.
            listener.onTimelineChanged(new Timeline(), null, TIMELINE_CHANGE_REASON_PREPARED);
            listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
        }
        videoDecoderCounters = new DecoderCounters();
        audioDecoderCounters = new DecoderCounters();
        if (videoDebugListener != null) videoDebugListener.onVideoEnabled(videoDecoderCounters);
        if (audioDebugListener != null) audioDebugListener.onAudioEnabled(audioDecoderCounters);
        for (EventListener listener : listeners) listener.onLoadingChanged(false);
        setState(STATE_READY);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        mediaSource = null;
        if (videoDecoderCounters != null && videoDebugListener != null)
            videoDebugListener.onVideoDisabled(videoDecoderCounters);
        if (audioDecoderCounters != null && audioDebugListener != null)
            audioDebugListener.onAudioDisabled(audioDecoderCounters);
        videoDecoderCounters = null;
        audioDecoderCounters = null;
        if (textOutput != null) textOutput.onCues(java.util.Collections.emptyList());
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        audioDebugListener = null;
        videoDebugListener = null;
        textOutput = null;
        surfaceHolder = null;
        trackSelector.setInvalidationListener(null);
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            reportState();
        }
    }

    private void reportState() {
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
