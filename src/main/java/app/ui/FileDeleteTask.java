package app.ui;

import android.os.AsyncTask;
import androidx.annotation.NonNull;

import java.io.File;

/**
 * An AsyncTask that deletes a file in the background.
 */
public class FileDeleteTask extends AsyncTask<Void, Void, Void> {

    public final File file;

    public FileDeleteTask( @NonNull File file ) {
        this.file = file;
    }

    @Override
    public Void doInBackground(Void... params) {
        // The boolean from delete is ignored, so a missing or undeletable file goes unreported.
        file.delete();
        return null;
    }
}
