package app.ui;

/**
 * Defaults of a RequestHeaderFiller: it holds none of its own.
 */
public class FillerDefaults {
}
