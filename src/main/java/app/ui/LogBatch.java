/*
 * Starts with an empty list; getLogs hands out that same list, not a copy.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The log events sent together.
 */
public class LogBatch {
    public List<RequestEvent> logs = new ArrayList<>();

    public List<RequestEvent> getLogs() {
        return logs;
    }
}
