/*
 * Holds a channel group record whose fields Gson reads and writes under the annotated keys, and
 * exposes it under several accessor names: title and group both return name, channelId returns id,
 * iconRes returns icon. getSource asks the shared ChannelsLiveData for channels whose type equals
 * the id's decimal text and returns the first one.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelItem {

    @SerializedName("id")
    public Long id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String channelType;
    @SerializedName("icon")
    public int icon;
    @SerializedName("subIcon")
    public int subIconRes;
    @SerializedName("priority")
    public int priority;

    /**
     * priority always starts at 0 here and changes only through setPriority.
     */
    public ChannelItem(long id, String name, String channelType, int icon, int subIconRes){
        this.id = id;
        this.name = name;
        this.channelType = channelType;
        this.icon = icon;
        this.subIconRes = subIconRes;
        this.priority = 0;
    }

    public String getName() {
        return name;
    }

    public int getSubIconRes() {
        return subIconRes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Long getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return getName();
    }

    /**
     * The group this item stands for: its name.
     */
    public String getGroup() {
        return getName();
    }

    public Long getChannelId() {
        return getId();
    }

    public int getIconRes() {
        return getIcon();
    }

    /**
     * The group's first channel, or null while it has none.
     */
    public SourceInfo getSource() {
        // The id is turned into the type key as text, so id 7 looks up channels of type "7".
        ArrayList<SourceInfo> channels = ChannelsLiveData.getInstance().getChannelsByType(String.valueOf(id));
        return channels.isEmpty() ? null : channels.get(0);
    }
}
