/*
 * Holds one playlist channel and moves it to and from the SQLite tables channels,
 * channels_multidata and streams. The two static loaders join each channel row with its source
 * row. They then run one query per channel for its multi-valued attributes and one for its
 * streams, filling the object through the setters and add methods below. The toContentValues,
 * toMultiDataValues and toStreamValues methods go the other way and build ContentValues for those
 * same tables. The multidata and stream rows are keyed by the channel's id, and the
 * column-to-field pairings in loaders and writers mirror each other, so they must be changed
 * together.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Extends MediaItem, whose title, subtitle, streams, badges, id and ageRating fields this class
 * reads and writes directly; subtitle carries the displayed channel number from show_number.
 */
public class Channel extends MediaItem {
    /**
     * Zero means no EPG source has been set; the loaders overwrite it from id_epgsource.
     */
    public long epgSourceId = 0;
    public long sourceId = 0;
    /**
     * Comes from the joined source row's mode_tvgid through TvgIdMode.getInstance, not from the
     * channel row, so toContentValues does not write it.
     */
    public TvgIdMode tvgIdMode;
    /**
     * Also taken from the source row; it is true only when internal_sources is exactly 1.
     */
    public boolean internalSources = false;
    /**
     * Lowercased on entry by addName and again when written, so lookups against these names should
     * use lowercase text.
     */
    public ArrayList<String> names;
    /**
     * The first entry is what getEpgId and getInternalEpgId return.
     */
    public ArrayList<String> ids;
    /**
     * Kept free of duplicates by addGroup; the first group added also sets groupName.
     */
    public ArrayList<String> groups;
    public ArrayList<String> categories;
    /**
     * Unlike groups and categories, duplicates are kept here.
     */
    public ArrayList<String> packages;
    public String logo;
    public String groupName;
    public String category;
    public String country;
    public String language;
    /**
     * The number as given by the playlist, stored in show_number_playlist; the displayed number
     * goes through the subtitle instead.
     */
    public String showNumberPlaylist;
    public String sortKey;
    /**
     * Read as true only for a stored 1; setCatchup and isCatchup use this same field.
     */
    public boolean haveArchive;
    /**
     * getArchiveLength prefers this value whenever it is positive.
     */
    public int archivePastDuration;
    public int archiveFutureDuration;
    public int archivePeriodDuration;
    /**
     * Read from and written to order_pos.
     */
    public int orderPos;
    public long timeOffset;
    public long lastUpdated;

    /**
     * Only the source id and playlist number are required. Every other field is filled by the
     * loaders or setters, and the list fields stay null until a first add call.
     */
    public Channel(long sourceId, String channelNum) {
        this.sourceId = sourceId;
        epgSourceId = 0;
        setShowNumberPlaylist(channelNum);
    }

