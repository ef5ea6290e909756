/*
 * A channel-category content item that pairs a display label with a count.
 */
package app.ui;

import java.io.Serializable;

public class ChannelEntry extends ContentItem2 implements Serializable {

    public String label;
    public int count;

    public ChannelEntry(String label, int count){
        super(ContentType.CHANNEL_CATEGORY);
        this.label = label;
        this.count = count;

    }


    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
