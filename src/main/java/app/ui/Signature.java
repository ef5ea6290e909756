/*
 * Collects strings in the order they are added; the list is public, so it can also be changed
 * directly.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries that sign a log event's request.
 */
public class Signature {
    public final List<String> entries = new ArrayList<>();

    public void add(String entry) {
        entries.add(entry);
    }
}
