/*
 * Groups channels that look like the same channel across playlists and writes the grouping into
 * the virtual playlist. runMerge first assigns every channel id group 0. It then runs a series of
 * SQL queries that return channel-id pairs, each fed to link(), which assigns or extends group
 * numbers. Finally applyMerges replaces all virtual-playlist rows with one (uid_channel,
 * splitid_channel) row per channel, and the virtual playlist is reloaded. database, groupIds and
 * nextGroupId are shared state across the methods of one run, and runMerge must set them before
 * any query or link call.
 */
package team.anterra.player.channels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ChannelsLiveData;
import app.ui.ContentBatcher;
import app.ui.SourceDatabase;

import team.anterra.player.BaseContentProvider;

public class ChannelMergeWork extends Worker {

  /**
   * Tag used to cancel pending merge work before a new merge is enqueued.
   */
  public static String TAG = "ChannelMergeWork";
  /**
   * Readable database opened by runMerge. Every query method reads through it, so none of them can
   * run before runMerge.
   */
  public SQLiteDatabase database;
  /**
   * Next unused group number. It starts at 1 because 0 in groupIds means "not grouped".
   */
  public Long nextGroupId;
  /**
   * Maps channel id to group id, with 0 meaning ungrouped. Insertion order follows the ORDER BY
   * _id seeding query, so applyMerges writes rows in ascending channel id.
   */
  public LinkedHashMap<Long, Long> groupIds;

  public ChannelMergeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {

      super(context, workerParams);
    }

  public static void mergeAll() {
    enqueueMerge();
  }

  /**
   * Cancels earlier merge work with the same tag before enqueuing. Each playlist load calls this,
   * so several loads in a row leave just the newest merge request queued.
   */
  public static void enqueueMerge() {

    WorkManager.getInstance().cancelAllWorkByTag(TAG);

    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ChannelMergeWork.class);

    builder.addTag(TAG);
    builder.addTag("work_deleteonexit");
    builder.setInitialDelay(0, TimeUnit.SECONDS);
    OneTimeWorkRequest work = builder.build();

