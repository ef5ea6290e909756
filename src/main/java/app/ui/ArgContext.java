package app.ui;

/**
 * What an ArgHandler is told about the argument it handles.
 */
public class ArgContext {
}
