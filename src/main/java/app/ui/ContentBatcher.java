/*
 * Groups rows under their target and passes each group to the callback in arrays of at most
 * batchSize rows. add and addAll fill the shared pending map under the object lock, and send
 * empties a group as it hands it on. Flush empties the rest. The callback runs on the adding or
 * flushing thread while that lock is held. If no callback is set, rows are cleared and dropped.
 */
package app.ui;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects rows per target (a content URI) and hands them on in batches: a target's rows go to the
 * callback when their count reaches the batch size, and the rest on flush.
 */
public class ContentBatcher {

    public interface BatchCallback {
        void onFlush(Object target, ContentValues[] values);
    }

    /**
     * Trigger size for one target's rows; with 0 or 1 every add sends its row at once.
     */
    public final int batchSize;
    public BatchCallback callback;
    /**
     * Insertion order is kept, so flush visits targets in the order their first row arrived; a
     * target's list stays in the map after send empties it.
     */
    public final LinkedHashMap<Object, ArrayList<ContentValues>> pending = new LinkedHashMap<>();

    public ContentBatcher(int batchSize) {
        this(batchSize, null);
    }

    public ContentBatcher(int batchSize, BatchCallback callback) {
        this.batchSize = batchSize;
        this.callback = callback;
    }

    public void setCallback(BatchCallback callback) {
        this.callback = callback;
    }

    public void setFlushListener(BatchCallback callback) {
        setCallback(callback);
    }

    /**
     * With batchSize 3, adding seven rows for one target calls back twice with three rows each and
     * holds one until flush; a null row is ignored.
     */
    public synchronized void add(Object target, ContentValues values) {
        if (values == null) return;
        ArrayList<ContentValues> rows = pending.get(target);
        if (rows == null) {
            rows = new ArrayList<>();
            pending.put(target, rows);
        }
        rows.add(values);
        if (rows.size() >= batchSize) send(target, rows);
    }

    public synchronized void addAll(Object target, Collection<ContentValues> values) {
        if (values != null) for (ContentValues cv : values) add(target, cv);
    }

    public void addMulti(Object target, Collection<ContentValues> values) {
        addAll(target, values);
    }

    /**
     * Sends every row still held.
     */
    public synchronized void flush() {
        for (Map.Entry<Object, ArrayList<ContentValues>> entry : pending.entrySet()) {
            send(entry.getKey(), entry.getValue());
        }
        pending.clear();
    }

    /**
     * The rows are copied to an array and the list is cleared before the callback, so rows added
     * during the callback start a new batch.
     */
    public void send(Object target, ArrayList<ContentValues> rows) {
        if (rows.isEmpty()) return;
        ContentValues[] values = rows.toArray(new ContentValues[0]);
        rows.clear();
        if (callback != null) callback.onFlush(target, values);
    }
}
