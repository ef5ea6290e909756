/*
 * Mutable, serializable record of one playlist stream: flags, numbers and strings set one by one
 * after construction from the URL. Several setters write the same field under other names, so
 * catchupMode, note, recording, locked and catchupSeconds each have more than one writer. Derived
 * answers come from those fields: getPlayUrl picks between url and altUrl, hasArchive and
 * isLiveOnly combine recording, timeshift and the catchup mode, and getChannel turns channelKey
 * into a PlayerType.
 */
package app.ui;

import android.text.TextUtils;

import java.io.Serializable;

public class StreamInfo implements SourceOptions, Serializable {
    /**
     * Plain flags read through the is-getters below; none of these fields is computed from
     * another.
     */
    public boolean ads;
    public boolean adsOverride;
    public boolean archive;
    public boolean catchup;
    public boolean timeshift;
    public boolean playable;
    /**
     * Written by both setRecording and setArchiveEnabled, and required by hasArchive.
     */
    public boolean recording;
    public boolean rewindable;
    /**
     * Holds the catchup icon flag: setCatchupIcon writes it and hasCatchupIcon reads it.
     */
    public boolean locked;

    public int index;
    public int vip;
    public int channelNumber;
    public int sourceIndex;
    public int position;
    public int sortOrder;

    public String title;
    public String description;
    /**
     * Also holds the catchup host written by setCatchupHost.
     */
    public String note;
    public String url;
    public String altUrl;
    public String tag;
    public String channelKey;
    /**
     * Raw mode string written by setCatchupMode, setCatchupType and setProvider; getCatchupMode
     * parses it on every call.
     */
    public String catchupMode;
    public String catchupTemplate;

    public boolean catchupEnable;
    public boolean audioTrackIcon;
    public boolean parentControlIcon;
    public boolean subtitleIcon;
    public boolean actionIcon;
    public boolean teletextIcon;
    public boolean adsIcon;
    public boolean favorite;
    public boolean hiddenFromEpg;
    public boolean pinProtected;
    public boolean recordable;

    /** Archive depth in seconds. */
    public int catchupSeconds;
    public int cropLeft;
    public int cropBottom;

    public String aspect;
    public String userAgent;
    public String defaultTag;
    public String epgSource;
    public String metaUrl;

    /**
     * Only the URL is set here; every other field keeps its default of false, zero or null until a
     * setter runs.
     */
    public StreamInfo(String url) {
        this.url = url;
    }

    public boolean isAdsOverride() {
        return adsOverride;
    }

