package app.ui;

import android.content.Context;

import java.io.File;

public abstract class FileTask {
    public Callback callback;
    public File file;
    public CacheConfig config;
    /**
     * The callback stays null until setCallback or init supplies one.
     */
    public FileTask(File file, CacheConfig config){
        init(file,config,null);
    }
    /**
     * onSetup runs last, so every field is set. When called from the constructor, it runs before
     * subclass field initializers.
     */
    public final void init(File file, CacheConfig config, Callback callback){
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

    public interface Callback {
        void onComplete();
        void onError(int event);
    }


}
