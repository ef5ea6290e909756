/*
 * Declares only a nested listener that is handed each outgoing request's URL and header map.
 */
package app.ui;

import java.net.URL;
import java.util.Map;

/**
 * HTTP client of the log sender.
 */
public interface HttpClient {

    /**
     * Told of each request before it is sent.
     */
    interface RequestListener {
        void onRequest(URL url, Map<String, String> headers);
    }
}
