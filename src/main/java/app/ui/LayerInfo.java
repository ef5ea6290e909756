/*
 * A mutable holder whose public fields callers set directly; getId returns the short index widened
 * to int, and path and name stay null until set.
 */
package app.ui;

/**
 * A picture layer of the engine's session, such as a subtitle layer: its index, size, colour
 * depth, alpha and tag as the session parameters give them, and the type, file and name of a
 * subtitle layer.
 */
public class LayerInfo {
    public short index;
    public int width;
    public int height;
    public short depth;
    public short alpha;
    public int tag;
    public int type;
    public String path;
    public String name;

    public int getId() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
