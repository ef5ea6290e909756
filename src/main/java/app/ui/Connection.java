/*
 * Declares a connection opened by connect that sends requests and replies, manages subscriptions,
 * and passes request progress to a ConnectionListener and messages to MessageHandler objects added
 * with setHandler and dropped with removeHandler.
 */
package app.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Connection with per-request listeners and message handlers.
 */
public interface Connection {
    /**
     * Callbacks for a single request.
     */
    interface ConnectionListener {
        void onStart(RequestEvent request);

        void onError(RequestEvent request, Exception ex);

        void onEnd(RequestEvent request);
    }

    /**
     * Handler registered on the connection.
     */
    interface MessageHandler {
        void onReadyChanged(boolean ready);

        boolean shouldHandle(@NonNull RequestEvent request);

        /**
         * Two onMessage variants carry a timeout, declared as int here and as long in the
         * listener-based variant.
         */
        void onMessage(@NonNull RequestEvent request, @NonNull String data, int timeout);

        void onMessage(@NonNull String data, ConnectionListener listener, long timeout);

        void onMessage(@NonNull RequestEvent request, @NonNull String data);

        void onMessage(@NonNull String response);

        void onError(@NonNull String data);
    }

    void connect(String server, int port, long sid, int chan, LogSessionManager logger, ConnectionListener listener);

    /**
     * The channel is annotated to the range 1 to 2 inclusive, so lint flags any other constant.
     */
    void request(@NonNull RequestEvent listener, @NonNull String msg, @IntRange(from = 1L, to = 2L) int channel);

    void reply(@NonNull String msg);

    void setHandler(MessageHandler handler);

    void removeHandler(MessageHandler handler);

    void setEnabled(boolean enabled);

    void subscribe(String sub);

    void unsubscribe(String sub);

    void send(String s);

    boolean waitFor(long deadline);

    void shutdown();
}
