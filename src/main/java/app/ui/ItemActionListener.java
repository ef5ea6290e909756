/*
 * Callback for picking a source item, optionally together with a specific EpgProgram.
 */
package app.ui;

public interface ItemActionListener {
    void onItemSelected(SourceInfo item);
    void onItemSelected(SourceInfo item, EpgProgram program);
}
