/*
 * Builds a list of Channel objects from M3U playlist text, with one channel per #EXTINF entry and
 * the stream URL lines that follow it. parse splits the text into lines and feeds each to
 * parseLine. parseLine dispatches on the line's prefix: the #EXTM3U header sets playlist-wide
 * defaults and can register XMLTV guide sources in the database and content provider, #EXTINF
 * starts a channel through flushChannel and parseExtInf, and plain lines become StreamInfo objects
 * on the current channel. Per-channel fields go back to the header defaults after each header and
 * each new channel through resetDefaults. hasExtInf decides whether #EXTBADGE, #EXTGRP and
 * #EXTVLCOPT lines apply to the whole playlist or to the current channel.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.works.EpgCheckerWork;

/**
 * All parse state lives in instance fields, so the order of lines fed to parseLine decides which
 * values each channel receives.
 */
public class M3uParser extends ContentItem {

    /**
     * Receives every channel as flushChannel finishes it; parse returns this same list and never
     * clears it, so a second parse on one instance appends to the first result.
     */
    public ArrayList<Channel> channels = new ArrayList<Channel>();

    /**
     * Id of the last guide source inserted by parseHeader, stamped on every channel at flush time;
     * it stays 0 when the header imported no new guide URL.
     */
    public long sourceId = 0;
    /**
     * Set by parse before any line is read; flushChannel calls toString on it, so it must be
     * non-null before the first #EXTINF.
     */
    public Integer sourceIndex;
    /**
     * Starts at 1 and grows by one for each channel added to the list; it becomes the number of a
     * new channel only when that channel already reports a name.
     */
    public Integer channelCounter = 1;

    // values of the playlist header
    public String playlistName;
    /**
     * Taken from playlist-refreshtime; it stays null when the attribute is missing or is not an
     * integer.
     */
    public Integer refreshTime;
    /**
     * Set once the header registers a new guide URL, after which canImportEpg turns false and
     * later url-tvg attributes are ignored.
     */
    public boolean epgImported = false;

    public M3uParser(PlaylistSource source) {
        this(source, null);
    }

    public M3uParser(PlaylistSource source, ContentItem.Params params) {
        super(source, params);
    }

    /**
     * Header-level defaults; resetDefaults copies them into the per-channel fields below.
     * defaultExtGroup comes from an #EXTGRP line seen before any #EXTINF.
     */
    public String defaultGroupTitle = null;
    public String defaultClassTitle = null;
    public String defaultExtGroup = null;
    public String defaultAspectRatio = null;
    public String defaultDecoder = null;

    /**
     * Group for the current channel, either the header default or the channel's own group-title;
     * flushChannel adds it with addGroup.
     */
    public String groupTitleAttr;

    public String classTitle;
    public String aspectRatio;
    public String extGroupTitle;
    public String userAgent;
    /**
     * Per-channel overrides from the #EXTINF attributes. A null value means the channel gave none,
     * and parseLine then falls back to the owner's default.
     */
    public Boolean recording;
    /**
     * Icon flags are stored as integers and mean "show" when greater than 0. A value that is not a
     * number becomes 0 in parseExtInf.
     */
    public Integer catchupIcon;
    public Integer audioTrackIcon;
    public String catchupTemplate;
    public String catchupHost;
    public String catchupType;
    public String catchupUrl;
    /**
     * Seconds of catchup; catchup-days values are multiplied by 86400 before they are stored here.
     */
    public Integer catchupTime;
    public Integer teletextIcon;
    public String channelId;

    /**
     * extBadge comes from an #EXTBADGE line after the first #EXTINF and is cleared after each
     * flush. badge is the playlist-wide one set before any #EXTINF, and a channel gets it when it
     * has no extBadge.
     */
    public Badge extBadge = null;
    public Badge badge = null;

    public Integer parentControlIcon;
    public Integer subtitleIcon;
    public Integer actionIcon;
    public Integer adsIcon;
    public String decoder;

