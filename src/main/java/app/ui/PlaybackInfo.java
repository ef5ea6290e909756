/*
 * Mutable holder for the current stream's address; url stays null until it is assigned.
 */
package app.ui;

/**
 * What plays now. Empty until a player fills it.
 */
public class PlaybackInfo {
    public String url;
}
