/*
 * Adapts StoragePickerFragment to a second set of names. The factory builds a picker only to get
 * its argument bundle, then moves that bundle onto a new instance of this subclass. FileListener
 * is itself a picker listener, so it registers directly, and its default long-click handler
 * forwards to onFileFocused.
 */
package app.ui;

import java.io.File;

/**
 * StoragePickerFragment under the names that the EPG source editor uses.
 */
public class FileSelectFragment extends StoragePickerFragment {

    public static FileSelectFragment newInstance(String overtitle, String title, String titledesc, String contentdesc, String ext, String path) {
        FileSelectFragment fragment = new FileSelectFragment();
        // The temporary picker is never shown; only its arguments are kept, so the fragment
        // returned is a FileSelectFragment.
        fragment.setArguments(StoragePickerFragment.newInstance(overtitle, title, titledesc, contentdesc, ext, path).getArguments());
        return fragment;
    }

    public void setFileListener(FileListener listener) {
        setFileSelectionListener(listener);
    }

    /**
     * Its onFileFocused is the picker's onFileLongClick.
     */
    public interface FileListener extends FileSelectionListener {
        void onFileFocused(File file, FileBrowser.FileItem item);

        @Override
        default void onFileLongClick(File file, FileBrowser.FileItem item) {
            onFileFocused(file, item);
        }
    }
}
