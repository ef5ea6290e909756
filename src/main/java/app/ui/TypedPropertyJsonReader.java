/*
 * Turns each entry of a JSON object's typedProperties array into a JsonValue. create picks the
 * class from the entry's type string, and the new value then fills itself from the same entry.
 * Only dateTime is known.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "typedProperties" array of a JSON object. Null when the object has none.
 */
public final class TypedPropertyJsonReader {

    public static List<JsonValue> read(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("typedProperties");
        if (array == null) {
            return null;
        }
        List<JsonValue> properties = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // Any other type, or an entry without a type, throws JSONException, and the whole list
            // is lost.
            properties.add(create(object.getString("type")));
            // get(i) is the value just added, since each pass adds exactly one.
            properties.get(i).readFromJson(object);
        }
        return properties;
    }

    public static JsonValue create(String type) throws JSONException {
        if ("dateTime".equals(type)) {
            return new DateProperty();
        }
        throw new JSONException("Unsupported type: " + type);
    }
}
