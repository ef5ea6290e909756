/*
 * Serializable channel record of the UNIVERSE content type. It holds a name, stream URL, logo URL,
 * group and list position, and maps the card accessors onto them: the title is the name, the
 * subtitle is the group and the description is the stream URL.
 */
package app.ui;

import java.io.Serializable;

public class ChannelInfo2 extends ContentItem2 implements Serializable {
    public String name;
    public String logoUrl;
    public String streamUrl;
    public String group;
    public int index=0;

    /**
     * This constructor leaves group null and index at 0.
     */
    public ChannelInfo2(String name, String streamUrl, String logoUrl) {
        super(ContentItem2.ContentType.UNIVERSE);
        this.name = name;
        this.streamUrl = streamUrl;
        this.logoUrl = logoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return group;
    }

    public String getDescription() {
        return streamUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This constructor leaves logoUrl null.
     */
    public ChannelInfo2(String name, String url, String group, int index) {
        super(ContentItem2.ContentType.UNIVERSE);
        this.name = name;
        this.group=group;
        streamUrl = url;
        this.index = index;
    }
}
