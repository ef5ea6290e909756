/*
 * Abstract serializable base for list entries that hold display text, flags, ordering and a
 * timestamp. The constructor calls reset to fill in defaults, then sets the key.
 */
package app.ui;

import java.io.Serializable;

public abstract class BaseEntry implements Serializable {
    public String icon, caption, subtitle, label, name, tag, key;
    public Long id;
    public int index, type, order;
    public boolean selected = false, active, visibleFlag, visible;
    public String path;
    public long timestamp;

    public long getId() {
        return this.id;
    }

    /**
     * After this, strings are empty rather than null, id is -1 and the visibility and active flags
     * are true.
     */
    public final void reset() {
        id = -1L;
        index = 0;
        key = icon = "";
        visibleFlag = visible = active = true;
        selected = false;
        caption = subtitle = label = path = tag = name = "";
        type = order = 0;
        key = "";
        timestamp = 0;
    }

    public BaseEntry(String keyName) {
        this.reset();
        this.key = keyName;
    }
}
