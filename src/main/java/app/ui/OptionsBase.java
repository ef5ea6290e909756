package app.ui;

/**
 * Base of the option holders.
 */
public class OptionsBase {
}
