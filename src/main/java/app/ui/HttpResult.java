/*
 * Carries the outcome of an HTTP request: a status or a negative local error code, the body text,
 * the headers and cache details. It turns the code into success checks and a short error message,
 * and several methods are plain aliases of those checks.
 */
package app.ui;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import okhttp3.Headers;

public class HttpResult {

    public static final int IO_ERROR = -1;
    public static final int HOST_ERROR = -11;
    public static final int TIMEOUT_ERROR = -10;
    public static final int CLOSED_ERROR = -12;
    public static final int NOTFOUND_ERROR = -999;

    public int code = 0;
    public String body = null;
    public Headers headers;

    public boolean isSuccessful() {
        // Any body makes the result successful whatever the code, e.g. a 404 with a body;
        // otherwise only 200, 204 or the untouched default 0 count.
        return (body != null || code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT || code == 0);
    }

    public String getErrorMessage() {
        // The negative codes are the local failures defined above; every other code, HTTP statuses
        // included, gets the generic Http Error text.
        switch (code) {
            case IO_ERROR:
                return formatError("Internal error", null);
            case TIMEOUT_ERROR:
                return formatError("Timeout error", null);
            case HOST_ERROR:
                return formatError("Host unknow error", null);
            case CLOSED_ERROR:
                return formatError("Socket closed error", null);
            case NOTFOUND_ERROR:
                return formatError("File no found", null);
            default:
                return formatError("Http Error", null);
        }
    }

    /**
     * Builds text such as "(Timeout error: -10) " with a trailing space, appending extra inside
     * the brackets only when it is non-empty.
     */
    public final String formatError(String msg, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(msg);
        sb.append(": ");
        sb.append(String.valueOf(code));
        if (!TextUtils.isEmpty(extra)) {
            sb.append(" ");
            sb.append(extra);
        }
        sb.append(") ");
        return sb.toString();
    }

    public boolean isBodyEmpty() {
        // A whitespace-only body counts as empty.
        return body == null || body.trim().equals("");
    }

    public boolean isFailed() {
        return !isSuccessful();
    }

    /**
     * Filled from the response headers by the request: seconds the content may be cached, its
     * length in bytes (-1 when unknown) and its ETag.
     */
    public long cacheTime = 0;
    public long contentLength = -1;
    public String etag = null;

    public boolean isSuccess() {
        return isSuccessful();
    }

    public boolean isError() {
        return isFailed();
    }

    public boolean isEmpty() {
        return isBodyEmpty();
    }

    public String getError() {
        return getErrorMessage();
    }

    public String getMessage() {
        return getErrorMessage();
    }
}
