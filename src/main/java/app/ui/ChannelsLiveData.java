/*
 * Holds the app-wide channel list as LiveData, together with the playback state: the selected
 * source, archive time, play mode and a queued seek position. Loading runs on new threads in
 * loadAll, addSourcesAsync and replaceChannels. They build SourceInfo items from the source
 * database, write EPG cross-channel link rows in batches, attach logos with enrichLogos and
 * publish the result with postValue. getValue hands out a new list sorted by subtitle prefix on
 * every call, so readers can reorder or filter it without touching what observers hold.
 * Next/previous navigation and getSelectedIndex first pick a list from the AppSettings source
 * mode, then locate selectedSource in it. Programme lookups go through findProgram at
 * getCurrentTime, which prefers archiveTime over the server clock.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.WorkManager;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BaseContentProvider;
import team.anterra.player.channels.ChannelMergeWork;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Background loaders publish with postValue; replaceNonVirtual publishes with setValue from the
 * main thread.
 */
public class ChannelsLiveData extends MutableLiveData<ArrayList<SourceInfo>> {
    /**
     * Created lazily by getInstance; the field is public, so other code can also read or replace
     * it.
     */
    public static ChannelsLiveData instance = null;

    /**
     * The channel being played; loadSourceChannels and replaceChannels re-point it to the freshly
     * built item that matches it, so later indexOf lookups on new lists can find it.
     */
    public SourceInfo selectedSource;
    /**
     * Supplies "now" for live playback; setSelectedSource syncs it on every selection.
     */
    public ServerClock serverClock = new ServerClock(ApplicationBase.getContext());
    /**
     * Null means live time; getCurrentTime returns this value while it is set.
     */
    public Long archiveTime;
    /**
     * Starts as live; record is never assigned anywhere in this class.
     */
    public PlayMode playMode = PlayMode.live;
    /**
     * A seek position waiting for the next start of the selected source, null when none.
     */
    public Long seekPosition;

    /**
     * The channels menu section is invalidated before the instance exists, and only on the first
     * call.
     */
    public static ChannelsLiveData getInstance() {
        if (instance == null) {
            ItemListLiveData.getInstance().invalidate(MenuSection.channels);
            instance = new ChannelsLiveData();
        }
        return instance;
    }

    /**
     * Returns the highest numeric channel number, or 0 for an empty list. Example: numbers "3-12",
     * "3-7" and "abc" give 12, because "abc" fails the digit test.
     */
    public int getMaxNumber() {
        ArrayList<SourceInfo> list = getValue();
        int max = 0;
        for (SourceInfo item: list) {
            String number = item.getNumber();
            // the number after the source prefix, "3-12" gives 12
            number = number.substring(number.lastIndexOf('-') + 1).trim();
            // At most nine digits are accepted, which keeps Integer.parseInt below its overflow
            // limit; a ten-digit number is skipped instead of throwing.
            if (number.matches("\\d{1,9}") && Integer.parseInt(number) > max) max = Integer.parseInt(number);
        }
        return max;
    }

    /**
     * The argument is passed as sortIds with parent "all": it both filters channels by source id
     * and sets their order numbers, and the call runs the full reload side effects of
     * loadSourceChannels.
     */
    public ArrayList<SourceInfo> getChannelsByIds(ArrayList<Long> favChannels) {
        return loadSourceChannels("all", favChannels);
    }

