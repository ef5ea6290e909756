package app.ui;

/**
 * Base of the sources of default values.
 */
public class SourceBase {
}