    public void setAdsOverride(boolean adsOverride) {
        this.adsOverride = adsOverride;
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTag() {
        // A missing tag reads as an empty string, as do note, stream URL, catchup URL and catchup
        // template in their getters.
        return tag == null ? "" : tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public PlayerType getChannel() {
        // Returns null when no key is set or when FeatureFlags.isValid rejects the PlayerType
        // found for it.
        if (!TextUtils.isEmpty(channelKey)) {
            final PlayerType engine = PlayerType.byKey(channelKey, null);
            if (FeatureFlags.isValid(engine)) {
                return engine;
            }
        }
        return null;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public boolean isTimeshift() {
        return timeshift;
    }

    public void setTimeshift(boolean timeshift) {
        this.timeshift = timeshift;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlayUrl() {
        return !TextUtils.isEmpty(altUrl) || url.startsWith("udp") ? altUrl : url;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public boolean hasCatchupIcon() {
        return locked;
    }

    public void setCatchupIcon(boolean catchupIcon) {
        this.locked = catchupIcon;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public boolean isRewindable() {
        return rewindable;
    }

    public void setRewindable(boolean rewindable) {
        this.rewindable = rewindable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public CatchupMode getCatchupMode() {
        return CatchupMode.getInstance(catchupMode);
    }

    public void setCatchupMode(String mode) {
        catchupMode = mode;
    }

    public void setCatchup(boolean catchup) {
        this.catchup = catchup;
    }

    public String getRealCatchupTemplate() {
        // Passes the raw catchupTemplate, which may be null, not the empty-string form that
        // getCatchupTemplate returns.
        return getCatchupMode().getRealCatchupTemplate(catchupTemplate);
    }

    public void setCatchupTemplate(String catchupTemplate) {
        this.catchupTemplate = catchupTemplate;
    }

    public boolean hasCatchup() {
        // Looks only at the mode; unlike hasArchive it ignores the recording flag.
        return CatchupMode.getInstance(catchupMode) != CatchupMode.NO;
    }

    public String getStreamUrl() {
        // Empty for a null url, while getUrl returns the field as it is.
        return url == null ? "" : url;
    }

    public String getCatchupUrl() {
        // Reads altUrl, the same field getPlayUrl may choose.
        return altUrl == null ? "" : altUrl;
    }

    public String getCatchupTemplate() {
        return catchupTemplate == null ? "" : catchupTemplate;
    }

    /**
     * The channel id of the playlist entry (ch-id), kept in the tag.
     */
    public String getChannelId() {
        return getTag();
    }

    public void setCatchupHost(String catchupHost) {
        // The host is what CatchupMode expands as {catchup-host}, read through getNote.
        this.note = catchupHost;
    }

    public void setCatchupType(String catchupType) {
        this.catchupMode = catchupType;
    }

    public void setProvider(String provider) {
        this.catchupMode = provider;
    }

    public CatchupMode getProvider() {
        // getProvider and getRuleSettings both return the parsed catchupMode, whichever setter
        // wrote it.
        return getCatchupMode();
    }

    public CatchupMode getRuleSettings() {
        return getCatchupMode();
    }

    public void setCatchupEnable(boolean catchupEnable) {
        this.catchupEnable = catchupEnable;
    }

    public void setCatchupSeconds(int catchupSeconds) {
        this.catchupSeconds = catchupSeconds;
    }

    public void setArchiveDuration(int seconds) {
        // Same field as setCatchupSeconds.
        this.catchupSeconds = seconds;
    }

    /**
     * Archive depth in seconds, compared by SourceInfo.hasArchiveSince with a number of seconds.
     */
    public int getCatchupSeconds() {
        return catchupSeconds;
    }

    public void setArchiveEnabled(boolean enabled) {
        // Shares the recording field with setRecording, so turning the archive on also marks the
        // stream as recording.
        this.recording = enabled;
    }

    /**
     * An archive needs the catchup flag of the playlist entry and a catchup mode other than NO.
     */
    public boolean hasArchive() {
        // Both parts must hold; when recording is false the mode is not even parsed.
        return recording && getCatchupMode().hasArchive();
    }

    public boolean isLiveOnly() {
        // True only without an archive and without timeshift; a timeshift stream is not live-only
        // even with no archive.
        return !hasArchive() && !timeshift;
    }

    public boolean isPlayableNow() {
        // Builds on getPlayUrl, so a udp url with no altUrl counts as not playable.
        return !TextUtils.isEmpty(getPlayUrl());
    }

    public boolean isCurrent() {
        // A stream is current whenever the archive flag is off.
        return !archive;
    }

    public boolean hasEpg() {
        // EPG is shown unless hiddenFromEpg was set; the default false means shown.
        return !hiddenFromEpg;
    }

    public PlayerType getPlayer() {
        return getChannel();
    }

    public String getPlayerAspect() {
        return aspect;
    }

    @Override
    public String getAspectTag() {
        return aspect;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public void setCropBottom(int cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAudioTrackIcon(boolean audioTrackIcon) {
        this.audioTrackIcon = audioTrackIcon;
    }

    public void setParentControlIcon(boolean parentControlIcon) {
        this.parentControlIcon = parentControlIcon;
    }

    public void setSubtitleIcon(boolean subtitleIcon) {
        this.subtitleIcon = subtitleIcon;
    }

    public void setActionIcon(boolean actionIcon) {
        this.actionIcon = actionIcon;
    }

    public void setTeletextIcon(boolean teletextIcon) {
        this.teletextIcon = teletextIcon;
    }

    public void setAdsIcon(boolean adsIcon) {
        this.adsIcon = adsIcon;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setHiddenFromEpg(boolean hiddenFromEpg) {
        this.hiddenFromEpg = hiddenFromEpg;
    }

    public void setPinProtected(boolean pinProtected) {
        this.pinProtected = pinProtected;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    public void setEpgSource(String epgSource) {
        this.epgSource = epgSource;
    }

    public void setMetaUrl(String metaUrl) {
        this.metaUrl = metaUrl;
    }
}
