/*
 * A sports-team content item holding a name, logo URL, city and league. getTitle returns the name
 * and getDescription the league, so generic item code sees the team name as title and the league
 * as description.
 */
package app.ui;

import java.io.Serializable;

public class TeamEntry extends ContentItem2 implements Serializable {


    public String name;
    public String logoUrl;
    public String city;
    public String league;

    public TeamEntry(String name, String logoUrl, String city, String league) {
        super(ContentType.SPORTTEAM);
        this.name = name;
        this.logoUrl = logoUrl;
        this.city = city;
        this.league = league;
    }

    public String getLeague() {
        return league;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCity() {
        return city;
    }

    public String getTitle() {
        return getName();
    }

    public String getDescription() {
        return getLeague();
    }
}
