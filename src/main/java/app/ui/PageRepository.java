/*
 * Holds the loaded pages as LiveData: a map from source id to PageSource, shared through one
 * lazily created instance. update adds or replaces a page from its playlist source, and refresh
 * drops pages whose ids the database no longer returns. remove, reload, recheck and checkAll
 * cancel background work tagged with a source id, delete cached JSON or queue source checks. Every
 * change is published with postValue, so observers are told later on the main thread.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Pair;

import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import team.anterra.player.pages.PageWork;
import team.anterra.player.works.loader.SourceCheckerWork;

public class PageRepository extends MutableLiveData<HashMap<Long, PageSource>> {

    public static PageRepository instance;
    /**
     * Null pages or null positions compare equal to anything; otherwise positions order ascending,
     * e.g. 2 before 5.
     */
    public static Comparator positionComparator = (Comparator<PageSource>) (o1, o2) -> {
        if (o1 == null || o2 == null || o1.position == null || o2.position == null)
            return 0;
        return o1.position.compareTo(o2.position);
    };
    public Context appContext;

    public PageRepository(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first call also selects MenuSection.pages in ItemListLiveData; later calls return the
     * same instance and ignore their context.
     */
    public static PageRepository getInstance(Context context) {
        if (PageRepository.instance == null) {
            ItemListLiveData.getInstance().select(MenuSection.pages);

            // Создаём репозиторий
            PageRepository.instance = new PageRepository(context.getApplicationContext());
        }
        return PageRepository.instance;
    }

    /**
     * Page id and number both become the source id, and its position the source's visualId. The
     * current map is changed in place and reposted, so a page with the same id replaces the old
     * one.
     */
    public synchronized void update(PlaylistSource source, PageSource page) {
        page.info = source;
        page.id = page.number = source.id;
        page.position = source.visualId;

        HashMap<Long, PageSource> pages = getValue();
        if (pages == null)
            pages = new HashMap<>();

        pages.put(source.id, page);
        postValue(pages);
    }

    public void refresh() {
        // Nothing happens before a first value exists. Example: pages {1, 2, 3} with database ids
        // [1, 3] posts a new map {1, 3}.
        ArrayList<Long> ids = SourceDatabase.getSourceIdsByTypes2(appContext, "DO", "DO");
        HashMap<Long, PageSource> values = getValue();
        if (values == null)
            return;

        HashMap<Long, PageSource> actualValues = new HashMap<>();
        for (Long id : ids) {
            PageSource source = values.get(id);
            if (source != null)
                actualValues.put(id, source);
        }
        postValue(actualValues);
    }

    /**
     * A null map gives an empty list.
     */
    public static ArrayList<PageSource> sortedValues(Context context, HashMap<Long, PageSource> positions) {
        ArrayList<PageSource> values = new ArrayList<>();
        if (positions != null)
            for (Map.Entry entry : positions.entrySet())
                values.add((PageSource) entry.getValue());
        Collections.sort(values, positionComparator);
        return values;
    }

    public void remove(Long id) {
        remove(id, true);
    }

    /**
     * Example: id 12 cancels all work tagged PageWork.TAG_PREFIX followed by 12, drops page 12 if
     * present and, when clearCache is true, deletes pages_12.json.
     */
    public void remove(Long id, boolean clearCache) {
        WorkManager.getInstance().cancelAllWorkByTag(PageWork.TAG_PREFIX + id);
        HashMap<Long, PageSource> pages = getValue();
        if (pages != null && pages.containsKey(id)) {
            pages.remove(id);
            postValue(pages);
        }
        if (clearCache)
            StorageUtils.deleteSource("pages_" + id + ".json");
    }

    public static void clearAll(Context context) {
        ItemListLiveData.getInstance().select(MenuSection.pages);
        getInstance(context).postValue(new HashMap<>());
    }

    /**
     * With check, queues an immediate check of the source's url and type and leaves the page and
     * its work in place; without check, cancels the page's work and removes it but keeps its
     * cached file.
     */
    public void reload(Long id, boolean check) {
        if (!check)
            WorkManager.getInstance().cancelAllWorkByTag(PageWork.TAG_PREFIX + id);
        if (check) {
            PlaylistSource source = PlaylistSource.findById(appContext, id);
            SourceCheckerWork.enqueueNow(new Pair<>(source.url, source.type));
        } else
            remove(id, false);
    }

    /**
     * Drops the page but keeps its cache, then queues an immediate check of its source.
     */
    public void recheck(Long id) {
        remove(id, false);
        PlaylistSource source = PlaylistSource.findById(appContext, id);
        SourceCheckerWork.enqueueNow(new Pair<>(source.url, source.type));
    }

    /**
     * Queues a check for every url and type pair from the database, then clearAll posts an empty
     * map.
     */
    public void checkAll() {
        ArrayList<Pair<String, String>> pairs = SourceDatabase.getUrlAndTypePairsByTypes2(appContext, "DO", "D");
        for (Pair<String, String> pair : pairs)
            SourceCheckerWork.enqueueNow(pair);
        clearAll(appContext);
    }

    public static ArrayList<PageSource> buildPageList(Context context, HashMap<Long, PageSource> pages) {
        return sortedValues(context, pages);
    }

    /**
     * Takes the positions of the pages again from their sources, after the sources were sorted.
     */
    public void saveOrder() {
        HashMap<Long, PageSource> pages = getValue();
        if (pages == null)
            return;
        // Pages whose source is no longer found keep their old position.
        for (PageSource page : pages.values()) {
            PlaylistSource source = PlaylistSource.findById(appContext, page.id);
            if (source != null)
                page.position = source.visualId;
        }
        postValue(pages);
    }
}
