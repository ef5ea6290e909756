/*
 * Forwards a Context to FileBrowser with its second constructor argument fixed at 1, and adds
 * nothing else.
 */
package app.ui;

import android.content.Context;

/**
 * FileBrowser under the name that the EPG source editor gives the items of its file picker.
 */
public class FileListAdapter extends FileBrowser {

    public FileListAdapter(Context c) {
        super(c, 1);
    }
}
