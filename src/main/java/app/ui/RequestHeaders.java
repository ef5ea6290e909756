/*
 * Mutable holder of the app id carried in request headers.
 */
package app.ui;

/**
 * Headers of a log event's request.
 */
public class RequestHeaders {
    public String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
