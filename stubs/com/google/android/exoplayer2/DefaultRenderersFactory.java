/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public final Context context;
    public final int extensionRendererMode;

    /** drmSessionManager is not used: the stand-in plays no protected content. */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
        // Only stores its arguments; unlike ExoPlayer's factory, it creates no renderers.
        this.context = context;
        this.extensionRendererMode = extensionRendererMode;
    }
}
