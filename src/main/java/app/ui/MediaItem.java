/*
 * Serializable description of a media item: titles, rating, streams, people, genres, countries and
 * badges. The add methods ignore null or empty input and create their list on first use. The
 * indexed getters return null for a missing list or an out-of-range index instead of throwing, and
 * their no-argument forms return the first element, or an empty string where the result is text.
 * Duration in milliseconds is derived from the stream indexes, not from the duration field.
 */
package app.ui;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class MediaItem implements Serializable {
    /**
     * Boxed, so getId returns null until setId is called.
     */
    public Long id = null;
    public long time = 0;
    public long duration;
    public int type;
    public boolean hidden = false;

    public String title;
    public String subtitle = "";
    public String description = "";

    public Integer ageRating = 0;

    public ArrayList<StreamInfo> streams = null;

    public ArrayList<String> genres = new ArrayList<String>();

    public ArrayList<String> countries = new ArrayList<String>();

    public ArrayList<String> actors = new ArrayList<String>();

    /**
     * Stays null until addDirector accepts a name; directorNames tracks the same names so repeats
     * are rejected.
     */
    public ArrayList<String> directors = null;
    public HashSet<String> directorNames = new HashSet<>();

    public ArrayList<Badge> badges = null;

    public void setType(int type) {
        this.type = type;
    }

    public StreamInfo getStream() {
        return ((streams != null) && (streams.size() > 0)) ? streams.get(0) : null;
    }

    public String getFirstStreamUrl() {
        String result = getStreamUrl(0);
        return result != null ? result : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Highest playable stream index read as seconds. Playable streams with index 3 and 5 plus a
     * non-playable one with 9 give 5000, and no playable stream gives 0. getDurationMillisAlt
     * computes the same value.
     */
    public long getDurationMillis() {
        return ((long) computeMaxIndex()) * 1000l;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDescription() {
        return description;
    }

    public void setAgeRating(int rating) {
        this.ageRating = rating;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDirector() {
        String result = getDirector(0);
        return result != null ? result : "";
    }

    /**
     * Reads the url field of the stream at index; the range check also covers negative indexes.
     */
    public String getStreamUrl(int index) {
        return ((streams != null) && (index >= 0) && (index < streams.size())) ? streams.get(index).url : null;
    }

    public int computeMaxIndex() {
        // Starting at 0 means negative indexes and an empty or null list all yield 0.
        int result = 0;
        if (streams != null) {
            for (StreamInfo si : streams) {
                int index = si.index;
                if (si.isPlayable() && (index > result)) {
                    result = index;
                }
            }
        }
        return result;
    }

    public String getFullTitle() {
        // Subtitle comes first, then title, with ". " passed to StringUtils.join as the separator.
        return StringUtils.join(". ", new String[]{subtitle, title});
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getDurationMillisAlt() {
        return ((long) computeMaxIndex()) * 1000l;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void addStream(StreamInfo si) {
        if (si != null) {
            if (streams == null) {
                streams = new ArrayList<StreamInfo>();
            }
            streams.add(si);
        }
    }

    /**
     * Genres, countries and actors are stored through StringUtils.capitalize, and repeats are
     * kept. The null checks matter because these lists are public fields and can be set to null
     * from outside.
     */
    public void addGenre(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (genres == null) {
                genres = new ArrayList<String>();
            }
            genres.add(StringUtils.capitalize(name));
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<String> getActors() {
        return actors;
    }

    public ArrayList<String> getCountries() {
        return countries;
    }

    public void addCountry(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (countries == null) {
                countries = new ArrayList<String>();
            }
            countries.add(StringUtils.capitalize(name));
        }
    }

    public void addActor(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (actors == null) {
                actors = new ArrayList<String>();
            }
            actors.add(StringUtils.capitalize(name));
        }
    }

    public String getDirector(int index) {
        return ((directors != null) && (index >= 0) && (index < directors.size())) ? directors.get(index) : null;
    }

    /**
     * Directors are stored as given, not capitalized, and an exact repeat of a name already added
     * is skipped through directorNames.
     */
    public void addDirector(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (directors == null) {
                directors = new ArrayList<String>();
            }
            if (directorNames == null) {
                directorNames = new HashSet<String>();
            }

            if (!directorNames.contains(name)) {
                directors.add(name);
                directorNames.add(name);
            }
        }
    }

    public void addBadge(Badge badge) {
        if (badge != null) {
            if (badges == null) {
                badges = new ArrayList<Badge>();
            }
            badges.add(badge);
        }
    }

    /**
     * First badge, or null when none was added.
     */
    public Badge getBadge() {
        return getBadge(0);
    }

    public Badge getBadge(int index) {
        return ((badges != null) && (index >= 0) && (index < badges.size())) ? badges.get(index) : null;
    }
}
