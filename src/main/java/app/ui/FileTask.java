/*
 * Base for work on one file with a config entry. init stores file, config and callback and then
 * calls the onSetup hook, so a subclass's onSetup can already read them. The constructor passes a
 * null callback, so one exists only after setCallback.
 */
package app.ui;

import android.content.Context;

import java.io.File;

public abstract class FileTask {
    public Callback callback;
    public File file;
    public BaseEntry config;
    public FileTask(File file, BaseEntry config){
        init(file,config,null);
    }
    public final void init(File file, BaseEntry config, Callback callback){
        this.file = file;
        this.callback = callback;
        this.config = config;
        onSetup();
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract boolean execute(Context context, long minimumAllowedTime);
    public void onSetup(){
    }

    /**
     * True when the file is missing or was last changed more than expiryMs ago.
     */
    public boolean isStale(Context context, long expiryMs) {
        // With expiryMs 3600000, a file changed two hours ago counts as stale, and so does one
        // that does not exist.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > expiryMs;
    }

    public interface Callback {
        void onComplete();
        void onError(int event);
    }


}
