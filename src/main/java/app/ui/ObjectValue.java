/*
 * Content item of type OBJECT that holds any value, which getValue returns as is; serializing it
 * succeeds only if that value is serializable.
 */
package app.ui;

import java.io.Serializable;

/**
 * Item that wraps an arbitrary object.
 */
public class ObjectValue extends ContentItem2 implements Serializable {
    public Object value;

    public ObjectValue(Object value) {
        super(ObjectValue.ContentType.OBJECT);

        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
