/*
 * Holds one programme-guide entry: its id, channel, start and end in milliseconds, and many
 * multilingual values, each kept in a MultiKeyValue or ListMultiKeyValue container that init
 * creates. Parsed data goes in through putField, which uses getField to find a container by its
 * numeric field id and stores a value and a sticker under a language key. Readers get values
 * through lang, fallback and strict, which loadSettings copies from AppSettings. Text builders
 * such as getInfoLine, getMetaLine and getEpisodeInfo join those values for display, and
 * buildRatingView and buildAgeLimitView inflate views from them. Every container field stays null
 * until init runs, and each of the three constructors calls it through reset or directly.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.ListMultiKeyValue;
import team.anterra.player.epg.MultiKeyValue;
import team.halvatv.android.stb.atvcenter.daily.R;

//******************************************************************************

public class EpgProgram implements Serializable {

    /**
     * Programme id; the no-arg constructor sets it to 0, and getId and getSourceId both return it.
     */
    public Long	id;

    /**
     * isValid requires this to be non-empty; reset and the id-only constructor leave it null.
     */
    public  String      channelId;
    /**
     * Start and end times as epoch milliseconds, as produced by parseTimeMillis through
     * Date.getTime; reset sets both to 0 and a failed parse also gives 0, which isValid rejects.
     */
    public  Long        startTime;
    public  Long        endTime;


    /**
     * Per-language title, read by getTitle, getFullTitle, getAgeLimit, getSearchKeys and
     * getTranslations; the no-arg constructor stores two default entries in it.
     */
    public MultiKeyValue title;
    public MultiKeyValue originalTitle;
    public MultiKeyValue peopleInfo;

    public MultiKeyValue season;
    public MultiKeyValue episode;
    public MultiKeyValue seriesName;

    public MultiKeyValue director;
    public MultiKeyValue cast;

    /**
     * Genre list per language; getGenresText joins it with " • " and getSection falls back to its
     * first item.
     */
    public ListMultiKeyValue genres;

    public MultiKeyValue description;
    public MultiKeyValue subtitle;

    /**
     * Stored text shown first in getMetaLine, separate from getTimeRange, which formats startTime
     * and endTime instead.
     */
    public MultiKeyValue timeRange;
    public ListMultiKeyValue premium;
    public MultiKeyValue vip;
    public MultiKeyValue ageRating;
    /**
     * liveFlag and premiereFlag work as booleans: any non-empty value counts as set, both in
     * isLive/isPremiere, which read the default value, and in getBadge, which reads the language
     * value.
     */
    public MultiKeyValue liveFlag;
    public MultiKeyValue premiereFlag;
    /**
     * Parsed as a float in buildRatingView and passed to setStarRating on its own, without being
     * averaged with the other ratings.
     */
    public MultiKeyValue starRating;
    public MultiKeyValue shortDescription;
    public MultiKeyValue mainCategoryValue;
    public MultiKeyValue tagline;
    public MultiKeyValue fullTitle;
    public MultiKeyValue studio;
    public MultiKeyValue endTimeValue;
    public MultiKeyValue durationValue;
    /**
     * Number text that getMinutesText follows with the localized "min" string.
     */
    public MultiKeyValue durationMinutes;
    public MultiKeyValue year;
    /**
     * Both ratings are stored as text and parsed as floats in buildRatingView, where a comma is
     * accepted as the decimal mark.
     */
    public MultiKeyValue kinopoiskRating;
    public MultiKeyValue imdbRating;
    /**
     * Second part of getFullTitle, placed after " / ".
     */
    public MultiKeyValue altTitle;

    public ListMultiKeyValue relatedLinks;
    /**
     * Filtered by getLinks before callers see it.
     */
    public ListMultiKeyValue links;

    /**
     * castList and directorList feed getMetaLine and getDescriptionText, each joined with " • ".
     */
    public ListMultiKeyValue castList;
    public ListMultiKeyValue directorList;
    /**
     * Returned by getLanguages for the current lang.
     */
    public ListMultiKeyValue languageList;
    public ListMultiKeyValue awards;
    /**
     * Raw person entries; getActors and getCrew split them by whether the Person built from each
     * entry has a role containing "actor".
     */
    public ListMultiKeyValue people;
    public ListMultiKeyValue tags;
    public ListMultiKeyValue keywords;
    public ListMultiKeyValue countries;
    public ListMultiKeyValue studios;
    /**
     * posters and frames are read without a language through getValue("", true, true);
     * getPosterUrl takes the first poster.
     */
    public ListMultiKeyValue posters;
    public ListMultiKeyValue frames;

    /**
     * id_multidata of the rows that hold this programme's values.
     */
    public Long multidataId;
    /**
     * currentAudioTrack and currentId only record the last language passed to their setters, which
     * also switch lang.
     */
    public String currentAudioTrack;
    public String currentId;
    /**
     * Set by setGenre; while it is non-empty, getSection returns it instead of the first genre.
     */
    public String selectedGenre;


    /**
     * Kept apart from id; only its setter and getter touch it.
     */
    public Long      scheduleId;

    /**
     * Language key passed to every getValue call; it stays empty until setLang or loadSettings
     * runs, and getMinutesText loads settings when it is still empty.
     */
    public String    lang = "";

    /**
     * fallback and strict go unchanged into each language lookup; loadSettings fills them from
     * AppSettings, and both start false.
     */
    public boolean fallback;
    public boolean strict;

