package app.ui;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList implements Serializable {
    public int type;
    public ArrayList<Pair<String, String>> entries;

    public EntryList(int type) {
        setType(type);
    }

    /**
     * Changing the type also drops all existing entries.
     */
    public void setType(int type) {
        this.type = type;
        entries = new ArrayList<Pair<String, String>>();
    }

    public void add(String key, String value) {
        // Values are trimmed. Keys are stored as given.
        entries.add(Pair.create(key, value.trim()));
    }
}
