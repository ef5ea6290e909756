/*
 * Plain mutable holder; the nested Device is created with it and holds only an id.
 */
package app.ui;

/**
 * Session values of the engine: the session id, the device and the tri value.
 */
public class SessionData {
    public int sessionId;
    public Device device = new Device();
    public long tri;

    public static class Device {
        public long deviceId;
    }
}
