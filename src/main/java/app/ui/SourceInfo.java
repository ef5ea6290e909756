/*
 * Snapshots a Channel into a serializable media item. copyFrom pulls every field across, and both
 * the constructor and refreshState use it. Most playback, archive, EPG and icon questions are
 * answered by asking the stream that getStream returns, with false, 0 or "" when there is none.
 * merge folds another channel into this one by joining titles and appending streams and actors.
 * Player and aspect are each chosen in a fixed order: a per-item setting in AppSettings, then the
 * stream's own value, then the app default. Many getters are aliases that return the same value
 * under another name.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;

public class SourceInfo extends MediaItem implements ChannelBase, Serializable {
    public String epgId;
    public long epgChannelId;
    public long archiveLength;
    public boolean isCatchup;
    public Long channelId;
    public TvgIdMode tvgIdMode;
    public Long sourceId;
    public String logo;
    public String groupName;
    public String category;
    public String country;
    public String language;
    public String genre;
    public int year;
    public HashSet<String> actorSet;
    public String internalTvgId;
    public String epgName;
    public boolean useInternalEpg;
    public String orderNumber;
    public String sourceKey;
    /**
     * Both start as "", so getLogin and getPassword return "" rather than null until something
     * assigns them.
     */
    public String login = "";
    public String password = "";
    public long lastUpdated;
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<String> languages = new ArrayList<>();

    /**
     * copyFrom does not touch channelId, so it is set here only. refreshState therefore keeps it,
     * and merge is the only other place that changes it.
     */
    public SourceInfo(Channel channel) {
        copyFrom(channel);
        channelId = channel.getId();
    }

    /**
     * Overwrites every listed field from the channel. tags, countries and languages become new
     * ArrayList copies, so later edits to the channel's lists do not reach this item.
     */
    public void copyFrom(Channel channel) {
        id = channel.id;
        title = channel.title;
        hidden = channel.hidden;
        logo = channel.logo;
        groupName = channel.groupName;
        category = channel.category;
        description = channel.description;
        country = channel.country;
        language = channel.language;
        genre = channel.getGenre();
        year = channel.getYear();
        ageRating = channel.getAgeRating();
        archiveLength = channel.getArchiveLength();
        epgId = channel.getEpgId();
        epgChannelId = channel.getEpgChannelId();
        tvgIdMode = channel.getTvgIdMode();
        isCatchup = channel.isCatchup();
        sourceId = channel.getSourceId();
        // A null subtitle is stored as "", which keeps getNumber and isVirtual from ever seeing
        // null.
        subtitle = channel.getSubtitle() == null ? "" : channel.getSubtitle();
        internalTvgId = channel.getInternalEpgId();
        epgName = channel.getExternalEpgId();
        useInternalEpg = channel.isUseInternal();
        lastUpdated = channel.getLastUpdated();
        // group titles, class titles and #EXTGRP groups, as the menu filters them
        tags = channel.groups != null ? new ArrayList<>(channel.groups) : new ArrayList<>();
        // The channel's categories fill countries and its packages fill languages. A null source
        // list gives an empty list, not null.
        countries = channel.categories != null ? new ArrayList<>(channel.categories) : new ArrayList<>();
        languages = channel.packages != null ? new ArrayList<>(channel.packages) : new ArrayList<>();
        // streams
        if (streams != null) streams.clear();
        addStreams(channel.streams);
        // associated actors
        if (actors != null) actors.clear();
        addActors(channel.actors);
        // badges
        if (badges != null) badges.clear();
        addBadges(channel.badges);
    }

    /**
     * Appends only. Null or empty input leaves this.streams untouched, and the list is created
     * only when there is something to add. streams can therefore stay null, which is why
     * hasMultipleStreams and getUrls check for it.
     */
    public void addStreams(ArrayList<StreamInfo> streams) {
        if (streams != null && streams.size() > 0) {
            if (this.streams == null) this.streams = new ArrayList<>();
            this.streams.addAll(streams);
        }
    }

    /**
     * Unlike addStreams and addBadges, this always leaves actors non-null, even for null or empty
     * input. Each actor is passed to addActor one at a time instead of through addAll.
     */
    public void addActors(ArrayList<String> actors) {
        if (this.actors == null) this.actors = new ArrayList<>();
        if (actors != null && actors.size() > 0) {
            for (String actor : actors) addActor(actor);
        }
    }

    public void addBadges(ArrayList<Badge> badges) {
        if (badges != null && badges.size() > 0) {
            if (this.badges == null) this.badges = new ArrayList<>();
            this.badges.addAll(badges);
        }
    }

    /**
     * Replaces both actors and actorSet with fresh empty collections and drops whatever they held.
     */
    public void initCollections() {
        actors = new ArrayList<>();
        actorSet = new HashSet<>();
    }

    /**
     * Joins the titles with " • ", so "News" merged with "News HD" becomes "News • News HD".
     * Badges are not merged. title must be non-null, because concat is called on it. Setting
     * channelId to 0 makes getKey start with "0", for example "0News • News HD".
     */
    public void merge(Channel channel) {
        title = title.concat(" \u2022 ").concat(channel.title);
        addStreams(channel.streams);
        addActors(channel.actors);
        channelId = 0L;
    }

    /**
     * True only when the item has an archive, the stream's provider has one, and the stream's
     * catchup window covers the requested age. Example: a window of 259200 seconds asked about
     * 7200 seconds ago gives true; asked about 300000 seconds gives false.
     */
    public boolean hasArchiveSince(long seconds) {
        if (hasArchive()) {
            StreamInfo stream = getStream();
            if (stream != null) {
                int maxSeconds = stream.getCatchupSeconds();
                CatchupMode provider = stream.getProvider();
                if (provider.hasArchive() && maxSeconds >= seconds) return true;
            }
        }
        return false;
    }

    public boolean matches(SourceInfo another) {
        return isSameChannel(another);
    }

    /**
     * Equality is by id alone. A null argument, or one with a null id, gives false; otherwise this
     * item's own id must be non-null.
     */
    public boolean isSameChannel(SourceInfo another) {
        if (another != null && another.id != null) {
            return id.equals(another.id);
        }
        return false;
    }

    /**
     * An explicit per-item setting wins first. Next comes the stream's own player, when it has
     * one. Otherwise the app-wide default player is used.
     */
    public PlayerType resolvePlayer(Context context) {
        if (AppSettings.isPlayerSetByKey(context, this)) {
            return AppSettings.getPlayerByKey(context, this);
        }
        StreamInfo streamInfo = getStream();
        if (streamInfo != null) {
            PlayerType player = streamInfo.getPlayer();
            if (player != null) return player;
        }
        return AppSettings.getDefaultPlayer(context);
    }

    public boolean isCurrent() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isCurrent();
    }

    /**
     * unixTime and the current time are treated as milliseconds, since their difference is divided
     * by 1000 before hasArchiveSince sees it. A time two hours back becomes 7200 seconds. Future
     * times, or an item without an archive, give false.
     */
    public boolean isArchivedAt(long unixTime) {
        if (hasArchive()) {
            long now = ApplicationBase.getCurrentTime();
            if (unixTime <= now) return hasArchiveSince((now - unixTime) / 1000);
        }
        return false;
    }

    /**
     * The provider builds the URL from the stream and the two times. Without a stream or provider
     * the result is "".
     */
    public String buildArchiveUrl(Long unixTimeFrom, Long unixTimeTo) {
        StreamInfo streamInfo = getStream();
        if (streamInfo != null) {
            CatchupMode provider = streamInfo.getProvider();
            if (provider != null) {
                return provider.buildUrl(streamInfo, unixTimeFrom, unixTimeTo);
            }
        }
        return "";
    }

    public boolean hasMultipleStreams() {
        return streams != null && streams.size() > 1;
    }

    public boolean hasArchive() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.hasArchive();
    }

    public boolean hasEpg() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.hasEpg();
    }

    public boolean isRecording() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isRecording();
    }

    /**
     * Returns whole seconds elapsed, for example 90500 ms gives 90. The result is 0 when there is
     * no archive or when startTime is in the future.
     */
    public long getSecondsSince(long startTime) {
        if (hasArchive()) {
            long now = ApplicationBase.getCurrentTime();
            if (startTime <= now) return (now - startTime) / 1000;
        }
        return 0;
    }

    public boolean isPlayableNow() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isPlayableNow();
    }

    public boolean isPlayable() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isPlayable();
    }

    public boolean isLiveOnly() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isLiveOnly();
    }

    /**
     * A badge is only reported when there is at most one stream; with two or more the result is
     * null.
     */
    public Badge getSingleBadge() {
        if (!hasMultipleStreams()) return getBadge();
        return null;
    }

    public ArrayList<String> getActors() {
        return actors;
    }

    /**
     * Joins channelId and title with no separator, so channelId 42 and title "News" give "42News".
     * Each part is skipped when absent, so the key can be "".
     */
    public String getKey() {
        StringBuilder builder = new StringBuilder();
        if (channelId != null) {
            builder.append(channelId.toString());
        }
        if (!TextUtils.isEmpty(title)) {
            builder.append(title);
        }
        return builder.toString();
    }

    /**
     * Uses the same precedence as resolvePlayer: per-item setting, then a non-empty aspect on the
     * stream, then the app default.
     */
    public String resolvePlayerAspect(Context context) {
        String aspect;
        if (AppSettings.isPlayerAspectSetByKey(context, this)) {
            return AppSettings.getPlayerAspectValue(context, this);
        } else if (getStream() != null && !TextUtils.isEmpty(getStream().getPlayerAspect())) {
            aspect = getStream().getPlayerAspect();
        } else {
            aspect = AppSettings.getDefaultPlayerAspect(context);
        }
        return aspect;
    }

    public boolean hasCatchupIcon() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.hasCatchupIcon();
    }

    public PlayerType createEngine(ActivityMain activity) {
        return resolvePlayer(activity);
    }

    public PlayerType getPlayer(Context context) {
        return resolvePlayer(context);
    }

    public SourceOptions getOptions() {
        return getStream();
    }

    public Long getChannelId() {
        return channelId;
    }

    /**
     * The number prefix of the channel: the source's place in the sorted sources when
     * setOrderNumber gave one, else the source id.
     */
    public String getSourceId() {
        // When orderNumber is null and sourceId is also null, String.valueOf yields the text
        // "null".
        return orderNumber != null ? orderNumber : String.valueOf(sourceId);
    }

    public String getListId() {
        return String.valueOf(sourceId);
    }

    public String getSourceKey() {
        // A key stored through setKey wins unless it is empty; otherwise the key is computed by
        // getKey.
        return TextUtils.isEmpty(sourceKey) ? getKey() : sourceKey;
    }

    public void setKey(String key) {
        sourceKey = key;
    }

    public String getChannelKey() {
        return getKey();
    }

    public String getName() {
        return title == null ? "" : title;
    }

    public String getName(Context context) {
        return getName();
    }

    /**
     * The channel number as shown, for example "3-12".
     */
    public String getNumber() {
        return subtitle == null ? "" : subtitle;
    }

    public String getNum() {
        return getNumber();
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getGroup() {
        return groupName == null ? "" : groupName;
    }

    public String getTvgId() {
        return epgId == null ? "" : epgId;
    }

    public String getUrl() {
        return getFirstStreamUrl();
    }

    public ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        // Holds one URL per stream, in stream order. When streams is null the result is an empty
        // list.
        if (streams != null) for (StreamInfo stream : streams) urls.add(stream.getUrl());
        return urls;
    }

    public String getTimeRange(Long unixTimeFrom, Long unixTimeTo) {
        return buildArchiveUrl(unixTimeFrom, unixTimeTo);
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        return logo;
    }

    /**
     * An empty logo keeps the one the item already has.
     */
    public void setLogo(String logo) {
        if (!TextUtils.isEmpty(logo)) this.logo = logo;
    }

    public void setLogo(ArrayList<String> logos) {
        // Only the first entry is used. If that entry is empty, setLogo(String) keeps the current
        // logo.
        if (logos != null && !logos.isEmpty()) setLogo(logos.get(0));
    }

    public boolean isVip() {
        StreamInfo streamInfo = getStream();
        // Any positive vip value counts. vip, isRound and isFavorite all return this same answer.
        return streamInfo != null && streamInfo.vip > 0;
    }

    public boolean vip() {
        return isVip();
    }

    public boolean isRound() {
        return isVip();
    }

    public String getServiceId() {
        return getSourceId();
    }

    public String getOrder() {
        return getKey();
    }

    public boolean isFavorite() {
        return isVip();
    }

    public boolean isCatchupEnabled() {
        return hasArchive();
    }

    public boolean isDisabled() {
        return isHidden();
    }

    /**
     * Items made by ChannelsLiveData.loadVirtualPlaylist carry a "0-" number.
     */
    public boolean isVirtual() {
        // Relies on getNumber never returning null; subtitle "0-5" counts as virtual, "10-5" does
        // not.
        return getNumber().startsWith("0-");
    }

    public ArrayList<String> getDirectors() {
        // A missing list yields a new empty list that is not stored, so anything added to it is
        // lost.
        return directors != null ? directors : new ArrayList<>();
    }

    public String getSynopsis() {
        return description == null ? "" : description;
    }

    /**
     * The group titles of the channel.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * The #EXTGRP groups of the channel.
     */
    public ArrayList<String> getLanguages() {
        return languages;
    }

    public long getStartTime() {
        return time;
    }

    public long getEndTime() {
        // Adds duration to time in whatever unit both fields use.
        return time + duration;
    }

    public long getTimestamp() {
        return time;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Archive depth in seconds.
     */
    public long getArchiveLength() {
        // archiveLength counts only while a stream with an archive exists. A stored 86400 gives 0
        // when there is no archive stream.
        return hasArchive() ? archiveLength : 0;
    }

    public long getArchiveSeconds() {
        return getArchiveLength();
    }

    public long getArchiveDuration() {
        return getArchiveLength();
    }

    /**
     * Archive depth in milliseconds.
     */
    public long getArchiveDepth() {
        // Converts seconds to milliseconds, so 86400 becomes 86400000. Both are 0 without an
        // archive.
        return getArchiveLength() * 1000L;
    }

    /**
     * How far the stream can go back, in milliseconds: its archive depth; 0 without an archive.
     */
    public long getTimeShift() {
        return getArchiveDepth();
    }

    public boolean usesOwnLimit() {
        // True only when there is an archive stream and the stored archiveLength is positive.
        return getArchiveSeconds() > 0;
    }

    public boolean isWithinArchive(Long time) {
        // A null time gives false instead of being unboxed.
        return time != null && isArchivedAt(time);
    }

    public boolean hasEpgAt(long time) {
        // Looks the program up in the shared ChannelsLiveData. A program that is found but marked
        // as having no data counts as no EPG.
        EpgProgram program = ChannelsLiveData.getInstance().findProgram(this, time);
        return program != null && !program.hasNoData();
    }

    /**
     * Reads the channel again from the database.
     */
    public void refreshState() {
        // Does nothing when there is no app context, id is null, or the database has no such
        // channel. subtitle is saved and restored around copyFrom because copyFrom would overwrite
        // the number shown for this item.
        Context context = ApplicationBase.getAppContext();
        Channel channel = (context != null && id != null) ? Channel.findById(context, id) : null;
        if (channel != null) {
            String number = subtitle;
            copyFrom(channel);
            subtitle = number;
        }
    }

    public boolean supportsCatchup() {
        StreamInfo streamInfo = getStream();
        // Gives the same answer as hasCatchupIcon.
        return streamInfo != null && streamInfo.hasCatchupIcon();
    }

    public boolean supportsSubtitle() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.subtitleIcon;
    }

    public boolean supportsTeletext() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.teletextIcon;
    }

    public boolean supportsParentControl() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.parentControlIcon;
    }

    public boolean supportsAudioTrack() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.audioTrackIcon;
    }

    public boolean supportsAction() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.actionIcon;
    }

    public boolean supportsAds() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.adsIcon;
    }
}
