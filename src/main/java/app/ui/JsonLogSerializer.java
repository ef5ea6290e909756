/*
 * Turns RequestEvent objects into JSON text and back through a registry of ResourceProvider
 * instances keyed by type string. Parsing looks up the type to get a provider, asks it for a fresh
 * event, and lets that event read its own fields. Resource lookup uses the same map. Writing wraps
 * each event's own field output in one JSON object, and a batch puts those objects inside a logs
 * array.
 */
package app.ui;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A log serializer for the JSON format.
 */
public class JsonLogSerializer implements LogSerializer {

    /**
     * Shared by parsing and resource lookup; register replaces any provider already stored under
     * the same type.
     */
    public final Map<String, ResourceProvider> providers = new HashMap<>();

    @NonNull
    public final JSONStringer writeEvent(JSONStringer stringer,
                                    RequestEvent event) throws JSONException {
        stringer.object();
        event.write(stringer);
        return stringer.endObject();
    }

    @Override
    @NonNull
    public String serialize(@NonNull RequestEvent event) throws JSONException {
        JSONStringer stringer = new JSONStringer();
        writeEvent(stringer, event);
        return stringer.toString();
    }

    @NonNull
    public final RequestEvent parseEvent(JSONObject o, String type) throws JSONException {
        // A non-null type argument overrides the object's own "type" field; with null, a missing
        // field makes getString throw JSONException.
        String actualType = type == null ? o.getString("type") : type;
        ResourceProvider provider = providers.get(actualType);
        if (provider == null) {
            throw new JSONException("Unknown log type: " + actualType);
        }
        // The provider supplies a fresh event, which then fills itself from the JSON object.
        RequestEvent requestEvent = provider.create();
        requestEvent.read(o);
        return requestEvent;
    }

    @Override
    @NonNull
    public RequestEvent parseEvent(@NonNull String s, String type) throws JSONException {
        return parseEvent(new JSONObject(s), type);
    }

    @Override
    public Collection<Resource> getResources(@NonNull RequestEvent event) {
        ResourceProvider resourceProvider = providers.get(event.getType());
        return resourceProvider.getResources(event);
    }

    @Override
    @NonNull
    public String serializeBatch(@NonNull LogBatch batch) throws JSONException {
        // Produces {"logs":[{...},{...}]}, one object per event in batch order; an empty batch
        // gives {"logs":[]}.
        JSONStringer stringer = new JSONStringer().object();
        stringer.key("logs").array();
        for (RequestEvent e : batch.getLogs()) {
            writeEvent(stringer, e);
        }
        stringer.endArray().endObject();
        return stringer.toString();
    }

    @Override
    public void register(@NonNull String type, @NonNull ResourceProvider resourceProvider) {
        providers.put(type, resourceProvider);
    }
}