    /**
     * Returns every channel of one source with its multidata and streams, in the order SQLite
     * returns the rows, or an empty list when none match. Because the WHERE clause tests the
     * joined source column, channels without a source row are not returned even though the join is
     * outer.
     */
    public static ArrayList<Channel> getChannelsBySourceId(Context context, String sourceId) {
        ArrayList<Channel> channels = new ArrayList<>();
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        String sql = "SELECT s.enable*s.isuse_logo flag, s.mode_tvgid, s.internal_sources, c.* FROM channels c LEFT OUTER JOIN sources s ON s.id_source=c.id_source WHERE s.id_source=?";
        // sourceId is bound to the single placeholder rather than concatenated into the SQL.
        Cursor cursor = db.rawQuery(sql, sourceId != null ? new String[]{sourceId} : null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The try wraps one row: a failure while reading a channel prints the stack trace and
            // drops only that channel, and the cursor still advances below because moveToNext is
            // outside the try.
            try {
                Channel channel = new Channel(cursor.getLong(cursor.getColumnIndex("id_source")), cursor.getString(cursor.getColumnIndex("show_number_playlist")));
                channel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                channel.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                // column 0 is the "flag" product of enable and isuse_logo
                boolean isEnabled = cursor.getInt(0) == 1;
                // A product of 1 needs both source flags set, so channels of a disabled source, or
                // of one that does not use logos, keep a null logo.
                if (isEnabled) {
                    channel.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo_url")));
                }
                channel.setEpgSourceId(cursor.getLong(cursor.getColumnIndex("id_epgsource")));
                // Only a stored 1 counts as having an archive; a 2 or -1 reads as false.
                channel.setHaveArchive(cursor.getInt(cursor.getColumnIndex("have_archive")) == 1);
                channel.setArchivePeriodDuration(cursor.getInt(cursor.getColumnIndex("archive_period_duration")));
                channel.setArchivePastDuration(cursor.getInt(cursor.getColumnIndex("archive_past_duration")));
                channel.setArchiveFutureDuration(cursor.getInt(cursor.getColumnIndex("archive_future_duration")));
                channel.setSubtitle(cursor.getString(cursor.getColumnIndex("show_number")));
                channel.setOrder(cursor.getInt(cursor.getColumnIndex("order_pos")));
                String badgeText = cursor.getString(cursor.getColumnIndex("badge_text"));
                // A badge is built only when there is text, with its colours read as ints; an
                // empty or null text leaves the channel without a badge.
                if (!TextUtils.isEmpty(badgeText)) {
                    Badge badge = new Badge(badgeText);
                    badge.setTextColor(cursor.getInt(cursor.getColumnIndex("badge_color")));
                    badge.setBackgroundColor(cursor.getInt(cursor.getColumnIndex("badge_background")));
                    channel.setBadge(badge);
                }
                // Both values come from the source columns selected ahead of c.*.
                channel.tvgIdMode = TvgIdMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
                channel.internalSources = (cursor.getInt(cursor.getColumnIndex("internal_sources")) == 1);

                Cursor cursorChildren = db.query("channels_multidata", null, "uid_channel=" + channel.getId(), null, null, null, null);
                cursorChildren.moveToFirst();
                while (!cursorChildren.isAfterLast()) {
                    String type = cursorChildren.getString(cursorChildren.getColumnIndex("field_type"));
                    String value = cursorChildren.getString(cursorChildren.getColumnIndex("value"));
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                        if (type.equals("N")) channel.addName(value);
                        else if (type.equals("I")) channel.addId(value);
                        else if (type.equals("G")) channel.addGroup(value);
                        else if (type.equals("C")) channel.addCategory(value);
                        else if (type.equals("P")) channel.addPackage(value);
                    }
                    cursorChildren.moveToNext();
                }
                cursorChildren.close();

                // Third query per channel, giving one StreamInfo per row in table order. Column
                // indexes are resolved once before the loop instead of per row.
                cursorChildren = db.query("streams", null, "uid_channel=" + channel.getId(), null, null, null, null);
                int urlIndex = cursorChildren.getColumnIndex("url");
                int aspectIndex = cursorChildren.getColumnIndex("aspect");
                int audioTrackIndex = cursorChildren.getColumnIndex("audiotrack");
                int isRadioIndex = cursorChildren.getColumnIndex("is_radio");
                int cropLeftIndex = cursorChildren.getColumnIndex("crop_left");
                int cropTopIndex = cursorChildren.getColumnIndex("crop_top");
                int cropRightIndex = cursorChildren.getColumnIndex("crop_right");
                int cropBottomIndex = cursorChildren.getColumnIndex("crop_bottom");
                int catchupEnableIndex = cursorChildren.getColumnIndex("catchup_enable");
                int catchupTemplateIndex = cursorChildren.getColumnIndex("catchup_template");
                int catchupHostIndex = cursorChildren.getColumnIndex("catchup_host");
                int catchupUrlIndex = cursorChildren.getColumnIndex("catchup_url");
                int catchupTypeIndex = cursorChildren.getColumnIndex("catchup_type");
                int catchupSecondsIndex = cursorChildren.getColumnIndex("catchup_seconds");
                int playerTypeIndex = cursorChildren.getColumnIndex("player_type");
                int catchupIconIndex = cursorChildren.getColumnIndex("catchup_icon");
                int audioTrackIconIndex = cursorChildren.getColumnIndex("audiotrack_icon");
                int parentControlIconIndex = cursorChildren.getColumnIndex("parentcontrol_icon");
                int subtitleIconIndex = cursorChildren.getColumnIndex("subtitle_icon");
                int actionIconIndex = cursorChildren.getColumnIndex("action_icon");
                int teletextIconIndex = cursorChildren.getColumnIndex("teletext_icon");
                int adsIconIndex = cursorChildren.getColumnIndex("ads_icon");
                int channelNickIndex = cursorChildren.getColumnIndex("channel_nick");
                int userAgentIndex = cursorChildren.getColumnIndex("useragent");
                cursorChildren.moveToFirst();
                while (!cursorChildren.isAfterLast()) {
                    // The pairs here include audiotrack to setSortOrder, is_radio to setRecording,
                    // crop_top to setPosition, crop_right to setSourceIndex, catchup_url to
                    // setAltUrl, player_type to setChannelKey and channel_nick to setTag.
                    // toStreamValues writes the same columns back from the matching fields, so a
                    // new column must be added on both sides.
                    StreamInfo streamInfo = new StreamInfo(cursorChildren.getString(urlIndex));
                    streamInfo.setAspect(cursorChildren.getString(aspectIndex));
                    streamInfo.setSortOrder(cursorChildren.getInt(audioTrackIndex));
                    // Only a stored 1 is true here, while catchup_enable and the icon flags below
                    // treat any positive value as true.
                    streamInfo.setRecording(cursorChildren.getInt(isRadioIndex) == 1);
                    streamInfo.setCropLeft(cursorChildren.getInt(cropLeftIndex));
                    streamInfo.setPosition(cursorChildren.getInt(cropTopIndex));
                    streamInfo.setSourceIndex(cursorChildren.getInt(cropRightIndex));
                    streamInfo.setCropBottom(cursorChildren.getInt(cropBottomIndex));
                    streamInfo.setCatchupEnable(cursorChildren.getInt(catchupEnableIndex) > 0);
                    streamInfo.setCatchupTemplate(cursorChildren.getString(catchupTemplateIndex));
                    streamInfo.setCatchupHost(cursorChildren.getString(catchupHostIndex));
                    streamInfo.setAltUrl(cursorChildren.getString(catchupUrlIndex));
                    streamInfo.setCatchupType(cursorChildren.getString(catchupTypeIndex));
                    streamInfo.setCatchupSeconds(cursorChildren.getInt(catchupSecondsIndex));
                    streamInfo.setChannelKey(cursorChildren.getString(playerTypeIndex));
                    streamInfo.setCatchupIcon(cursorChildren.getInt(catchupIconIndex) > 0);
                    streamInfo.setAudioTrackIcon(cursorChildren.getInt(audioTrackIconIndex) > 0);
                    streamInfo.setParentControlIcon(cursorChildren.getInt(parentControlIconIndex) > 0);
                    streamInfo.setSubtitleIcon(cursorChildren.getInt(subtitleIconIndex) > 0);
                    streamInfo.setActionIcon(cursorChildren.getInt(actionIconIndex) > 0);
                    streamInfo.setTeletextIcon(cursorChildren.getInt(teletextIconIndex) > 0);
                    streamInfo.setAdsIcon(cursorChildren.getInt(adsIconIndex) > 0);
                    streamInfo.setTag(cursorChildren.getString(channelNickIndex));
                    streamInfo.setUserAgent(cursorChildren.getString(userAgentIndex));
                    channel.addStream(streamInfo);
                    cursorChildren.moveToNext();
                }
                cursorChildren.close();
                // Added only after both child queries succeed, so a partly read channel never
                // reaches the list.
                channels.add(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return channels;
    }

    /**
     * Loads a single channel by row id with the same column mapping as getChannelsBySourceId,
     * returning null when no row has that id. There is no per-row catch, so a read failure reaches
     * the caller. The filter is on c._id, so a channel whose source row is missing is still found,
     * with null source columns.
     */
    public static Channel findById(Context context, long id) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        String sql = "SELECT s.enable*s.isuse_logo flag, s.mode_tvgid, s.internal_sources, c.* FROM channels c " +
                "LEFT OUTER JOIN sources s ON s.id_source=c.id_source WHERE c._id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        Channel channel = null;
        // moveToFirst is false for an empty result, which leaves channel null.
        if (cursor.moveToFirst()) {
            channel = new Channel(cursor.getLong(cursor.getColumnIndex("id_source")), cursor.getString(cursor.getColumnIndex("show_number_playlist")));
            channel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            channel.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            // column 0 is the "flag" product of enable and isuse_logo
            boolean isEnabled = cursor.getInt(0) == 1;
            if (isEnabled) {
                channel.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo_url")));
            }
            channel.setEpgSourceId(cursor.getLong(cursor.getColumnIndex("id_epgsource")));
            channel.setHaveArchive(cursor.getInt(cursor.getColumnIndex("have_archive")) == 1);
            channel.setArchivePeriodDuration(cursor.getInt(cursor.getColumnIndex("archive_period_duration")));
            channel.setArchivePastDuration(cursor.getInt(cursor.getColumnIndex("archive_past_duration")));
            channel.setArchiveFutureDuration(cursor.getInt(cursor.getColumnIndex("archive_future_duration")));
            channel.setSubtitle(cursor.getString(cursor.getColumnIndex("show_number")));
            channel.setOrder(cursor.getInt(cursor.getColumnIndex("order_pos")));
            String badgeText = cursor.getString(cursor.getColumnIndex("badge_text"));
            if (!TextUtils.isEmpty(badgeText)) {
                Badge badge = new Badge(badgeText);
                badge.setTextColor(cursor.getInt(cursor.getColumnIndex("badge_color")));
                badge.setBackgroundColor(cursor.getInt(cursor.getColumnIndex("badge_background")));
                channel.setBadge(badge);
            }
            channel.tvgIdMode = TvgIdMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
            channel.internalSources = (cursor.getInt(cursor.getColumnIndex("internal_sources")) == 1);

            // Same tagged-value loop as in the list loader, keyed by the id argument.
            Cursor cursorChildren = db.query("channels_multidata", null, "uid_channel=" + id, null, null, null, null);
            cursorChildren.moveToFirst();
            while (!cursorChildren.isAfterLast()) {
                String type = cursorChildren.getString(cursorChildren.getColumnIndex("field_type"));
                String value = cursorChildren.getString(cursorChildren.getColumnIndex("value"));
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                    if (type.equals("N")) channel.addName(value);
                    else if (type.equals("I")) channel.addId(value);
                    else if (type.equals("G")) channel.addGroup(value);
                    else if (type.equals("C")) channel.addCategory(value);
                    else if (type.equals("P")) channel.addPackage(value);
                }
                cursorChildren.moveToNext();
            }
            cursorChildren.close();

            // Same stream mapping as in the list loader; keep both loaders in step with
            // toStreamValues.
            cursorChildren = db.query("streams", null, "uid_channel=" + id, null, null, null, null);
            int urlIndex = cursorChildren.getColumnIndex("url");
            int aspectIndex = cursorChildren.getColumnIndex("aspect");
            int audioTrackIndex = cursorChildren.getColumnIndex("audiotrack");
            int isRadioIndex = cursorChildren.getColumnIndex("is_radio");
            int cropLeftIndex = cursorChildren.getColumnIndex("crop_left");
            int cropTopIndex = cursorChildren.getColumnIndex("crop_top");
            int cropRightIndex = cursorChildren.getColumnIndex("crop_right");
            int cropBottomIndex = cursorChildren.getColumnIndex("crop_bottom");
            int catchupEnableIndex = cursorChildren.getColumnIndex("catchup_enable");
            int catchupTemplateIndex = cursorChildren.getColumnIndex("catchup_template");
            int catchupHostIndex = cursorChildren.getColumnIndex("catchup_host");
            int catchupUrlIndex = cursorChildren.getColumnIndex("catchup_url");
            int catchupTypeIndex = cursorChildren.getColumnIndex("catchup_type");
            int catchupSecondsIndex = cursorChildren.getColumnIndex("catchup_seconds");
            int playerTypeIndex = cursorChildren.getColumnIndex("player_type");
            int catchupIconIndex = cursorChildren.getColumnIndex("catchup_icon");
            int audioTrackIconIndex = cursorChildren.getColumnIndex("audiotrack_icon");
            int parentControlIconIndex = cursorChildren.getColumnIndex("parentcontrol_icon");
            int subtitleIconIndex = cursorChildren.getColumnIndex("subtitle_icon");
            int actionIconIndex = cursorChildren.getColumnIndex("action_icon");
            int teletextIconIndex = cursorChildren.getColumnIndex("teletext_icon");
            int adsIconIndex = cursorChildren.getColumnIndex("ads_icon");
            int channelNickIndex = cursorChildren.getColumnIndex("channel_nick");
            int userAgentIndex = cursorChildren.getColumnIndex("useragent");
            cursorChildren.moveToFirst();
            while (!cursorChildren.isAfterLast()) {
                StreamInfo streamInfo = new StreamInfo(cursorChildren.getString(urlIndex));
                streamInfo.setAspect(cursorChildren.getString(aspectIndex));
                streamInfo.setSortOrder(cursorChildren.getInt(audioTrackIndex));
                streamInfo.setRecording(cursorChildren.getInt(isRadioIndex) == 1);
                streamInfo.setCropLeft(cursorChildren.getInt(cropLeftIndex));
                streamInfo.setPosition(cursorChildren.getInt(cropTopIndex));
                streamInfo.setSourceIndex(cursorChildren.getInt(cropRightIndex));
                streamInfo.setCropBottom(cursorChildren.getInt(cropBottomIndex));
                streamInfo.setCatchupEnable(cursorChildren.getInt(catchupEnableIndex) > 0);
                streamInfo.setCatchupTemplate(cursorChildren.getString(catchupTemplateIndex));
                streamInfo.setCatchupHost(cursorChildren.getString(catchupHostIndex));
                streamInfo.setAltUrl(cursorChildren.getString(catchupUrlIndex));
                streamInfo.setCatchupType(cursorChildren.getString(catchupTypeIndex));
                streamInfo.setCatchupSeconds(cursorChildren.getInt(catchupSecondsIndex));
                streamInfo.setChannelKey(cursorChildren.getString(playerTypeIndex));
                streamInfo.setCatchupIcon(cursorChildren.getInt(catchupIconIndex) > 0);
                streamInfo.setAudioTrackIcon(cursorChildren.getInt(audioTrackIconIndex) > 0);
                streamInfo.setParentControlIcon(cursorChildren.getInt(parentControlIconIndex) > 0);
                streamInfo.setSubtitleIcon(cursorChildren.getInt(subtitleIconIndex) > 0);
                streamInfo.setActionIcon(cursorChildren.getInt(actionIconIndex) > 0);
                streamInfo.setTeletextIcon(cursorChildren.getInt(teletextIconIndex) > 0);
                streamInfo.setAdsIcon(cursorChildren.getInt(adsIconIndex) > 0);
                streamInfo.setTag(cursorChildren.getString(channelNickIndex));
                streamInfo.setUserAgent(cursorChildren.getString(userAgentIndex));
                channel.addStream(streamInfo);
                cursorChildren.moveToNext();
            }
            cursorChildren.close();
        }
        cursor.close();
        return channel;
    }

