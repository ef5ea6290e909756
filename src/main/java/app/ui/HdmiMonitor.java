/*
 * Declares only a nested listener that callers implement for both connection events.
 */
package app.ui;

/**
 * Watches the display connection.
 */
public class HdmiMonitor {

    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }
}