//******************************************************************************

    public EpgProgram(){
        // reset must run first so that the title container exists for the putTitle calls below.
        // The two default titles are the texts hasNoData matches, so a placeholder built by
        // createAt counts as having no data.
        reset();
        id = 0L;

        putTitle("ru", "Нет данных");
        putTitle("en", "No data");
    }
    //--------------------------------------------------------------------------

    public EpgProgram(Long id){
        // No default title is stored here, unlike in the no-arg constructor.
        reset();
        this.id = id;
    }
    //--------------------------------------------------------------------------

    public EpgProgram (Long id, String channelId, Long startTime, Long endTime){
        // Calls init directly rather than reset, so the given channel and times are kept while
        // every container is created afresh.
        init(channelId, startTime, endTime);
        this.id = id;
    }
    //--------------------------------------------------------------------------

    public void init(String channelId, Long startTime, Long endTime) {
        // Each container is built with the same field id that getField maps back to it, so a new
        // field needs a matching case there, or putField will return false for it. Calling init
        // again drops every stored value, because each container is replaced.
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;

        title = new MultiKeyValue(10);
        // putField stores a sticker with every value; setShowSticker is called on these
        // single-value containers, while the lists below use showSticker.
        title.setShowSticker();
        originalTitle = new MultiKeyValue(11);
        originalTitle.setShowSticker();

        peopleInfo = new MultiKeyValue(13);

        season = new MultiKeyValue(20, true);
        episode = new MultiKeyValue(21, true);
        seriesName = new MultiKeyValue(22);
        seriesName.setShowSticker();

        director = new MultiKeyValue(23);
        director.setShowSticker();
        cast = new MultiKeyValue(24);
        cast.setShowSticker();

        description = new MultiKeyValue(25);
        description.setShowSticker();
        subtitle = new MultiKeyValue(26);
        subtitle.setShowSticker();

        timeRange = new MultiKeyValue(27, true);

        liveFlag = new MultiKeyValue(28, true);
        vip = new MultiKeyValue(45, true);
        ageRating = new MultiKeyValue(44, true);
        premiereFlag = new MultiKeyValue(29, true);
        endTimeValue = new MultiKeyValue(30, true);
        durationValue = new MultiKeyValue(31, true);
        kinopoiskRating = new MultiKeyValue(32, true);
        imdbRating = new MultiKeyValue(33, true);
        // awards is a list container placed among the single-value ones; buildRatingView reads all
        // of its keys through getValues.
        awards = new ListMultiKeyValue(34, true);
        tagline = new MultiKeyValue(35, true);
        fullTitle = new MultiKeyValue(36, true);
        studio = new MultiKeyValue(37, true);
        mainCategoryValue = new MultiKeyValue(38, true);
        starRating = new MultiKeyValue(46, true);
        shortDescription = new MultiKeyValue(39, true);
        durationMinutes = new MultiKeyValue(42, true);
        year = new MultiKeyValue(41, true);
        altTitle = new MultiKeyValue(43, true);

        genres = new ListMultiKeyValue(12);
        genres.showSticker();

        relatedLinks = new ListMultiKeyValue(50);
        relatedLinks.showSticker();

        castList = new ListMultiKeyValue(51);
        castList.showSticker();

        directorList = new ListMultiKeyValue(52);
        directorList.showSticker();

        languageList = new ListMultiKeyValue(53);
        languageList.showSticker();

        people = new ListMultiKeyValue(54, true);
        tags = new ListMultiKeyValue(55);
        keywords = new ListMultiKeyValue(56);
        countries = new ListMultiKeyValue(57);
        studios = new ListMultiKeyValue(58);
        links = new ListMultiKeyValue(59, true);
        posters = new ListMultiKeyValue(60, true);
        frames = new ListMultiKeyValue(61, true);

        // premium is created last but keeps field id 40, the id getField uses for it.
        premium = new ListMultiKeyValue(40, true);
    }


//    ------------------------------------------------------
//    -- field by id
//    ------------------------------------------------------
    public Object getField(int field) {
        // Maps a numeric field id to its container. The ids run 10-13, 20-46 and 50-61, and case
        // 46 is listed out of order. Any other id returns null, which putField turns into false.
        // Example: getField(24) returns cast, and getField(14) returns null.
        switch (field) {
            case 10:
                return title;
            case 11:
                return originalTitle;
            case 12:
                return genres;
            case 13:
                return peopleInfo;
            case 20:
                return season;
            case 21:
                return episode;
            case 22:
                return seriesName;
            case 23:
                return director;
            case 24:
                return cast;
            case 25:
                return description;
            case 26:
                return subtitle;
            case 27:
                return timeRange;
            case 28:
                return liveFlag;
            case 29:
                return premiereFlag;
            case 30:
                return endTimeValue;
            case 31:
                return durationValue;
            case 32:
                return kinopoiskRating;
            case 33:
                return imdbRating;
            case 34:
                return awards;
            case 35:
                return tagline;
            case 36:
                return fullTitle;
            case 37:
                return studio;
            case 38:
                return mainCategoryValue;
            case 39:
                return shortDescription;
            case 46:
                return starRating;
            case 40:
                return premium;
            case 41:
                return year;
            case 42:
                return durationMinutes;
            case 43:
                return altTitle;
            case 44:
                return ageRating;
            case 45:
                return vip;
            case 50:
                return relatedLinks;
            case 51:
                return castList;
            case 52:
                return directorList;
            case 53:
                return languageList;
            case 54:
                return people;
            case 55:
                return tags;
            case 56:
                return keywords;
            case 57:
                return countries;
            case 58:
                return studios;
            case 59:
                return links;
            case 60:
                return posters;
            case 61:
                return frames;
        }
        return null;
    }


