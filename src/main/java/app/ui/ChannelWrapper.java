/*
 * Wraps a SourceInfo as a ContentItem2 of type CHANNEL; open hands it to ActivityPoster.open with
 * false as the third argument.
 */
package app.ui;

import android.app.Activity;

import java.io.Serializable;

import team.anterra.player.ui.activities.ActivityPoster;

/**
 * A channel card that opens the channel's poster screen.
 */
public class ChannelWrapper extends ContentItem2 implements Serializable {
    /**
     * Not transient, so serializing this wrapper also needs the SourceInfo to be serializable.
     */
    public SourceInfo channel;

    public ChannelWrapper(SourceInfo channel) {
        super(ContentType.CHANNEL);
        this.channel = channel;
    }

    public void open(Activity activity) {
        ActivityPoster.open(activity, channel, false);
    }
}
