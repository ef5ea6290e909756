package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import team.anterra.player.ApplicationBase;

public class SourceInfo extends MediaItem implements Serializable {
    public String epgId;
    public String epgChannelId;
    public long archiveLength;
    public boolean isCatchup;
    public Long channelId;
    public TvgIdMode tvgIdMode;

    /**
     * channelId is kept apart from copyFrom, so refreshing from another channel leaves it
     * unchanged.
     */
    public SourceInfo(Channel channel) {
        copyFrom(channel);
        channelId = channel.channelId;
    }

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

    public void addStreams(ArrayList<StreamInfo> streams) {
        if (streams != null && streams.size() > 0) {
            if (this.streams == null) this.streams = new ArrayList<>();
            this.streams.addAll(streams);
        }
    }

    /**
     * Unlike streams and badges, actors is always non-null after this call, even for null or empty
     * input.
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

    public void initCollections() {
        actors = new ArrayList<>();
        actorSet = new HashSet<>();
    }

    /**
     * The titles are joined with a bullet. Badges are not merged. channelId 0 then marks the item
     * as merged, so getKey starts with "0".
     */
    public void merge(Channel channel) {
        title = title.concat(" \u2022 ").concat(channel.title);
        addStreams(channel.streams);
        addActors(channel.actors);
        channelId = 0L;
    }

    public boolean hasArchiveSince(long days) {
        if (hasArchive()) {
            StreamInfo stream = getStream();
            if (stream != null) {
                int maxDays = stream.getArchiveDays();
                Provider provider = stream.getProvider();
                if (provider.hasArchive() && maxDays >= days) return true;
            }
        }
        return false;
    }

    public boolean isSameChannel(SourceInfo another) {
        if (another != null && another.id != null) {
            return id.equals(another.id);
        }
        return false;
    }

    public Player resolvePlayer(Context context) {
        if (AppSettings.isPlayerSetByKey(context, this)) {
            return AppSettings.getPlayerByKey(context, this);
        }
        StreamInfo streamInfo = getStream();
        if (streamInfo != null) {
            Player player = streamInfo.getPlayer();
            if (player != null) return player;
        }
        return AppSettings.getDefaultPlayer(context);
    }

    public boolean isCurrent() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isCurrent();
    }

    /**
     * Times earlier than now are converted by dividing the difference by 1000. Future times always
     * give false.
     */
    public boolean isArchivedAt(long unixTime) {
        if (hasArchive()) {
            long now = ApplicationBase.getCurrentTime();
            if (unixTime <= now) return hasArchiveSince((now - unixTime) / 1000);
        }
        return false;
    }

    public String buildArchiveUrl(Long unixTimeFrom, Long unixTimeTo) {
        StreamInfo streamInfo = getStream();
        if (streamInfo != null) {
            Provider provider = streamInfo.getProvider();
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
     * This returns 0 without an archive or for a start time in the future. For example, a 90000
     * difference gives 90.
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
     * This returns null whenever there is more than one stream.
     */
    public Badge getSingleBadge() {
        if (!hasMultipleStreams()) return getBadge();
        return null;
    }

    public ArrayList<String> getActors() {
        return actors;
    }

    /**
     * This concatenates the channel id and title with no separator, for example 12 and "News" give
     * "12News". Either part is skipped when missing.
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
     * The order of precedence is the per-item setting, then the stream's non-empty aspect, then
     * the app default.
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

    public boolean isLocked() {
        StreamInfo streamInfo = getStream();
        return streamInfo != null && streamInfo.isLocked();
    }
}
