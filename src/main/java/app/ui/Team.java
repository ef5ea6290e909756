/*
 * Wraps a TeamEntry for the details header. The title is its name, the subtitle its league or an
 * empty string when that is null, and the description its city.
 */
package app.ui;

import java.io.Serializable;

/**
 * A sports team, as the details header shows it: its name, league and city.
 */
public class Team implements Serializable {
    public TeamEntry entry;

    public Team(TeamEntry entry) {
        this.entry = entry;
    }

    public String getTitle() {
        return entry.getName();
    }

    public String getSubtitle() {
        return entry.getLeague() == null ? "" : entry.getLeague();
    }

    public String getDescription() {
        return entry.getCity();
    }
}
