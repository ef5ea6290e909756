package app.ui;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The log event that ObjectFactory creates: its time, session, name and user, as JSON.
 */
public class Product implements RequestEvent {
    public static final String TYPE = "product";

    public Date timestamp;
    public UUID sid;
    public String name;
    public String userId;
    public Object tag;
    public final Set<String> tags = new LinkedHashSet<>();

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setName(String value) {
        this.name = value;
    }

    @Override
    public UUID getSid() {
        return sid;
    }

    @Override
    public void setSid(UUID id) {
        this.sid = id;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public synchronized void addTag(String tag) {
        tags.add(tag);
    }

    @Override
    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        writer.key("type").value(getType());
        writer.key("timestamp").value(DateFormats.format(timestamp));
        if (sid != null) {
            writer.key("sid").value(sid);
        }
        if (name != null) {
            writer.key("name").value(name);
        }
        if (userId != null) {
            writer.key("userId").value(userId);
        }
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        if (!json.getString("type").equals(getType())) {
            throw new JSONException("Invalid type");
        }
        timestamp = DateFormats.parse(json.getString("timestamp"));
        sid = json.has("sid") ? UUID.fromString(json.getString("sid")) : null;
        name = json.optString("name", null);
        userId = json.optString("userId", null);
    }
}
