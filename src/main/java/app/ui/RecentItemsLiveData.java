package app.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import java.util.LinkedList;

/**
 * Holds recently used items with the oldest first. After addItem, a given item appears only once.
 */
public class RecentItemsLiveData extends MutableLiveData<LinkedList<String>> {
    public static RecentItemsLiveData instance;
    /**
     * The list last posted or set, which getValue hands out before the main thread delivers it.
     */
    private LinkedList<String> latest;

    public static RecentItemsLiveData getInstance() {
        if (instance == null)
            instance = new RecentItemsLiveData();

        return instance;
    }

    public RecentItemsLiveData() {
        super();
        // postValue delivers on the main thread later. getValue hands out this list at once.
        postValue(new LinkedList<String>());
    }

    public synchronized void addItem(final String item) {
        // A copy is changed and posted, so works on other threads never change the list that the
        // observers read.
        LinkedList<String> recentList = new LinkedList<>(getValue());

        // Removing the item before appending it keeps it unique and moves a re-added item to the
        // end.
        recentList.remove(item);

        recentList.add(item);

        postValue(recentList);
    }

    public synchronized void removeItem(final String item) {
        LinkedList<String> recentList = new LinkedList<>(getValue());
        if (recentList.contains(item)) {
            recentList.remove(item);

            postValue(recentList);
        }
    }

    /**
     * Never returns null. A new empty list stands in when no value has been set yet.
     */
    @NonNull
    @Override
    public synchronized LinkedList<String> getValue() {
        LinkedList<String> val = latest;
        if (val == null)
            val = new LinkedList<>();

        return val;
    }

    public boolean matchesPrefix(final String prefix) {
        if (prefix != null) {
            // The match ignores case, so prefix "ab" matches "ABC". Null items are skipped and a
            // null prefix never matches.
            for (final String item : new LinkedList<>(getValue()))
                if (item != null && item.toUpperCase().startsWith(prefix.toUpperCase()))
                    return true;
                else if (item != null && item.equalsIgnoreCase(prefix))
                    return true;
        }
        return false;
    }

    public synchronized void removeEpgItems() {
        if (getValue() == null || getValue().isEmpty())
            return;
        // The filtered copy is posted as the new value, so the current list object itself is left
        // unchanged.
        LinkedList<String> recentList = new LinkedList<>(getValue());
        LinkedList<String> epgList = new LinkedList<>(getValue());
        if (!recentList.isEmpty()) {
            try {
                for (String item : recentList)
                    if (item != null && item.startsWith("Epg"))
                        epgList.remove(item);

                epgList.remove("LoaderWork");
            } catch (Exception e) {
            }

            postValue(epgList);
        }
    }

    public void clear() {
        // setValue must run on the main thread and notifies observers at once, unlike postValue.
        setValue(new LinkedList<String>());
    }

    @Override
    public synchronized void postValue(LinkedList<String> value) {
        latest = value;
        super.postValue(value);
    }

    @Override
    public synchronized void setValue(LinkedList<String> value) {
        latest = value;
        super.setValue(value);
    }

    public static RecentItemsLiveData get() {
        return getInstance();
    }

    public static RecentItemsLiveData getLiveData() {
        return getInstance();
    }

    /**
     * The tags of the works running now.
     */
    public static RecentItemsLiveData getWorkStatus() {
        return getInstance();
    }

    public boolean isRunning(final String tag) {
        return getValue().contains(tag);
    }

    // A work marks itself running by its tag, and clears the mark when it ends.

    public void add(final String tag) {
        addItem(tag);
    }

    public void startLoading(final String tag) {
        addItem(tag);
    }

    public void startTag(final String tag) {
        addItem(tag);
    }

    public void lock(final String tag) {
        addItem(tag);
    }

    public void remove(final String tag) {
        removeItem(tag);
    }

    public void stopLoading(final String tag) {
        removeItem(tag);
    }

    public void finishTag(final String tag) {
        removeItem(tag);
    }

    public void removeTag(final String tag) {
        removeItem(tag);
    }

    public void unlock(final String tag) {
        removeItem(tag);
    }

    /**
     * Called as the EPG chain ends: clears the marks of the EPG works and the loader.
     */
    public void refresh() {
        removeEpgItems();
    }
}
