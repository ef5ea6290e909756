package app.ui;

/**
 * The request a bitmap was decoded for.
 */
public class DecodeRequest {
}
