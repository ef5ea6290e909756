/*
 * Describes one selectable media track by index, id and type, and turns it into display text from
 * string resources. getName picks a label from the index first and the type second, getDescription
 * delegates to the attached StreamMetadata, and getGroupLabel joins the two. The getGroupIndex,
 * getTrackIndex and getRendererType accessors expose the same three ints under other names.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

public class TrackInfo {
    public int index;
    public int id;
    public int type;
    public Object data;
    /**
     * Left non-null by both constructors, so getDescription calls describe without a check.
     */
    public StreamMetadata info;

    public TrackInfo(int index, int id, int type) {
        this(index, id, type, null, null);
    }

    public TrackInfo(int index, int id, int type, Object data, StreamMetadata info) {
        this.index = index;
        this.id = id;
        this.type = type;
        this.data = data;
        if (info!=null) {
            this.info = info;
        } else {
            this.info = new StreamMetadata();
        }

    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    // -2: disabled, -1: default; types 1..5: video, audio, timed text, subtitle, metadata
    public String getName(Context context) {
        String result;
        // A negative index decides alone: index -1 with type 2 still reads as the default entry,
        // not audio; any other negative index is unknown.
        if (index < 0) {
            if (index == -2) {
                result = context.getResources().getString(ResourceIds2.track_disable);
            } else if (index == -1) {
                result = context.getResources().getString(ResourceIds2.track_default);
            } else {
                result = context.getResources().getString(ResourceIds2.track_unknow);
            }
        } else {
            // With a non-negative index the type picks the label; -2 and -1 repeat the disabled
            // and default entries, and any other value, 0 included, gives unknown.
            if (type == -2) {
                result = context.getResources().getString(ResourceIds2.track_disable);
            } else if (type == -1) {
                result = context.getResources().getString(ResourceIds2.track_default);
            } else if (type == 1) {
                result = context.getResources().getString(ResourceIds2.track_video);
            } else if (type == 2) {
                result = context.getResources().getString(ResourceIds2.track_audio);
            } else if (type == 3) {
                result = context.getResources().getString(ResourceIds2.track_timedtext);
            } else if (type == 4) {
                result = context.getResources().getString(ResourceIds2.track_subtitle);
            } else if (type == 5) {
                result = context.getResources().getString(ResourceIds2.track_metadata);
            } else {
                result = context.getResources().getString(ResourceIds2.track_unknow);
            }
        }
        return result;
    }

    public String getDescription(Context context) {
        return info.describe(context, ", ");
    }

    public int getId() {
        return id;
    }

    /**
     * For ExoPlayer tracks the index is the track group, -2 and -1 the disable and automatic
     * entries.
     */
    public int getGroupIndex() {
        return index;
    }

    public int getTrackIndex() {
        return id;
    }

    public int getRendererType() {
        return type;
    }

    /**
     * The name, followed by the stream details when there are any.
     */
    public String getGroupLabel(Context context) {
        String description = getDescription(context);
        // A name N and description D give "N D"; an empty or null description gives just N.
        return TextUtils.isEmpty(description) ? getName(context) : getName(context) + " " + description;
    }

    public String getTrackLabel(Context context) {
        return getName(context);
    }
}
