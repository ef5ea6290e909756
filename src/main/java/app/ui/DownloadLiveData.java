package app.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.HashSet;

import team.anterra.player.applications.DownloadApkWork;

/**
 * This holds the set of URLs currently downloading, as one shared LiveData instance.
 */
public class DownloadLiveData extends MutableLiveData<HashSet<String>> {
    public static DownloadLiveData instance;

    public static DownloadLiveData getInstance() {
        if (instance == null) {
            instance = new DownloadLiveData();
        }
        return instance;
    }

    /**
     * The set is changed in place on the main thread, so this may be called from any thread.
     * Observers receive the same set object each time.
     */
    public static void removeDownload(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DownloadLiveData liveData = getInstance();
            HashSet<String> urls = liveData.getValue();
            if (urls != null) {
                urls.remove(url);
                liveData.setValue(urls);
            }
        });
    }

    /**
     * setValue must run on the main thread. The URL is marked before the work is enqueued, so
     * isDownloading is already true when the download starts.
     */
    public static void addDownload(String url, String path) {
        DownloadLiveData liveData = getInstance();
        HashSet<String> urls = liveData.getValue();
        if (urls == null) {
            urls = new HashSet<>();
        }
        urls.add(url);
        liveData.setValue(urls);
        DownloadApkWork.enqueue(url, path);
    }

    /**
     * Cancels every APK download and empties the set in place, like removeDownload.
     */
    public static void cancelAll() {
        DownloadApkWork.cancelWork();
        DownloadLiveData liveData = getInstance();
        HashSet<String> urls = liveData.getValue();
        if (urls != null) {
            urls.clear();
            liveData.postValue(urls);
        }
    }

    public static boolean isDownloading(String url) {
        HashSet<String> urls = getInstance().getValue();
        if (urls != null) {
            return urls.contains(url);
        }
        return false;
    }
}