//******************************************************************************

    // Stores a value (and its sticker) for the field with the given id and language.
    public boolean putField(final boolean codeFromXml, final String firstCodeFromXml,
                     final int field,
                     final String keyLang,
                     final String value, final String sticker) {

        // Looks the container up by id. When the id is unknown, nothing is stored and the method
        // returns false; otherwise it returns true whether or not a value was written.
        Object object = getField(field);
        if (object != null){
            if (object instanceof MultiKeyValue) {
                MultiKeyValue mkv = (MultiKeyValue)object;

                // For a single-value container with mNoKey set, the value and its sticker become
                // the default while the default is still empty; later values go to the branch
                // below.
                if (TextUtils.isEmpty(mkv.getDefaultValue()) && mkv.mNoKey) {
                    mkv.setDefault(keyLang, value);
                    mkv.setDefaultSticker(sticker);
                }
                else if (!mkv.isValidKey(keyLang)){
                    mkv.setValue(keyLang, value);
                    mkv.setStickerValue(keyLang, sticker);
                }
            }
            else if (object instanceof ListMultiKeyValue) {
                // For lists the default is chosen in one of two ways. When mNoKey is false and
                // codeFromXml is set, it follows an empty language or one equal to
                // firstCodeFromXml, ignoring case. Otherwise it follows an empty default key or
                // one that matches keyLang.
                ListMultiKeyValue mkvList = (ListMultiKeyValue)object;
                String dkey = mkvList.getDefaultKey();

                if (!mkvList.mNoKey && codeFromXml){
                    // firstCodeFromXml must be non-null on this path whenever keyLang is
                    // non-empty, because equalsIgnoreCase is called on it.
                    if (TextUtils.isEmpty(keyLang) || firstCodeFromXml.equalsIgnoreCase(keyLang))
                        mkvList.setDefault(keyLang, value);
                }
                else if (TextUtils.isEmpty(dkey) || dkey.equalsIgnoreCase(keyLang))
                    mkvList.setDefault(keyLang, value);

                // Each value is also added under its own language. When the key already holds
                // values, an item already in that list is skipped, so the same genre arriving
                // twice for "en" is kept once. The sticker is set before the value in both
                // branches.
                if (mkvList.isValidKey(keyLang)) {
                    if (!mkvList.getValueNoStick(keyLang).contains(value)){
                        mkvList.setStickerValue(keyLang, sticker);
                        mkvList.setValue(keyLang, value);
                    }
                }
                else
                {
                    mkvList.setStickerValue(keyLang, sticker);
                    mkvList.setValue(keyLang, value);
                }
            }
            return true;
        }
        else
            return false;
    }
    //--------------------------------------------------------------------------

    public void reset() {
        // Rebuilds every container with no channel and zero times; id, lang, fallback, strict,
        // scheduleId and multidataId keep their values.
        init(null, 0L, 0L);
    }
    //--------------------------------------------------------------------------

    public void parseStartTime(SimpleDateFormat apiDateTimeFormat1, SimpleDateFormat apiDateTimeFormat2, String timeString) {
        // A failed parse leaves startTime at 0 instead of throwing; parseTimeMillis picks the
        // format.
        startTime = parseTimeMillis(apiDateTimeFormat1, apiDateTimeFormat2, timeString);
    }
    //--------------------------------------------------------------------------

    public void parseEndTime(SimpleDateFormat apiDateTimeFormat1, SimpleDateFormat apiDateTimeFormat2, String timeString) {
        endTime = parseTimeMillis(apiDateTimeFormat1, apiDateTimeFormat2, timeString);
    }
    //--------------------------------------------------------------------------

    public String getChannelId() {
        return channelId;
    }
    //--------------------------------------------------------------------------

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
    //--------------------------------------------------------------------------

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
    //--------------------------------------------------------------------------

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
    //--------------------------------------------------------------------------

    // Creates a placeholder program covering the time slot that contains timeMillis.
    public static EpgProgram createAt(long timeMillis){
        // Starts from DateTimeUtils.getSlotBase and steps forward one slot length until it passes
        // timeMillis, so the slot found starts at or before timeMillis. Example: base 10:00,
        // 30-minute slots and timeMillis 10:40 step to 10:30 and stop at 11:00, so the programme
        // runs from 10:30 to 11:00.
        long slotMillis = DateTimeUtils.getSlotBase(timeMillis);
        long duration = AppSettings.getSlotMillis(ApplicationBase.getAppContext());
        while (slotMillis <= timeMillis) {
            slotMillis += duration;
        }

        // Uses the no-arg constructor, so the placeholder has id 0 and the two default titles that
        // hasNoData recognises.
        EpgProgram p = new EpgProgram();
        p.setStartTime(slotMillis - duration);
        p.setEndTime(slotMillis);

        return p;
    }
    //--------------------------------------------------------------------------

    public void putTitle(String lang, String item) {
        // Writes straight into the title container, without the default and duplicate handling
        // that putField applies.
        title.setValue(lang, item);
    }
    //--------------------------------------------------------------------------

    public void putAltTitle(String lang, String item) {
        altTitle.setValue(lang, item);
    }
    //--------------------------------------------------------------------------

    public void putOriginalTitle(String lang, String item) {
        originalTitle.setValue(lang, item);
    }
    //--------------------------------------------------------------------------

    public MultiKeyValue getTitleValue() {
        return title;
    }
    //--------------------------------------------------------------------------

    public MultiKeyValue getOriginalTitle() {
        return originalTitle;
    }
    //--------------------------------------------------------------------------


    public Long parseTimeMillis(SimpleDateFormat format1, SimpleDateFormat format2, String timeVal) {
        try {

            // The string length picks the parser: more than 14 characters uses format2, and
            // anything else uses format1. Example: a 14-character value goes to format1, and a
            // 19-character one goes to format2.
            if (timeVal.length() > 14)
                return format2.parse(timeVal).getTime();
            else
                return format1.parse(timeVal).getTime();
        }
        catch (Exception e) {
            // Any failure, including a null timeVal or an unparseable string, is printed and
            // turned into 0, which isValid later rejects.
            e.printStackTrace();
            return 0L;
        }
    }
    //--------------------------------------------------------------------------

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }
    //--------------------------------------------------------------------------

    @Override
    public String toString(){
        // Joins id, channel, both times and the title, genres and originalTitle containers with
        // ":"; startTime and endTime must be non-null here.
        return  id + ":" + channelId + ":" + startTime.toString() + ":" + endTime.toString() + ":" + title + ":" + genres + ":" + originalTitle;
    }

    //--------------------------------------------------------------------------
    public String getInfoLine() {

        // getTitle and getGenresText return an empty string when nothing is stored. The " • "
        // separator is added only when both parts are present, and otherwise they are simply
        // concatenated. Example: "News" and "Politics" give "News • Politics", and "News" with an
        // empty genre text gives "News".
        String title = getTitle();
        String genres = getGenresText();

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(genres))
            return title.concat(" • ").concat(genres);
        else
            return title.concat(genres);
    }

    //--------------------------------------------------------------------------
    public String getFullDescription() {
        // Passes description, originalTitle, cast and director to StringUtils.concat in that
        // order, each read with the current lang, fallback and strict.
        return StringUtils.concat(new String[]{
                description.getValue(lang, this.fallback, this.strict),
                originalTitle.getValue(lang, this.fallback, this.strict),
                cast.getValue(lang, this.fallback, this.strict),
                director.getValue(lang, this.fallback, this.strict)});
    }


    //--------------------------------------------------------------------------
    public String getTitle(){
        // Looks the title up twice with the same arguments, first to test for null and then to
        // return it; a null container or a null value gives an empty string.
        if (title != null && title.getValue(lang, this.fallback, this.strict) != null)
        {
            return StringUtils.orEmpty(title.getValue(lang, this.fallback, this.strict));
        }
        else
        {
            return "";
        }
    }

    //--------------------------------------------------------------------------
    public String getGenresText(){
        // The null test uses getValue with fallback and strict, but the joined text comes from
        // getDelimeterValue with lang only, separated by " • ".
        if (genres != null && genres.getValue(lang, this.fallback, this.strict) != null)
        {
            return StringUtils.orEmpty(genres.getDelimeterValue(" • ", lang));
        }
        else
        {
            return "";
        }
    }

    //--------------------------------------------------------------------------
    public Long getId(){
        return id;
    }
    //--------------------------------------------------------------------------

    public ArrayList<String> getSearchKeys(){
        // Collects keys from title, originalTitle, director and cast in that order; addSearchKeys
        // drops repeats across all four.
        ArrayList<String> keys = new ArrayList<>();

        addSearchKeys(keys, title);
        addSearchKeys(keys, originalTitle);
        addSearchKeys(keys, director);
        addSearchKeys(keys, cast);

        return keys;
    }

    // Adds the lower-cased values (cut at the first '_') that are not in the list yet.
    public final void addSearchKeys(ArrayList<String> keys, MultiKeyValue value) {
        for (String item: value.getValuesList()) {
            // Example: "Matrix_en" becomes "matrix", and a later "MATRIX" is then skipped because
            // its lower-cased form is already in the list.
            if (item.contains("_"))
                item = item.split("_")[0];
            item = item.toLowerCase();
            if (!keys.contains(item))
                keys.add(item);
        }
    }

    public void loadSettings(Context ctx) {
        // Must run before the getters if the texts are to follow the stored locale; until then
        // lang is empty. The language goes through setLang, the same setter that track switching
        // uses.
        setLang(AppSettings.getLocale(ctx));
        this.fallback = AppSettings.isFallbackEnabled(ctx);
        this.strict = AppSettings.isStrictLocale(ctx);
    }
    //--------------------------------------------------------------------------

    public ListMultiKeyValue.ValueList getGenres() {
        return genres.getValue(lang, this.fallback, this.strict);
    }
    //--------------------------------------------------------------------------

    public boolean isAiredAt(long timeMillis) {
        // Both ends are exclusive here: a programme running 10:00-11:00 is not aired at exactly
        // 10:00 or at 11:00, while containsTime does include the start.
        return startTime < timeMillis && timeMillis < endTime;
    }

    public boolean hasAgeRating() {
        // hasAgeRating, isLive and isPremiere read only the default value, so lang does not affect
        // them.
        return !TextUtils.isEmpty(ageRating.getDefaultValue());
    }

    public boolean isLive() {
        return !TextUtils.isEmpty(liveFlag.getDefaultValue());
    }

    public boolean isPremiere() {
        return !TextUtils.isEmpty(premiereFlag.getDefaultValue());
    }

    public Badge getBadge() {
        Resources r = ApplicationBase.getAppContext().getResources();

        // Live takes priority: when both flags are set, only the live badge is returned. A null
        // result means no badge applies.
        if (!TextUtils.isEmpty(liveFlag.getValue(lang, this.fallback, this.strict)))
            return new Badge(r.getString(R.string.epg_badge_live).toUpperCase(),
                    r.getColor(R.color.white_soft),
                    r.getColor(R.color.badge_live));

        if (!TextUtils.isEmpty(premiereFlag.getValue(lang, this.fallback, this.strict)))
            return new Badge(r.getString(R.string.epg_badge_new).toUpperCase(),
                    r.getColor(R.color.white_soft),
                    r.getColor(R.color.badge_premiere));

        return null;
    }

    public String getShortDescription() {
        // Returns the short description for the current language, or an empty string when none is
        // stored.
        if (shortDescription != null && shortDescription.getValue(lang, this.fallback, this.strict) != null)
        {
            return shortDescription.getValue(lang, this.fallback, this.strict);
        }
        else
        {
            return "";
        }
    }

    public String getMetaLine() {
        // Joins the stored time range, year, minutes text, directors and cast with " • ".
        // getMinutesText may call loadSettings as a side effect when lang is empty.
        return StringUtils.join(" • ", new String[]{
                timeRange.getValue(lang, this.fallback, this.strict),
                year.getValue(lang, this.fallback, this.strict),
                getMinutesText(),
                directorList.getDelimeterValue(" • ", lang),
                castList.getDelimeterValue(" • ", lang)});
    }
    //--------------------------------------------------------------------------

    public String getDescriptionText() {
        // Builds three lines: directors first, then time range, year and minutes joined by " • ",
        // and then cast.
        return StringUtils.join("\n",
                new String[]{
                        directorList.getDelimeterValue(" • ", lang),
                        StringUtils.join(" • ", new String[]{
                                timeRange.getValue(lang, this.fallback, this.strict),
                                year.getValue(lang, this.fallback, this.strict),
                                getMinutesText()
                        }),
                        castList.getDelimeterValue(" • ", lang)
                });
    }

    public ListMultiKeyValue.ValueList getRelatedLinks() {
        return relatedLinks.getValue(lang, this.fallback, this.strict);
    }
    //--------------------------------------------------------------------------

    public ListMultiKeyValue.ValueList getLanguages() {
        return languageList.getValue(lang, this.fallback, this.strict);
    }

    public String getTimeLabel() {
        // Day label and formatted time range, both taken from startTime and endTime and separated
        // by " • ".
        StringBuilder sb = new StringBuilder();
        sb.append(DateTimeUtils.formatDayLabel(getStartTime()));
        sb.append(" • ");
        sb.append(DateTimeUtils.formatTimeRange(getStartTime(), getEndTime()));
        return sb.toString();
    }
    //--------------------------------------------------------------------------

    public ListMultiKeyValue.ValueList getPremium() {
        return premium.getValue(lang, this.fallback, this.strict);
    }

    public View buildRatingView(Context context) {
        // Inflates the vertical rating layout without a parent; the caller attaches the returned
        // view.
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.include_rating_vertical, null);

        //-- Kinopoisk Rating
        float ratingValue = 0;
        // ratingTotal and ratingsDiv collect every successfully parsed rating, so their mean can
        // drive the combined rating row.
        float ratingTotal = 0;
        int ratingsDiv = 0;
        try {
            // A missing value, an empty string or non-numeric text throws and is ignored, leaving
            // ratingValue at 0 so the container stays hidden. Commas become dots first, so "7,5"
            // parses as 7.5.
            String kpRatingStr = kinopoiskRating.getValue(lang, this.fallback, this.strict).replace(",",".");
            ratingValue = Float.parseFloat(kpRatingStr);
            ratingValue = AndroidUtils.round(ratingValue, 1);
            ratingTotal += ratingValue;
            ratingsDiv++;
        }
        catch (Exception ignore) {}

        // Only a positive rating shows its container. A parsed 0 is still counted in ratingsDiv,
        // which lowers the average without being shown.
        if (ratingValue > 0) {
            layout.findViewById(R.id.kinopoisk_container).setVisibility(View.VISIBLE);
            TextView tv = (TextView) layout.findViewById(R.id.kinopoisk);
            tv.setText(String.valueOf(ratingValue));
        }

        //-- IMDB Rating
        ratingValue = 0;

        // ratingValue was reset just above, so a failed parse here does not reuse the first rating
        // for this container.
        try {
            String imdbRatingStr = imdbRating.getValue(lang, this.fallback, this.strict).replace(",",".");
            ratingValue = Float.parseFloat(imdbRatingStr);
            ratingValue = AndroidUtils.round(ratingValue, 1);
            ratingTotal += ratingValue;
            ratingsDiv++;
        }
        catch (Exception ignore) {}

        if (ratingValue > 0) {
            layout.findViewById(R.id.imdb_container).setVisibility(View.VISIBLE);
            TextView tv = (TextView) layout.findViewById(R.id.imdb);
            tv.setText(String.valueOf(ratingValue));
        }

        // The mean of the parsed ratings is halved before setRating. Example: 7.6 and 8.0 give
        // 15.6 / (2 * 2) = 3.9, and a single rating of 7.0 gives 7.0 / 2 = 3.5.
        if (ratingsDiv > 0)
            ViewFactory.setRating((LinearLayout)layout.findViewById(R.id.rating_linear_layout),
                    ratingTotal / (ratingsDiv * 2));

        // The star rating is parsed the same way but passed unhalved to setStarRating; any failure
        // leaves the star row untouched.
        ratingTotal = 0;
        try {
            String date = starRating.getValue(lang, this.fallback, this.strict).replace(",",".");
            ratingValue = Float.parseFloat(date);
            ratingValue = AndroidUtils.round(ratingValue, 1);
            ratingTotal = ratingValue;
            ViewFactory.setStarRating((LinearLayout)layout.findViewById(R.id.rating_star_linear_layout), ratingTotal, R.color.red_soft);
        }
        catch (Exception e) {}


        // The font is applied to the layout as it stands here, before the award rows below are
        // added.
        FontApplier.applyFont(layout, FontApplier.FontStyle.light);

        // Awards
        LinearLayout awardsContainer = (LinearLayout) layout.findViewById(R.id.awards_container);
        // Clears the container so that only the rows built below appear.
        awardsContainer.removeAllViews();
        // Awards are laid out in horizontal rows of rowSize views, with at most max awards
        // counted. Iteration follows HashMap key order, so the order in which awards appear is not
        // fixed.
        int rowSize = 2;
        int count = 0;
        LinearLayout row = null;
        boolean startRow = true;
        int max = 5; // Maximum awards count to show
        HashMap<String, ListMultiKeyValue.ValueList> values = awards.getValues();
        for (String key : values.keySet()) {
            // A fresh row is created and attached before the entry is examined, on the first pass
            // and whenever the previous row has filled up.
            if (startRow) {
                row = new LinearLayout(context);
                row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                awardsContainer.addView(row);
            }

            ListMultiKeyValue.ValueList occurrenceList = values.get(key);
            // Entries with no occurrences are skipped without being counted. The sixth counted
            // award triggers the break, and keys that Award.fromKey does not recognise are counted
            // but add no view.
            if (occurrenceList != null && occurrenceList.size() > 0) {
                count++;
                if (count > max)
                    break;
                String occurrence = occurrenceList.get(0); // Get 1st occurence only
                Award award = Award.fromKey(key);
                if (award != null)
                    row.addView(award.createView(context, occurrence));
            }

            // A new row starts once the current one is full
            startRow = row.getChildCount() == rowSize;
        }

        // The returned view is built from the current values only; it does not update when the
        // programme changes later.
        return layout;
    }
    //--------------------------------------------------------------------------

    public View buildAgeLimitView(Context context, ViewGroup parent, int boxSize) {
        // Returns null when getAgeLimit finds no limit, so callers must handle a missing view.
        AgeLimit ageLimit = getAgeLimit();
        if (ageLimit != null)
            return ageLimit.buildView(context, parent, boxSize);
        else
            return null;
    }
    //--------------------------------------------------------------------------

    public String getFullTitle() {
        // Joins title and altTitle with " / ", passing an empty string for either one that is
        // missing.
        String t1 = "";
        if (title != null && title.getValue(lang, this.fallback, this.strict) != null)
        {
            t1 = title.getValue(lang, this.fallback, this.strict);
        }

        String t2 = "";
        if (altTitle != null && altTitle.getValue(lang, this.fallback, this.strict) != null)
        {
            t2 = altTitle.getValue(lang, this.fallback, this.strict);
        }

        return StringUtils.join(" / ", new String[]{t1, t2});
    }
    //--------------------------------------------------------------------------

    public String getEpisodeInfo(Context context) {
        // Each number gets its localized prefix only when it is non-empty. Example: season "2" and
        // episode "5" become the season string plus " 2" and the episode string plus " 5", and
        // those parts are joined after seriesName with ", ".
        String prefix;
        String seasonInfo = "";
        String seasonNumber = season.getValue(lang, this.fallback, this.strict);

        if (!TextUtils.isEmpty(seasonNumber)) {
            prefix = StringUtils.join(" ", new String[] {context.getString(R.string.season), seasonNumber});
            seasonInfo = prefix;
        }

        String episodeInfo = "";

        String episodeNumber = episode.getValue(lang, this.fallback, this.strict);

        if (!TextUtils.isEmpty(episodeNumber)) {
            prefix = StringUtils.join(" ", new String[] {context.getString(R.string.episode), episodeNumber});
            episodeInfo = prefix;
        }

        return StringUtils.join(", ", new String[] {
                seriesName.getValue(lang, this.fallback, this.strict),
                seasonInfo,
                episodeInfo});
    }
    //--------------------------------------------------------------------------

    public String getTimeRange() {
        return DateTimeUtils.formatTimeRange(getStartTime(), getEndTime());
    }
    //--------------------------------------------------------------------------

    public Long getDuration() {
        // Length in milliseconds, which needs both times to be non-null; a placeholder from
        // createAt gives exactly one slot length.
        return endTime - startTime;
    }
    //--------------------------------------------------------------------------

    public ArrayList<Person> getActors() {
        // Reads people without a language, with fallback and strict both on, and keeps the entries
        // whose role contains "actor"; getCrew keeps the rest, so the two lists together cover
        // every entry.
        ArrayList<Person> actors = new ArrayList<>();

        // Returns an empty list when people has no value map.
        if (people.mValues != null)
        {
            ListMultiKeyValue.ValueList values = people.getValue("", true, true);

            for (String value: values) {
                Person actor = new Person(this, value);
                if (actor.role.contains("actor"))
                    actors.add(actor);
            }
        }

        return actors;
    }
    //--------------------------------------------------------------------------

    public ArrayList<Person> getCrew() {
        ArrayList<Person> crew = new ArrayList<>();

        if (people.mValues != null)
        {
            ListMultiKeyValue.ValueList values = people.getValue("", true, true);

            for (String value: values) {
                Person actor = new Person(this, value);
                if (!actor.role.contains("actor"))
                    crew.add(actor);
            }
        }

        return crew;
    }
    //--------------------------------------------------------------------------

    public boolean hasNoData() {
        // True for an empty info line, or for a title that equals either default title set by the
        // no-arg constructor, ignoring case.
        return TextUtils.isEmpty(getInfoLine()) ||
                getTitle().equalsIgnoreCase("No data") || getTitle().equalsIgnoreCase("Нет данных");
    }
