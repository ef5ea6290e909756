/*
 * Minimal contract for a channel: a Long id and its number as text.
 */
package app.ui;

/**
 * A channel as the player knows it, identified by its id.
 */
public interface ChannelBase {
    Long getId();

    String getNumber();
}
