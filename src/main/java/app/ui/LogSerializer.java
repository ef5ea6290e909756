/*
 * Declares the text conversion for log events: serialize and parseEvent go between one event and a
 * string, with type choosing how to read it, serializeBatch writes a whole batch, and register
 * links a type to a ResourceProvider.
 */
package app.ui;

import androidx.annotation.NonNull;

import java.util.Collection;

import org.json.JSONException;

/**
 * Writes log events and batches as text and reads them back, through the providers registered
 * per log type.
 */
public interface LogSerializer {

    @NonNull
    String serialize(@NonNull RequestEvent event) throws JSONException;

    @NonNull
    RequestEvent parseEvent(@NonNull String s, String type) throws JSONException;

    Collection<Resource> getResources(@NonNull RequestEvent event);

    @NonNull
    String serializeBatch(@NonNull LogBatch batch) throws JSONException;

    void register(@NonNull String type, @NonNull ResourceProvider resourceProvider);
}
