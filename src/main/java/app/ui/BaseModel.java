/*
 * Subclasses name their type through getType. toJson writes that type, and fromJson rejects any
 * object whose type differs, so an object maps back only to the model class that wrote it.
 * Equality and hash rest on the class and the name alone.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A named model written as a JSON object with its type.
 */
public abstract class BaseModel {

    public String name;

    public abstract String getType();

    public void fromJson(JSONObject jo) throws JSONException {
        // A missing "type" key also throws JSONException, from getString.
        if (!jo.getString("type").equals(getType())) {
            throw new JSONException("Invalid type");
        }
        name = jo.optString("name", null);
    }

    /**
     * Writes only key-value pairs, so the caller must open the object on the stringer first and
     * close it afterwards; a null name is left out.
     */
    public void toJson(JSONStringer stringer) throws JSONException {
        stringer.key("type").value(getType());
        if (name != null) {
            stringer.key("name").value(name);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseModel other = (BaseModel) o;
        return name != null ? name.equals(other.name) : other.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
