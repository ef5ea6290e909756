/*
 * A plain holder; items stays null until something assigns it.
 */
package app.ui;

import java.util.ArrayList;

/**
 * The events of an event source, as the event processing reads them.
 */
public class EventsData {
    public ArrayList<EventItem> items;
}