    WorkManager.getInstance().enqueue(work);
  }

  /**
   * Clears the whole virtual playlist, then writes one row for every entry in groupIds, including
   * ungrouped channels with group 0. Rows are gathered in the batcher and written with bulkInsert
   * from its flush listener. The explicit flush at the end writes whatever is still held.
   */
  public void applyMerges() {

    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    Context context = getApplicationContext();
    context.getContentResolver().delete(BaseContentProvider.virtualPlaylistUri, null, null);
    ContentBatcher contentBatcher = new ContentBatcher(500);

    contentBatcher.setFlushListener((target, contentValues) ->
            context.getContentResolver().bulkInsert((Uri) target, contentValues));

    for (Map.Entry<Long, Long> entry : groupIds.entrySet()) {
      Long cid = entry.getKey();
      Long gid = entry.getValue();

      ContentValues values = new ContentValues();
      values.put("uid_channel", cid);
      values.put("splitid_channel", gid);
      contentBatcher.add(BaseContentProvider.virtualPlaylistUri, values);
    }

    contentBatcher.flush();
  }

  /**
   * Merge rule. If both channels are ungrouped (missing or 0), both get nextGroupId and the
   * counter advances. If only one is grouped, the other joins that group. If both are already
   * grouped, nothing changes, even when their groups differ. Trace: link(5,9) puts both in 1;
   * link(9,12) adds 12 to 1; link(3,4) makes group 2; link(4,12) then leaves groups 1 and 2
   * separate. Because grouped channels never move, earlier pairs take priority over later ones.
   */
  public void link(long cid1, long cid2) {

    if (cid1 == cid2) return;

    Long mergedfrom1 = groupIds.get(cid1);
    Long mergedfrom2 = groupIds.get(cid2);
    boolean join1 = mergedfrom1 == null || mergedfrom1 == 0;
    boolean join2 = mergedfrom2 == null || mergedfrom2 == 0;

    if (join1 && join2) {
      groupIds.put(cid1, nextGroupId);
      groupIds.put(cid2, nextGroupId);
      nextGroupId++;
    } else if (join1 || join2) {
      if (join1)
        groupIds.put(cid1, mergedfrom2);
      else
        groupIds.put(cid2, mergedfrom1);
    }
  }

  @NonNull
  @Override
  public Result doWork() {

    runMerge();
    return Result.success();
  }

  /**
   * Pass order sets priority, because link never reassigns a grouped channel. Shared EPG ids come
   * first. EPG-name and native-name matches run only when epg_channels has rows. Identical channel
   * names come last and can only place channels still ungrouped.
   */
  public void runMerge() {
    Context context = getApplicationContext();

    groupIds = new LinkedHashMap<Long, Long>();
    nextGroupId = 1l;

    database = SourceDatabase.getInstance(context).getReadableDatabase();
    // Промаркируем все каналы нулями
    Cursor cursor = database.rawQuery("SELECT _id FROM channels ORDER BY 1", null, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      groupIds.put(cursor.getLong(0), 0L);
      cursor.moveToNext();
    }
    cursor.close();

    Log.e("wtf", "getMergeChannels=" + AppSettings.isSplitPlaylist(context));
    if (AppSettings.isSplitPlaylist(context)) {
      mergeByEpgIds();

      if (hasEpgChannels()) {
        mergeByEpgNames();
        mergeByNativeNames();
      }

      mergeByChannelName();
    }

    // Runs even when split playlist is off, in which case every channel is written with group 0.
    applyMerges();
    // Only the merged items are rebuilt; a full reload would queue this merge again.
    ChannelsLiveData.getInstance().loadVirtualPlaylist();
  }

  /**
   * First query pairs channels whose 'N' multidata rows carry the same value. Because it compares
   * multidata row ids, two rows of one channel can pair it with itself, which link ignores. Second
   * query pairs a channel whose name_low equals another channel's 'N' value.
   */
  public final void mergeByNativeNames() {
    String mergesql = "SELECT c1.uid_channel, c2.uid_channel" +
            " FROM channels_multidata c1, channels_multidata c2" +
            " WHERE c1.value=c2.value" +
            " AND c1._id<>c2._id" +
            " AND c1.field_type='N'" +
            " AND c2.field_type='N'";
    runQuery(mergesql);

    mergesql = "SELECT c._id, cm.uid_channel" +
            " FROM channels c, channels_multidata cm" +
            " WHERE c.name_low=cm.value" +
            " AND cm.field_type='N'" +
            " AND c._id<>cm.uid_channel";
    runQuery(mergesql);
  }

  /**
   * The first two queries resolve a channel's 'I' value to an epg_channels name. They then pair
   * that channel with channels in the same id_epgsource whose 'N' value (first query) or own name
   * (second query) matches that name.
   */
  public final void mergeByEpgNames() {

    String mergesql = "SELECT c._id, temp.uid_channel" +
            " FROM channels c," +
            " channels_multidata cm," +
            " (SELECT cm.uid_channel, ce.name, c.id_epgsource" +
              " FROM channels c, channels_multidata cm, epg_channels ce" +
              " WHERE c._id=cm.uid_channel" +
              " AND cm.field_type='I'" +
              " AND cm.value=ce.id_epgchannel) temp" +
            " WHERE c._id=cm.uid_channel" +
            " AND cm.field_type='N'" +
            " AND cm.value=temp.name" +
            " AND c._id<>temp.uid_channel" +
            " AND c.id_epgsource=temp.id_epgsource";
    runQuery(mergesql);

    mergesql = "SELECT c._id,temp.uid_channel" +
                " FROM channels c," +
                " (SELECT cm.uid_channel, ce.name, c.id_epgsource" +
                " FROM channels c, channels_multidata cm, epg_channels ce" +
                " WHERE c._id=cm.uid_channel" +
                " AND cm.field_type='I'" +
                " AND cm.value=ce.id_epgchannel) temp" +
                " WHERE c.name=temp.name" +
                " AND c._id<>temp.uid_channel" +
                " AND c.id_epgsource=temp.id_epgsource";

    runQuery(mergesql);

    String epgMergeSql = "SELECT c._id, ce.id_epgchannel" +
            " FROM channels c, epg_channels ce" +
            " WHERE c.name_low=ce.name" +
            " UNION SELECT c._id, ce.id_epgchannel" +
            " FROM channels c, epg_channels ce, channels_multidata cm" +
            " WHERE cm.value=ce.name" +
            " AND cm.uid_channel=c._id" +
            " AND cm.field_type='N'" +
            " ORDER BY 2";
    // The cursor is ordered by EPG channel id, so rows sharing one are adjacent and get chained
    // pairwise. For rows (7,A),(3,A),(9,A),(4,B), this calls link(7,3) and link(3,9), and 4 is not
    // linked. The -1 start values skip the first row.
    long prevCid = -1, currCid = -1;
    String prevEpg = "", currEpg = "";
    Cursor cursor = database.rawQuery(epgMergeSql, null, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      currCid = cursor.getLong(0);
      currEpg = cursor.getString(1);
      if ((currCid > -1) && (prevCid > -1) && prevEpg.equals(currEpg))
        link(prevCid, currCid);
      prevCid = currCid;
      prevEpg = currEpg;

      cursor.moveToNext();
    }

    if ((currCid > -1) && (prevCid > -1) && prevEpg.equals(currEpg))
      link(prevCid, currCid);

    cursor.close();
  }

  /**
   * Links every returned (cid1, cid2) pair in the order the database returns them, which decides
   * group membership as described in link.
   */
  public final void runQuery(String mergesql) {

    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    Cursor cursor = database.rawQuery(mergesql, null, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      long cid1 = cursor.getLong(0);
      long cid2 = cursor.getLong(1);
      link(cid1, cid2);
      cursor.moveToNext();
    }
    cursor.close();
  }

  /**
   * True only when epg_channels has at least one row. runMerge uses it to skip the EPG-name and
   * native-name passes.
   */
  public boolean hasEpgChannels() {

    String sql = "SELECT count(*) FROM epg_channels";
    boolean hasepgchannels = false;

    Cursor cursor = database.rawQuery(sql, null, null);

    if (cursor.moveToFirst()) {
      hasepgchannels = (cursor.getInt(0) > 0);
    }

    cursor.close();

    return hasepgchannels;
  }

  /**
   * Pairs channels that share an 'I' multidata value, but only when both channels have the same
   * id_epgsource.
   */
  public final void mergeByEpgIds() {
    String mergesql = "SELECT c1.uid_channel, c2.uid_channel" +
            " FROM channels_multidata c1, channels ch1, channels_multidata c2, channels ch2" +
            " WHERE c1.value=c2.value" +
            " AND c1._id<>c2._id" +
            " AND c1.field_type='I'" +
            " AND c2.field_type='I'" +
            " AND ch1._id=c1.uid_channel" +
            " AND ch2._id=c2.uid_channel" +
            " AND ch1.id_epgsource=ch2.id_epgsource";

    runQuery(mergesql);
  }

  /**
   * Exact name match across all sources. Being the last pass, it only affects channels that no
   * earlier pass grouped.
   */
  public final void mergeByChannelName() {

    String mergesql = "SELECT c1._id, c2._id FROM channels c1, channels c2 WHERE c1.name=c2.name AND c1._id<>c2._id";
    runQuery(mergesql);
  }

}
