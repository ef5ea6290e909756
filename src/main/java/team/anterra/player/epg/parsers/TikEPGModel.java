/*
 * Plain data holders that the tik-xml adapters fill and write: the root carries the source info
 * and the two lists, a Channel carries its names and icons, and a Programme carries many text
 * lists and single string attributes. Getters return the fields themselves, not copies, so a
 * caller that changes a returned list changes the model. Programme adds convenience getters.
 * Several of them read the first entry of a list through firstText, some return another field
 * under a different name, and a few always return null.
 */
package team.anterra.player.epg.parsers;

import java.util.List;

/**
 * XMLTV guide as the type adapters of this package read and write it: the root's source info,
 * its channels and its programmes.
 */
public class TikEPGModel {
    public String sourceLogo;
    public String sourceName;
    public String sourceUrl;
    /**
     * Named in the singular after the XMLTV element; each entry is one channel element, and the
     * list stays null when nothing filled it.
     */
    public List<Channel> channel;
    public List<Programme> programme;

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    /**
     * A text element with its attributes.
     */
    public static class LangValue {
        public String lang;
        public String name;
        public String system;
        public String id;
        public String regular;
        public String text;

        public String getLang() {
            return lang;
        }

        /**
         * Returns the element's text, not its name field; getKey likewise reads id.
         */
        public String getValue() {
            return text;
        }

        public String getKey() {
            return id;
        }

        /**
         * The system a value is given in, such as the site of a score.
         */
        public String getAttr() {
            return system;
        }

        /**
         * The size of a text: short, normal or large.
         */
        public String getSize() {
            return name;
        }
    }

    /**
     * An image: its address (src) and what it shows.
     */
    public static class Icon {
        public String url;
        public String kind;
        public String orientation;
        public String type;

        public String getUrl() {
            return url;
        }

        public String getKind() {
            return kind;
        }

        public String getOrientation() {
            return orientation;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * In XMLTV a programme names its channel by this id, so Programme.channel holds a value of
     * Channel.id.
     */
    public static class Channel {
        public String id;
        /**
         * These lists stay null, not empty, when nothing filled them.
         */
        public List<LangValue> displayNames;
        public List<Icon> icons;

        public String getId() {
            return id;
        }

        public List<LangValue> getDisplayNames() {
            return displayNames;
        }

        public List<Icon> getIcons() {
            return icons;
        }
    }

    /**
     * start and stop are kept as the raw strings read; nothing here parses or checks them.
     */
    public static class Programme {
        public String id;
        public String start;
        public String stop;
        public String channel;
        public List<LangValue> titles;
        public List<LangValue> originalTitles;
        public List<LangValue> subTitles;
        public List<LangValue> descSubTitles;
        public List<LangValue> descs;
        public List<LangValue> categories;
        public List<LangValue> genres;
        public List<LangValue> topics;
        public List<LangValue> productions;
        public List<LangValue> countries;
        public List<LangValue> awards;
        public List<LangValue> ratings;
        public List<Icon> icons;
        public String regular;
        public String budget;
        public String live;
        public String serial;
        public String premiere;
        public String sport;
        public String kinopoisk;
        public String idKinopoisk;
        public String imdb;
        public String idImdb;
        public String date;
        public String year;
        public String timing;
        public String season;
        public String episodeNumber;
        public String fees;
        public String feesRos;
        public String parental;
        public String url;

        public String getChannel() {
            return channel;
        }

        public String getStart() {
            return start;
        }

        public String getStop() {
            return stop;
        }

        public List<LangValue> getTitles() {
            return titles;
        }

        /**
         * Alternative titles are the original-title list.
         */
        public List<LangValue> getTitleAlts() {
            return originalTitles;
        }

        public List<LangValue> getSubtitles() {
            return subTitles;
        }

        public List<LangValue> getDescriptions() {
            return descs;
        }

        public List<LangValue> getCategories() {
            return categories;
        }

        public List<LangValue> getGenres() {
            return genres;
        }

        public List<LangValue> getCountries() {
            return countries;
        }

        /**
         * Credits come from the productions list.
         */
        public List<LangValue> getCredits() {
            return productions;
        }

        public List<LangValue> getRatings() {
            return ratings;
        }

        /**
         * Scores, such as 7.5/10, come as ratings with the site in their system attribute.
         */
        public List<LangValue> getScores() {
            // Returns the same list as getRatings, so scores and ratings can be told apart only by
            // each entry's system.
            return ratings;
        }

        public List<Icon> getIcons() {
            return icons;
        }

        /**
         * Each single-text getter below takes only the first entry and ignores its lang, so texts
         * in other languages are not returned.
         */
        public String getOriginalTitle() {
            return firstText(originalTitles);
        }

        public String getSubtitle() {
            return firstText(subTitles);
        }

        public String getDescription() {
            return firstText(descs);
        }

        public String getCategory() {
            return firstText(categories);
        }

        /**
         * Reads descSubTitles, not the subTitles list that getSubtitle uses.
         */
        public String getEpisodeTitle() {
            return firstText(descSubTitles);
        }

        public String getYear() {
            return year;
        }

        /**
         * The age rating.
         */
        public String getRating() {
            // The single parental string, unlike getRatings, which returns the ratings list.
            return parental;
        }

        public String getSeason() {
            return season;
        }

        public String getEpisodeNum() {
            return episodeNumber;
        }

        public String getLength() {
            return timing;
        }

        public String getUrl() {
            return url;
        }

        public String getImdbId() {
            return idImdb;
        }

        public String getKinopoiskId() {
            return idKinopoisk;
        }

        public String getKinopoiskTitle() {
            return kinopoisk;
        }

        // The feed has no languages, directors, aspect, notes or links of its own.

        public List<LangValue> getLanguages() {
            // Always null, the same answer a caller gets for a list the feed left out.
            return null;
        }

        public List<LangValue> getDirectors() {
            return null;
        }

        public String getNote() {
            return null;
        }

        public String getLinks() {
            return null;
        }

        public static String firstText(List<LangValue> values) {
            // Example: [{text:"A"}, {text:"B"}] gives "A"; a null or empty list gives null, and so
            // does a first entry whose text is null.
            return values != null && !values.isEmpty() ? values.get(0).text : null;
        }
    }
}
