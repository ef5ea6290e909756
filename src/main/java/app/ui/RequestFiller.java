/*
 * Base for one step that completes an event, given an error id.
 */
package app.ui;

import androidx.annotation.NonNull;

/**
 * Fills a log event before it is sent.
 */
public abstract class RequestFiller {
    public abstract void fill(@NonNull RequestEvent event, @NonNull String errorId);
}
