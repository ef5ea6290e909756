package app.ui;

/**
 * A charset as CharsetHelper.lookup resolves it.
 */
public interface CharsetEntry {
}
