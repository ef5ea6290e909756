/*
 * Shares one NetworkClient through a public static field; null until assigned.
 */
package app.ui;

public final class ProberHolder {
    public static NetworkClient client;

    public static NetworkClient getClient() {
        return client;
    }
}
