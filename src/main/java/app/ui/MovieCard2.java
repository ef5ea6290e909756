/*
 * Builds a movie card from one JSON object and turns its fields into display strings, tag lists,
 * rating and award views, and badges. parse copies the language and the hide-missing and
 * show-fallback settings from AppSettings into the card. It then creates one MultiKeyValue per
 * text field and fills each from its "movie-card_" key, and reads the ratings, the badge colours,
 * the awards and the items. Last, it copies values into the alias fields used by the details
 * screens. The getters read their MultiKeyValue fields through getValue with the card's lang,
 * hideMissing and showFallback, and they dereference those fields, so they rely on a card created
 * by parse.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.epg.MultiKeyValue;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Serializable, so every field it holds, including the MultiKeyValue and list fields, goes along
 * when a card is serialized.
 */
public class MovieCard2 implements Serializable {
    /**
     * Always stored with the "lang-" prefix by setLang, and passed as the language key to every
     * getValue call.
     */
    public String lang = null;

    public MultiKeyValue date = null;
    public boolean isRegular = false;
    public boolean isSerial = false;
    public MultiKeyValue title = null;

    public MultiKeyValue titleDescription = null;
    public MultiKeyValue season = null;
    public MultiKeyValue seasonDescription = null;
    public MultiKeyValue episode = null;
    public MultiKeyValue episodeDescription = null;
    public MultiKeyValue content = null, contentDescription = null;
    public MultiKeyValue favicon = null, banner = null;
    public MultiKeyValue poster = null, wallpaper = null,
            frame = null, trailer = null;
    public MultiKeyValue category = null, genre = null, topic = null, announcementTitle = null,
            announcementContent = null, badgeText = null;
    public MultiKeyValue year = null, timing = null, ageLimits = null, contentUrl = null,
            country = null, production = null;

    /**
     * Read from the JSON with 0 as the default, and 0 means "not set" to getShowDates.
     */
    public long showdateStart = 0L, showdateEnd = 0L;

    /**
     * Kept as raw strings from the JSON; buildRatingView parses them only when it builds the view.
     */
    public String ratingStar = null,
            ratingKp = null,
            ratingImdb = null,
            ratingTmdb = null,
            ratingRt = null;
    public String moviestoreId = null;
    public boolean inMoviestore = false;
    public String badgeColor = null,
            badgeTextColor = null;
    /**
     * Stays null when the JSON has no "movie-card_items" key or an empty array; otherwise it holds
     * only the entries that parsed as valid.
     */
    public ArrayList<MovieItem2> items;
    public ArrayList<MovieAward> awards;

    /**
     * Copied from AppSettings when the card is parsed, together with showFallback, and passed
     * unchanged to every getValue call.
     */
    public boolean hideMissing;
    public boolean showFallback;

    // state of the details screens: the chosen content link and genre, and the display mode
    public String currentUrl;
    public String currentId;
    public String selectedGenre;
    public String displayMode;
    /**
     * Taken from "movie-card_limit_version", with 0 when the key is absent.
     */
    public int minVersion;
    // the names the details screens give to isSerial, items and the show date start
    public boolean serial, loaded, isPaid;
    /**
     * All of these are set at the end of parse, from items, showdateStart, the content links,
     * timing and poster.
     */
    public ArrayList<MovieItem2> trailers, contentLinks, links, relatedMovies;
    public ArrayList<String> movies, playableUrls;
    public String duration, posterUrl;
    public long availableFrom, remindTime;

