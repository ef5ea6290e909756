/*
 * Process-wide LiveData holding the movie sources keyed by source id. getInstance creates it on
 * first use with the application context and an empty map, and also switches ItemListLiveData to
 * the movies section. addSource adds entries, remove, refresh and clear prune them, and check,
 * setChecked and checkAll enqueue SourceCheckerWork jobs, cancelling MovieWork jobs tagged with
 * MovieWork.tag plus the id. Most writes go through postValue, so observers see them later on the
 * main thread and getValue called right afterwards may still return the earlier map.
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
import java.util.Iterator;
import java.util.List;

import team.anterra.player.movie.MovieWork;
import team.anterra.player.works.loader.SourceCheckerWork;

public class MovieLiveData extends MutableLiveData<HashMap<Long, MovieSource>> {


    public Context context;
    public static MovieLiveData instance;

    /**
     * The lazy creation is not synchronized; the section is set to movies only when the instance
     * is first made.
     */
    public static MovieLiveData getInstance(Context context) {
        if (instance == null) {
            ItemListLiveData.getInstance().setSection(MenuSection.movies);
            instance = new MovieLiveData(context.getApplicationContext());
            instance.setMovies(new HashMap<>());
        }
        return instance;
    }

    /**
     * On the main thread the value is set at once; from other threads it is posted for later.
     */
    public void setMovies(HashMap<Long, MovieSource> list){
      if (AndroidUtils.isMainThread()) {
          setValue(list);
      } else {
          postValue(list);
      }
    }


    public MovieLiveData(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Copies id and visualId from the playlist source, then changes the current map in place and
     * posts that same map again.
     */
    public synchronized void addSource(PlaylistSource source, MovieSource movieSource) {
        movieSource.info = source;
        movieSource.id = source.id;
        movieSource.position = source.visualId;

        HashMap<Long, MovieSource> list = getValue();
        if (list == null) {
            list = new HashMap<>();
        }

        list.put(source.id, movieSource);
        postValue(list);
    }

    /**
     * Keeps only entries whose ids are still returned by SourceDatabase for the "FO" and "F"
     * types; ids found there but absent from the map are not added. Nothing happens while the
     * value is null.
     */
    public void refresh() {
        ArrayList<Long> ids = SourceDatabase.getSourceIdsByTypes2(context, "FO", "F");
        HashMap<Long, MovieSource> sources = getValue();

        if (sources != null) {
            HashMap<Long, MovieSource> newList = new HashMap<>();
            for (Long id : ids) {
                MovieSource source = sources.get(id);
                if (source !=null) {
                    newList.put(id, source);
                }
            }
            postValue(newList);
        }
    }

    /**
     * Unchecking cancels the source's work and drops its entry but keeps its stored file. Checking
     * needs the id to exist, since the found entry is dereferenced at once.
     */
    public void setChecked(Long id, boolean checked) {
        if (!checked) {
            WorkManager.getInstance().cancelAllWorkByTag(MovieWork.tag + id);
        }

        if (checked) {
            PlaylistSource entry = PlaylistSource.findById(context, id);
            SourceCheckerWork.enqueueNow(Pair.create(entry.url, entry.type));
        } else {
            remove(id, false);
        }
    }

    /**
     * Also deletes the stored file; id 7 gives "movies_7.json".
     */
    public void remove(Long id) {
        remove(id, true);
    }

    /**
     * The cached entry is dropped, with its file kept, before the checker job is enqueued for the
     * same source.
     */
    public void check(Long id) {
        remove(id, false);
        PlaylistSource entry = PlaylistSource.findById(context, id);
        SourceCheckerWork.enqueueNow(Pair.create(entry.url, entry.type));
    }

    /**
     * Enqueues one checker job per stored source, then replaces the map with an empty one.
     */
    public void checkAll() {
        List<Pair<String, String>> pairs = SourceDatabase.getUrlAndTypePairsByTypes2(context, "FO", "F");
        for (Pair<String, String> pair: pairs) {
            SourceCheckerWork.enqueueNow(pair);
        }
        MovieLiveData.clear(context);
    }

    public void remove(Long id, boolean deleteStorage) {
        WorkManager.getInstance().cancelAllWorkByTag(MovieWork.tag + id);
        HashMap<Long, MovieSource> list = getValue();
        if (list != null) {
            list.remove(id);
            postValue(list);
        }
        if (deleteStorage) {
            StorageUtils.deleteSource("movies_" + id + ".json");
        }
    }

    /**
     * Goes through getInstance, so it also creates the instance when none exists yet.
     */
    public static void clear(Context context) {
        ItemListLiveData.getInstance().setSection(MenuSection.movies);
        MovieLiveData.getInstance(context).postValue(new HashMap<>());
    }

    /**
     * Orders by position; when either source or either position is null the pair compares equal.
     */
    public static Comparator sourceOrder =
            (Comparator<MovieSource>) (o1, o2) -> {

        if (o1 != null && o2 != null && o1.position != null && o2.position != null) {
           return o1.position.compareTo(o2.position);
        }
        return 0;
    };

    /**
     * A null map gives an empty list. The sort is stable, so entries that compare equal keep the
     * HashMap's iteration order.
     */
    public static ArrayList<MovieSource> toSortedList(Context context, HashMap<Long, MovieSource> map) {
        Iterator it = map != null ? map.entrySet().iterator() : null;

        ArrayList<MovieSource> sourceArrayList = new ArrayList<>();

        if (it != null) {
            while (it.hasNext()) {
                HashMap.Entry<Long, MovieSource> pair = (HashMap.Entry)it.next();
                sourceArrayList.add(pair.getValue());
            }
        }
        Collections.sort(sourceArrayList, sourceOrder);
        return sourceArrayList;

    }

}
