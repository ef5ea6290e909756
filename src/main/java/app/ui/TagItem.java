/*
 * Serializable content item of TAG type holding a text value, an optional integer and a kind
 * defaulting to TAG. The shorter constructors pass a null integer and Kind.TAG to the
 * three-argument one, and getCount and getIconRes both return that integer.
 */
package app.ui;

import java.io.Serializable;

public class TagItem extends ContentItem2 implements Serializable {

    public String value;
    public Integer count;

    public enum Kind {TAG, CATEGORY, GENRE};
    public Kind kind = Kind.TAG;

    public TagItem(String value) {
        this(value, null);
    }

    public Integer getCount() {
        return count;
    }

    /** The makers pass a drawable id as the count: the tag's icon, or null for none. */
    public Integer getIconRes() {
        return count;
    }

    public Kind getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }

    public TagItem(String value, Integer count) {
        this(value, count, Kind.TAG);
    }

    public TagItem(String value, Integer count, Kind kind) {
        super(ContentType.TAG);
        this.value = value;
        this.count = count;
        this.kind = kind;
    }
}
