/*
 * Groups values under a key: each put appends to that key's list, which is created on first use,
 * and get returns null for a key never put.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiMap<A, B> {
    public HashMap<A, ArrayList<B>> map = new HashMap<>();

    public void put(A a, B b) {
        ArrayList<B> txt = null;
        if (map.containsKey(a))
            txt = map.get(a);
        else {
            txt = new ArrayList<>();
            map.put(a, txt);
        }
        txt.add(b);
    }

    public ArrayList<B> get(A param) {
        return map.get(param);
    }

    public void clear() {
        map.clear();
    }
}
