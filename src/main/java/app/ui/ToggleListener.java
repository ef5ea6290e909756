package app.ui;

/**
 * Callback for a toggle, receiving its new checked state.
 */
public interface ToggleListener {

    void onToggle(boolean checked);
}
