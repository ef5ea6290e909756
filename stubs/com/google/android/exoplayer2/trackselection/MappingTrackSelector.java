/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Holds the tracks of the prepared source mapped to the player's renderers. */
public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** Null until the player has prepared a source. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player once the source's tracks are known. */
    public final void setMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        // The library works this out itself while selecting tracks; here the player hands it in.
        currentMappedTrackInfo = mappedTrackInfo;
    }

    /** The player listens here to report a changed selection. */
    public final void setInvalidationListener(Runnable listener) {
        invalidationListener = listener;
    }

    /**
     * Runs the player's Runnable at once on the calling thread; in the library, invalidation makes
     * the player select tracks again.
     */
    protected final void invalidate() {
        if (invalidationListener != null) invalidationListener.run();
    }

    public static final class MappedTrackInfo {
        /** The number of renderers. */
        public final int length;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] formatSupport;

        /** formatSupport[renderer][group][track] holds a RendererCapabilities.FORMAT_ value. */
        public MappedTrackInfo(TrackGroupArray[] trackGroups, int[][][] formatSupport) {
            this.length = trackGroups.length;
            this.trackGroups = trackGroups;
            this.formatSupport = formatSupport;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex];
        }
    }
}
