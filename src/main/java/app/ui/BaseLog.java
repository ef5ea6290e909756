/*
 * Holds the common fields of a logged request event (timestamp, session id, name, user, device,
 * tag and a set of tags) and converts them to and from JSON. write() emits the type, the formatted
 * timestamp, whichever optional fields are set and a nested device object. read() checks the type
 * first and then restores the same fields. Equality and hashing cover every field, including the
 * tag set.
 */
package app.ui;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class BaseLog implements RequestEvent {

    public Date timestamp;
    public DeviceInfo device;
    public Object tag;
    /**
     * Insertion-ordered, so tags keep the order they were added in and duplicates are dropped.
     */
    public final Set<String> tags = new LinkedHashSet<>();
    public UUID sid;
    public String name;
    public String userId;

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

    public String getName() {
        return name;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    @Override
    public void setSid(UUID id) {
        this.sid = id;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public UUID getSid() {
        return sid;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public synchronized void addTag(String tag) {
        tags.add(tag);
    }

    @Override
    public synchronized Set<String> getTags() {
        // Returns a read-only view of the live set rather than a copy, so later addTag calls show
        // through it.
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact classes are compared, so instances of two different subclasses are never equal
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        BaseLog log = (BaseLog) o;

        if (!tags.equals(log.tags)) return false;
        if (timestamp != null ? !timestamp.equals(log.timestamp) : log.timestamp != null)
            return false;
        if (sid != null ? !sid.equals(log.sid) : log.sid != null) return false;
        if (name != null ? !name.equals(log.name) : log.name != null) return false;
        if (userId != null ? !userId.equals(log.userId) : log.userId != null) return false;
        if (device != null ? !device.equals(log.device) : log.device != null) return false;
        return tag != null ? tag.equals(log.tag) : log.tag == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, in a fixed order with the usual 31 multiplier,
        // so equal objects get equal hashes.
        int result = tags.hashCode();
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (sid != null ? sid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);

        return result;
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        putValue(writer, "type", getType());
        writer.key("timestamp").value(DateFormats.format(getTimestamp()));
        putValue(writer, "sid", getSid());
        // The name field goes out under the key distributionGroupId, and read() takes it back from
        // the same key.
        putValue(writer, "distributionGroupId", getName());
        putValue(writer, "userId", getUserId());
        // The device is written as a nested object and left out entirely when null.
        if (getDevice() != null) {
            writer.key("device").object();
            getDevice().write(writer);
            writer.endObject();
        }
    }

    /**
     * Writes the key only when the value is set.
     */
    public static void putValue(JSONStringer writer, String key, Object value) throws JSONException {
        // A null value omits the key instead of writing a JSON null.
        if (value != null) {
            writer.key(key).value(value);
        }
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        // type and timestamp are required, since getString throws JSONException when either is
        // missing, and a type other than getType() is rejected before any field is set.
        if (!json.getString("type").equals(getType()))
            throw new JSONException("Invalid type");
        setTimestamp(DateFormats.parse(json.getString("timestamp")));
        if(json.has("sid"))
            setSid(UUID.fromString(json.getString("sid")));
        // A null fallback leaves name and userId null when their keys are absent; tags and tag are
        // neither written nor read.
        setName(json.optString("distributionGroupId", null));
        setUserId(json.optString("userId", null));
        if(json.has("device")) {
            DeviceInfo device = new DeviceInfo();
            device.read(json.getJSONObject("device"));
            setDevice(device);
        }
    }
}