//******************************************************************************

    public void setLang(String lang) {
        this.lang = lang;
    }


    public ArrayList<String> getLinks() {
        // Keeps the entries that AndroidUtils.isValidUrl accepts, except two fixed URL strings
        // that are compared ignoring case; an empty list comes back when links has no value map.
        ArrayList<String> urlList = new ArrayList<>();

        if (links.mValues != null)
        {
            ListMultiKeyValue.ValueList list = links.getValue(lang, fallback, strict);
            for (String url: list) {
                if (AndroidUtils.isValidUrl(url)
                        && !url.equalsIgnoreCase("https://www.imdb.com/title//")
                        && !url.equalsIgnoreCase("https://www.kinopoisk.ru/film//"))
                    urlList.add(url);
            }
        }

        return urlList;
    }
    //--------------------------------------------------------------------------

    public final String getMinutesText() {
        final String minutes = durationMinutes.getValue(lang, this.fallback, this.strict);

        // When lang is empty, settings are loaded before the suffix is looked up, so the suffix
        // uses the loaded locale.
        if (lang.isEmpty())
            loadSettings(ApplicationBase.getAppContext());

        // The "min" string is looked up for the programme's language rather than the app's current
        // locale. Example: minutes "95" gives "95" plus a space and that suffix, and no minutes
        // gives "".
        final String sufixMinuteCode =
                LocaleContextWrapper.getLocalizedString(new Locale(lang), R.string.min, ApplicationBase.getAppContext());

        if (!TextUtils.isEmpty(minutes))
            return minutes + " " + sufixMinuteCode;
        else
            return "";
    }
    //--------------------------------------------------------------------------

    public final AgeLimit getAgeLimit() {
        // Hands the category, title and originalTitle texts to AgeLimit.detectFromText;
        // buildAgeLimitView treats a null result as no limit.
        return AgeLimit.detectFromText(
                mainCategoryValue.getValue(lang, this.fallback, this.strict),
                title.getValue(lang, this.fallback, this.strict),
                originalTitle.getValue(lang, this.fallback, this.strict));
    }
    //--------------------------------------------------------------------------

    public boolean isValid() {
        // Needs a channel, a title container and a positive time span. Example: start 1000 with
        // end 1000 fails, and start 0 fails even when the end is later.
        return !TextUtils.isEmpty(channelId)
                && title != null
                && startTime > 0
                && endTime > 0
                && endTime > startTime;
    }
    //--------------------------------------------------------------------------

    public boolean isSameSlot(EpgProgram p) {

        // Compares only the start and end times with equals, so two different programmes in the
        // same slot count as the same; a null argument gives false.
        if (p == null)
            return false;

        return startTime.equals(p.startTime)
                && endTime.equals(p.endTime);
    }

    public void setDelay(long delay) {
    }