    public static MovieCard2 parse(Context context, JSONObject o) {
        MovieCard2 result = new MovieCard2();
        result.setLang(AppSettings.getLanguage(context));
        result.hideMissing = AppSettings.isHideMissing(context);
        result.showFallback = AppSettings.isShowFallback(context);
        try {
            JsonUtils.get(o, "movie-card_limit_device", null);
            result.minVersion = JsonUtils.get(o, "movie-card_limit_version", 0);
            JsonUtils.get(o, "movie-card_order", 0);
            JsonUtils.get(o, "movie-card_version", null);
            result.isRegular = JsonUtils.get(o, "movie-card_regular", false);
            result.isSerial = JsonUtils.get(o, "movie-card_serial", false);
            // Each text field gets its own MultiKeyValue with a distinct number, 1 to 27, and
            // these must exist before the fill calls below. Only title, content,
            // contentDescription and the two announcement fields get setShowSticker.
            result.title = new MultiKeyValue(1);
            result.title.setShowSticker();
            result.titleDescription = new MultiKeyValue(2);
            result.season = new MultiKeyValue(3);
            result.seasonDescription = new MultiKeyValue(4);
            result.episode = new MultiKeyValue(5);
            result.episodeDescription = new MultiKeyValue(6);
            result.content = new MultiKeyValue(7);
            result.content.setShowSticker();
            result.contentDescription = new MultiKeyValue(8);
            result.contentDescription.setShowSticker();
            result.favicon = new MultiKeyValue(9);
            result.banner = new MultiKeyValue(10);
            result.poster = new MultiKeyValue(11);
            result.wallpaper = new MultiKeyValue(12);
            result.frame = new MultiKeyValue(13);
            result.trailer = new MultiKeyValue(14);
            result.category = new MultiKeyValue(15);
            result.genre = new MultiKeyValue(16);
            result.topic = new MultiKeyValue(17);
            result.country = new MultiKeyValue(18);
            result.production = new MultiKeyValue(19);
            result.announcementTitle = new MultiKeyValue(20);
            result.announcementTitle.setShowSticker();
            result.announcementContent = new MultiKeyValue(21);
            result.announcementContent.setShowSticker();
            result.badgeText = new MultiKeyValue(22);
            result.date = new MultiKeyValue(23);
            result.year = new MultiKeyValue(24);
            result.timing = new MultiKeyValue(25);
            result.ageLimits = new MultiKeyValue(26);
            result.contentUrl = new MultiKeyValue(27);

            // Each call fills a MultiKeyValue from its key in o. The duration key is spelled
            // "movie-card_timming" and has to match the JSON as it stands.
            JsonUtils.fill(result.title, o, "movie-card_title");
            JsonUtils.fill(result.titleDescription, o, "movie-card_title_description");
            JsonUtils.fill(result.season, o, "movie-card_season");
            JsonUtils.fill(result.seasonDescription, o, "movie-card_season_description");
            JsonUtils.fill(result.episode, o, "movie-card_episode");
            JsonUtils.fill(result.episodeDescription, o, "movie-card_episode_description");
            JsonUtils.fill(result.content, o, "movie-card_content");
            JsonUtils.fill(result.contentDescription, o, "movie-card_content_description");
            JsonUtils.fill(result.favicon, o, "movie-card_favicon_url");
            JsonUtils.fill(result.banner, o, "movie-card_banner_url");
            JsonUtils.fill(result.poster, o, "movie-card_poster_url");
            JsonUtils.fill(result.wallpaper, o, "movie-card_wallpaper_url");
            JsonUtils.fill(result.frame, o, "movie-card_frame_url");
            JsonUtils.fill(result.trailer, o, "movie-card_trailer_url");
            JsonUtils.fill(result.category, o, "movie-card_category");
            JsonUtils.fill(result.genre, o, "movie-card_genre");
            JsonUtils.fill(result.topic, o, "movie-card_topic");
            JsonUtils.fill(result.date, o, "movie-card_date");
            JsonUtils.fill(result.year, o, "movie-card_year");
            JsonUtils.fill(result.timing, o, "movie-card_timming");
            JsonUtils.fill(result.ageLimits, o, "movie-card_age-limits");
            JsonUtils.fill(result.contentUrl, o, "movie-card_content_url");
            JsonUtils.fill(result.country, o, "movie-card_country");
            JsonUtils.fill(result.production, o, "movie-card_production");
            JsonUtils.fill(result.announcementTitle, o, "movie-card_announcement_title");
            JsonUtils.fill(result.announcementContent, o, "movie-card_announcement_content");

            // A missing start or end stays 0, which getShowDates treats as no date.
            result.showdateStart = JsonUtils.get(o, "movie-card_showdate_start", 0L);
            result.showdateEnd = JsonUtils.get(o, "movie-card_showdate_end", 0L);

            result.ratingStar = JsonUtils.get(o, "movie-card_rating-star", null);
            result.ratingKp = JsonUtils.get(o, "movie-card_rating-kp", null);
            result.ratingImdb = JsonUtils.get(o, "movie-card_rating-imdb", null);
            result.ratingTmdb = JsonUtils.get(o, "movie-card_rating-tmdb", null);
            result.ratingRt = JsonUtils.get(o, "movie-card_rating-rt", null);
            result.moviestoreId = JsonUtils.get(o, "movie-card_moviestore-id", null);
            result.inMoviestore = JsonUtils.get(o, "movie-card_inmoviestore", false);

            // The badge colours come from the nested "movie-card_badge" object and are read only
            // when that key is present.
            if (o.has("movie-card_badge")) {
                JSONObject badge = o.getJSONObject("movie-card_badge");
                JsonUtils.fill(result.badgeText, o, "movie-card_badge_text");
                result.badgeColor = JsonUtils.get(badge, "movie-card_badge_color", null);
                result.badgeTextColor = JsonUtils.get(badge, "movie-card_badge_text_color", null);
            }

            // parse awards
            if (o.has("movie-card_awards")) {
                JSONArray a = o.getJSONArray("movie-card_awards");
                // The list is created only for a non-empty array, so awards stays null otherwise.
                // Null or invalid entries are dropped, and the rest keep their JSON order.
                if (a != null && a.length() > 0) {
                    result.awards = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) {
                        MovieAward item = MovieAward.parse(context, a.getJSONObject(i));
                        if (item != null && item.isValid()) {
                            result.awards.add(item);
                        }
                    }
                }
            }

            // parse items
            if (o.has("movie-card_items")) {
                JSONArray a = o.getJSONArray("movie-card_items");
                // Same rule as for awards: items stays null unless the array has entries, and only
                // items whose isValid is true are kept.
                if (a != null && a.length() > 0) {
                    result.items = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) {
                        MovieItem2 item = MovieItem2.fromJson(context, a.getJSONObject(i));
                        if (item != null && item.isValid()) {
                            result.items.add(item);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An exception stops parsing at the step where it happens, but the card is still
            // returned with whatever was filled, and the alias steps below still run.
            ex.printStackTrace();
        }
        // All three flags take the value of isSerial.
        result.serial = result.loaded = result.isPaid = result.isSerial;
        // A missing items list becomes an empty list, so the four alias lists below are never
        // null. All four point at this one list object, so a change made through any of them shows
        // in all.
        ArrayList<MovieItem2> items = result.items != null ? result.items : new ArrayList<MovieItem2>();
        result.trailers = result.contentLinks = result.links = result.relatedMovies = items;
        // Both alias times share showdateStart, so both are 0 when the JSON has no start date.
        result.availableFrom = result.remindTime = result.showdateStart;
        // getContentUrls builds a new list, and movies and playableUrls then share it.
        result.movies = result.playableUrls = result.getContentUrls();
        // The null guards matter when parsing stopped before timing or poster were created.
        result.duration = result.timing != null ? result.timing.getValue(result.lang, result.hideMissing, result.showFallback) : null;
        result.posterUrl = result.poster != null ? result.getPosterUrl() : null;
        // The first content link becomes the current one; with no links, currentUrl and currentId
        // stay null.
        if (!result.movies.isEmpty()) result.currentUrl = result.currentId = result.movies.get(0);
        return result;
    }

    public String getPosterUrl() {
        return poster.getValue(lang, this.hideMissing, this.showFallback);
    }

    public String getBadgeText() {
        return badgeText.getValue(lang, this.hideMissing, this.showFallback);
    }

    /**
     * Joins the title and the title description with " • ", with the joining done by
     * StringUtils.join.
     */
    public String getTitleLine() {
        return StringUtils.join(" • ", new String[]{
                title.getValue(lang, this.hideMissing, this.showFallback),
                titleDescription.getValue(lang, this.hideMissing, this.showFallback)});
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title.getValue(lang, this.hideMissing, this.showFallback));
    }

    /**
     * Splits the genre value on commas and keeps the parts untrimmed.
     */
    public ArrayList<String> getGenres() {
        ArrayList<String> genres = new ArrayList<>();
        if (genre.getValue(lang, this.hideMissing, this.showFallback).contains(",")) {
            genres.addAll(Arrays.asList(genre.getValue(lang, this.hideMissing, this.showFallback).split(",")));
        }
        return genres;
    }

    public String getAnnouncementLine() {
        return StringUtils.join(": ", new String[]{
                announcementTitle.getValue(lang, this.hideMissing, this.showFallback),
                announcementContent.getValue(lang, this.hideMissing, this.showFallback)});
    }

    /**
     * Start and end both set gives the formatted start, then " • ", then formatDateRange(start,
     * end). Only start gives the formatted start alone, only end gives the formatted end alone,
     * and neither gives "".
     */
    public String getShowDates() {
        String dates = showdateStart > 0 ? DateTimeUtils.formatUtcDateTime(showdateStart) : "";
        if (!dates.isEmpty() && showdateEnd > 0) {
            dates += " • ";
        }
        if (showdateEnd > 0) {
            if (!dates.isEmpty()) {
                dates += DateTimeUtils.formatDateRange(showdateStart, showdateEnd);
            } else {
                dates = DateTimeUtils.formatUtcDateTime(showdateEnd);
            }
        }
        return dates;
    }

    public String getTitle() {
        return title.getValue(lang, this.hideMissing, this.showFallback);
    }

    /**
     * Joins date, year, timing, production and country in that order with " • ".
     */
    public String getInfoLine() {
        return StringUtils.join(" • ", new String[]{
                date.getValue(lang, this.hideMissing, this.showFallback),
                year.getValue(lang, this.hideMissing, this.showFallback),
                timing.getValue(lang, this.hideMissing, this.showFallback),
                production.getValue(lang, this.hideMissing, this.showFallback),
                country.getValue(lang, this.hideMissing, this.showFallback)
        });
    }

    /**
     * Puts production, then date, year and timing joined by "•", then country, on separate lines.
     */
    public String getFullInfo() {
        return StringUtils.join("\n", new String[]{
                production.getValue(lang, this.hideMissing, this.showFallback),
                StringUtils.join("•", new String[]{
                        date.getValue(lang, this.hideMissing, this.showFallback),
                        year.getValue(lang, this.hideMissing, this.showFallback),
                        timing.getValue(lang, this.hideMissing, this.showFallback)
                }), country.getValue(lang, this.hideMissing, this.showFallback)
        });
    }

    public String getSeasonEpisode() {
        return StringUtils.join(" • ", new String[]{
                season.getValue(lang, this.hideMissing, this.showFallback),
                episode.getValue(lang, this.hideMissing, this.showFallback),
                seasonDescription.getValue(lang, this.hideMissing, this.showFallback),
                episodeDescription.getValue(lang, this.hideMissing, this.showFallback)});
    }

    /**
     * Cuts each value at its first underscore, lowercases it and drops repeats. For example,
     * "Dune_ru" and "DUNE" both become the single entry "dune". Order of first appearance is kept.
     */
    public final ArrayList<String> getLowerValues(MultiKeyValue value) {
        ArrayList<String> result = new ArrayList<>();
        for (String v : value.getValuesList()) {
            String s = v;
            if (s.contains("_")) {
                s = v.split("_")[0];
            }
            if (!result.contains(s.toLowerCase())) {
                result.add(s.toLowerCase());
            }
        }
        return result;
    }

    /**
     * Repeats are removed only within each field, so a word found in both title and content
     * appears twice.
     */
    public ArrayList<String> getSearchTerms() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(getLowerValues(title));
        result.addAll(getLowerValues(contentDescription));
        result.addAll(getLowerValues(content));
        result.addAll(getLowerValues(titleDescription));
        return result;
    }

