/*
 * Lets an event expose a RequestData bundle whose three parts are created together with the
 * bundle.
 */
package app.ui;

/**
 * A log event that carries request data: the app details, the request headers and a signature.
 */
public interface Resource extends RequestEvent {

    RequestData getRequestData();

    class RequestData {
        /**
         * These fields are final, so callers change the parts in place rather than replacing them.
         */
        public final AppInfo appInfo = new AppInfo();
        public final RequestHeaders headers = new RequestHeaders();
        public final Signature signature = new Signature();

        public AppInfo getAppInfo() {
            return appInfo;
        }

        public RequestHeaders getHeaders() {
            return headers;
        }

        public Signature getSignature() {
            return signature;
        }
    }
}