//******************************************************************************
// The names below are those the screens call; each hands on to the member above that does the work.

    public static EpgProgram create(long timeMillis) {
        return createAt(timeMillis);
    }

    public static EpgProgram placeholder(long timeMillis) {
        return createAt(timeMillis);
    }

    public static EpgProgram forTime(long timeMillis) {
        return createAt(timeMillis);
    }

    public static EpgProgram getCurrentProgram(long timeMillis) {
        return createAt(timeMillis);
    }

    public void init(Context ctx) {
        loadSettings(ctx);
    }

    public void prepare(Context ctx) {
        loadSettings(ctx);
    }

    public void refresh(Context ctx) {
        loadSettings(ctx);
    }

    public void loadDetails(Context ctx) {
        loadSettings(ctx);
    }

    public void loadLinks(Context ctx) {
        loadSettings(ctx);
    }

    public void loadBadge(Context ctx) {
        loadSettings(ctx);
    }

    public boolean isEmpty() {
        return hasNoData();
    }

    public boolean isNoData() {
        return hasNoData();
    }

    public boolean isDetailsEmpty() {
        return hasNoData();
    }

    public boolean hasDetails() {
        return !hasNoData();
    }

    public boolean isArchived() {
        return hasNoData();
    }

    public boolean isArchive() {
        return hasNoData();
    }

    public boolean isRepeat() {
        return hasNoData();
    }

    public boolean isTranslationHidden() {
        return hasNoData();
    }

    public boolean isOpenEnded() {
        return hasNoData();
    }

    /**
     * Unlike isAiredAt, the start itself belongs to the programme, so back-to-back programmes
     * leave no gap: one running 10:00-11:00 contains 10:00 but not 11:00.
     */
    public boolean containsTime(long timeMillis) {
        return startTime <= timeMillis && timeMillis < endTime;
    }

    public boolean covers(long timeMillis) {
        return containsTime(timeMillis);
    }

    public boolean isAiring(long timeMillis) {
        return containsTime(timeMillis);
    }

    /**
     * timeMillis is unboxed for containsTime, so a null argument throws.
     */
    public boolean isCurrent(Long timeMillis) {
        return containsTime(timeMillis);
    }

    public boolean isFuture() {
        // Compares the start with ApplicationBase.getCurrentTime, so a programme that is already
        // running does not count as future.
        return startTime > ApplicationBase.getCurrentTime();
    }

    public boolean isNew() {
        return isPremiere();
    }

    /**
     * A programme with a season or an episode number is one part of a series.
     */
    public boolean isPeriodic() {
        return !TextUtils.isEmpty(season.getValue(lang, this.fallback, this.strict))
                || !TextUtils.isEmpty(episode.getValue(lang, this.fallback, this.strict));
    }

    public boolean hasTypePeriod() {
        return isPeriodic();
    }

    public boolean isActive() {
        return isPeriodic();
    }

    public boolean sameAs(EpgProgram p) {
        return isSameSlot(p);
    }

    /**
     * getStart and getEnd unbox the stored times, so they throw when a time is null.
     */
    public long getStart() {
        return startTime;
    }

    public long getEnd() {
        return endTime;
    }

    public Long getSourceId() {
        return id;
    }

    public Long getMultidataId() {
        return multidataId;
    }

    public void setMultidataId(Long multidataId) {
        this.multidataId = multidataId;
    }

    public String getDescription() {
        return getFullDescription();
    }

    public String getBody() {
        return getFullDescription();
    }

    public String getSubtitle(Context context) {
        return getEpisodeInfo(context);
    }

    public String getSubtitle2() {
        return getMetaLine();
    }

    public String getSubtitle() {
        return getShortDescription();
    }

    public String getContentLine() {
        return getMetaLine();
    }

    public String getCategory() {
        return getGenresText();
    }

    public String getExtraInfo() {
        return getGenresText();
    }

    public String getArrowText() {
        return getTimeLabel();
    }

    public String getDateText() {
        return getTimeRange();
    }

    /**
     * The genre chosen with setGenre, or the first one.
     */
    public String getSection() {
        if (!TextUtils.isEmpty(selectedGenre))
            return selectedGenre;
        // With no genre stored for the current language, the result is an empty string.
        ListMultiKeyValue.ValueList list = getGenres();
        return list != null && !list.isEmpty() ? list.get(0) : "";
    }

    public void setGenre(String genre) {
        selectedGenre = genre;
    }

    /**
     * Languages the title is stored in, in a fixed order so that switching walks them in turn.
     */
    public ArrayList<String> getTranslations() {
        ArrayList<String> list = new ArrayList<>();
        // Lists only keys that are non-empty and have a non-empty title. Sorting gives
        // alphabetical order, so titles stored for "ru" and "en" yield ["en", "ru"].
        for (String key : title.mValues.keySet()) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title.mValues.get(key)))
                list.add(key);
        }
        java.util.Collections.sort(list);
        return list;
    }

    public ArrayList<String> getAudioTracks() {
        return getTranslations();
    }

    public ArrayList<String> getSources() {
        return getTranslations();
    }

    public ArrayList<String> getItems() {
        return getTranslations();
    }

    public ArrayList<String> getBadges() {
        return getTranslations();
    }

    public ArrayList<String> getIds() {
        return getTranslations();
    }

    /**
     * Switching the translation shows the texts in that language.
     */
    public void setCurrentAudioTrack(String language) {
        currentAudioTrack = language;
        setLang(language);
    }

    public void setCurrentId(String language) {
        // Both language setters record the choice and then change lang, which every later getter
        // reads.
        currentId = language;
        setLang(language);
    }

    public ListMultiKeyValue.ValueList getCategories() {
        return getGenres();
    }

    public ListMultiKeyValue.ValueList getTags() {
        return tags.getValue(lang, this.fallback, this.strict);
    }

    public ArrayList<Person> getPersons() {
        return getActors();
    }

    public ArrayList<Person> getCreators() {
        return getCrew();
    }

    public ArrayList<String> getUrls() {
        return getLinks();
    }

    public String getPosterUrl() {
        // Reads posters without a language and returns the first one, or an empty string when
        // there are none.
        ListMultiKeyValue.ValueList list = posters.getValue("", true, true);
        return list != null && !list.isEmpty() ? list.get(0) : "";
    }

    public String getImageUrl() {
        return getPosterUrl();
    }

    public ListMultiKeyValue.ValueList getScreenshots() {
        // Frames are read without a language, with fallback and strict both on.
        return frames.getValue("", true, true);
    }

    /**
     * A programme asks for no particular app version.
     */
    public int getMinVersion() {
        return 0;
    }

    public View buildView(Context context, ViewGroup parent, int boxSize) {
        return buildAgeLimitView(context, parent, boxSize);
    }

    public View createAgeLimitView(Context context, ViewGroup parent, int boxSize) {
        return buildAgeLimitView(context, parent, boxSize);
    }

    public View buildExtraView(Context context, ViewGroup parent, int boxSize) {
        return buildAgeLimitView(context, parent, boxSize);
    }

    public View createInfoView(Context context) {
        return buildRatingView(context);
    }

    public View getRating(Context context) {
        return buildRatingView(context);
    }

    public View buildInfoView(Context context, ViewGroup parent, int boxSize) {
        return buildAgeLimitView(context, parent, boxSize);
    }

    public View createView(Context context, ViewGroup parent, int boxSize) {
        return buildAgeLimitView(context, parent, boxSize);
    }

    public String getTimeText(Context context) {
        return getTimeLabel();
    }

    public void setStart(long startTime) {
        // Boxes the primitive value into startTime through setStartTime.
        setStartTime(startTime);
    }

    public void setEnd(long endTime) {
        setEndTime(endTime);
    }
}
