/*
 * Builds a list of Channel objects, each with one stream, from JSON holding groups of channels.
 * parse walks each group through parseGroup, which records the group name and passes every channel
 * object to parseChannel. parseChannel keeps entries that have an id, a name and a url, first
 * calling finishChannel to file the previous channel and start a fresh one; parse's closing
 * finishChannel call files the last one. Stream settings take a per-channel override when set and
 * otherwise the owner playlist's value.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGroupParser extends ContentItem {

    /**
     * Per-channel overrides: null means the stream falls back to the owner's setting, and
     * clearState resets them to null or to the defaults below whenever a new channel starts.
     */
    public String userAgent;
    public String provider;
    public Integer archiveDuration;
    public Boolean archiveEnabled;
    public String defaultEpgSource;
    public Channel currentChannel;
    /**
     * Filed channels in acceptance order; parse returns this same list and never clears it, so
     * parsing twice on one instance appends.
     */
    public ArrayList<Channel> channels = new ArrayList<>();
    public Integer groupId;
    public String subtitle;
    public String pendingTag;
    public long timeOffset = 0;
    /**
     * Number for the next channel started; it begins at 1 and rises only when a channel is filed,
     * so rejected entries use no number.
     */
    public Integer channelNumber = 1;
    public String groupName;
    public String defaultTag;
    /**
     * Reset to null after each filing; while it is null, the filed channel gets defaultBadge.
     */
    public Badge badge = null;
    public Badge defaultBadge = null;
    public Integer catchupIcon;
    public String metaUrl;
    public String altUrl;
    public String tag;
    public String description;
    public String epgSource;
    /**
     * Integer flags count as on when greater than zero.
     */
    public Integer catchup;
    public Integer timeshift;

    public Integer recordable;

    public Integer favorite;

    public Integer hiddenFromEpg;

    public Integer pinProtected;
    public String note;

    public ChannelGroupParser(PlaylistSource owner) {
        this(owner, null);
    }

    public ChannelGroupParser(PlaylistSource owner, Params params) {
        super(owner, params);
    }

    /**
     * Needs groupId set first, as parse does, because the new channel is built from
     * groupId.toString(). With no channel under way it only starts one; otherwise it stamps the
     * offset, the badge and the non-empty group, subtitle and description values held right now,
     * then files the channel. Trace: entry one starts channel 1, and entry two files it and starts
     * channel 2.
     */
    public void finishChannel() {

        if (currentChannel != null) {
            currentChannel.setTimeOffset(timeOffset);

            if (badge != null) {
                currentChannel.setBadge(badge);
            } else {
                currentChannel.setBadge(defaultBadge);
            }

            if (!TextUtils.isEmpty(groupName)) {
                currentChannel.setGroup(groupName);
            }
            if (!TextUtils.isEmpty(subtitle)) {
                currentChannel.setSubtitle(subtitle);
            }
            if (!TextUtils.isEmpty(description)) {
                currentChannel.setDescription(description);
            }

            channels.add(currentChannel);

            badge = null;
            channelNumber = channelNumber + 1;
        }

        currentChannel = new Channel(owner.getId(), groupId.toString());

        if (currentChannel.getId() != null) {
            currentChannel.setNumber(channelNumber.toString());
        }

        // Runs after the new channel exists, and parseChannel sets its overrides only afterwards,
        // so they are never wiped.
        clearState();

    }

    @Override
    public ArrayList<Channel> parse(Context context, String s, Integer groupId, boolean facebook) {
        this.groupId = groupId;

        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                if (json.has("groups")) {
                    JSONArray groups = json.getJSONArray("groups");
                    if (groups != null && groups.length() > 0) {
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject group = groups.getJSONObject(i);

                            parseGroup(group);
                        }
                    }
                }
                // Files the last accepted channel; if any JSON step throws, this is skipped and
                // the result holds only the channels filed before that.
                finishChannel();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return channels;
    }

    public void parseGroup(JSONObject object) throws JSONException {
        JsonUtils.getInt(object, "id", -1);
        String name = JsonUtils.getString(object, "name", "");
        groupName = name;
        if (object.has("channels")) {
            JSONArray channels = object.getJSONArray("channels");
            if (channels != null && channels.length() > 0) {
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);

                    parseChannel(channel);
                }

            }
        }
    }

    /**
     * Entries lacking an id, a name or a url are skipped without disturbing the channel under way.
     */
    public void parseChannel(JSONObject channel) {
        int localChanelId = JsonUtils.getInt(channel, "id", -1);
        String name = JsonUtils.getString(channel, "name", "");
        String url = JsonUtils.getString(channel, "url", "");
        JsonUtils.getInt(channel, "is_video", 0);
        int haveArchive = JsonUtils.getInt(channel, "have_archive", 0);
        if (localChanelId != -1 && !name.isEmpty() && !url.isEmpty()) {
            finishChannel();

            currentChannel.setTitle(name);
            currentChannel.setIconUrl("http://edge.tolkun.tv/img/channel_" + localChanelId + ".png");
            // The window is 2 × 24 × 3600 = 172800, the number of seconds in two days. When the
            // owner has no provider yet, this first archived channel also sets the owner up and
            // sets locked to 1. That turns on the catch-up icon default for streams without a
            // catchupIcon override.
            if (haveArchive != 0 && !CatchupMode.isExclude("tolkun")) {
                archiveEnabled = true;
                archiveDuration = 2 * 24*3600;
                provider = "tolkun";
                if (TextUtils.isEmpty(owner.provider)) {
                    owner.provider = "tolkun";
                    owner.archiveEnabled = true;
                    owner.setArchiveDuration(2 * 24 * 3600);

                    owner.locked = 1;
                }

            }
            // The url value is placed as the last octet of a fixed UDP address.
            StreamInfo streamInfo = new StreamInfo("udp://@225.0.3." + url + ":4001/");
            // A disabled owner has archive, user agent, note and provider blanked; otherwise each
            // comes from the channel override or from the owner.
            if (!owner.enabled) {
                streamInfo.setArchiveEnabled(false);
                streamInfo.setUserAgent("");
                streamInfo.setNote("");
                streamInfo.setProvider("");
                streamInfo.setArchiveDuration(0);
            } else {
                if (archiveEnabled != null) {
                    streamInfo.setArchiveEnabled(archiveEnabled);
                    streamInfo.setCatchupIcon(archiveEnabled);
                } else {
                    streamInfo.setArchiveEnabled(owner.archiveEnabled);
                    streamInfo.setCatchupIcon(owner.archiveEnabled);
                }
                if (note != null) {streamInfo.setNote(note);} else {streamInfo.setNote(owner.note);}
                if (userAgent != null) {streamInfo.setUserAgent(userAgent);} else {streamInfo.setUserAgent(owner.userAgent);}
                if (provider != null) {streamInfo.setProvider(provider);} else {streamInfo.setProvider(owner.provider);}
                // Duration order: the channel override, then the owner's duration when its archive
                // is on, then the rule settings' default time.
                if (archiveDuration != null) {streamInfo.setArchiveDuration(archiveDuration);
                } else if (owner.isArchiveEnabled()) {streamInfo.setArchiveDuration(owner.getArchiveDuration());
                } else {streamInfo.setArchiveDuration(streamInfo.getRuleSettings().getDefaultRuleTime());}
            }
            // This overrides the catch-up icon value that the archive branch above set.
            if (catchupIcon != null) streamInfo.setCatchupIcon(catchupIcon > 0); else streamInfo.setCatchupIcon(owner.locked > 0);
            if (catchup != null) streamInfo.setCatchup(catchup > 0); else streamInfo.setCatchup(owner.catchup > 0);
            if (timeshift != null) streamInfo.setTimeshift(timeshift > 0); else streamInfo.setTimeshift(owner.timeshift > 0);
            if (recordable != null) streamInfo.setRecordable(recordable > 0); else streamInfo.setRecordable(owner.recordable > 0);
            if (pinProtected != null) streamInfo.setPinProtected(pinProtected > 0); else streamInfo.setPinProtected(owner.pinProtected > 0);
            if (hiddenFromEpg != null) streamInfo.setHiddenFromEpg(hiddenFromEpg > 0); else streamInfo.setHiddenFromEpg(owner.hiddenFromEpg > 0);
            if (favorite != null) {streamInfo.setFavorite(favorite > 0);} else {streamInfo.setFavorite(owner.favorite > 0);}
            // clearState copies owner.metaUrl and defaultEpgSource into these fields, so streams
            // get them unless those values are null.
            if (metaUrl != null) {streamInfo.setMetaUrl(metaUrl);}
            if (epgSource != null) {streamInfo.setEpgSource(epgSource);}
            if (!TextUtils.isEmpty(pendingTag)) {
                streamInfo.setDefaultTag(pendingTag);
            }
            if (!TextUtils.isEmpty(tag)) {
                streamInfo.setTag(tag);
            }
            if (!TextUtils.isEmpty(altUrl)) {
                streamInfo.setAltUrl(altUrl);
            }

            currentChannel.addStream(streamInfo);
        }
    }

    /**
     * Channels of this provider carry its own ids.
     */
    @Override
    public boolean isInternal() {
        return true;
    }

    public void clearState() {
        // pendingTag and epgSource restart from their defaults rather than from null.
        pendingTag = defaultTag;
        metaUrl = owner.metaUrl;
        userAgent = null;
        archiveEnabled = null;

        note = null;
        archiveDuration = null;
        provider = null;
        tag = null;
        catchupIcon = null;

        altUrl = null;
        catchup = null;
        timeshift = null;

        recordable = null;

        pinProtected = null;
        hiddenFromEpg = null;

        favorite = null;

        epgSource = defaultEpgSource;
    }
}
