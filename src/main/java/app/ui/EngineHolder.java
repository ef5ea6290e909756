/*
 * Owns at most one AbstractPlayer at a time in the player field and creates it from the engine
 * field. rebuild and rebuildCurrent release the old player before build runs. build still reads
 * that old player as previous and copies its settings. release only drops the reference.
 */
package app.ui;

import android.content.Context;

/**
 * Makes the player for the chosen engine and keeps it: the platform MediaPlayer, ExoPlayer or the
 * native engine with one of its decoders. A player that supports the next engine is kept and
 * switched over; any other is replaced.
 */
public class EngineHolder {
    public Context context;
    public PlayerType engine;
    public MediaPlayerControls callbacks;
    public int bufferSize;
    public AbstractPlayer player;

    public EngineHolder(Context context, PlayerType engine, MediaPlayerControls callbacks, int bufferSize) {
        this.context = context;
        this.engine = engine;
        this.callbacks = callbacks;
        this.bufferSize = bufferSize;
    }

    public PlayerType getEngine() {
        return engine;
    }

    /**
     * Never releases the player it replaces; rebuild and rebuildCurrent release it before they
     * call here, and the old object is still read below for its view and auto-start flag.
     */
    public AbstractPlayer build() {
        AbstractPlayer previous = player;
        switch (engine) {
            case MEDIAPLAYER:
                player = new AndroidMediaPlayer(context, callbacks);
                break;
            case EXOPLAYER:
                player = new ExoPlayerView(context, callbacks);
                break;
            default:
                // Every other engine runs in VirtualPlayer, which receives the engine's ordinal to
                // select it.
                player = new VirtualPlayer(context, engine.ordinal(), callbacks, false);
                break;
        }
        // Engine and buffer size are applied to each new player before the previous player's
        // settings are copied over.
        player.onEngineChanged(engine);
        player.setBufferSize(bufferSize);
        // A rebuilt player takes over the view and start mode of the one it replaces.
        if (previous != null) {
            player.setAutoStart(previous.autoStart);
            if (previous.getVideoView() != null) {
                player.setView(previous.getVideoView());
            }
        }
        return player;
    }

    public AbstractPlayer rebuild(PlayerType engine) {
        this.engine = engine;
        // Example: moving a VirtualPlayer between two engines it supports keeps the same object
        // and its view. Moving to EXOPLAYER when the player does not support it releases the
        // player and builds an ExoPlayerView.
        if (player != null && player.isSupported(engine)) {
            player.onEngineChanged(engine);
            return player;
        }
        if (player != null) {
            player.release();
        }
        return build();
    }

    /**
     * A new player for the same engine, after the old one is released.
     */
    public AbstractPlayer rebuildCurrent() {
        if (player != null) {
            player.release();
        }
        return build();
    }

    /**
     * Lets go of the player; the caller releases it.
     */
    public void release() {
        player = null;
    }
}