    /**
     * A channel counts as valid only with a non-empty title, which toContentValues needs because
     * it lowercases the title for name_low.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setEpgSourceId(long id) {
        this.epgSourceId = id;
    }

    public long getEpgSourceId() {
        return epgSourceId;
    }

    public boolean isInternalSources() {
        return internalSources;
    }

    /**
     * Null both when no name was ever added and when the list exists but is empty.
     */
    public String getFirstName() {
        return (names != null && names.size() > 0) ? names.get(0) : null;
    }

    public String getFirstId() {
        return (ids != null && ids.size() > 0) ? ids.get(0) : null;
    }

    public TvgIdMode getTvgIdMode() {
        return tvgIdMode;
    }

    /**
     * Builds the channels row. The title must be non-null because name_low lowercases it. Badge
     * columns are added only when a badge exists, so without one the values carry no badge keys at
     * all. The row id, the source-level fields, timeOffset, sortKey and lastUpdated are not part
     * of it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_source", sourceId);
        values.put("name", title);
        values.put("name_low", title.toLowerCase());
        values.put("logo_url", getLogoUrl());
        // Stored from a boolean; the loaders read it back by comparing with 1.
        values.put("have_archive", haveArchive);
        values.put("archive_future_duration", archiveFutureDuration);
        values.put("archive_past_duration", archivePastDuration);
        values.put("archive_period_duration", archivePeriodDuration);
        values.put("id_epgsource", epgSourceId);
        values.put("show_number", subtitle);
        values.put("show_number_playlist", showNumberPlaylist);
        values.put("order_pos", orderPos);

        Badge badge = getBadge();
        if (badge != null) {
            values.put("badge_text", badge.getText());
            values.put("badge_color", badge.getTextColor());
            values.put("badge_background", badge.getBackgroundColor());
        }

        return values;
    }

    /**
     * Builds one channels_multidata row per stored value, tagged with the same letters the loaders
     * decode, in the order names, ids, groups, categories, packages. Every row uses the current id
     * as uid_channel, so the channel row must already have its id. A null list adds no rows.
     */
    public ArrayList<ContentValues> toMultiDataValues() {
        ArrayList<ContentValues> values = new ArrayList<>();
        if (names != null)
            for (String val : names) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("field_type", "N");
                // Lowercased again here; since addName already lowercases, a loaded name writes
                // back unchanged.
                value.put("value", val.toLowerCase());
                values.add(value);
            }
        if (ids != null)
            for (String val : ids) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("field_type", "I");
                value.put("value", val);
                values.add(value);
            }
        if (groups != null)
            for (String val : groups) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("field_type", "G");
                value.put("value", val);
                values.add(value);
            }
        if (categories != null)
            for (String val : categories) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("field_type", "C");
                value.put("value", val);
                values.add(value);
            }
        if (packages != null)
            for (String val : packages) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("field_type", "P");
                value.put("value", val);
                values.add(value);
            }

        return values;
    }

    /**
     * One streams row per stream, keyed by id like the multidata rows; a null stream list gives an
     * empty result.
     */
    public ArrayList<ContentValues> toStreamValues() {
        ArrayList<ContentValues> values = new ArrayList<>();
        if (streams != null)
            for (StreamInfo val : streams) {
                ContentValues value = new ContentValues();
                value.put("uid_channel", id);
                value.put("url", val.url);
                value.put("is_radio", val.recording);
                value.put("aspect", val.aspect);
                value.put("audiotrack", val.sortOrder);
                value.put("crop_left", val.cropLeft);
                // crop_right and crop_top take sourceIndex and position, matching how the loaders
                // read those columns back.
                value.put("crop_right", val.sourceIndex);
                value.put("crop_top", val.position);
                value.put("crop_bottom", val.cropBottom);
                // Flags are written as 1 or 0; the loaders read catchup_enable and the icon
                // columns back with > 0.
                value.put("catchup_enable", val.catchupEnable ? 1 : 0);
                value.put("catchup_template", val.catchupTemplate);
                // The writer takes catchup_host from note, catchup_type from catchupMode and
                // catchup_icon from locked; these pair with setCatchupHost, setCatchupType and
                // setCatchupIcon in the loaders.
                value.put("catchup_host", val.note);
                value.put("catchup_url", val.altUrl);
                value.put("catchup_type", val.catchupMode);
                value.put("catchup_seconds", val.catchupSeconds);
                value.put("player_type", val.channelKey);
                value.put("catchup_icon", val.locked ? 1 : 0);
                value.put("audiotrack_icon", val.audioTrackIcon ? 1 : 0);
                value.put("parentcontrol_icon", val.parentControlIcon ? 1 : 0);
                value.put("subtitle_icon", val.subtitleIcon ? 1 : 0);
                value.put("action_icon", val.actionIcon ? 1 : 0);
                value.put("teletext_icon", val.teletextIcon ? 1 : 0);
                value.put("ads_icon", val.adsIcon ? 1 : 0);
                value.put("channel_nick", val.tag);
                value.put("useragent", val.userAgent);
                values.add(value);
            }

        return values;
    }

    /**
     * The list is created even when the id is empty, so after one empty call ids is non-null but
     * may still be empty, which getFirstId treats as no id.
     */
    public void addId(String id) {
        if (ids == null) ids = new ArrayList<>();
        if (!TextUtils.isEmpty(id)) ids.add(id);
    }

    /**
     * Same creation rule as addId; each name is lowercased before it is stored, so "CNN HD"
     * becomes "cnn hd".
     */
    public void addName(String name) {
        if (names == null) names = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) names.add(name.toLowerCase());
    }

    /**
     * Loads the channels of one source, or of every source for "s.id_source".
     */
    public static ArrayList<Channel> getBySource(Context context, String sourceId) {
        // Any other value, including null, goes straight to the single-source query.
        if (!"s.id_source".equals(sourceId)) return getChannelsBySourceId(context, sourceId);
        ArrayList<Channel> channels = new ArrayList<>();
        // Sources are visited by ascending priority and their channels appended in that order, one
        // query per source; a source with no channels adds nothing.
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_source FROM sources ORDER BY priority", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            channels.addAll(getChannelsBySourceId(context, cursor.getString(0)));
        }
        cursor.close();
        return channels;
    }

    public void setShowNumberPlaylist(String showNumberPlaylist) {
        this.showNumberPlaylist = showNumberPlaylist;
    }

    public void setNumber(String number) {
        // The number is shown before the title, see MediaItem.getFullTitle.
        setSubtitle(number);
    }

    public void setOrder(int order) {
        this.orderPos = order;
    }

    public void setLogoUrl(String logoUrl) {
        this.logo = logoUrl;
    }

    /**
     * Fills the same logo field as setLogoUrl.
     */
    public void setIconUrl(String iconUrl) {
        setLogoUrl(iconUrl);
    }

    public String getLogoUrl() {
        return logo;
    }

    public void setHaveArchive(boolean haveArchive) {
        this.haveArchive = haveArchive;
    }

    /**
     * Writes the same field as setHaveArchive.
     */
    public void setCatchup(boolean catchup) {
        this.haveArchive = catchup;
    }

    public boolean isCatchup() {
        return haveArchive;
    }

    public void setArchivePastDuration(int seconds) {
        this.archivePastDuration = seconds;
    }

    public void setArchiveFutureDuration(int seconds) {
        this.archiveFutureDuration = seconds;
    }

    public void setArchivePeriodDuration(int seconds) {
        this.archivePeriodDuration = seconds;
    }

    /**
     * Archive depth in seconds: the stored past duration, else the first stream's catchup time.
     */
    public long getArchiveLength() {
        // For example, a past duration of 7200 gives 7200; a past duration of 0 with a stream
        // whose catchup seconds are 86400 gives 86400; no stream gives 0. A negative stored value
        // is treated like zero.
        if (archivePastDuration > 0) return archivePastDuration;
        StreamInfo stream = getStream();
        return stream != null ? stream.getCatchupSeconds() : 0;
    }

    /**
     * Replaces any badge the channel had. A null badge leaves it without one.
     */
    public void setBadge(Badge badge) {
        // badges is cleared before addBadge so the new badge is not added next to an old one.
        badges = null;
        addBadge(badge);
    }

    /**
     * The first group also becomes the channel's group name.
     */
    public void addGroup(String group) {
        // Empty groups are rejected before the list is created, unlike in addId and addName.
        if (TextUtils.isEmpty(group)) return;
        if (groups == null) groups = new ArrayList<>();
        if (!groups.contains(group)) groups.add(group);
        // groupName is set only while empty, so the first non-empty group wins: adding "News" then
        // "Sports" leaves groupName "News" and groups [News, Sports].
        if (TextUtils.isEmpty(groupName)) groupName = group;
    }

    public void setGroup(String group) {
        addGroup(group);
    }

    /**
     * The first category also becomes the channel's category.
     */
    public void addCategory(String category) {
        if (TextUtils.isEmpty(category)) return;
        if (categories == null) categories = new ArrayList<>();
        if (!categories.contains(category)) categories.add(category);
        // Same first-wins rule as groupName.
        if (TextUtils.isEmpty(this.category)) this.category = category;
    }

    public void addPackage(String pack) {
        if (TextUtils.isEmpty(pack)) return;
        if (packages == null) packages = new ArrayList<>();
        // There is no duplicate check, so a package added twice appears twice and is written as
        // two multidata rows.
        packages.add(pack);
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getGroupName() {
        // Returns an empty string rather than null so callers can compare or display it directly.
        return groupName == null ? "" : groupName;
    }

    /**
     * Same result as getName.
     */
    public String getChannelName() {
        return title == null ? "" : title;
    }

    /**
     * The display name, never null.
     */
    public String getName() {
        return title == null ? "" : title;
    }

    public String getGenre() {
        return category;
    }

    public int getYear() {
        // Channels carry no year, so this is always 0.
        return 0;
    }

    public int getAgeRating() {
        // An unset rating reads as 0.
        return ageRating == null ? 0 : ageRating;
    }

    /**
     * The tvg-id of the playlist entry.
     */
    public String getEpgId() {
        return getFirstId();
    }

    /**
     * Returns the EPG source id, the same value as getEpgSourceId.
     */
    public long getEpgChannelId() {
        return epgSourceId;
    }

    /**
     * Same value as getEpgId: the first stored id, or null.
     */
    public String getInternalEpgId() {
        return getFirstId();
    }

    /**
     * The tvg-name of the playlist entry.
     */
    public String getExternalEpgId() {
        // The value is the first stored name, already lowercase, or null when there is none.
        return getFirstName();
    }

    /**
     * Same flag as isInternalSources.
     */
    public boolean isUseInternal() {
        return internalSources;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
