package app.ui;

/**
 * Declares no members, so instances carry no state or behaviour.
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class Placeholder {
}