    public String getFrameUrl() {
        return frame.getValue(lang, this.hideMissing, this.showFallback);
    }

    /**
     * Joins the content description and the content, with the StringUtils.join overload that takes
     * no separator argument.
     */
    public String getContentLine() {
        return StringUtils.join(new String[]{
                contentDescription.getValue(lang, this.hideMissing, this.showFallback),
                content.getValue(lang, this.hideMissing, this.showFallback)
        });
    }

    /**
     * An "all" tag comes first, then category tags, then genre tags, then topic tags; a value with
     * commas gives one trimmed tag per part. For example, a category of "Drama, Comedy" with no
     * genre and no topic gives all, Drama, Comedy.
     */
    public ArrayList<ContentItem2> getTagItems(Context context) {
        ArrayList<ContentItem2> result = new ArrayList<>();
        if (!(TextUtils.isEmpty(genre.getValue(lang, this.hideMissing, this.showFallback)) &&
                TextUtils.isEmpty(topic.getValue(lang, this.hideMissing, this.showFallback)) &&
                TextUtils.isEmpty(category.getValue(lang, this.hideMissing, this.showFallback)))) {

            result.add(new TagItem(context.getString(R.string.tags_all), R.drawable.ic_tag));

            if (!TextUtils.isEmpty(category.getValue(lang, this.hideMissing, this.showFallback))) {
                if (category.getValue(lang, this.hideMissing, this.showFallback).contains(",")) {
                    for (String s : category.getValue(lang, this.hideMissing, this.showFallback).split(",")) {
                        result.add(new TagItem(s.trim(), R.drawable.ic_category, TagItem.Kind.CATEGORY));
                    }
                } else {
                    result.add(new TagItem(category.getValue(lang, this.hideMissing, this.showFallback).trim(), R.drawable.ic_category, TagItem.Kind.CATEGORY));
                }
            }

            if (!TextUtils.isEmpty(genre.getValue(lang, this.hideMissing, this.showFallback))) {
                if (genre.getValue(lang, this.hideMissing, this.showFallback).contains(",")) {
                    for (String s : genre.getValue(lang, this.hideMissing, this.showFallback).split(",")) {
                        result.add(new TagItem(s.trim(), null, TagItem.Kind.GENRE));
                    }
                } else {
                    result.add(new TagItem(genre.getValue(lang, this.hideMissing, this.showFallback).trim(), null, TagItem.Kind.GENRE));
                }
            }

            if (!TextUtils.isEmpty(topic.getValue(lang, this.hideMissing, this.showFallback))) {
                if (topic.getValue(lang, this.hideMissing, this.showFallback).contains(",")) {
                    for (String s : topic.getValue(lang, this.hideMissing, this.showFallback).split(",")) {
                        result.add(new TagItem(s.trim()));
                    }
                } else {
                    result.add(new TagItem(topic.getValue(lang, this.hideMissing, this.showFallback).trim()));
                }
            }


        }
        // Returns an empty list unless at least one real tag followed the "all" entry, so a lone
        // "all" tag is never returned.
        return result.size() > 1 ? result : new ArrayList<ContentItem2>();
    }

