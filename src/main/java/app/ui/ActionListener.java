/*
 * Declares a single callback that receives the GuidedAction a user has chosen.
 */
package app.ui;

import androidx.leanback.widget.GuidedAction;

public interface ActionListener {

    void onAction(GuidedAction action);
}
