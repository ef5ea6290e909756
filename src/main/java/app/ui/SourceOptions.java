/*
 * One accessor that gives a stream's aspect tag as a string.
 */
package app.ui;

/**
 * Playback options that a channel's stream carries.
 */
public interface SourceOptions {
    String getAspectTag();
}