    public View buildRatingView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each rating is added by making its container visible, so a rating that is missing,
        // unparsable or not above zero is left as the layout defines it.
        LinearLayout ratings = (LinearLayout) inflater.inflate(R.layout.include_rating_vertical, null);

        if (!TextUtils.isEmpty(ratingKp)) {
            float rating = 0;
            try {
                // A comma decimal separator is turned into a dot first, so "7,8" parses as 7.8. A
                // parse failure leaves rating at 0, which skips the block below.
                rating = Float.parseFloat(ratingKp.replace(",", "."));
                rating = AndroidUtils.round(rating, 1);
            } catch (Exception ex) {
            }
            if (rating > 0) {
                ratings.findViewById(R.id.kinopoisk_container).setVisibility(View.VISIBLE);
                TextView txtRating = (TextView) ratings.findViewById(R.id.kinopoisk);
                txtRating.setText(String.valueOf(rating));
            }
        }

        if (!TextUtils.isEmpty(ratingImdb)) {
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingImdb.replace(",", "."));
                rating = AndroidUtils.round(rating, 1);
            } catch (Exception ex) {
            }
            if (rating > 0) {
                ratings.findViewById(R.id.imdb_container).setVisibility(View.VISIBLE);
                TextView txtRating = (TextView) ratings.findViewById(R.id.imdb);
                txtRating.setText(String.valueOf(rating));
            }
        }

        if (!TextUtils.isEmpty(ratingTmdb)) {
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingTmdb.replace(",", "."));
                rating = AndroidUtils.round(rating, 1);
            } catch (Exception ex) {
            }
            if (rating > 0) {
                ratings.findViewById(R.id.tmdb_container).setVisibility(View.VISIBLE);
                TextView txtRating = (TextView) ratings.findViewById(R.id.tmdb);
                txtRating.setText(String.valueOf(rating));
            }
        }

        if (!TextUtils.isEmpty(ratingRt)) {
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingRt.replace(",", "."));
                rating = AndroidUtils.round(rating, 1);
            } catch (Exception ex) {
            }
            if (rating > 0) {
                ratings.findViewById(R.id.rt_container).setVisibility(View.VISIBLE);
                TextView txtRating = (TextView) ratings.findViewById(R.id.rt);
                txtRating.setText(String.valueOf(rating));
            }
        }

        // The star rating has no above-zero check. A parse failure skips setRatingValue entirely.
        if (!TextUtils.isEmpty(ratingStar)) {
            try {
                float rating = Float.parseFloat(ratingStar.replace(",", "."));
                LinearLayout stars_layout = (LinearLayout) ratings.findViewById(R.id.rating_linear_layout);
                ViewFactory.setRatingValue(stars_layout, rating);
            } catch (Exception ex) {
            }
        }

        // Runs before the award views are added, so those views are not passed through this call.
        FontApplier.apply(ratings, FontApplier.FontStyle.light);

        // awards, two per row
        if (awards != null && !awards.isEmpty()) {
            LinearLayout awards_container = (LinearLayout) ratings.findViewById(R.id.awards_container);
            awards_container.removeAllViews();
            LinearLayout layout = null;
            boolean addNext = true;
            int count = 0;
            // A new horizontal row is started before the first award and after any row reaches two
            // views. An award with an empty title or no match in Award.find adds no view and so
            // takes no slot. For example, three matched awards give rows of 2 and 1.
            for (MovieAward item : awards) {
                if (addNext) {
                    layout = new LinearLayout(context);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    awards_container.addView(layout);
                }
                if (!TextUtils.isEmpty(item.title)) {
                    Award award = Award.find(item.title);
                    if (award != null) {
                        layout.addView(award.createView(context, item.value));
                    }
                }
                count = layout.getChildCount();
                if (count == 2) {
                    addNext = true;
                } else {
                    addNext = false;
                }
            }
        }

        return ratings;
    }

    /**
     * Passes the age-limit text together with the title and title description to
     * AgeLimit.detectFromText.
     */
    public final AgeLimit getAgeLimit() {
        return AgeLimit.detectFromText(
                ageLimits.getValue(lang, this.hideMissing, this.showFallback),
                title.getValue(lang, this.hideMissing, this.showFallback),
                titleDescription.getValue(lang, this.hideMissing, this.showFallback)
        );
    }

    /**
     * Returns null when getAgeLimit finds no limit, so callers have to check before adding the
     * view.
     */
    public View createAgeLimitView(Context context, ViewGroup parent, int textColor) {
        AgeLimit limit = getAgeLimit();
        return limit != null ? limit.buildView(context, parent, textColor) : null;
    }

    /**
     * Returns null when the badge text is empty. Otherwise the text is uppercased and given the
     * white_soft text colour and the badge_live background from resources, each replaced by the
     * card's own colour string when that is non-empty.
     */
    public Badge getBadge(Context context) {
        Badge badge = null;
        if (!TextUtils.isEmpty(badgeText.getValue(lang, this.hideMissing, this.showFallback))) {
            badge = new Badge(badgeText.getValue(lang, this.hideMissing, this.showFallback).toUpperCase(),
                    context.getResources().getColor(R.color.white_soft),
                    context.getResources().getColor(R.color.badge_live));
            if (!TextUtils.isEmpty(badgeColor)) {
                badge.setBackgroundColor(badgeColor);
            }
            if (!TextUtils.isEmpty(badgeTextColor)) {
                badge.setTextColor(badgeTextColor);
            }
        }
        return badge;
    }

    /**
     * Adds the "lang-" prefix only once, so "en" becomes "lang-en" and "lang-en" stays as it is.
     * language must not be null, since startsWith is called on it. Changing lang after parse
     * changes what every later getter returns.
     */
    public void setLang(String language) {
        if (!language.startsWith("lang-")) {
            lang = "lang-" + language;
        } else {
            lang = language;
        }
    }


    /**
     * A card counts as valid only when its title has text for the current language and settings.
     */
    public boolean isValid() {
        return hasTitle();
    }

    /**
     * From here to buildExtraView, each method passes straight to one of the methods above. The
     * context arguments of getAgeBadge, getInfo and getRating go unused except where the callee
     * needs them.
     */
    public void setLanguage(String language) {
        setLang(language);
    }

    public Badge getAgeBadge(Context context) {
        return getBadge(context);
    }

    public String getFullTitle() {
        return getTitleLine();
    }

    public String getShortDescription() {
        return titleDescription.getValue(lang, this.hideMissing, this.showFallback);
    }

    public String getInfo(Context context) {
        return getFullInfo();
    }

    /**
     * Builds and inflates a new view on each call.
     */
    public View getRating(Context context) {
        return buildRatingView(context);
    }

    public String getImageUrl() {
        return getPosterUrl();
    }

    public String getSubtitle() {
        return getInfoLine();
    }

    public String getSubtitle2() {
        return getSeasonEpisode();
    }

    public String getSection() {
        return category.getValue(lang, this.hideMissing, this.showFallback);
    }

    public String getDescription() {
        return getContentLine();
    }

    public String getCollectionId() {
        return moviestoreId;
    }

    public ArrayList<ContentItem2> getTags(Context context) {
        return getTagItems(context);
    }

    public View buildExtraView(Context context, ViewGroup parent, int textSize) {
        return createAgeLimitView(context, parent, textSize);
    }

    /**
     * Every content link of the card, in order.
     */
    public ArrayList<String> getContentUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (contentUrl != null) {
            for (String url : contentUrl.getValuesList()) {
                if (!TextUtils.isEmpty(url)) urls.add(url);
            }
        }
        return urls;
    }

    /**
     * The same links serve as ids, so getIds and getContentUrls return equal lists.
     */
    public ArrayList<String> getIds() {
        return getContentUrls();
    }

    /**
     * currentUrl and currentId are always set together, here and in setCurrentId.
     */
    public void setContentUrl(String url) {
        currentUrl = currentId = url;
    }

    public void setCurrentId(String id) {
        setContentUrl(id);
    }

    public void setGenre(String genre) {
        selectedGenre = genre;
    }

    public void setDisplayMode(String mode) {
        displayMode = mode;
    }
}
