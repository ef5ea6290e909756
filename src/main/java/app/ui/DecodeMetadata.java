package app.ui;

/**
 * Metadata of a decoded bitmap.
 */
public class DecodeMetadata {
}
