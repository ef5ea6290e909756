/*
 * Loads one playlist source in a one-shot background job, identified by the source id passed in
 * its input data. doWork fetches the playlist over HTTP or reads it from a local file and saves a
 * copy. If the saved length equals the stored content length, the reparse is skipped. Otherwise
 * the source's channels are deleted (and its streams, unless keepArchive is set) and parseAndStore
 * runs. parseAndStore inserts channels, streams and multidata, updates the sources row in a single
 * transaction, and then enqueues ChannelMergeWork. Every run ends by scheduling the next check
 * through SourceCheckerWork with a clamped refresh interval, and is bracketed by startTag and
 * finishTag on RecentItemsLiveData.
 */
package team.anterra.player.channels;

import android.content.ContentValues;
import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import app.ui.AndroidUtils;
import app.ui.AppSettings;
import app.ui.CatchupMode;
import app.ui.Channel;
import app.ui.ChannelsLiveData;
import app.ui.ConnectivityChecks;
import app.ui.ContentItem;
import app.ui.DownloadChecker;
import app.ui.EpgDatabase;
import app.ui.FeatureFlags;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.ItemListLiveData;
import app.ui.MenuSection;
import app.ui.PlaylistSource;
import app.ui.RecentItemsLiveData;
import app.ui.SourceDatabase;
import app.ui.SourceInfo;
import app.ui.StorageUtils;
import app.ui.StringUtils;
import app.ui.ToastUtils;
import app.ui.TvgIdMode;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelWork extends Worker {

    /**
     * Combined with the source id to form a per-source tag, so enqueueing one source cancels only
     * that source's earlier load.
     */
    public static String tagPrefix = "channel";
    /** The tag prefix that the running loads of channels carry. */
    public static String WORK_TAG = tagPrefix;
    /**
     * Log tag used by showStatus.
     */
    public static String tag = "ChannelWork";
    public static String sourceIdKey = "id_source";
    /**
     * Six hours in seconds (6 × 3600 = 21600). It is used when the source has no refresh interval.
     */
    public static long defaultDelaySeconds = 6 * 60 * 60;
    /**
     * Floor for the refresh interval: 600 seconds.
     */
    public static int minDelaySeconds = 10 * 60; // 10 минут

    public ChannelWork( @NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);
    }

    /**
     * Cancels any earlier work tagged with this source's id, then enqueues a job carrying the id
     * as input data, to run without delay.
     */
    public static void enqueue(PlaylistSource playlistSource) {

        WorkManager.getInstance().cancelAllWorkByTag(tagPrefix + playlistSource.id);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ChannelWork.class);
        builder.addTag(tagPrefix + playlistSource.id);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        builder.setInputData(new Data.Builder()
                .putLong(sourceIdKey, playlistSource.id)
                .build()
        );

        builder.setInitialDelay(0, TimeUnit.SECONDS);
        OneTimeWorkRequest work = builder.build();

        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Defaults to 0 when the input data has no id.
        Long id_source = this.getInputData().getLong(sourceIdKey,0);
        RecentItemsLiveData.getInstance().startTag(tagPrefix + id_source);
        PlaylistSource playlistSource = PlaylistSource.findById(getApplicationContext(), id_source);
        String sName = playlistSource.name;
        String sUrl = playlistSource.url;
        // The source's refreshDescription is used as the number of seconds until the next check.
        long refreshSeconds = playlistSource.refreshDescription;
        String sourceType = playlistSource.type;
        Context context = getApplicationContext();
        // URL sources are fetched over HTTP and need connectivity. Local files
        // are read with StringUtils.readFile and also run offline.
        boolean requiresOnline = AndroidUtils.isUrl(sUrl);

        // Equivalent to "local source, or online". A URL source while offline skips loading but
        // still reschedules.
        if ((requiresOnline && ConnectivityChecks.isConnected()) || !requiresOnline) {

            if (!TextUtils.isEmpty(sUrl)) {

                showStatus(context, context.getString(R.string.toast_debug_start_loading_playlist), sName, sUrl);
                try {
                    String contentPlaylist = "";
                    HttpResult httpResult = null;

                    if (AndroidUtils.isUrl(sUrl)) {
                        httpResult = HttpHelper.fetch(sUrl, Pair.create(playlistSource.userAgent, playlistSource.referer));
                        // A failed response leaves the content null, which the branch below
                        // reports as an error.
                        if (httpResult.isSuccessful()) {
                            DownloadChecker.recordContentLength(context, sUrl, httpResult.contentLength);
                            contentPlaylist = httpResult.body;
                        } else {
                            contentPlaylist = null;
                        }
                    } else {
                        contentPlaylist = StringUtils.readFile(sUrl);
                    }

                    // A null result is not written, while an empty string is saved as an empty
                    // file.
                    if (contentPlaylist != null)
                        StorageUtils.saveFile("playlist_" + id_source + ".m3u", contentPlaylist);

                    // Inside this branch, only null content reaches the error message, because
                    // non-empty text cannot get here. Empty content from a URL clears that
                    // source's channels (and its streams unless keepArchive is set). An empty
                    // local file leaves the existing channels in place.
                    if (TextUtils.isEmpty(contentPlaylist)) {
                        if (contentPlaylist == null || !contentPlaylist.isEmpty()) {

                            showStatus(context, context.getString(R.string.toast_debug_error_loading_playlist), sName, sUrl);
                        } else {
                            if (AndroidUtils.isUrl(sUrl)) {
                                if (!playlistSource.keepArchive)
                                    context.getContentResolver().delete(BaseContentProvider.streamsUri, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + playlistSource.id + "')", null);

                                context.getContentResolver().delete(BaseContentProvider.channelsUri, "id_source='" + playlistSource.id + "'", null);
                                ChannelsLiveData.getInstance().notifyChanged();
                            }

                            showStatus(context, context.getString(R.string.toast_debug_empty_loading_playlist), sName, sUrl);
                        }

                        ChannelsLiveData.getInstance().notifyChanged();
                    } else {
                        File inputFile = StorageUtils.getSourceFile("playlist_" + id_source + ".m3u");
                        // The skip test compares the saved file's byte length with the length
                        // stored for the URL. For example, a 48213-byte file against a stored
                        // 48213 skips the reparse. A zero-length or missing file never counts as
                        // unchanged.
                        boolean unchanged = inputFile != null && inputFile.length() != 0 && inputFile.length() == SourceDatabase.getContentLengthByUrl(context, sUrl);

                        if (unchanged) {
                            ChannelsLiveData.getInstance().notifyChanged();
                            showStatus(context, context.getString(R.string.toast_debug_notchange,
                                    context.getString(R.string.toast_debug_source), context.getString(R.string.toast_debug_channels)), sName, sUrl);
                        } else {
                            if (httpResult != null) {
                                DownloadChecker.recordContentLength(context, sUrl, httpResult.contentLength);
                            }

                            // 1-based position of the URL in the source database's playlist URL
                            // list. It becomes 0 when the URL is not listed, since indexOf returns
                            // -1.
                            Integer playlistId = Integer.valueOf(SourceDatabase.getPlaylistUrls(context).indexOf(sUrl) + 1);
                            showStatus(context, context.getString(R.string.toast_debug_end_loading_playlist), sName, sUrl);
                            // Old rows of this source are removed before reparsing, so the new
                            // insert does not duplicate them.
                            if (!playlistSource.keepArchive)
                                context.getContentResolver().delete(BaseContentProvider.streamsUri, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + playlistSource.id + "')", null);

                            context.getContentResolver().delete(BaseContentProvider.channelsUri, "id_source='" + playlistSource.id + "'", null);

                            ArrayList<SourceInfo> sourceInfos = parseAndStore(context, playlistSource, contentPlaylist, playlistId);
                            ChannelsLiveData.getInstance().notifyChanged();

                            // The length store, EPG reset, WAL and the menu refresh run only when
                            // at least one valid channel was stored.
                            if (!sourceInfos.isEmpty()) {
                                if (inputFile != null)
                                    SourceDatabase.updateContentLength(context, sUrl, inputFile.length());
                                EpgCheckerWork.resetAndRequest();
                                EpgDatabase.enableWal(context);
                                ItemListLiveData.getInstance().postUpdate(MenuSection.channels);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any exception, listeners are still notified and an error status is shown.
                    // Rescheduling below happens as well.
                    ChannelsLiveData.getInstance().notifyChanged();

                    showStatus(context, context.getString(R.string.toast_debug_error_loading_playlist), sName, sUrl);

                    e.printStackTrace();
                }
            }
        }
        // Clamp: 0 becomes 21600, and anything under 600 (including negatives) becomes 600. For
        // example, 300 yields 600, while 3600 is kept unchanged.
        refreshSeconds = refreshSeconds == 0 ? defaultDelaySeconds : ((refreshSeconds < minDelaySeconds) ? minDelaySeconds : refreshSeconds);

        RecentItemsLiveData.getInstance().finishTag(tagPrefix + id_source);

        SourceCheckerWork.schedule(
                refreshSeconds,
                new Pair<>(sUrl, sourceType));

        return Result.success();
    }

    /**
     * The message is shown as a notification only in debug mode, but it is written to the warning
     * log in every case.
     */
    public static void showStatus(Context context, String text1, String sName, String sUrl) {

        boolean showToast = AppSettings.isDebugMode(context);
        String msg = ToastUtils.buildMessage(text1, sName, sUrl);

        if (showToast)
            ToastUtils.showNotification(context, msg);

        Log.w(tag, msg);
    }

    public static ArrayList<SourceInfo> parseAndStore(Context context, PlaylistSource playlistSource, String contentPlaylist, Integer playlistId) {

        // Quotes and whitespace are stripped so the JSON shape is detected regardless of
        // formatting. For example, { "groups": [ { "channels": [ becomes {groups:[{channels:[.
        String s = contentPlaylist.replace("\"", "").replace("\n", "").replace("\r", "").replace("\t", "").replace(" ", "");

        // Content with that shape switches the source to the tolkun type and API, unless "tolkun"
        // appears in the feature-flag aliases.
        if (s.contains("{groups:[{channels:[") && !containsNameIgnoreCase("tolkun")) {
            playlistSource.sourceType = PlaylistSource.SourceType.tolkun;
            playlistSource.apiType = "tolkun";
        }

        // The parser is created after the possible type switch. When it is null, nothing is
        // written, an empty list is returned, and the merge is still enqueued.
        ContentItem parser = playlistSource.createParser(context);

        ArrayList<SourceInfo> sourceInfos = new ArrayList<>();

        if (parser != null) {
            if (!TextUtils.isEmpty(contentPlaylist)) {
                showStatus(context, context.getString(R.string.toast_debug_start_parsing_playlist), playlistSource.name, playlistSource.url);
                ArrayList<Channel> channels = parser.parse(context, contentPlaylist, playlistId, playlistSource.isFullReload());

                // All channel inserts and the sources update share one transaction. It commits
                // only when setTransactionSuccessful is reached, so an exception rolls everything
                // back.
                SQLiteDatabase writableDatabase = SourceDatabase.getInstance(context).getWritableDatabase();
                writableDatabase.beginTransaction();
                try {

                    int i = 1;

                    // False only when catchupType maps to a non-DEFAULT CatchupMode and
                    // keepArchive is set. In every other case, the catchup values are applied.
                    boolean needUpdateCatchupValues = CatchupMode.getInstance(playlistSource.catchupType) != CatchupMode.DEFAULT && playlistSource.keepArchive ? false : true;
                    for (Channel channel : channels)
                        if (channel.isValid()) {

                            if (playlistSource.isFullReload() || needUpdateCatchupValues) {
                                if (playlistSource.catchupEnable && !playlistSource.catchupType.isEmpty()) {
                                    channel.setCatchup(true);
                                }
                            }

                            // The row id returned by the insert is assigned to the channel before
                            // its stream and multidata rows are built.
                            channel.setId(writableDatabase.insert("channels", null, channel.toContentValues()));

                            // Sort keys count only valid channels, as 1, 2, 3 and so on, in parse
                            // order.
                            channel.setSortKey(String.valueOf(i++));

                            ArrayList<ContentValues> streams = channel.toStreamValues();
                            if (streams != null) {
                                for (ContentValues cv : streams)
                                    writableDatabase.insert("streams", null, cv);
                            }

                            ArrayList<ContentValues> multidata = channel.toMultiDataValues();
                            if (multidata != null) {
                                for (ContentValues cv : multidata)
                                    writableDatabase.insert("channels_multidata", null, cv);
                            }

                            SourceInfo sourceInfo = new SourceInfo(channel);
                            sourceInfo.sourceId = playlistSource.id;
                            sourceInfo.setKey(channel.getGroupName() + "-" + channel.getChannelName());
                            sourceInfos.add(sourceInfo);
                        }


                    // The catchup columns are written on a full reload or when
                    // needUpdateCatchupValues is true. last_modifed, mode_tvgid,
                    // refreshDescription and useragent_items are written only on a full reload.
                    // The name is written only when the parser supplies one. The remaining columns
                    // are written on every parse.
                    ContentValues cv = new ContentValues();
                    if (playlistSource.isFullReload() || needUpdateCatchupValues) {
                        cv.put("catchup_enable", (playlistSource.catchupEnable ? 1 : 0));
                        cv.put("catchup_host", playlistSource.catchupHost);
                        cv.put("catchup_type", playlistSource.catchupType);
                        cv.put("catchup_template", playlistSource.catchupTemplate);
                        cv.put("catchup_time", playlistSource.getCatchupTime());
                        cv.put("typeapi", playlistSource.apiType);
                    }

                    if (playlistSource.isFullReload()) {
                        cv.put("last_modifed", System.currentTimeMillis());
                        if (parser.isInternal()) cv.put("mode_tvgid", TvgIdMode.internal.getKey());
                        if (parser.getRefreshDescription() != null)
                            cv.put("refreshDescription", parser.getRefreshDescription());

                        if (!TextUtils.isEmpty(playlistSource.userAgentItems))
                            cv.put("useragent_items", playlistSource.userAgentItems);
                    }

                    if (!TextUtils.isEmpty(parser.getName())) cv.put("name", parser.getName());

                    cv.put("useragent_items_fromsource", playlistSource.userAgentItemsFromSource);

                    cv.put("internal_sources", parser.isInternal() ? 1 : 0);

                    cv.put("logo", parser.getLogo());

                    writableDatabase.update("sources", cv, "id_source=" + playlistSource.id, null);

                    writableDatabase.setTransactionSuccessful();

                } finally {
                    writableDatabase.endTransaction();
                    showStatus(context, context.getString(R.string.toast_debug_end_parsing_playlist), playlistSource.name, playlistSource.url);
                }
            }

        }
        // Enqueued after every call, including when the parser was null or nothing was parsed.
        ChannelMergeWork.enqueueMerge();

        return sourceInfos;
    }

    /**
     * Checks for an exact, case-insensitive match against the feature-flag aliases, not a
     * substring match.
     */
    public static boolean containsNameIgnoreCase(String value) {
        HashSet<String> set = new HashSet<String>();
        for (String subchannel: Arrays.asList(FeatureFlags.getAliases()))
            set.add(subchannel.toLowerCase());

        return set.contains(value.toLowerCase());
    }

}
