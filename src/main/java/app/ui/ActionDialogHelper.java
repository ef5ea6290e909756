package app.ui;

import android.view.KeyEvent;
import androidx.fragment.app.Fragment;

/**
 * A dialog-like fragment that the main screen puts over its top container: while it is there it
 * is handed every key first.
 */
public abstract class ActionDialogHelper extends Fragment {

    /**
     * True when the key was taken.
     */
    public abstract boolean onKey(KeyEvent event);
}
