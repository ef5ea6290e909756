/*
 * Groups long ids under string keys, keeping insertion order for keys and for the ids within each
 * key, with a reverse lookup from an id to its key. put, get, entries and findUrl forward to the
 * other methods.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GroupedIdMap {
    public LinkedHashMap<String, LinkedHashSet<Long>> groups = new LinkedHashMap<>();

    public void add(String key, long id) {
        // The same set is stored back, so re-adding to an existing key keeps that key's original
        // position, and a repeated id is ignored.
        LinkedHashSet<Long> ids = groups.containsKey(key) ? groups.get(key) : new LinkedHashSet<>();

        ids.add(id);
        groups.put(key, ids);
    }

    public Set<Map.Entry<String, LinkedHashSet<Long>>> getEntries() {
        return groups.entrySet();
    }

    public LinkedHashSet getIds(String key) {
        return groups.get(key);
    }

    /**
     * Linear scan that returns the earliest-inserted key holding the id, or null.
     */
    public String findKey(Long id) {
        for (Map.Entry<String, LinkedHashSet<Long>> entry: getEntries()) {
            String key = entry.getKey();
            LinkedHashSet<Long> ids = groups.get(key);

            if (ids != null && ids.contains(id)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Sets already handed out by get or getIds are emptied too.
     */
    public void clear() {
        for (Map.Entry<String, LinkedHashSet<Long>> entry: groups.entrySet()) {
            LinkedHashSet<Long> group = entry.getValue();

            if (group != null) {
                group.clear();
            }
        }

        groups.clear();
    }

    public void put(String key, Long id) {
        add(key, id);
    }

    public LinkedHashSet<Long> get(String key) {
        return groups.get(key);
    }

    public Set<Map.Entry<String, LinkedHashSet<Long>>> entries() {
        return getEntries();
    }

    /**
     * The key (an icon URL) that holds the id.
     */
    public String findUrl(Long id) {
        return findKey(id);
    }
}
