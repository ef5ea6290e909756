/*
 * Holds a single charset name as a shared public constant.
 */
package app.ui;

/**
 * Charset name of the state machine models that carry no other.
 */
public final class SpecDefaults {
    public static final String DEFAULT = "GB18030";
}
