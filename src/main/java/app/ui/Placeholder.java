package app.ui;

/**
 * Declares no members; only the type exists.
 */
public class Placeholder {
}