    /**
     * Splits at the first '=' and trims both sides: "tvg-id=abc" gives ("tvg-id","abc") and
     * "a=b=c" gives ("a","b=c"). It returns null when there is no '=' or when the '=' is the first
     * character (empty key).
     */
    public final Pair<String, String> parseKeyValue(String entry) {
        Pair<String, String> result = null;

        int seplacement = entry.indexOf('=');
        if (seplacement > 0) {
            result = Pair.create(entry.substring(0, seplacement).trim(), entry.substring(seplacement + 1).trim());
        }

        return result;
    }

    /**
     * Tokenizes on spaces outside quotes and drops the quote characters. For example, `#EXTINF:-1
     * tvg-name="My TV" group-title=News` gives ("tvg-name","My TV") and ("group-title","News");
     * the first token has no '=' and is discarded.
     */
    public ArrayList<Pair<String, String>> splitAttributes(String entryString) {
        ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

        boolean isUnicode = false;
        StringBuilder sbuffer = new StringBuilder();

        for (int index = 0; index < entryString.length(); index++) {
            char ch = entryString.charAt(index);

            if (ch == ' ') {
                if (isUnicode) {
                    sbuffer.append(ch);
                } else {
                    Pair<String, String> pair = parseKeyValue(sbuffer.toString());
                    if (pair != null) {
                        result.add(pair);
                    }

                    // Each space outside quotes ends a token, and the buffer starts over for the
                    // next one.
                    sbuffer = new StringBuilder();
                    isUnicode = false;
                }
            } else {
                // a quote toggles quoted mode, in which spaces are kept
                if (ch == '\'' || ch == '\"') {
                    // Single and double quotes both toggle the same flag.
                    isUnicode = !isUnicode;
                } else {
                    sbuffer.append(ch);
                }
            }
        }

        // The last token has no trailing space, so it is parsed here after the loop.
        Pair<String, String> pair = parseKeyValue(sbuffer.toString());
        if (pair != null) {
            result.add(pair);
        }

        return result;
    }

