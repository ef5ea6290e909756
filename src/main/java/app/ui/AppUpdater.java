/*
 * Keeps one AppBlock per source id and publishes a fresh copy of that map after every change, so
 * observers never share the map being edited. Blocks enter through update, either directly or from
 * a cached LiveData given to register. The source commands drop blocks, cancel their work or
 * cache, and queue SourceCheckerWork so the source loads again. The mutating methods are
 * synchronized on the one instance and publish with postValue, so they may run on any thread.
 */
package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import team.anterra.player.applications.AppRecomendedWork;
import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Singleton live map of the recommended-app blocks, keyed by source id. A block comes from
 * AppRecomendedWork, or from the cache through a registered LiveData.
 */
public class AppUpdater extends MediatorLiveData<HashMap<Long, AppBlock>> {

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    public static AppUpdater instance;
    public Context appContext;
    /**
     * The map is kept here and a copy is posted, so updates from several threads are not lost
     * between a post and its delivery.
     */
    public HashMap<Long, AppBlock> blocks = new HashMap<>();

    public AppUpdater(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity alive.
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one used; contexts passed later are ignored.
     */
    public static AppUpdater getInstance(Context context) {
        if (instance == null)
            instance = new AppUpdater(context);
        return instance;
    }

    /**
     * Callable from a worker thread: the source is attached on the main thread, and a value posted
     * to it after this call still arrives. It is detached after its first block.
     */
    public void register(LiveData<AppBlock> source) {
        // The observer detaches the source before updating, so each registered source delivers at
        // most once. A null value also detaches it, and update then ignores that value.
        new Handler(Looper.getMainLooper()).post(() -> addSource(source, block -> {
            removeSource(source);
            update(block);
        }));
    }

    public synchronized void update(AppBlock block) {
        if (block == null)
            return;
        // A second block for the same id replaces the first.
        blocks.put(block.id, block);
        postValue(new HashMap<>(blocks));
    }

    /**
     * Blocks in source priority order; a null map gives an empty list.
     */
    public static ArrayList<AppBlock> buildBlocks(Context context, HashMap<Long, AppBlock> blocks) {
        ArrayList<AppBlock> values = new ArrayList<>();
        if (blocks != null)
            values.addAll(blocks.values());
        // Sorts ascending by type, so types 3, 1, 2 come out as 1, 2, 3. The sort is stable, so
        // blocks with equal types keep the map's unspecified iteration order.
        Collections.sort(values, (o1, o2) -> Integer.compare(o1.type, o2.type));
        return values;
    }

    public static void clearApps(Context context) {
        getInstance(context).clear();
    }

    public synchronized void clear() {
        blocks.clear();
        postValue(new HashMap<>());
    }

    /**
     * For id 42 this cancels work tagged "app42" and, when clearCache is set, deletes
     * "app_recomended_42.json".
     */
    public synchronized void remove(Long id, boolean clearCache) {
        // Work is cancelled even when the map holds no block for this id.
        WorkManager.getInstance().cancelAllWorkByTag(AppRecomendedWork.TAG_PREFIX + id);
        // Observers are told only when a block was actually removed.
        if (blocks.remove(id) != null)
            postValue(new HashMap<>(blocks));
        if (clearCache)
            StorageUtils.deleteSource(AppRecomendedWork.cacheName(id));
    }

    public void removeSource(Long id) {
        remove(id, true);
    }

    /**
     * A source turned on is checked again; one turned off leaves the map and keeps its cache.
     */
    public void setSourceEnabled(Long id, boolean enabled) {
        if (enabled)
            updateSource(id);
        else
            remove(id, false);
    }

    /**
     * After an edit the block is dropped, without its cache, and its source checked again.
     */
    public void updateSource(Long id) {
        remove(id, false);
        PlaylistSource source = PlaylistSource.findById(appContext, id);
        if (source != null)
            SourceCheckerWork.enqueueNow(new Pair<>(source.url, source.type));
    }

    /**
     * All enabled app sources are checked again; the map is emptied and refills as they load.
     */
    public void checkForUpdates() {
        for (Pair<String, String> pair : SourceDatabase.getUrlAndTypePairsByTypes2(appContext, "AO", "AU"))
            SourceCheckerWork.enqueueNow(pair);
        clear();
    }

    /**
     * Takes each block's priority from its source again, after the sources were sorted.
     */
    public synchronized void reloadSources() {
        for (AppBlock block : blocks.values()) {
            PlaylistSource source = PlaylistSource.findById(appContext, block.id);
            if (source != null)
                block.type = source.priority;
        }
        // Posts even when no priority changed.
        postValue(new HashMap<>(blocks));
    }
}
