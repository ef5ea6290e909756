/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(trackSelector);
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    MappingTrackSelector trackSelector) {
        // The renderers factory is ignored, unlike ExoPlayer, which builds the player's renderers
        // from it.
        return new SimpleExoPlayer(trackSelector);
    }
}
