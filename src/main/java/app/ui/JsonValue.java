/*
 * The base class for typed, named JSON properties: subclasses supply getType, and the base reads
 * and writes the shared "type" and "name" fields. Because the type string is written on output and
 * checked on input, data written by one subclass is rejected when read by a subclass with another
 * type. Equality and hashing depend only on the runtime class and the name.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A named property whose type says how its value is written.
 */
public abstract class JsonValue {

    public String name;

    public abstract String getType();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void readFromJson(JSONObject json) throws JSONException {
        // The type check runs before the name is read, so on a mismatch the current name stays
        // unchanged.
        if (!json.getString("type").equals(getType())) {
            throw new JSONException("Invalid type");
        }
        setName(json.getString("name"));
    }

    public void writeToJson(JSONStringer json) throws JSONException {
        json.key("type").value(getType());
        json.key("name").value(getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This compares getClass rather than using instanceof, so two different subclasses with
        // the same name are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        JsonValue other = (JsonValue) obj;
        return name != null ? name.equals(other.name) : other.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