    /**
     * Only does work when split playlists are enabled; otherwise it returns an empty list and
     * leaves the LiveData untouched. The query yields three blocks in order: rows with a base id,
     * rows with a split id, and rows with neither. Within each block, rows are sorted by base,
     * split and uid.
     */
    public ArrayList<SourceInfo> loadVirtualPlaylist() {
        Context context = ApplicationBase.getAppContext();
        if (AppSettings.isSplitPlaylist(context)) {
            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT 1 order_view, baseid_channel, splitid_channel, uid_channel, id_source " +
                                            "FROM virtual_playlist vp, channels c WHERE vp.baseid_channel>0 AND vp.uid_channel=c._id " +
                                            "UNION SELECT 2, baseid_channel, splitid_channel, uid_channel, id_source " +
                                            "FROM virtual_playlist vp, channels c WHERE vp.uid_channel=c._id AND vp.splitid_channel>0 " +
                                            "UNION SELECT 3, baseid_channel, splitid_channel, uid_channel, id_source " +
                                            "FROM virtual_playlist vp, channels c WHERE vp.uid_channel=c._id AND vp.splitid_channel=0 AND vp.baseid_channel=0 " +
                                            "ORDER BY 1,2,3,4", null);

            int uidColumn = cursor.getColumnIndex("uid_channel");
            int splitIdColumn = cursor.getColumnIndex("splitid_channel");
            int baseIdColumn = cursor.getColumnIndex("baseid_channel");

            ArrayList<SourceInfo> virtualList = new ArrayList<>();

            // On an empty cursor, isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst();
            SourceInfo item = null;
            long baseIdPrev = -1, splitIdPrev = -1;
            while (!cursor.isAfterLast()) {
                long uid = cursor.getLong(uidColumn);
                long splitId = cursor.getLong(splitIdColumn);
                long baseId = cursor.getLong(baseIdColumn);

                Channel channel = Channel.findById(context, uid);
                if (channel != null) {
                    // Rows with the same base or split id as the previous one are merged into one item
                    if (item == null || ( (baseId <= 0 || baseId != baseIdPrev) && (splitId <= 0 || splitId != splitIdPrev) ) ) {
                        item = new SourceInfo(channel);
                        // Only items with a positive split id are added, with subtitle "0-" plus
                        // that id; base-only and plain items are built and merged into but never
                        // listed.
                        if (splitId > 0) {
                            item.setSubtitle("0-" + splitId);
                            virtualList.add(item);
                        }
                    }
                    else {
                        item.merge(channel);
                    }
                    // The previous ids advance only for rows whose channel was found, so a missing
                    // channel does not break a run of merged rows.
                    splitIdPrev = splitId;
                    baseIdPrev = baseId;
                }
                cursor.moveToNext();
            }
            cursor.close();

            // The replacement is posted to the main thread, so the LiveData gets the virtual items
            // after this method has already returned.
            replaceNonVirtual(virtualList);

            return virtualList;
        }
        return new ArrayList<>();
    }

    /**
     * The field initialiser sets serverClock, so 0 comes back only if the clock has been set to
     * null.
     */
    public Long getCurrentTime() {
        if (archiveTime != null) {
            return archiveTime;
        } else if (serverClock != null) {
            return serverClock.getNow();
        } else {
            return 0L;
        }
    }

    /**
     * Steps back one unit before the start of the programme at the current time. The earlier
     * programme is returned only when the selected channel's archive covers its start time.
     * getStartTime is called directly on the findProgram result, which falls back to a placeholder
     * programme rather than null.
     */
    public EpgProgram getPreviousProgram() {
        SourceInfo channel = getSelectedSource();
        EpgProgram program = null;

        if (channel != null) {
            long startTime = findProgram(channel, getCurrentTime()).getStartTime();
            program = findProgram(channel, startTime - 1);
            if (program != null && channel.isWithinArchive(program.getStartTime())) {
                return program;
            }
        }
        return null;
    }

    public SourceInfo getSelectedSource() {
        return selectedSource;
    }

    /**
     * Returns null when nothing with a channel id is selected, or when neither the selection nor
     * its subtitle occurs in the chosen list. Mode 0 is the recent list from settings, 9 the
     * virtual channels, 5 one source's channels, and 2-4 or 6-8 the tag, country or language
     * filters. Any other mode, or filtering switched off, uses the whole sorted list.
     */
    public SourceInfo getPrevSource() {
        SourceInfo result = null;
        Context context = ApplicationBase.getAppContext();
        if (selectedSource != null && selectedSource.getChannelId() != null) {
            int newindex;
            ArrayList<SourceInfo> mSourcesList = new ArrayList<>();
            int savedGroup = AppSettings.getSourceMode(context);

            String sourceFilter = AppSettings.getSourceFilter(context);
            String channelFilter = AppSettings.getChannelFilter(context);

            if (!AppSettings.isFilterEnabled(context)) {
                mSourcesList = getSorted();
            } else {
                switch (savedGroup) {
                    case 0:
                        mSourcesList = loadChannelsFromSettings();
                        break;
                    case 9:
                        mSourcesList = getVirtualChannels();
                        break;
                    case 5:
                        mSourcesList = getChannelsByType(sourceFilter);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        mSourcesList = filterChannels(savedGroup, sourceFilter, channelFilter);
                        break;
                    default:
                        mSourcesList = getSorted();
                }
            }

            // indexOf relies on SourceInfo.equals, so an item rebuilt by a reload may not be found
            // and the subtitle fallback takes over.
            newindex = mSourcesList.indexOf(selectedSource);

            if (newindex != -1) {
                result = previousIn(newindex, mSourcesList);
            } else {
                // Fall back to the first source with the same subtitle
                for (MediaItem item: mSourcesList) {
                    // Example: a selected "3-12" that is missing as an object still finds the
                    // first item whose subtitle is "3-12".
                    if (selectedSource.getSubtitle().equals(item.getSubtitle())) {
                        newindex = mSourcesList.indexOf(item);
                        result = previousIn(newindex, mSourcesList);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Appends one source's channels to a copy of the current list on a worker thread. It does not
     * drop that source's existing items first, and it publishes nothing when the source yields no
     * channels. With a single parent id, loadSourceChannels skips clearing cross-channel rows and
     * the merge step.
     */
    public void addSourcesAsync(String parentid) {
        final Context context = ApplicationBase.getAppContext();

        Thread thread = new Thread(()-> {
            ArrayList<SourceInfo> oldList = getValue();

            ArrayList<Long> sortIds = SourceDatabase.getSourceIdsByTypes3(context, "P","PO","PB");

            ArrayList<SourceInfo> newList = loadSourceChannels(parentid, sortIds);
            oldList.addAll(newList);

            if (!newList.isEmpty()) {
                // Orders items by their source's position in sortIds; old items whose source is
                // not listed get -1 and move to the front. Collections.sort is stable, so channels
                // of one source keep their relative order.
                Collections.sort(oldList, (sourceInfo, t1) -> sortIds.indexOf(sourceInfo.sourceId)-sortIds.indexOf(t1.sourceId));

                postValue(oldList);

                GroupsLiveData.getInstance(context).refresh();
            }
        });
        thread.start();
    }

    public void reload() {
        loadAll();
    }

    /**
     * Runs the logo query on the calling thread, then posts a fresh list so that observers receive
     * the updated logos.
     */
    public void resetSorted() {
        ArrayList<SourceInfo> mSourcesList = getValue();
        enrichLogos(mSourcesList);
        postValue(new ArrayList<>(mSourcesList));
    }

    /**
     * Looks one unit past the end of the current programme; the result is kept only when the
     * channel's archive covers its start time.
     */
    public EpgProgram getNextProgram() {
        SourceInfo channel = getSelectedSource();
        EpgProgram program = null;

        if (channel != null) {
            long endTime = findProgram(channel, getCurrentTime()).getEndTime();
            program = findProgram(channel, endTime + 1);
            if (program != null && channel.isWithinArchive(program.getStartTime())) {
                return program;
            }
        }
        return null;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Queues an immediate check for each playlist source of types P, PO and PB.
     */
    public void checkAllSources() {
        for (Pair<String, String> source : SourceDatabase.getUrlAndTypePairsByTypes3(ApplicationBase.getAppContext(), "PO", "P", "PB")) {
            SourceCheckerWork.enqueueNow(source);
        }
    }

    public Long getArchiveTime() {
        return archiveTime;
    }

    /**
     * Has no effect for a source without archive, because setArchiveTime ignores it.
     */
    public void switchToArchiveNow() {
        setArchiveTime(serverClock.getNow());
    }

    /**
     * Rebuilds the recent list from three parallel settings lists, and only when all three are
     * non-empty. The id and the stored number select the item; the name is passed but not used in
     * the match. Entries with no matching item are left out.
     */
    public ArrayList<SourceInfo> loadChannelsFromSettings() {
        Context context = ApplicationBase.getAppContext();

        ArrayList<SourceInfo> result = new ArrayList<>();

        ArrayList<String> arrayIds = AppSettings.getPlaylistIds(context);
        ArrayList<String> arrayNames = AppSettings.getPlaylistNames(context);
        ArrayList<String> arrayTypes = AppSettings.getPlaylistTypes(context);

        if (arrayIds != null && !arrayIds.isEmpty() && arrayNames != null && !arrayNames.isEmpty() && arrayTypes != null && !arrayTypes.isEmpty()) {
            for (int i=0;i<arrayIds.size();i++) {
                // A names or types list that is shorter than the ids yields "" for the missing
                // entries. An id without a number then resolves to the fallback item for that id.
                String id = arrayIds.size()>i ? arrayIds.get(i) : "";
                String name = arrayNames.size()>i ? arrayNames.get(i) : "";
                String type = arrayTypes.size()>i ? arrayTypes.get(i) : "";
                SourceInfo source = findChannelByIdAndType(id, name, type);
                if (source != null) result.add(source);
            }
        }

        return result;
    }

    /**
     * Mirror of getPrevSource, stepping forward: the last item wraps to the first.
     */
    public SourceInfo getNextSource() {
        SourceInfo result = null;
        Context context = ApplicationBase.getAppContext();
        if (selectedSource != null && selectedSource.getChannelId() != null) {
            int newindex;
            ArrayList<SourceInfo> mSourcesList = new ArrayList<>();
            int savedGroup = AppSettings.getSourceMode(context);

            String sourceFilter = AppSettings.getSourceFilter(context);
            String channelFilter = AppSettings.getChannelFilter(context);

            if (!AppSettings.isFilterEnabled(context)) {
                mSourcesList = getSorted();
            } else {
                switch (savedGroup) {
                    case 0:
                        mSourcesList = loadChannelsFromSettings();
                        break;
                    case 9:
                        mSourcesList = getVirtualChannels();
                        break;
                    case 5:
                        mSourcesList = getChannelsByType(sourceFilter);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        mSourcesList = filterChannels(savedGroup, sourceFilter, channelFilter);
                        break;
                    default:
                        mSourcesList = getSorted();
                }
            }

            newindex = mSourcesList.indexOf(selectedSource);

            if (newindex != -1) {
                result = nextIn(newindex, mSourcesList);
            } else {
                // Fall back to the first source with the same subtitle
                for (MediaItem item: mSourcesList) {
                    if (selectedSource.getSubtitle().equals(item.getSubtitle())) {
                        newindex = mSourcesList.indexOf(item);
                        result = nextIn(newindex, mSourcesList);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unlike the navigation methods, mode 1 here means the whole sorted list, and an unknown mode
     * leaves the list empty, giving index 0. Returns 0 when nothing is selected.
     */
    public int getSelectedIndex() {
        Context context = ApplicationBase.getAppContext();
        int result = 0;

        if (selectedSource != null) {
            ArrayList<SourceInfo> mList = new ArrayList<>();

            if (!AppSettings.isFilterEnabled(context)) {
                mList = getSorted();
            } else {
                int savedGroup = AppSettings.getSourceMode(context);

                String sourceFilter = AppSettings.getSourceFilter(context);
                String channelFilter = AppSettings.getChannelFilter(context);

                switch (savedGroup) {
                    case 0:
                        mList = loadChannelsFromSettings();
                        break;
                    case 1:
                        mList = getSorted();
                        break;
                    case 9:
                        mList = getVirtualChannels();
                        break;
                    case 5:
                        mList = getChannelsByType(sourceFilter);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        mList = filterChannels(savedGroup, sourceFilter, channelFilter);
                        break;
                    default:
                        break;
                }
            }

            result = mList.indexOf(selectedSource);

            // Fallback by group: keeps the last item of the same group, and stops early at one
            // whose title also matches. Example: group matches at 3, 4 and 5 with the title at 4
            // gives 4; with no title match it gives 5.
            if (result == -1) {
                result = 0;
                for (int i=0;i<mList.size();i++) {
                    if (selectedSource.getGroup().equalsIgnoreCase(mList.get(i).getGroup())) {
                        result = i;
                        if (selectedSource.getTitle().equalsIgnoreCase(mList.get(i).getTitle())) break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Full reload on a worker thread: reads the ordered ids of P, PO and PB sources and rebuilds
     * every channel through loadSourceChannels. That call clears and rewrites the EPG links and
     * runs the merge. The result is posted and the groups are refreshed.
     */
    public void loadAll() {
        final Context context = ApplicationBase.getAppContext();
        Thread thread = new Thread(() -> {
            ArrayList<Long> sortIds = SourceDatabase.getSourceIdsByTypes3(context, "P", "PO", "PB");
            ArrayList<SourceInfo> result = getChannelsByIds(sortIds);
            postValue(result);
            GroupsLiveData.getInstance(context).refresh();
        });
        thread.start();
    }

    /**
     * hasSelectedSource also demands an archive, so a selected channel without archive gets null
     * here. In archive mode the programme is taken at the archive time, not at now.
     */
    public EpgProgram getLiveProgram() {
        if (hasSelectedSource() && selectedSource != null) {
            return findProgram(selectedSource, getCurrentTime());
        }
        return null;
    }

    /**
     * Picks the "0-" subtitled virtual items that loadVirtualPlaylist produced.
     */
    public ArrayList<SourceInfo> getVirtualChannels() {
        ArrayList<SourceInfo> result = new ArrayList<>();
        ArrayList<SourceInfo> mSourcesList = getValue();
        for (SourceInfo item: mSourcesList) {
            if (item.isVirtual() && item.getSubtitle().startsWith("0-")) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns a fresh list in prefix order, so callers may change it without affecting other
     * readers.
     */
    public ArrayList<SourceInfo> getSorted() {
        ArrayList<SourceInfo> result = getValue();
        sortByPrefix(result);
        return result;
    }

    /**
     * Never returns null: with no value yet, an empty list comes back. Each call copies and sorts
     * the stored list, but the SourceInfo elements themselves are shared, not copied.
     */
    @NonNull
    @Override
    public ArrayList<SourceInfo> getValue() {
        ArrayList<SourceInfo> list = new ArrayList<>();
        if (super.getValue() != null) {
            list = new ArrayList<>(super.getValue());
            sortByPrefix(list);
        }
        return list;
    }

    /**
     * Only the time is cleared; playMode stays as it is, so switching back to live also needs
     * setSelectedSource, as in playChannel.
     */
    public void clearArchiveTime() {
        archiveTime = null;
    }

    /**
     * Ignored unless the selected source has an archive; in that case the play mode stays
     * unchanged too.
     */
    public void setArchiveTime(long time) {
        if (hasSelectedSource()) {
            archiveTime = time;
            playMode = PlayMode.archive;
        }
    }

    /**
     * Switches to live mode and syncs the clock, but leaves archiveTime set. getCurrentTime keeps
     * returning a stale archive time until clearArchiveTime runs.
     */
    public void setSelectedSource(SourceInfo sourceInfo) {
        selectedSource = sourceInfo;
        serverClock.sync(ApplicationBase.getContext());
        playMode = PlayMode.live;
    }

    /**
     * True only for a selected source that reports an archive since time 0, not for any selection.
     */
    public boolean hasSelectedSource() {
        return (selectedSource != null && selectedSource.hasArchiveSince(0));
    }

    /**
     * Exact, case-sensitive subtitle match; the first hit in prefix order wins.
     */
    public SourceInfo findSourceById(String id) {
        ArrayList<SourceInfo> list = getValue();

        for (SourceInfo item : list) {
            if (id.equals(item.getSubtitle())) {
               return item;
            }
        }
        return null;
    }

    // Sorts by the part of the subtitle before the first "-"
    public final void sortByPrefix(ArrayList<SourceInfo> list) {
        // Prefixes are compared as strings, so "12-5" sorts before "3-1" because "12" < "3". A
        // pair where either subtitle lacks "-" compares as equal.
        Collections.sort(list, (objCat1, objCat2) -> {
            String sa1, sa2;
            int result = 0;
            try {
            	if (objCat1.getSubtitle().contains("-") && objCat2.getSubtitle().contains("-")) {
                    sa1 = objCat1.getSubtitle().split("-")[0];
                    sa2 = objCat2.getSubtitle().split("-")[0];
                    result = sa1.compareTo(sa2);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        });
    }

    /**
     * Index 0 wraps to the last item; for example, index 0 in a list of 5 returns the item at 4.
     * -1 gives null.
     */
    public final SourceInfo previousIn(int index, ArrayList<SourceInfo> listSources) {
        if (index != -1) {
            if (index-1 == -1) {
                return listSources.get(listSources.size()-1);
            } else {
                return listSources.get(index-1); //return previous
            }
        }
        return null;
    }

    /**
     * Builds one SourceInfo per channel whose source id is in sortIds and assigns subtitles and
     * order numbers. For each channel it queues its EPG link rows in batches of 5000. It then
     * rebuilds the EPG index, merges channels on a full reload, attaches logos and notifies the
     * channels menu section when anything loaded.
     */
    public final ArrayList<SourceInfo> loadSourceChannels(String parentid, ArrayList<Long> sortIds) {
        final Context context = ApplicationBase.getAppContext();

        ArrayList<SourceInfo> sources = new ArrayList<>();

        // When true, subtitles stay unprefixed; otherwise each subtitle gets its source id and "-"
        // in front.
        boolean cannumber = SourceDatabase.hasFewChannelSources(context);

        // clear epg table pool
        if (parentid.equals("all")) {
            // Rows of type '*' survive the clear; enrichLogos joins on exactly those rows.
            context.getContentResolver().delete(EPGContentProvider.crossChannelsUri, "field_type<>'*'", null);
        }

        ContentBatcher.BatchCallback batchCallback = (uri, cv) -> context.getContentResolver().bulkInsert((Uri)uri, cv);
        ContentBatcher epgbatcher = new ContentBatcher(5000, batchCallback);

        String last_source = "-1";
        int numsrc=1;

        for (Channel item: Channel.getBySource(context, parentid.equals("all") ? "s.id_source" : parentid)) {
            long tvid = item.getSourceId();
            // Only channels whose source id is in sortIds are loaded.
            if (sortIds.contains(tvid)) {
                // The per-source counter restarts whenever the source id changes, so numbering is
                // per source only if channels of one source come consecutively.
                if (!last_source.equalsIgnoreCase(String.valueOf(item.getSourceId()))) {
                    numsrc = 1;
                }
                last_source = String.valueOf(item.getSourceId());
                boolean addNumber = false;

                SourceInfo source = new SourceInfo(item);

                if (cannumber) {
                    if (!TextUtils.isEmpty(source.getSubtitle())) {
                        source.setSubtitle(source.getSubtitle());
                    } else { // number channels if empty subtitle
                        addNumber = true;
                        source.setSubtitle(Integer.toString(numsrc));
                    }
                } else {
                    // The order number is the source's 1-based position in sortIds. Example:
                    // sortIds [7, 3] give a channel of source 3 the value "2".
                    source.setOrderNumber(""+(sortIds.indexOf(tvid)+1));

                    // Example: source 3 with subtitles "", "7", "" gives "3-1", "3-7", "3-2"; only
                    // generated numbers advance the counter.
                    String number = source.getSourceId()+"-";
                    if (!TextUtils.isEmpty(source.getSubtitle())) {
                        source.setSubtitle(number+source.getSubtitle());
                    }
                    else { // number channels if empty subtitle
                        addNumber = true;
                        source.setSubtitle(number+numsrc);
                    }
                }
                if (addNumber) {
                    numsrc++;
                }

                // скопируем совпадения для ранее загруженного из списка плейлиста
                if (selectedSource != null && selectedSource.getName().equalsIgnoreCase(source.getName())) {
                    if (selectedSource.getTvgId().equalsIgnoreCase(source.getTvgId())) {
                        // Only the selection reference changes; play mode and archive time stay,
                        // so playback keeps its state on the new object.
                        selectedSource = source;
                    }
                }

                sources.add(source);

                // The later of the item's timestamp and the channel's last update is stored with
                // every link row.
                long mTimeStamp = Math.max(source.getTimestamp(), item.getLastUpdated());

                TvgIdMode tvgIdMode = item.getTvgIdMode();
                // The internal-id row is written in mode all, or in mode internal with internal
                // use on. The EPG source id is written only in internal mode; mode all writes 0.
                if (tvgIdMode == TvgIdMode.all || (tvgIdMode == TvgIdMode.internal && item.isUseInternal())) {
                    String epgid = item.getInternalEpgId();
                    if (!TextUtils.isEmpty(epgid)) {
                        ContentValues cv2 = EpgDatabase.createValues(
                                tvgIdMode==TvgIdMode.internal ? item.getEpgSourceId() : 0L,
                                source.getChannelId(), "I", epgid, mTimeStamp);
                        epgbatcher.add(EPGContentProvider.crossChannelsUri, cv2);
                    }
                }

                String epgid = item.getExternalEpgId();
                if (!TextUtils.isEmpty(epgid)) {
                    ContentValues cv2 = EpgDatabase.createValues(item.getEpgSourceId(), source.getChannelId(), "N", epgid, mTimeStamp);
                    epgbatcher.add(EPGContentProvider.crossChannelsUri, cv2);
                }

                // Every channel gets at least this row: its lowercased name with EPG source 0.
                ContentValues cv = EpgDatabase.createValues(0L, source.getChannelId(), "N", item.getName().toLowerCase(), mTimeStamp);
                epgbatcher.add(EPGContentProvider.crossChannelsUri, cv);
            }
        }

        // A failure writing the last batch is swallowed, so the list is still returned even when
        // some rows were not written.
        try {
            epgbatcher.flush();
        } catch(Exception e) {
            //do nothing
        }

        // The index is rebuilt after all rows are in, so lookups see the complete set.
        EpgDatabase.rebuildIndex(context);

        // Merging runs only on a full reload, never for one source.
        if (parentid.equals("all")) ChannelMergeWork.mergeAll();

        enrichLogos(sources);

        ArrayList<SourceInfo> newList = new ArrayList<>(sources);

        if (!newList.isEmpty()) {
            ItemListLiveData.getInstance().notifyUpdated(MenuSection.channels);
        }

        return newList;
    }

    /**
     * Cancels the source's channel work by tag, removes its items from the list and deletes its
     * row through the content provider. The posted list is a filtered copy, so the removal reaches
     * observers asynchronously.
     */
    public void removeSource(long parentid) {
        final Context context = ApplicationBase.getAppContext();
        WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix+parentid);

        ArrayList<SourceInfo> sources = new ArrayList<>();

        for (SourceInfo item: getValue()) {
            if (item.sourceId != parentid) {
                sources.add(item);
            }
        }

        postValue(sources);

        context.getContentResolver().delete(BaseContentProvider.sourcesUri, "id_source='"+parentid+"'", null);

        StorageUtils.getSavedAppFile("playlist_"+parentid+".m3u");
    }

    public void replaceNonVirtual(ArrayList<SourceInfo> virtualList) {
        // Read and set on the main thread, behind the posts still pending there, so that a list
        // that another thread has just posted is not read stale and posted back over it.
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<SourceInfo> sourcesList = new ArrayList<>();

            for (SourceInfo item: getValue()) {
                // Every old "0-" item is dropped before the new virtual items are appended, so
                // repeated calls replace them instead of duplicating them.
                if (!item.getSubtitle().startsWith("0-")) {
                   sourcesList.add(item);
                }
            }

            sourcesList.addAll(virtualList);

            setValue(sourcesList);
        });
    }

    /**
     * The copy shares its items with the stored list, so refreshState changes both. The post only
     * makes observers run again.
     */
    public void refreshAll() {
        ArrayList<SourceInfo> list = getValue();
        for (SourceInfo item: list) {
            item.refreshState();
        }
        postValue(list);
    }

    /**
     * Fills logos in place and returns the same list. Logos come from '*' cross-channel rows whose
     * EPG source passes the enable and logo flags. The map is keyed by channel uid, and each
     * source is looked up first by channel id and then by internal tvg id, in that order. Any
     * exception is printed and leaves the list as it was.
     */
    public ArrayList<SourceInfo> enrichLogos(ArrayList<SourceInfo> mSources) {
        Context context = ApplicationBase.getAppContext();
        Cursor cLogo = null;
        try {
            MultiMap<String, String> logos = new MultiMap<>();

            SQLiteDatabase logodb = EpgDatabase.getInstance(context).getReadableDatabase();
            cLogo = logodb.rawQuery(
                    "SELECT cr.uid_channel, c.icon FROM crosschannels cr, channels c, epgsources e WHERE cr.id_epgsource=e.id_epgsource AND e.enable=1*e.isuse_logo=1 AND cr.field_type='*' AND cr.id_epgsource=c.id_epgsource AND cr.value=c.id_epgchannel AND c.icon<>''",
                    null, null);

            try {
                for (cLogo.moveToFirst(); !cLogo.isAfterLast(); cLogo.moveToNext()) {
                    String sourceid = cLogo.getString(0);
                    String logo = cLogo.getString(1);
                    logos.put(sourceid, logo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cLogo.close();

            for (SourceInfo mSource: mSources) {
                ArrayList<String> logo = logos.get(String.valueOf(mSource.getChannelId()));
                mSource.setLogo(logo);
                mSource.setLogo(logos.get(mSource.internalTvgId));
            }
            logos.clear();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cLogo != null) {
                cLogo.close();
            }
        }

        return mSources;
    }

    /**
     * Selecting first switches to live and syncs the clock, and only then is the clock moved to
     * timeShift, so the sync cannot undo it. Archive mode follows only for a source with archive;
     * archiveTime itself is not set here.
     */
    public void setSourceArchive(SourceInfo source, Long timeShift) {
        setSelectedSource(source);
        serverClock.setTime(timeShift);
        if (hasSelectedSource()) {
            playMode = PlayMode.archive;
        }

    }

    /**
     * Gathers tags (mode 2), countries (3) or languages (4) from the sorted list; other modes give
     * an empty result. An empty sourceid means all sources; otherwise it must equal the source id,
     * ignoring case. Example: tags [news, sport] and [sport, kids] give [news, sport, kids],
     * because duplicates are dropped in first-seen order.
     */
    public ArrayList<String> collectNames(int savedGroup, String sourceid) {
        ArrayList<String> nameList = new ArrayList<>();

        ArrayList<SourceInfo> mSources = getSorted();
        for (SourceInfo source: mSources) {
            boolean skip = true;
            // skip is true when the source passes the filter.
            if (!sourceid.isEmpty()) skip = sourceid.equalsIgnoreCase(source.sourceId.toString());

            if (skip) {
                if (savedGroup == 2) {
                    nameList.addAll(source.getTags());
                } else if (savedGroup == 3) {
                    nameList.addAll(source.getCountries());
                } else if (savedGroup == 4) {
                    nameList.addAll(source.getLanguages());
                }
            }
        }
        return new ArrayList<>(new LinkedHashSet<>(nameList));
    }

    /**
     * Within the exact group, an item whose tvg id equals tvgname (ignoring case) wins; otherwise
     * the last item of the group is returned, or null when the group is absent.
     */
    public SourceInfo findChannelById(String group, String tvgname) {
        SourceInfo source = null;

        ArrayList<SourceInfo> mSources = getValue();

        for (SourceInfo item: mSources) {
            if (item.getGroup().equals(group)) {
                if (tvgname.equalsIgnoreCase(item.getTvgId())) {
                    return item;
                }
                else {
                    source = item;
                }
            }
        }

        return source;
    }

    /**
     * Finds a recent channel by the id, url and number that AppSettings.saveLastChannels stored:
     * the item with that id, preferably one whose number also matches.
     */
    public SourceInfo findChannelByIdAndType(String group, String title, String type) {
        // Without a number match, the fallback is the last item with the id in prefix order, not
        // the first.
        SourceInfo source = null;

        ArrayList<SourceInfo> mSources = getValue();

        for (SourceInfo item: mSources) {
            if (String.valueOf(item.getId()).equals(group)) {
                if (type.equalsIgnoreCase(item.getNumber())) {
                    return item;
                }
                else {
                    source = item;
                }
            }
        }

        return source;
    }

    /**
     * Matches the source id as text, ignoring case, and leaves out disabled items.
     */
    public ArrayList<SourceInfo> getChannelsByType(String type) {
        ArrayList<SourceInfo> list = new ArrayList<>();

        ArrayList<SourceInfo> mSources = getValue();

        for (SourceInfo item: mSources) {
            if (!item.isDisabled() && item.sourceId.toString().equalsIgnoreCase(type)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Modes 2 and 6 use tags, 3 and 7 countries, 4 and 8 languages; any other mode yields nothing.
     * An empty sourceFilter covers all sources. With a channelFilter, an item is kept when its
     * list contains that exact value. Without one, it is kept when its list is not empty. Example:
     * mode 4 with filter "en" keeps items whose languages include "en".
     */
    public ArrayList<SourceInfo> filterChannels(int savedGroup, String sourceFilter, String channelFilter) {
        ArrayList<SourceInfo> list = new ArrayList<>();

        ArrayList<SourceInfo> mSources = getSorted();
        for (SourceInfo source: mSources) {
            boolean skip = true;
            if (!sourceFilter.isEmpty()) skip = sourceFilter.equalsIgnoreCase(source.sourceId.toString());
            if (!channelFilter.isEmpty() && skip) {
                boolean chSkip = false;

                if (savedGroup == 2 || savedGroup == 6) {
                    chSkip = source.getTags().contains(channelFilter);
                } else if (savedGroup == 4 || savedGroup == 8) {
                    chSkip = source.getLanguages().contains(channelFilter);
                } else if (savedGroup == 3 || savedGroup == 7) {
                    chSkip = source.getCountries().contains(channelFilter);
                }
                if (chSkip) list.add(source);
            } else if (skip) {
                boolean addIfHas = false;
                if (savedGroup == 2 || savedGroup == 6) {
                    addIfHas = !source.getTags().isEmpty();
                } else if (savedGroup == 4 || savedGroup == 8) {
                    addIfHas = !source.getLanguages().isEmpty();
                } else if (savedGroup == 3 || savedGroup == 7) {
                    addIfHas = !source.getCountries().isEmpty();
                }
                if (addIfHas) {
                    list.add(source);
                }
            }
        }

        if (sourceFilter.isEmpty()) {

            Context context = ApplicationBase.getAppContext();
            ArrayList<SourceInfo> mList = new ArrayList<>();

            //Get list of all channels and groups
            for (ChannelItem item: GroupsLiveData.getInstance(context).getValue()) {
                mList.add(item.getSource());
            }

        }

        return list;
    }

    /**
     * Replaces one source's channels on a worker thread. It deletes the link rows of that source's
     * old channels, writes rows for the new ones as loadSourceChannels does, and merges the new
     * items into the rest. The result is sorted, given logos and posted. A flush failure ends the
     * thread before posting.
     */
    public void replaceChannels(ArrayList<SourceInfo> newSources, long parentid) {
        final Context context = ApplicationBase.getAppContext();

        Thread thread = new Thread(()-> {
            ContentBatcher.BatchCallback batchCallback = (uri, cv) -> context.getContentResolver().bulkInsert((Uri)uri, cv);
            ContentBatcher epgbatcher = new ContentBatcher(5000, batchCallback);

            ArrayList<SourceInfo> oldSources = new ArrayList<>();
            ArrayList<Long> oldSourceIds = new ArrayList<>();
            for (SourceInfo item: getValue()) {
                if (item.sourceId != parentid) {
                    oldSources.add(item);
                }
                else {
                    oldSourceIds.add(item.getChannelId());
                }
            }

            for (Long oldid: oldSourceIds) {
                context.getContentResolver().delete(EPGContentProvider.crossChannelsUri, "uid_channel = '"+oldid+"'", null);
            }

            ArrayList<SourceInfo> newSourcesComplete = new ArrayList<>();

            for (SourceInfo source : newSources) {
                if (selectedSource != null) {
                    // The selection moves to the new item only when both tvg id and subtitle
                    // match.
                    if (source.getTvgId().equals(selectedSource.getTvgId())) {
                        if (source.getSubtitle().equalsIgnoreCase(selectedSource.getSubtitle())) {
                            selectedSource = source;
                        }
                    }
                }
                newSourcesComplete.add(source);

                long mTimeStamp = Math.max(source.getTimestamp(), source.getLastUpdated());

                TvgIdMode tvgIdMode = source.tvgIdMode;
                // Same link rows as in loadSourceChannels, but read from the SourceInfo fields
                // instead of the channel record.
                if (tvgIdMode == TvgIdMode.all || (tvgIdMode == TvgIdMode.internal && source.useInternalEpg)) {
                    String epgid = source.internalTvgId;
                    if (!TextUtils.isEmpty(epgid)) {
                        ContentValues cv2 = EpgDatabase.createValues(
                                tvgIdMode==TvgIdMode.internal ? source.epgChannelId : 0L,
                                source.getChannelId(), "I", epgid, mTimeStamp);
                        epgbatcher.add(EPGContentProvider.crossChannelsUri, cv2);
                    }
                }

                String epgid = source.epgName;
                if (!TextUtils.isEmpty(epgid)) {
                    ContentValues cv2 = EpgDatabase.createValues(source.epgChannelId, source.getChannelId(), "N", epgid, mTimeStamp);
                    epgbatcher.add(EPGContentProvider.crossChannelsUri, cv2);
                }

                ContentValues cv = EpgDatabase.createValues(0L, source.getChannelId(), "N", source.getName().toLowerCase(), mTimeStamp);
                epgbatcher.add(EPGContentProvider.crossChannelsUri, cv);
            }

            epgbatcher.flush();
            EpgDatabase.rebuildIndex(context);

            // idfield0_old is read from the first new item and idfield0_new from the first old
            // one. When the first is smaller, the new items go in front. The following prefix sort
            // then decides the order, so this placement matters only among items that compare
            // equal.
            if (!newSourcesComplete.isEmpty() && !oldSources.isEmpty()) {
                int idfield0_old = 0, idfield0_new = 0;
                try {
                    // Non-digits are stripped before parsing, so "P12" gives 12. A source id with
                    // no digits parses "" and throws, which switches to the numeric sourceId
                    // field.
                    idfield0_old = Integer.parseInt(newSourcesComplete.get(0).getSourceId().replaceAll("[^\\d]", ""));
                    idfield0_new = Integer.parseInt(oldSources.get(0).getSourceId().replaceAll("[^\\d]", ""));
                } catch (NumberFormatException e) {
                    idfield0_old = newSourcesComplete.get(0).sourceId.intValue();
                    idfield0_new = oldSources.get(0).sourceId.intValue();
                }

                if (idfield0_old < idfield0_new) {
                    oldSources.addAll(0, newSourcesComplete);
                }
                else {
                    oldSources.addAll(newSourcesComplete);
                }
            }
            else {
                oldSources.addAll(newSourcesComplete);
            }

            sortByPrefix(oldSources);

            oldSources = enrichLogos(oldSources);

            postValue(oldSources);
        });
        thread.start();
    }

    /**
     * The last index wraps to 0; for example, index 4 in a list of 5 returns the first item. -1
     * gives null.
     */
    public final SourceInfo nextIn(int index, ArrayList<SourceInfo> listSources) {
        if (index != -1) {
            if (index+1 > listSources.size()-1) {
                return listSources.get(0);
            }
            else {
                return listSources.get(index+1);
            }
        }
        return null;
    }

    /**
     * True only in live mode with both tvg ids non-empty and equal, and equal channel ids, where
     * two null ids also count as equal.
     */
    public boolean isLiveSource(SourceInfo mSource) {
        return (playMode != null && selectedSource != null &&
            mSource != null &&
            !TextUtils.isEmpty(selectedSource.getTvgId()) &&
            !TextUtils.isEmpty(mSource.getTvgId())
            && playMode == PlayMode.live
            && selectedSource.getTvgId().equals(mSource.getTvgId()) && Objects.equals(selectedSource.getChannelId(), mSource.getChannelId())
            );
    }

    /**
     * Asks the timeline for one programme near time within the configured EPG hours window. It is
     * kept only if it actually contains time. Otherwise EpgProgram.placeholder(time) is returned,
     * which findLiveProgram turns into null through hasNoData.
     */
    public EpgProgram findProgram(SourceInfo channel, long time) {
        if (channel != null && ApplicationBase.getAppContext() != null) {
            ArrayList<EpgProgram> myPrograms = ProgrammeTimeline.getPrograms(channel.getChannelId(), AppSettings.getEpgHours(ApplicationBase.getAppContext()), time, 1);
            if (myPrograms != null && myPrograms.size() > 0) {
                if (myPrograms.get(0).containsTime(time)) {
                    return myPrograms.get(0);
                }
            }
        }
        return EpgProgram.placeholder(time);
    }

    public enum PlayMode {
        live,
        archive,
        record
    }

    /**
     * Enabling reads the source's channels from the source database and numbers them like
     * loadSourceChannels, without order numbers. replaceChannels then writes their links and
     * publishes them, and a check is queued. A source with no channels is deleted instead.
     * Disabling only removes its items from the posted list and leaves the database as it is.
     */
    public void setSourceEnabled(long sourceid, boolean enable) {
        final Context context = ApplicationBase.getAppContext();
        if (enable) {
            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

            ArrayList<SourceInfo> enabledSources = new ArrayList<>();
            boolean canNumber = SourceDatabase.hasFewChannelSources(context);
            PlaylistSource playlistSource = PlaylistSource.findById(context, sourceid);
            Cursor cursor = db.rawQuery("SELECT _id FROM channels WHERE id_source='" + playlistSource.id + "'", null);
            cursor.moveToFirst();
            String last_source = "-1";
            int numsrc=1;
            while (!cursor.isAfterLast()) {
                boolean addNumber = false;
                long channelId = cursor.getLong(0);

                Channel channel = Channel.findById(context, channelId);
                if (channel != null) {

                    if (!last_source.equalsIgnoreCase(String.valueOf(channel.getSourceId()))) {
                        numsrc = 1;
                    }
                    last_source = String.valueOf(channel.getSourceId());

                    SourceInfo source = new SourceInfo(channel);

                    if (canNumber) {
                        if (!TextUtils.isEmpty(source.getSubtitle())) {
                            source.setSubtitle(source.getSubtitle());
                        } else { // number channels if empty subtitle
                            addNumber = true;
                            source.setSubtitle(Integer.toString(numsrc));
                        }
                    }
                    else {
                        String number = source.getSourceId()+"-";
                        if (!TextUtils.isEmpty(source.getSubtitle())) {
                            source.setSubtitle(number+source.getSubtitle());
                        }
                        else { // number channels if empty subtitle
                            addNumber = true;
                            source.setSubtitle(number+numsrc);
                        }
                    }
                    if (addNumber) {
                        numsrc++;
                    }
                    enabledSources.add(source);
                }
                cursor.moveToNext();
            }
            cursor.close();
            Log.e("ChannelsLiveData", "enabledSource enable id=" + playlistSource.id + " size=" + enabledSources.size());
            if (enabledSources.isEmpty()){
                SourceDatabase.deleteSourceByUrl(context, playlistSource.url);
                playlistSource.remove();
            } else {
                replaceChannels(enabledSources, playlistSource.id);
                SourceCheckerWork.enqueueNow(Pair.create(playlistSource.url, playlistSource.type));
            }
        } else {
            ArrayList<SourceInfo> enabledSources = new ArrayList<>();
            ArrayList<SourceInfo> mSources = getValue();
            for (SourceInfo source : mSources) {
                if (source.sourceId != sourceid) {
                    enabledSources.add(source);
                }
            }
            postValue(enabledSources);
        }
    }

    public void checkSource(long sourceid) {
        Context context = ApplicationBase.getAppContext();
        if (context != null) {
            PlaylistSource playlistSource = PlaylistSource.findById(context, sourceid);
            if (playlistSource != null && !TextUtils.isEmpty(playlistSource.url)) {
                SourceCheckerWork.enqueueNow(Pair.create(playlistSource.url, playlistSource.type));
            }
        }
    }

    /**
     * This getter and the five after it return selectedSource unchanged.
     */
    public SourceInfo getCurrent() {
        return selectedSource;
    }

    public SourceInfo getCurrentChannel() {
        return selectedSource;
    }

    public SourceInfo getCurrentItem() {
        return selectedSource;
    }

    public SourceInfo getCurrentMedia() {
        return selectedSource;
    }

    public SourceInfo getCurrentSource() {
        return selectedSource;
    }

    public SourceInfo getSelectedChannel() {
        return selectedSource;
    }

    /**
     * False in archive mode even for the same channel; sameness is up to SourceInfo.isSameChannel.
     */
    public boolean isCurrent(SourceInfo channel) {
        return playMode == PlayMode.live && selectedSource != null && selectedSource.isSameChannel(channel);
    }

    /**
     * Plays the channel live and puts it first among the recent channels.
     */
    public void playChannel(SourceInfo channel) {
        // Clearing first matters: setSelectedSource leaves archiveTime set, so without this step
        // getCurrentTime would keep returning the old archive position.
        clearArchiveTime();
        setSelectedSource(channel);
        SourcesLiveData.getInstance().addSource(channel);
    }

    /**
     * Plays the channel from an archive position.
     */
    public void setStartTime(SourceInfo channel, Long startTime) {
        // Both steps skip the archive part for a source without archive: the source is then
        // selected live, although the clock is still moved to startTime.
        setSourceArchive(channel, startTime);
        setArchiveTime(startTime);
    }

    /**
     * Stops what plays and keeps it: a programme of the archive is queued, so that the channel's
     * next start plays it again; a live channel queues nothing.
     */
    public void stopPlayback() {
        // Example: in archive mode at time T, seekPosition becomes T; in live mode it becomes
        // null. Play mode, archive time and selection all stay as they are.
        seekPosition = playMode == PlayMode.archive ? archiveTime : null;
    }

    public void clearQueue() {
        seekPosition = null;
    }

    /**
     * Advancing only drops the queued seek position.
     */
    public void moveNext() {
        clearQueue();
    }

    public void setPosition(Long position) {
        seekPosition = position;
    }

    public Long getSeekPosition() {
        return seekPosition;
    }

    /**
     * Same test as hasSelectedSource: a selected source with an archive.
     */
    public boolean isSeekable() {
        return hasSelectedSource();
    }

    public SourceInfo getNextChannel() {
        return getNextSource();
    }

    public SourceInfo getPrevious() {
        return getPrevSource();
    }

    public EpgProgram getPreviousEpg() {
        return getPreviousProgram();
    }

    public EpgProgram getNextEpg() {
        return getNextProgram();
    }

    public EpgProgram getEpgAt(SourceInfo source, long time) {
        return findProgram(source, time);
    }

    /**
     * The program of the channel at the time (a time of 0 is live: now), or null when the guide
     * has none.
     */
    public EpgProgram findLiveProgram(Long channelId, long time) {
        for (SourceInfo item : getValue()) {
            if (channelId != null && channelId.equals(item.getChannelId())) {
                EpgProgram program = findProgram(item, time != 0 ? time : getLiveTime());
                return program.hasNoData() ? null : program;
            }
        }
        return null;
    }

    /**
     * Both this and getNowMillis read the server clock, never archiveTime.
     */
    public long getLiveTime() {
        return serverClock.getNow();
    }

    public long getNowMillis() {
        return serverClock.getNow();
    }

    /**
     * Both this and getPositionMs return getCurrentTime, so the result is the archive time
     * whenever one is set.
     */
    public long getPlaybackTime() {
        return getCurrentTime();
    }

    public long getPositionMs() {
        return getCurrentTime();
    }

    /**
     * The deepest archive of all channels, in seconds.
     */
    public long getDepthSeconds() {
        // Returns 0 for an empty list.
        long depth = 0;
        for (SourceInfo item : getValue()) depth = Math.max(depth, item.getArchiveSeconds());
        return depth;
    }

    public ArrayList<SourceInfo> getSources() {
        return getValue();
    }

    public ArrayList<SourceInfo> getAllChannels() {
        return getSorted();
    }

    public ArrayList<SourceInfo> getChannelsFor(String sourceId) {
        return getChannelsByType(sourceId);
    }

    public ArrayList<SourceInfo> getChannelsFor(int mode, String sourceId, String value) {
        return filterChannels(mode, sourceId, value);
    }

    public ArrayList<SourceInfo> findByType(int mode, String sourceId, String value) {
        return filterChannels(mode, sourceId, value);
    }

    public ArrayList<String> getGroups(int mode, String sourceId) {
        return collectNames(mode, sourceId);
    }

    public ArrayList<String> getNames(int mode, String sourceId) {
        return collectNames(mode, sourceId);
    }

    public int getLastChannelIndex() {
        return getSelectedIndex();
    }

    /**
     * The recent channels, newest first, as stored by SourcesLiveData.
     */
    public ArrayList<SourceInfo> getSourceList() {
        // Built from the AppSettings playlist lists through loadChannelsFromSettings.
        return loadChannelsFromSettings();
    }

    public ArrayList<SourceInfo> getRecentChannels() {
        return getSourceList();
    }

    /**
     * By number first, then by name, ignoring case.
     */
    public SourceInfo findChannel(String value) {
        // The number is matched against the whole subtitle. Example: "3-12" finds a prefixed
        // channel, while "12" alone only finds an unprefixed one or falls through to the name
        // match.
        if (TextUtils.isEmpty(value)) return null;
        SourceInfo source = findSourceById(value);
        if (source == null) {
            for (SourceInfo item : getValue()) {
                if (value.equalsIgnoreCase(item.getName())) return item;
            }
        }
        return source;
    }

    public SourceInfo findChannel(String sourceId, String key) {
        return findChannel(sourceId, key, null);
    }

    /**
     * group is not used; source id and key must match exactly, and the first hit in prefix order
     * wins.
     */
    public SourceInfo findChannel(String sourceId, String key, String group) {
        for (SourceInfo item : getValue()) {
            if (item.getSourceId().equals(sourceId) && item.getKey().equals(key)) return item;
        }
        return null;
    }

    /**
     * The channel with the linked url and number, else the first with the url.
     */
    public SourceInfo findByLinks(String url, String number) {
        // The url match ignores case and the number match does not. The fallback is the first url
        // match, unlike findChannelByIdAndType, which keeps the last.
        SourceInfo source = null;
        for (SourceInfo item : getValue()) {
            if (item.getUrl().equalsIgnoreCase(url)) {
                if (item.getNumber().equals(number)) return item;
                if (source == null) source = item;
            }
        }
        return source;
    }

    public SourceInfo findSourceInfo(String name, String group, String url) {
        for (SourceInfo item : getValue()) {
            if (item.getName().equalsIgnoreCase(name) && item.getGroup().equalsIgnoreCase(group) && item.getUrl().equalsIgnoreCase(url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Requires exact start and end times. With no match it returns the current selection, not
     * null.
     */
    public SourceInfo findSource(long startTime, long endTime) {
        for (SourceInfo item : getValue()) {
            if (item.getStartTime() == startTime && item.getEndTime() == endTime) return item;
        }
        return selectedSource;
    }

    public void notifyChanged() {
        loadAll();
    }

    public void notifyLoaded() {
        // Posts the stored list itself rather than a sorted copy, so observers run again on
        // unchanged data.
        if (super.getValue() != null) postValue(super.getValue());
    }

    public void refresh() {
        loadAll();
    }

    public void refreshChannels() {
        loadAll();
    }

    public void loadChannels(String sourceId) {
        // Appends the source's channels without removing any already loaded for it.
        addSourcesAsync(sourceId);
    }

    /**
     * Downloads and parses the source again.
     */
    public void reloadSource(long sourceId) {
        // Does nothing when no playlist source has this id.
        Context context = ApplicationBase.getAppContext();
        PlaylistSource playlistSource = PlaylistSource.findById(context, sourceId);
        if (playlistSource != null) playlistSource.loadChannels();
    }

    public void loadChannelsForSource(Long sourceId) {
        reloadSource(sourceId);
    }
}
