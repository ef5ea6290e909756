/*
 * A CHANNEL_SHORT content item that either wraps a SourceInfo, stored in both channel and source,
 * or carries only a title with no channel. selected starts false unless a value is passed in.
 */
package app.ui;

public class ChannelShortItem extends ContentItem2 {

    public SourceInfo channel;
    /** The channel, under the name the cards read. */
    public SourceInfo source;
    public String title;
    public boolean selected;

    public ChannelShortItem(SourceInfo channel) {
        super(ContentType.CHANNEL_SHORT);
        this.channel = this.source = channel;
        selected = false;
    }

    public ChannelShortItem(SourceInfo channel, boolean selected) {
        super(ContentType.CHANNEL_SHORT);
        this.channel = this.source = channel;
        this.selected = selected;
    }

    public ChannelShortItem(String title) {
        super(ContentType.CHANNEL_SHORT);
        this.title = title;
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public SourceInfo getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A title-only item has no channel, so it always reports its EPG as hidden.
     */
    public boolean isEpgHidden() {
        return channel == null || !channel.hasEpg();
    }

}
