package app.ui;

/**
 * The client that ProberHolder holds.
 */
public class NetworkClient {
}
