/*
 * Holds one player's view state as public fields: the owning context, a label, lock, visibility
 * and playing flags, references to the controls and aspect view, the aspect mode, and integer
 * geometry. copyFrom copies all of it from another instance.
 */
package app.ui;

import android.content.Context;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

@SuppressWarnings({
        "WeakerAccess",
        "unused"
})
public class PlaybackState {
    public Context context = null;
    public String label = null;
    public boolean locked = false;
    public boolean visible = true;
    public boolean playing = false;
    public MediaPlayerControls mediaControls = null;
    public VirtualAspectView aspectView = null;
    // Starts as MODE_NONE, so no aspect mode is applied until one is set.
    public AspectMode aspectMode = AspectMode.MODE_NONE;

    public int width = 0;
    public int height = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int scale = 0;

    public int rotation = 0;

    public PlaybackState() {
    }

    // Copies field by field, so context, mediaControls and aspectView end up shared with the
    // source rather than duplicated; a null source leaves this state unchanged.
    public void copyFrom(PlaybackState state) {
        if (state == null) return;
        context = state.context;
        label = state.label;
        locked = state.locked;
        visible = state.visible;
        playing = state.playing;
        mediaControls = state.mediaControls;
        aspectView = state.aspectView;
        aspectMode = state.aspectMode;
        width = state.width;
        height = state.height;
        offsetX = state.offsetX;
        offsetY = state.offsetY;
        scale = state.scale;
        rotation = state.rotation;
    }

}
