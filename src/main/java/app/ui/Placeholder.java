package app.ui;

/**
 * Declares no members; only the type exists, so instances carry no state or behaviour.
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class Placeholder {
}
