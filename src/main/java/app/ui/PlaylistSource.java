/*
 * Describes one playlist source (channels, EPG, pages, movies, apps and so on) that is read from
 * the sources table by id, and starts that source's loading jobs or loads its cached JSON files.
 * The cache loaders read a file named after sourceId and then push the parsed result into the
 * matching live data or repository. The static helpers walk all rows of the sources table, grouped
 * by type. They renumber id_visual, or rename the rows whose names carry a " #digit" suffix, and
 * copy each change for EPG types into the EPG sources table under the same id. The type code
 * string drives file names, parser choice, display names and id offsets.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.account.AccountWork;
import team.anterra.player.applications.AppRecomendedWork;
import team.anterra.player.branding.ContactWork;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.events.EventWork;
import team.anterra.player.limits.LimitWork;
import team.anterra.player.movie.MovieWork;
import team.anterra.player.pages.PageWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class PlaylistSource extends BaseEntry implements Serializable {

    /**
     * Derived from the constructor argument by setSourceType and never null afterwards, which
     * createParser relies on when it switches on it.
     */
    public SourceType sourceType;
    public Boolean sourceCatchupEnable;
    public Boolean catchupEnable;
    public String catchupHost;
    public String catchupType;
    /**
     * Nullable. null and 0 both read as no catchup time through getCatchupTime, and hasCatchupTime
     * needs a strictly positive value.
     */
    public Integer catchupTime;
    public String catchupTemplate;
    public Integer extraInt1;
    public Integer extraInt2;
    public Integer extraInt3;
    public Integer extraInt4;
    public Integer extraInt5;
    public Integer extraInt6;
    public Integer extraInt7;
    public String userAgentItemsFromSource;
    public String userAgentItems;

    public Long sourceId;
    public String type;
    public String apiType;
    public String url;
    public String login;
    public String password;
    public String logo;
    public String badge;
    public String referer;
    public String userAgent;
    public String playlistUserAgent;
    public String playlistLogo;
    /**
     * Position of the source within its type group, as written to id_visual by renumberVisualIds.
     */
    public Integer visualId;
    /**
     * Loaded from id_list. getListId does not read this field; it returns sourceId.
     */
    public long listId;
    public int refreshDescription;
    /**
     * Orders sources inside one type group when renumberVisualIds assigns visual ids.
     */
    public int priority;
    /**
     * Zero means never modified; see isNeverModified.
     */
    public long lastModified;
    public boolean enabled;
    public boolean needParse;
    public boolean catchupEdited;
    public boolean keepArchive;

    // defaults of the playlist header, for entries that do not set their own
    public boolean defaultRecording;
    public int defaultCatchupIcon;
    public int defaultAudioTrackIcon;
    public int defaultParentControlIcon;
    public int defaultSubtitleIcon;
    public int defaultActionIcon;
    public int defaultTeletextIcon;
    public int defaultAdsIcon;

    // defaults of a channel group list (ChannelGroupParser)
    public boolean archiveEnabled;
    public String provider;
    public String note;
    public String metaUrl;
    public int locked;
    public int catchup;
    public int timeshift;
    public int recordable;
    public int pinProtected;
    public int hiddenFromEpg;
    public int favorite;

    /**
     * The same type string sets both sourceType and apiType. The catchup fields start as enabled
     * with empty strings, and catchupTime starts as null, so the object is usable before findById
     * fills it.
     */
    public PlaylistSource(String typeString) {
        super(typeString);
        setSourceType(typeString);
        this.apiType = typeString;
        this.catchupEnable = true;
        this.sourceCatchupEnable = true;
        this.catchupHost = "";
        this.catchupType = "";
        this.catchupTime = null;
        this.catchupTemplate = "";
        this.extraInt1 = 0;
        this.extraInt2 = 0;
        this.extraInt3 = 0;
        this.extraInt4 = 0;
        this.extraInt5 = 0;
        this.extraInt6 = 0;
        this.extraInt7 = 0;
        this.userAgentItemsFromSource = "";
        this.userAgentItems = "";
        TvgIdMode.getDefault();
    }

    /**
     * Returns null when the resolver returns no cursor or the query matches no row. Only the first
     * matching row is read, and the cursor is closed in both cases.
     */
    public static PlaylistSource findById(Context context, Long sourceId) {
        Cursor query = context.getContentResolver().query(BaseContentProvider.sourcesUri, null, "id_source=" + sourceId, null, null);
        PlaylistSource playlistSource = null;
        if (query != null) {
            if (query.moveToFirst()) {
                // The typeapi column picks the SourceType. An unrecognised value becomes unknow
                // rather than failing.
                playlistSource = new PlaylistSource(query.getString(query.getColumnIndex("typeapi")));
                playlistSource.id = playlistSource.sourceId = query.getLong(query.getColumnIndex("id_source"));
                playlistSource.visualId = query.getInt(query.getColumnIndex("id_visual"));
                playlistSource.listId = query.getLong(query.getColumnIndex("id_list"));
                // The enable column sets both visible and enabled; the separate visible column
                // sets only visibleFlag.
                playlistSource.visible = playlistSource.enabled = query.getInt(query.getColumnIndex("enable")) == 1;
                playlistSource.visibleFlag = query.getInt(query.getColumnIndex("visible")) == 1;
                playlistSource.needParse = query.getInt(query.getColumnIndex("need_parse")) == 1;
                playlistSource.catchupEdited = query.getInt(query.getColumnIndex("catchup_edited")) == 1;
                playlistSource.name = query.getString(query.getColumnIndex("name"));
                playlistSource.url = query.getString(query.getColumnIndex("url"));
                playlistSource.login = query.getString(query.getColumnIndex("login"));
                playlistSource.password = query.getString(query.getColumnIndex("password"));
                playlistSource.logo = query.getString(query.getColumnIndex("logo"));
                playlistSource.badge = query.getString(query.getColumnIndex("badge"));
                try {
                    // If reading this column throws, the source gets the fallback of 21600 instead
                    // of failing the whole lookup.
                    playlistSource.refreshDescription = query.getInt(query.getColumnIndex("refreshDescription"));
                } catch (Exception e) {
                    e.printStackTrace();
                    playlistSource.refreshDescription = 21600;
                }
                playlistSource.type = query.getString(query.getColumnIndex("type"));
                playlistSource.priority = query.getInt(query.getColumnIndex("priority"));
                playlistSource.lastModified = query.getLong(query.getColumnIndex("last_modifed"));
                TvgIdMode.getInstance(query.getString(query.getColumnIndex("mode_tvgid")));
                playlistSource.userAgentItems = StringUtils.orEmpty(query.getString(query.getColumnIndex("useragent_items")));
                playlistSource.userAgentItemsFromSource = StringUtils.orEmpty(query.getString(query.getColumnIndex("useragent_items_fromsource")));
                String catchupType = query.getString(query.getColumnIndex("catchup_type"));
                // When CatchupMode.isExclude accepts the stored catchup type, the stored catchup
                // columns are ignored. The source is then marked as having no catchup of its own,
                // with empty strings and a time of 0, while catchupEnable stays true.
                if (!CatchupMode.isExclude(catchupType)) {
                    playlistSource.sourceCatchupEnable = query.getInt(query.getColumnIndex("source_catchup_enable")) > 0;
                    playlistSource.catchupEnable = query.getInt(query.getColumnIndex("catchup_enable")) > 0;
                    playlistSource.catchupHost = query.getString(query.getColumnIndex("catchup_host"));
                    playlistSource.catchupType = catchupType;
                    playlistSource.catchupTemplate = query.getString(query.getColumnIndex("catchup_template"));
                    playlistSource.catchupTime = query.getInt(query.getColumnIndex("catchup_time"));
                } else {
                    playlistSource.sourceCatchupEnable = false;
                    playlistSource.catchupEnable = true;
                    playlistSource.catchupHost = "";
                    playlistSource.catchupType = "";
                    playlistSource.catchupTemplate = "";
                    playlistSource.catchupTime = 0;
                }
            }
            query.close();
        }
        return playlistSource;
    }

    public void loadEvents() {
        EventWork.start(this.url);
    }

    public boolean loadPagesCache(Context context) {
        // Type "D", compared case-insensitively, reads a manual_ prefixed file. For example,
        // sourceId 7 with type "d" reads manual_pages_7.json, and any other type reads
        // pages_7.json.
        String cacheFile = StorageUtils.loadSourceFile(((this.type.equalsIgnoreCase("D") ? "manual_" : "") + "pages_") + this.sourceId + ".json");
        if (cacheFile != null) {
            if (AppSettings.isDebugEnabled(context)) {
                ToastUtils.showToast(context, ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_deal_cache), this.name, this.url));
            }
            PageSource parse = PageSource.parse(context, cacheFile, this.name, this.url);
            // Returns true only when the cache exists and parses to a valid PageSource. Only then
            // are the section switched and the repository updated.
            if (parse != null && parse.isValid()) {
                ItemListLiveData.getInstance().setSection(MenuSection.pages);
                PageRepository.getInstance(context).update(this, parse);
                return true;
            }
        }
        return false;
    }

    public void loadRecommended() {
        AppRecomendedWork.load(this);
    }

    public boolean loadMoviesCache(Context context) {
        // Cache file is movies_<sourceId>.json. A missing file, a failed parse or an invalid
        // result returns false and changes nothing.
        String cacheFile = StorageUtils.loadSourceFile("movies_" + this.sourceId + ".json");
        if (cacheFile != null) {
            if (AppSettings.isDebugEnabled(context)) {
                ToastUtils.showToast(context, ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_movies_cache), this.name, this.url));
            }
            MovieSource parse = MovieSource.parse(context, cacheFile, this.name, this.url);
            if (parse != null && parse.isValid()) {
                ItemListLiveData.getInstance().setSection(MenuSection.movies);
                MovieLiveData.getInstance(context).addSource(this, parse);
                return true;
            }
        }
        return false;
    }

    public void loadLimits() {
        LimitWork.start(this.url);
    }

    public void loadChannels() {
        ChannelWork.enqueue(this);
    }

    public void loadPages() {
        PageWork.enqueue(this);
    }

    public void loadContacts() {
        ContactWork.enqueueLoad(this.url);
    }

    public void loadMovies() {
        MovieWork.start(this);
    }

    public boolean loadAppCache(Context context) {
        // Cache file is app_recomended_<sourceId>.json, and the parser is told whether this is an
        // "AO" source.
        String cacheFile = StorageUtils.loadSourceFile("app_recomended_" + this.sourceId + ".json");
        if (cacheFile != null) {
            if (AppSettings.isDebugEnabled(context)) {
                ToastUtils.showToast(context, ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_app_cache), this.name, this.url));
            }
            AppBlock parse = AppBlock.parse(context, this.sourceId.longValue(), this.priority, this.type.equalsIgnoreCase("AO"), cacheFile, this.name, this.url);
            if (parse != null) {
                if (parse.isValid()) {
                    ItemListLiveData.getInstance().setSection(MenuSection.app);
                    // Each successful load creates a new ChannelLiveData and registers it with
                    // AppUpdater before the parsed block is posted to it.
                    ChannelLiveData channelLiveData = new ChannelLiveData();
                    AppUpdater.getInstance(context).register(channelLiveData);
                    channelLiveData.postValue(parse);
                    return true;
                }
            }
        }
        return false;
    }

    public void loadAccount() {
        AccountWork.load(this.url);
    }

    public boolean isNeverModified() {
        // True only for the exact value 0 read from last_modifed.
        return this.lastModified == 0L;
    }

    /**
     * Rows come ordered by type descending, then priority. Types containing "L" are skipped and do
     * not advance the counter. The counter restarts only when the first character of the type
     * changes, so the "PO", "PB" and "P" rows are numbered as one run (1, 2, 3…) and "EO" starts
     * again at 1.
     */
    public static void renumberVisualIds(Context context) {
        Cursor rawQuery = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_source, name, type FROM sources ORDER BY type DESC, priority", null);
        rawQuery.moveToFirst();
        // "!" never matches a real type's first character, so the first row always starts at 1.
        String previousType = "!";
        int visualId = 1;
        while (!rawQuery.isAfterLast()) {
            String type = rawQuery.getString(rawQuery.getColumnIndex("type"));
            if (!type.contains("L")) {
                long sourceId = rawQuery.getLong(rawQuery.getColumnIndex("id_source"));
                if (previousType.charAt(0) != type.charAt(0)) {
                    visualId = 1;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("id_visual", Integer.valueOf(visualId));
                SourceDatabase.getInstance(context).getReadableDatabase().update("sources", contentValues, "id_source=" + sourceId, null);
                // EPG types are also written to the EPG sources table, where id_epgsource holds
                // the same id as id_source.
                if (isEpg(type)) {
                    contentValues.put("id_visual", Integer.valueOf(visualId));
                    context.getContentResolver().update(EPGContentProvider.epgSourcesUri, contentValues, "id_epgsource=" + sourceId, null);
                }
                visualId++;
                previousType = type;
            }
            rawQuery.moveToNext();
        }
        rawQuery.close();
    }

    /**
     * Rows come ordered by type descending, then id. The number restarts whenever the full type
     * string changes, and it advances for every row of a type not containing "L", renamed or not.
     * So it is the row's position in its type group. For example, "P" rows "A #1", "B" and "C #4"
     * become "<label> #1", stay "B" and become "<label> #3".
     */
    public static void renameDuplicateSources(Context context) {
        boolean matched;
        SQLiteDatabase readableDatabase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor rawQuery = readableDatabase.rawQuery("SELECT id_source, name, type FROM sources ORDER BY type DESC, id_source", null);
        rawQuery.moveToFirst();
        String previousType = "";
        int number = 1;
        boolean anyRenamed = false;
        while (!rawQuery.isAfterLast()) {
            String type = rawQuery.getString(rawQuery.getColumnIndex("type"));
            if (!type.contains("L")) {
                long sourceId = rawQuery.getLong(rawQuery.getColumnIndex("id_source"));
                String name = rawQuery.getString(rawQuery.getColumnIndex("name"));
                if (!previousType.equals(type)) {
                    number = 1;
                }
                // Matches whitespace, '#', one digit, then a word boundary. "News #2" matches;
                // "News #12" does not, because no boundary follows the 1.
                Matcher matcher = Pattern.compile("\\s#\\d\\b").matcher(name);
                ContentValues contentValues = new ContentValues();
                if (matcher.find()) {
                    String buildSourceName = buildSourceName(context, name, type, number);
                    contentValues.put("name", buildSourceName);
                    readableDatabase.update("sources", contentValues, "id_source=" + sourceId, null);
                    if (isEpg(type)) {
                        contentValues.put("name", buildSourceName);
                        context.getContentResolver().update(EPGContentProvider.epgSourcesUri, contentValues, "id_epgsource=" + sourceId, null);
                    }
                    matched = true;
                } else {
                    matched = false;
                }
                anyRenamed = anyRenamed || matched;
                number++;
                previousType = type;
            }
            rawQuery.moveToNext();
        }
        rawQuery.close();
        // The groups list is refreshed only if at least one row was renamed.
        if (anyRenamed) {
            GroupsLiveData.getInstance(context).refresh();
        }
    }

    public int getCatchupTime() {
        Integer num = this.catchupTime;
        return num != null ? num.intValue() : 0;
    }

    public boolean hasCatchupTime() {
        Integer num = this.catchupTime;
        // Negative values count as no catchup time, the same as null.
        return num != null && num.intValue() > 0;
    }

    public static boolean isEpg(String type) {
        // Case-sensitive exact match against seven codes; "eo" or "E " return false.
        return type.equals("EO") || type.equals("E") || type.equals("EB") || type.equals("EDVB") || type.equals("EOP") || type.equals("EBP") || type.equals("EP");
    }

    public void setSourceType(String type) {
        try {
            // valueOf is case-sensitive and throws on unknown names or null. For example, "m3u"
            // gives m3u, while "M3U" or null fall to unknow.
            this.sourceType = SourceType.valueOf(type);
        } catch (Exception e) {
            Log.e("wtf", "DbSource detect typeSource=" + type);
            this.sourceType = SourceType.unknow;
        }
    }

    public ContentItem createParser(Context context) {
        ContentItem m3uParser = null;
        // unknow is parsed as M3U, tolkun gets ChannelGroupParser, and json has no case, so it
        // stays null like xspf.
        switch (sourceType) {
            case m3u:
            case unknow:
                m3uParser = new M3uParser(this);
                break;
            case tolkun:
                m3uParser = new ChannelGroupParser(this);
                break;
            case xspf:
                break;
        }
        // Expanded only for P, PO or PB when that type's feature flag is on. Every other type is
        // collapsed. An xspf or json source has no parser and gets null.
        if (m3uParser != null) m3uParser.setExpanded((this.type.equals("P") && FeatureFlags.isPlaylistEnabled()) || (this.type.equals("PO") && FeatureFlags.isPlaylistOnlineEnabled()) || (this.type.equals("PB") && FeatureFlags.isPlaylistBackupEnabled()));
        return m3uParser;
    }

    public void setCatchupTime(int catchupTime) {
        this.catchupTime = Integer.valueOf(catchupTime);
    }

    /**
     * Each known type code gets its localized label, and the given name is ignored. Any other
     * type, such as "EB" or "EBP", keeps the name with every " #digit" suffix stripped, and an
     * empty name becomes "Source". For example, type "X", name "Movies #3" and number 2 give
     * "Movies #2".
     */
    public static String buildSourceName(Context context, String name, String type, int number) {
        StringBuilder sb = new StringBuilder();
        String string = name;
        switch (type) {
            case "E":
                sb.append(context.getResources().getString(R.string.source_epg_manual));
                break;
            case "EDVB":
                sb.append(context.getResources().getString(R.string.epg_dvb));
                break;
            case "EO":
                sb.append(context.getResources().getString(R.string.source_epg_cloud));
                break;
            case "EOP":
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_cloud_playlist));
                break;
            case "DO":
                sb.append(context.getResources().getString(R.string.source_pages_cloud));
                break;
            case "D":
                sb.append(context.getResources().getString(R.string.source_pages_manual));
                break;
            case "F":
                sb.append(context.getResources().getString(R.string.source_movies_manual));
                break;
            case "FO":
                sb.append(context.getResources().getString(R.string.source_movies_cloud));
                break;
            case "P":
                sb.append(context.getResources().getString(R.string.source_channels_manual));
                break;
            case "PB":
                sb.append(context.getResources().getString(R.string.source_channels_build));
                break;
            case "PO":
                sb.append(context.getResources().getString(R.string.source_channels_cloud));
                break;
            case "EP":
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_manual_playlist));
                break;
            case "AO":
                sb.append(context.getResources().getString(R.string.source_app_cloud));
                break;
            case "AU":
                sb.append(context.getResources().getString(R.string.source_app_manual));
                break;
            default:
                if (string.isEmpty()) {
                    string = "Source";
                }
                sb.append(string.replaceAll("\\s#\\d\\b", ""));
                break;
        }
        sb.append(" #");
        sb.append(number);
        return sb.toString();
    }

    // Shifts the id by a fixed amount that depends on the source type.
    public static int offsetIdForType(String type, Long id) {
        // A null id counts as 0. The Long is narrowed with intValue, so ids beyond the int range
        // wrap before the offset. For example, type "P" with id 5 gives 1005, and "PO" with id
        // 1000 gives 223.
        int intValue = id != null ? id.intValue() : 0;
        switch (type) {
            case "PB":
            case "EB":
                return intValue - 888;
            case "PO":
            case "EO":
                return intValue - 777;
            case "P":
            case "E":
                return intValue + 1000;
            case "EBP":
                return intValue - 6000;
            case "EOP":
                return intValue - 5000;
            case "EP":
                return intValue + 100;
            case "EDVB":
                // Ignores the id, so every EDVB source maps to the same value.
                return -2147483647;
            default:
                return intValue;
        }
    }

    /**
     * The playlist's own source id, which its channels carry.
     */
    public long getListId() {
        // A null sourceId gives 0, which remove then passes to the channel list.
        return sourceId != null ? sourceId : 0;
    }

    public boolean isFullReload() {
        // Same flag as need_parse in the table.
        return needParse;
    }

    /**
     * Separate from catchupEnable; only the archiveEnabled field is read here.
     */
    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    public int getArchiveDuration() {
        // Archive duration and catchup time share the catchupTime field, so setting either one
        // changes both.
        return getCatchupTime();
    }

    public void setArchiveDuration(int seconds) {
        setCatchupTime(seconds);
    }

    /**
     * Drops the source and its channels from the channel list.
     */
    public void remove() {
        ChannelsLiveData.getInstance().removeSource(getListId());
    }

    public enum SourceType {
        unknow,
        m3u,
        json,
        tolkun,
        xspf
    }
}
