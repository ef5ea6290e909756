/*
 * Plain mutable data holder with no logic. The media-packet fields stay false and 0 unless
 * something sets them.
 */
package app.ui;

/**
 * One entry of a session record: a name, the kind given by its type code, and its value; and, for
 * a media packet, whether it is video, whether it is a key frame, and its size.
 */
public class PacketItem {
    public String name;
    public int kind;
    public String value;
    public boolean isVideo;
    public boolean isIframe;
    public int size;
}