    // header parser
    public void parseHeader(String headerString) {
        // The leading "#EXTM3U" token has no '=' and is dropped by splitAttributes, so only
        // key=value pairs reach the loop.
        ArrayList<Pair<String, String>> list = splitAttributes(headerString);

        for (Pair<String, String> entry : list) {
            // url-tvg holds a comma-separated list, and every URL of that one attribute is handled
            // even after the first one is imported. The flag is set only when a URL is new, so a
            // header whose URLs are all known leaves later url-tvg attributes eligible.
            if (canImportEpg() && entry.first.equalsIgnoreCase("url-tvg")) {
                String[] urls = entry.second.split(",");
                for (String url : urls) {
                    String xmltvSource = url.trim();
                    Context context = ApplicationBase.getAppContext();
                    if (!SourceDatabase.hasSourceWithUrl(context, xmltvSource)) {
                        setEpgImported(true);

                        // create
                        String type = "EO";
                        // Maps the owner's type to a guide type: PB to EBP, PO to EOP, P to EP,
                        // and anything else to EO.
                        if (owner.type.equals("PB"))
                            type = "EBP";
                        else if (owner.type.equals("PO"))
                            type = "EOP";
                        else if (owner.type.equals("P"))
                            type = "EP";

                        // The visual number is one past the count of guide sources that already
                        // exist.
                        int visualId = EpgSource.countEpgSources(context) + 1;
                        EpgSource newSrc = new EpgSource(type, "xmltv");
                        newSrc.refreshDescription = EpgSource.DEFAULT_REFRESH;
                        newSrc.url = xmltvSource;
                        newSrc.enabled = true;

                        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

                        // The row goes into the "sources" table under the next free source id,
                        // with a priority derived from the type and that id.
                        Long defaultSourceId = SourceDatabase.getNextSourceId(context);
                        String sourceName = EpgSource.buildEpgName(context, visualId, type);

                        ContentValues values = new ContentValues();
                        values.put("id_list", owner.listId);
                        values.put("id_source", defaultSourceId);
                        values.put("id_visual", visualId);
                        values.put("refreshDescription", newSrc.refreshDescription);
                        values.put("url", newSrc.url);
                        values.put("name", sourceName);
                        values.put("typeapi", newSrc.typeApi);
                        values.put("enable", 1);
                        values.put("type", type);
                        values.put("visible", 1);
                        values.put("priority", PlaylistSource.offsetIdForType(type, defaultSourceId));

                        db.insert("sources", null, values);
                        newSrc.priority = PlaylistSource.offsetIdForType(type, defaultSourceId);
                        // Several new URLs in one header overwrite this in turn, so channels are
                        // stamped with the id of the last one inserted.
                        sourceId = defaultSourceId;

                        // The provider row merges the source's own values and is then keyed by
                        // id_epgsource instead of id_source. name and id_visual are put again
                        // after putAll so that values from toValues cannot replace them.
                        values.putAll(newSrc.toValues(context));
                        values.remove("id_source");
                        values.put("id_epgsource", sourceId);
                        values.put("name", sourceName);
                        values.put("id_visual", visualId);
                        context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, values);

                        // update other sources
                        Cursor sourceCursor = db.rawQuery("SELECT id_source, name, type FROM sources WHERE type='E' OR type='EP' OR type='EO' OR type='EOP' OR type='EDVB' ORDER BY type DESC, priority", null);
                        sourceCursor.moveToFirst();
                        int visual = 1;
                        while (!sourceCursor.isAfterLast()) {
                            long id_source = sourceCursor.getLong(sourceCursor.getColumnIndex("id_source"));
                            String stype = sourceCursor.getString(sourceCursor.getColumnIndex("type"));
                            String sname = sourceCursor.getString(sourceCursor.getColumnIndex("name"));

                            // Only names that contain whitespace, '#', a digit and a word boundary
                            // (such as "Guide #3") are rebuilt with the new visual number and
                            // priority; other names keep their text.
                            Matcher matcher = Pattern.compile("\\s#\\d\\b").matcher(sname);

                            ContentValues uvalues = new ContentValues();
                            uvalues.put("id_visual", visual);
                            if (matcher.find()) {
                                sname = PlaylistSource.buildSourceName(context, sname, stype, visual);

                                uvalues.put("name", sname);
                                uvalues.put("priority", PlaylistSource.offsetIdForType(stype, id_source));
                                uvalues.put("name", sname);
                            }

                            db.update("sources", uvalues, "id_source=" + id_source, null);

                            uvalues.put("id_visual", visual);
                            // The provider row for the same source, matched by id_epgsource,
                            // receives the same visual number and any renamed fields.
                            context.getContentResolver().update(EPGContentProvider.epgSourcesUri,
                                    uvalues, "id_epgsource=" + id_source, null);
                            visual++;

                            sourceCursor.moveToNext();
                        }
                        sourceCursor.close();

                        // Called once for each newly stored guide URL, after the renumbering
                        // finishes.
                        EpgCheckerWork.resetAndRequest();

                    }
                }
            } else if (entry.first.equalsIgnoreCase("playlist-logo")) {
                owner.playlistLogo = entry.second;
            } else if (entry.first.equalsIgnoreCase("playlist-name")) {
                playlistName = entry.second;
            } else if (entry.first.equalsIgnoreCase("group-title")) {
                defaultGroupTitle = entry.second;
            } else if (entry.first.equalsIgnoreCase("class-title")) {
                defaultClassTitle = entry.second;
            } else if (entry.first.equalsIgnoreCase("playlist-refreshtime")) {
                try {
                    // A value that is not a number leaves refreshTime unchanged.
                    refreshTime = Integer.parseInt(entry.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entry.first.equalsIgnoreCase("catchup-icon")) {
                try {
                    owner.defaultCatchupIcon = Integer.parseInt(entry.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entry.first.equalsIgnoreCase("audiotrack-icon")) {
                try {
                    owner.defaultAudioTrackIcon = Integer.parseInt(entry.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entry.first.equalsIgnoreCase("parentcontrol-icon")) {
                try {
                    owner.defaultParentControlIcon = Integer.parseInt(entry.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entry.first.equalsIgnoreCase("catchup-enable") ||
                    entry.first.equalsIgnoreCase("tvg-rec")) {
                try {
                    // Any number above 0 turns recording on by default, and 0 or a negative number
                    // turns it off.
                    owner.defaultRecording = Integer.parseInt(entry.second) > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entry.first.equalsIgnoreCase("catchup-host")) {
                // The header replaces the owner's catchup host when the owner has none or when
                // catchupEdited is false. Empty header values never overwrite it.
                if (TextUtils.isEmpty(owner.catchupHost) || !owner.catchupEdited) {
                    if (!TextUtils.isEmpty(entry.second))
                        owner.catchupHost = entry.second;
                }
            } else if (entry.first.equalsIgnoreCase("catchup-type")) {
                if (TextUtils.isEmpty(owner.catchupType) || !owner.catchupEdited) {
                    // Types that CatchupMode.isExclude rejects are skipped, as are empty values.
                    if (!CatchupMode.isExclude(entry.second) && !TextUtils.isEmpty(entry.second))
                        owner.catchupType = entry.second;
                }
            } else if (entry.first.equalsIgnoreCase("catchup-template")) {
                if (TextUtils.isEmpty(owner.catchupTemplate) || !owner.catchupEdited) {
                    if (!TextUtils.isEmpty(entry.second))
                        owner.catchupTemplate = entry.second;
                }
            } else if (entry.first.equalsIgnoreCase("catchup-source")) {
                // Writes the same field as catchup-template, so the later of the two attributes
                // wins, subject to the catchupEdited check.
                if (TextUtils.isEmpty(owner.catchupTemplate) || !owner.catchupEdited) {
                    if (!TextUtils.isEmpty(entry.second)) {
                        String template = entry.second;

                        if (!template.contains("{stream-url}")) {
                            // Short forms become suffixes of the stream URL: "utc={utc}" becomes
                            // "{stream-url}?utc={utc}", and "&utc={utc}" becomes
                            // "{stream-url}&utc={utc}", which the replace below turns into
                            // "{stream-url}?utc={utc}". A value containing "://" is kept as given.
                            if (!template.contains("://")) { // short ways
                                if (template.startsWith("&") || template.startsWith("?"))
                                    template = "{stream-url}" + template;
                                else
                                    template = "{stream-url}?" + template;
                            }
                        }

                        template = template.replace("{stream-url}&", "{stream-url}?");
                        owner.catchupTemplate = template;
                    }
                }
            } else if (entry.first.equalsIgnoreCase("catchup-time")) {
                if (!owner.hasCatchupTime() || !owner.catchupEdited) {
                    try {
                        owner.setCatchupTime(Integer.parseInt(entry.second));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (entry.first.equalsIgnoreCase("catchup-days")) {
                if (!owner.hasCatchupTime() || owner.getCatchupTime() == 0 || !owner.catchupEdited) {
                    try {
                        // Days are converted to seconds, so 3 becomes 259200. This also applies
                        // when the current catchup time is 0.
                        owner.setCatchupTime(Integer.parseInt(entry.second) * 60 * 60 * 24);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (entry.first.equalsIgnoreCase("aspect-ratio")) {
                // Only tags that AspectMode accepts become the default aspect ratio.
                if (AspectMode.isValidTag(entry.second)) {
                    defaultAspectRatio = entry.second;
                }
            } else if (entry.first.equalsIgnoreCase("ch-decoder")) {
                defaultDecoder = entry.second;
            }
        }

        // Copies the new defaults into the per-channel fields so that channels after the header
        // start from them.
        resetDefaults();
    }

    public boolean hasExtInf = false;

    /**
     * Dispatches one line by its prefix. Exceptions are printed and swallowed, so one bad line
     * does not stop the parse.
     */
    public void parseLine(String line) {

        String srcline = line.trim();
        byte[] converted = srcline.getBytes();

        try {
            if (!srcline.startsWith("#")) {
                // URL lines before the first #EXTINF have no channel to attach to and are ignored,
                // as are blank lines.
                if (channel == null || TextUtils.isEmpty(srcline))
                    return;

                StreamInfo stream = new StreamInfo(srcline);

                // Catchup is cleared on the stream when the owner disables it or when the feature
                // flag for the owner's type denies it. Icons and the other settings below still
                // apply.
                if (!owner.catchupEnable ||
                        (owner.type.equals("PB") && !FeatureFlags.isPbAllowed()) ||
                        (owner.type.equals("PO") && !FeatureFlags.subscription()) ||
                        (owner.type.equals("P") && !FeatureFlags.isPAllowed())) {
                    stream.setRecording(false);

                    stream.setCatchupHost("");
                    stream.setCatchupTemplate("");
                    stream.setCatchupType("");
                    stream.setCatchupSeconds(0);
                } else {
                    // Each catchup setting uses the channel's value and falls back to the owner's.
                    // An empty per-channel catchup type also falls back.
                    if (recording != null)
                        stream.setRecording(recording);
                    else
                        stream.setRecording(owner.defaultRecording);

                    if (catchupTemplate != null)
                        stream.setCatchupTemplate(catchupTemplate);
                    else
                        stream.setCatchupTemplate(owner.catchupTemplate);

                    if (catchupHost != null)
                        stream.setCatchupHost(catchupHost);
                    else
                        stream.setCatchupHost(owner.catchupHost);

                    if (catchupType != null && !catchupType.isEmpty())
                        stream.setCatchupType(catchupType);
                    else
                        stream.setCatchupType(owner.catchupType);

                    if (catchupTime != null)
                        stream.setCatchupSeconds(catchupTime);
                    else if (owner.hasCatchupTime())
                        stream.setCatchupSeconds(owner.getCatchupTime());
                    else {
                        // The last fallback asks the stream for its catchup mode. This happens
                        // after the type and template have been set on the stream just above.
                        stream.setCatchupSeconds(stream.getCatchupMode().getDefaultRuleTime());
                    }
                }

                // Every icon uses the channel's integer if one was given, otherwise the owner's
                // default, and counts as on when greater than 0.
                if (catchupIcon != null)
                    stream.setCatchupIcon(catchupIcon > 0);
                else
                    stream.setCatchupIcon(owner.defaultCatchupIcon > 0);

                if (audioTrackIcon != null)
                    stream.setAudioTrackIcon(audioTrackIcon > 0);
                else
                    stream.setAudioTrackIcon(owner.defaultAudioTrackIcon > 0);

                if (parentControlIcon != null)
                    stream.setParentControlIcon(parentControlIcon > 0);
                else
                    stream.setParentControlIcon(owner.defaultParentControlIcon > 0);

                if (subtitleIcon != null)
                    stream.setSubtitleIcon(subtitleIcon > 0);
                else
                    stream.setSubtitleIcon(owner.defaultSubtitleIcon > 0);

                if (actionIcon != null)
                    stream.setActionIcon(actionIcon > 0);
                else
                    stream.setActionIcon(owner.defaultActionIcon > 0);

                if (teletextIcon != null)
                    stream.setTeletextIcon(teletextIcon > 0);
                else
                    stream.setTeletextIcon(owner.defaultTeletextIcon > 0);

                if (adsIcon != null)
                    stream.setAdsIcon(adsIcon > 0);
                else
                    stream.setAdsIcon(owner.defaultAdsIcon > 0);

                // check for user agent
                if (userAgent != null)
                    stream.setUserAgent(userAgent);

                if (decoder != null)
                    stream.setChannelKey(decoder);

                // set custom aspect ratio
                if (!TextUtils.isEmpty(aspectRatio))
                    stream.setAspect(aspectRatio);

                if (!TextUtils.isEmpty(channelId))
                    stream.setTag(channelId);

                if (!TextUtils.isEmpty(catchupUrl))
                    stream.setAltUrl(catchupUrl);

                // Several URL lines after one #EXTINF add several streams to the same channel, and
                // all of them share its settings, because nothing is reset between them.
                channel.addStream(stream);
            } else if (srcline.startsWith("#EXTINF")) {
                // Never set back to false, so every #EXTBADGE, #EXTGRP and #EXTVLCOPT line after
                // the first channel is treated as belonging to a channel.
                hasExtInf = true;

                parseExtInf(srcline);
            } else if (srcline.startsWith("#EXTM3U")) {
                parseHeader(srcline);
            } else if (srcline.startsWith("#EXTBADGE")) {
                if (hasExtInf) {
                    extBadge = parseBadge(srcline);
                } else {
                    badge = parseBadge(srcline);
                }
            } else if (srcline.startsWith("#EXTGRP")) {
                // A null result (no ':' found, or a group already set) leaves both fields
                // unchanged.
                String value = parseGroupTitle(srcline);
                if (!TextUtils.isEmpty(value)) {
                    if (hasExtInf)
                        extGroupTitle = value;
                    else
                        defaultExtGroup = value;
                }
            }

            // Only the http-user-agent option is used. Before the first #EXTINF it always sets
            // owner.userAgent. It reaches owner.playlistUserAgent, which resetDefaults copies into
            // streams, only when overrideUserAgent is true.
            if (srcline.startsWith("#EXTVLCOPT")) {
                Pair<String, String> pair = parseVlcOption(srcline);
                if (pair != null) {
                    if (pair.first.equalsIgnoreCase("http-user-agent")) {
                        if (hasExtInf) {
                            userAgent = pair.second;
                        } else {
                            // update playlist user agent
                            if (overrideUserAgent) {
                                owner.playlistUserAgent = pair.second;
                            }
                            owner.userAgent = pair.second;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Header-backed fields return to the header defaults and the user agent returns to the owner's
     * playlist value. Every other override becomes null, so parseLine falls back to the owner's
     * defaults.
     */
    public void resetDefaults() {
        groupTitleAttr = defaultGroupTitle;
        classTitle = defaultClassTitle;
        extGroupTitle = defaultExtGroup;
        aspectRatio = defaultAspectRatio;
        userAgent = owner.playlistUserAgent;

        catchupHost = null;
        recording = null;
        catchupType = null;
        catchupTime = null;
        catchupTemplate = null;
        channelId = null;
        catchupIcon = null;
        catchupUrl = null;
        audioTrackIcon = null;
        parentControlIcon = null;
        subtitleIcon = null;
        actionIcon = null;
        teletextIcon = null;
        adsIcon = null;
        decoder = defaultDecoder;
    }

    /**
     * Returns the text after the first ':', so "#EXTGRP:News" gives "News". It returns null
     * whenever extGroupTitle already holds a value, including a default copied in by
     * resetDefaults.
     */
    public String parseGroupTitle(String entryString) {
        String result = null;

        if (TextUtils.isEmpty(extGroupTitle)) {
            int grplacement = entryString.indexOf(':');
            if (grplacement > -1) {
                result = entryString.substring(grplacement + 1);
            }
        }

        return result;
    }

    /**
     * "#EXTBADGE color=red background=blue,HD" gives a badge with the text "HD" and colors red and
     * blue; the attribute part before the first comma goes through splitAttributes. Text after a
     * second comma is ignored, and empty attribute values are skipped.
     */
    public Badge parseBadge(String entryString) {
        Badge badge = null;

        if (!TextUtils.isEmpty(entryString)) {
            String[] values = entryString.split(",");
            if (values != null) {
                if (values.length > 1) {
                    String badgeString = values[0];

                    badge = new Badge(values[1].trim());

                    ArrayList<Pair<String, String>> list = splitAttributes(badgeString);

                    for (Pair<String, String> entry : list) {
                        if (!TextUtils.isEmpty(entry.second)) {
                            if (entry.first.equalsIgnoreCase("color")) {
                                badge.setTextColor(entry.second);
                            } else if (entry.first.equalsIgnoreCase("background")) {
                                badge.setBackgroundColor(entry.second);
                            }
                        }
                    }
                } else if (values.length == 1) {
                    // Without a comma, the text after the first space becomes the badge text, so
                    // "#EXTBADGE HD" gives "HD". A line with no space gives null.
                    int index = values[0].indexOf(' ');
                    if (index > -1) {
                         badge = new Badge(values[0].substring(index).trim());
                    }

                    index = values[0].indexOf(' ');
                    if (index > -1) {
                        badge = new Badge(values[0].substring(index).trim());
                    }
                }
            }
        }

        return badge;
    }

    public Pair<String, String> parseVlcOption(String entryString) {
        Pair<String, String> result = null;

        // "#EXTVLCOPT:http-user-agent=\"Foo\"" gives ("http-user-agent","Foo"). The split is on
        // every '=', so only the text between the first and second '=' becomes the value, and
        // double quotes are removed from it.
        int index = entryString.indexOf(':');
        if (index > -1) {
            String option = entryString.substring(index + 1);
            String[] entries = option.split("=");
            if (entries != null) {
                if (entries.length >= 2) {
                    result = Pair.create(entries[0], entries[1].replace("\"", ""));
                }
            }
        }

        return result;
    }

    /**
     * Channel currently being filled. It is null until the first #EXTINF and is replaced by a
     * fresh one on every flush.
     */
    public Channel channel;

    /**
     * The attribute part ends at the first comma after the last double quote, so commas inside
     * quoted values do not cut it. With `tvg-name="A, B" group-title="News",A B HD` the title is
     * "A B HD". Without quotes, or with no comma after them, the first comma is used.
     */
    public void parseExtInf(String entryString) {
        String token = "";
        boolean hasCdata = entryString.contains("\"");

        if (hasCdata) {
            int commaOffset = entryString.lastIndexOf("\"");
            if (commaOffset > -1) {
                commaOffset = entryString.indexOf(",", commaOffset);
                if (commaOffset > -1) {
                    token = entryString.substring(0, commaOffset);
                }
            }
        }

        if (TextUtils.isEmpty(token)) {
            int commaOffset = entryString.indexOf(",");
            if (commaOffset > -1) {
                token = entryString.substring(0, commaOffset);
            }
        }

        // A line with no comma at all gives an empty token and starts no channel.
        if (!TextUtils.isEmpty(token)) {
            // start new iteration
            flushChannel();

            channel.setTitle(entryString.substring(token.length() + 1).trim());

            ArrayList<Pair<String, String>> list = splitAttributes(token);

            for (Pair<String, String> entry : list) {
                // Attributes with empty values are skipped entirely.
                if (!TextUtils.isEmpty(entry.second)) {
                    if (entry.first.equalsIgnoreCase("tvg-name")) {
                        channel.addName(entry.second);
                    } else if (entry.first.equalsIgnoreCase("tvg-id")) {
                        channel.addId(entry.second);
                    } else if (entry.first.equalsIgnoreCase("tvg-logo")) {
                        channel.setLogoUrl(entry.second);
                    } else if (entry.first.equalsIgnoreCase("group-title")) {
                        groupTitleAttr = entry.second;
                    } else if (entry.first.equalsIgnoreCase("class-title")) {
                        classTitle = entry.second;
                    } else if (entry.first.equalsIgnoreCase("catchup-enable") ||
                            entry.first.equalsIgnoreCase("tvg-rec")) {
                        try {
                            recording = Integer.parseInt(entry.second) > 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("catchup-icon")) {
                        try {
                            // Unlike the header, where a bad number is ignored, a value that is
                            // not a number here sets the icon to 0, which hides it.
                            catchupIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            catchupIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("audiotrack-icon")) {
                        try {
                            audioTrackIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            audioTrackIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("parentcontrol-icon")) {
                        try {
                            parentControlIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            parentControlIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("subtitle-icon")) {
                        try {
                            subtitleIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            subtitleIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("action-icon")) {
                        try {
                            actionIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            actionIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("teletext-icon")) {
                        try {
                            teletextIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            teletextIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("ads-icon")) {
                        try {
                            adsIcon = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            adsIcon = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("catchup-host")) {
                        if (!TextUtils.isEmpty(entry.second))
                            catchupHost = entry.second;
                    } else if (entry.first.equalsIgnoreCase("catchup-type")) {
                        // Types that CatchupMode.isExclude rejects are not stored for the channel.
                        if (!CatchupMode.isExclude(entry.second)) {
                            catchupType = entry.second;
                        }
                    } else if (entry.first.equalsIgnoreCase("catchup-template")) {
                        catchupTemplate = entry.second;
                    } else if (entry.first.equalsIgnoreCase("catchup-source")) {
                        // Used only when no catchup-template appeared earlier on the same line.
                        // The rewriting is the same as for the header.
                        if (TextUtils.isEmpty(catchupTemplate))
                        if (!TextUtils.isEmpty(entry.second)) {
                            String template = entry.second;
                            if (!template.contains("{stream-url}")) {
                                if (!template.contains("://")) {
                                    if (template.startsWith("&") || template.startsWith("?"))
                                        template = "{stream-url}" + template;
                                    else
                                        template = "{stream-url}?" + template;
                                }
                            }

                            template = template.replace("{stream-url}&", "{stream-url}?");
                            catchupTemplate = template;
                        }
                    } else if (entry.first.equalsIgnoreCase("catchup-time")) {
                        try {
                            // A value that is not a number becomes 0, which still lets a later
                            // catchup-days attribute fill in the time.
                            catchupTime = Integer.parseInt(entry.second);
                        } catch (Exception e) {
                            catchupTime = 0;
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("catchup-days")) {
                        // catchup-days applies only while the time is unset or 0. A non-zero
                        // catchup-time therefore wins whatever the attribute order, e.g.
                        // catchup-time=3600 then catchup-days=2 keeps 3600.
                        if (catchupTime == null || catchupTime == 0) {
                            try {
                                catchupTime = Integer.parseInt(entry.second) * 60 * 60 * 24;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (entry.first.equalsIgnoreCase("ch-number")) {
                        try {
                            channel.setNumber(entry.second);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("ch-order")) {
                        try {
                            int order = Integer.parseInt(entry.second);
                            channel.setOrder(order);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("ch-decoder")) {
                        try {
                            decoder = entry.second;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (entry.first.equalsIgnoreCase("aspect-ratio")) {
                        // Invalid aspect tags leave the header default in place.
                        if (AspectMode.isValidTag(entry.second)) {
                            aspectRatio = entry.second;
                        }
                    } else if (entry.first.equalsIgnoreCase("ch-id")) {
                        channelId = entry.second;
                    } else if (entry.first.equalsIgnoreCase("catchup-url")) {
                        catchupUrl = entry.second;
                    }
                }
            }
        }
    }

    /**
     * Completes the current channel: stamps the guide source id, picks extBadge over the playlist
     * badge, adds the non-empty group, category and package, and appends it to channels. Then it
     * opens a new channel and resets the per-channel fields.
     */
    public void flushChannel() {
        if (channel != null) {
            channel.setEpgSourceId(sourceId);
            if (extBadge != null) {
                channel.setBadge(extBadge);
            } else {
                channel.setBadge(badge);
            }
            if (!TextUtils.isEmpty(groupTitleAttr)) {
                channel.addGroup(groupTitleAttr);
            }
            if (!TextUtils.isEmpty(classTitle)) {
                channel.addCategory(classTitle);
            }
            if (!TextUtils.isEmpty(extGroupTitle)) {
                channel.addPackage(extGroupTitle);
            }
            channels.add(channel);

            extBadge = null;
            channelCounter++;
        }
        // Runs even for the final flush from parse, so an unused empty channel remains in channel
        // afterwards.
        channel = new Channel(owner.getListId(), sourceIndex.toString());
        if (!TextUtils.isEmpty(channel.getName())) {
            channel.setNumber(channelCounter.toString());
        }

        resetDefaults();
    }

    /**
     * Set by parse; it decides whether a playlist-level http-user-agent option also replaces
     * owner.playlistUserAgent.
     */
    public boolean overrideUserAgent = false;

    @Override
    public ArrayList<Channel> parse(Context context, String content, Integer sourceIndex, boolean overrideUserAgent) {
        this.overrideUserAgent = overrideUserAgent;

        this.sourceIndex = sourceIndex;

        String[] lines = null;
        if (!TextUtils.isEmpty(content))
            lines = content.split("\n");
        if (lines != null) {
            for (String line : lines) {
                parseLine(line.replace("\r", ""));
            }

            // The last channel has no following #EXTINF to flush it, so it is added here.
            flushChannel();
        }

        return channels;
    }

    /**
     * The guide URLs of the header are imported once per parse.
     */
    public boolean canImportEpg() {
        return !epgImported;
    }

    public void setEpgImported(boolean epgImported) {
        this.epgImported = epgImported;
    }

    /**
     * The playlist-name of the header, else the source name.
     */
    @Override
    public String getName() {
        return !TextUtils.isEmpty(playlistName) ? playlistName : super.getName();
    }

    /**
     * Read from the owner, where the header's playlist-logo attribute was written.
     */
    public String getLogo() {
        return owner.playlistLogo;
    }

    /**
     * Returns the raw playlist-refreshtime number, or null when the header gave none or gave a
     * value that is not a number.
     */
    public Integer getRefreshDescription() {
        return refreshTime;
    }
}
