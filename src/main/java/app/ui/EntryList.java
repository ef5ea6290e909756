/*
 * Serializable list of key/value pairs tagged with an integer type; setType also starts a new
 * empty list, so changing the type drops earlier entries.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList implements Serializable {
    public int type;
    public ArrayList<Pair2<String, String>> entries;

    public EntryList(int type) {
        setType(type);
    }

    public void setType(int type) {
        this.type = type;
        entries = new ArrayList<Pair2<String, String>>();
    }

    public void add(String key, String value) {
        // The value is trimmed before storing and must not be null; the key is stored as given.
        entries.add(PairFactory.of(key, value.trim()));
    }
}
