/*
 * Declares what every log event offers: a type, tag, timestamp, session id, user id and a tag set,
 * plus writing to and reading from JSON.
 */
package app.ui;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A log event: its type names the provider that creates it, and it writes and reads itself as
 * JSON.
 */
public interface RequestEvent {

    String getType();

    Object getTag();

    Date getTimestamp();

    void setTimestamp(Date timestamp);

    void setName(String value);

    UUID getSid();

    void setSid(UUID id);

    String getUserId();

    void addTag(String tag);

    Set<String> getTags();

    void write(JSONStringer writer) throws JSONException;

    void read(JSONObject json) throws JSONException;
}
