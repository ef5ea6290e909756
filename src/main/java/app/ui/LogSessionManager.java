/*
 * Contract for sending log batches to a base URL, deleting logs, and closing through Closeable.
 */
package app.ui;

import java.io.Closeable;
import java.util.UUID;

public interface LogSessionManager extends Closeable {
    LogSendTask sendLogs(String baseUrl, UUID app, LogBatch LogBatch,
                         ResultListener listener) throws IllegalArgumentException;

    void delete();

    void deleteLogs(String abParamsList);
}
