/*
 * Builds a map from channel id to its upcoming EPG programs by querying the EPG content provider,
 * and keeps that map refreshed. scheduleBuild posts message 0 to a main-looper Handler, and its
 * callback starts a BuildTask. The task's background build() fills programsByChannel, then
 * onPostExecute hands the map to the listener and schedules the next run after refreshDelay.
 * lastStartTime lets refresh force an early rebuild. The shared ServerClock supplies the time used
 * both by the query and by the airing check.
 */
package app.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;

public class EpgBuilder
{
  public String selection;
  public Integer maxItems;
  public Long refreshDelay;
  public String countryCode;
  public Handler handler;
  public boolean building;
  public HashMap<String, ArrayList<EpgProgram>> programsByChannel;
  public BuildListener listener;
  public ServerClock clock;
  public long lastStartTime;
  public BuildTask buildTask;
  public long requestTime;

  /**
   * The id array becomes the selection string, e.g. {3, 7} gives "[3, 7]" and then "3,7"; the
   * country code goes to init's second parameter.
   */
  public EpgBuilder(Context paramContext, String paramString, long[] paramArrayOfLong, int paramInt, long paramLong, BuildListener paramBuildListener)
  {
    init(paramContext, paramString, java.util.Arrays.toString(paramArrayOfLong).replaceAll("[\\[\\] ]", ""), paramInt, paramLong, paramBuildListener);
  }

  public final void init(Context context, String countryCode, String paramString, int maxItems, long delay, BuildListener buildListener)
  {
    Log.w("ANT:EpgBuilder", "init");
    building = false;
    selection = paramString;
    this.maxItems = Integer.valueOf(maxItems);
    refreshDelay = Long.valueOf(delay);
    this.countryCode = countryCode;
    listener = buildListener;
    programsByChannel = new HashMap<>();
    lastStartTime = 0L;
    clock = new ServerClock(ApplicationBase.getServerTime());
  }

  /**
   * Runs build() on the calling thread and notifies the listener even if it throws or is skipped,
   * passing whatever map is current.
   */
  public void buildAndNotify()
  {
    try
    {
      build();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    if (listener != null)
      listener.onBuilt(this.clock.currentTime(), programsByChannel, requestTime);
  }

  public void setServerTime(long serverTime)
  {
    clock.setServerTime(serverTime);
  }

  public ServerClock getClock()
  {
    return clock;
  }

  /**
   * Only the pending message is removed; a BuildTask that is already running goes on.
   */
  public void cancelPending()
  {
    Log.w("ANT:EpgBuilder", "Stop");
    if (handler != null)
      handler.removeMessages(0);
  }

  public boolean isScheduled()
  {
    return (handler != null) && (handler.hasMessages(0));
  }

  public void stop()
  {
    Log.w("ANT:EpgBuilder", "stop");
    cancelPending();
    RawResourceUtils.cancelTask(buildTask);
    // The map last passed to the listener is this same object, so it is emptied for the listener
    // as well.
    if (programsByChannel != null)
      programsByChannel.clear();
  }

  public final void scheduleBuild(boolean immediately)
  {
    Log.w("ANT:EpgBuilder", "Start immediately: " + immediately);
    if (listener != null)
    {
      // The Handler is made once, on the main looper. Removing message 0 first means repeated
      // calls postpone a build rather than queue several; immediate requests wait 20 ms, others
      // wait refreshDelay.
      if (handler == null)
        handler = new Handler(Looper.getMainLooper(), callback);
      handler.removeMessages(0);
      handler.sendEmptyMessageDelayed(0, immediately ? 20L : refreshDelay.longValue());
    }
  }

  public void setTime(long serverTime)
  {
    setServerTime(serverTime);
  }

  public ServerClock getTimeline()
  {
    return getClock();
  }

  public void setActive(boolean flagTime)
  {
    refresh(flagTime);
  }

  public void restart()
  {
    scheduleBuild(true);
  }

  public void switchTo(long serverTime, boolean flagTime)
  {
    syncClock(serverTime, flagTime);
  }

  public void syncClock(long serverTime, boolean flagTime)
  {
    clock.setServerTime(serverTime);
    refresh(flagTime);
  }

  public void refresh(boolean flagTime)
  {
    // A rebuild is forced when asked or when the last build started over 30 s ago, e.g. 45000 ms
    // elapsed gives a 20 ms delay instead of refreshDelay.
    long l1 = System.currentTimeMillis() - lastStartTime;
    boolean flag1 = l1 > 30000L;
    Log.w("ANT:EpgBuilder", "update flagTime:" + flag1);
    scheduleBuild((flagTime) || (flag1));
  }

  public Handler.Callback callback = new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      // An unfinished task is cancelled with interruption before a new one starts, so only the
      // newest task is left uncancelled.
      if (buildTask != null)
        if (buildTask.getStatus() != AsyncTask.Status.FINISHED)
          buildTask.cancel(true);
      buildTask = new BuildTask();
      try
      {
        buildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      return false;
    }
  };

  public synchronized void build()
  {
    // Skipped without a selection, without a clock, or while building is set; in that case
    // programsByChannel keeps its previous content.
    if ((selection == null) || (clock == null) || (building))
    {
      Log.w("ANT:EpgBuilder", "build skipped");
      return;
    }
    Context context = ApplicationBase.getAppContext();
    boolean showDetails = AppSettings.isShowDetails(context);
    building = true;
    lastStartTime = System.currentTimeMillis();
    boolean isExtended = isExtendedEpg();
    long time = clock.currentTime();
    TimeLogger t = new TimeLogger("ANT:EpgBuilder");
    // The query URI carries the current clock time and then maxItems as appended ids, i.e.
    // epgUri/<time>/<maxItems>.
    Uri uri = ContentUris.withAppendedId(ContentUris.withAppendedId(EPGContentProvider.epgUri, time), maxItems.intValue());
    Cursor c = null;
    try
    {
      c = context.getContentResolver().query(uri, null, selection, null, null);
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      localOutOfMemoryError.printStackTrace();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
    // If the query threw or returned null, the previous map is left as it is.
    if (c != null)
    {
      int indexIdChannel = c.getColumnIndex("uid_channel");
      int indexStart = c.getColumnIndex("time_start");
      int indexEnd = c.getColumnIndex("time_end");
      int indexFieldType = c.getColumnIndex("field_type");
      int indexLanguage = c.getColumnIndex("language");
      int indexValue = c.getColumnIndex("value");
      int indexIdSource = c.getColumnIndex("id_epgsource");
      int indexVisual = c.getColumnIndex("id_visual");
      requestTime = t.mark("EPB Builder request");
      t.mark("Start processing");
      // Programs are collected into a new map that replaces programsByChannel once complete, so a
      // map already handed to the listener is not modified by this build.
      HashMap<String, ArrayList<EpgProgram>> built = new HashMap<>();
      EpgProgram currentProgram = null;
      ArrayList<EpgProgram> programs = null;
      String currentChannel = "";
      long channelStart = 0L;
      long channelEnd = 0L;
      // Consecutive rows with the same channel, start and end are treated as fields of one
      // program, and consecutive rows of one channel as that channel's list.
      c.moveToFirst();
      while (!c.isAfterLast())
        try
        {
          String idChannel = c.getString(indexIdChannel);
          long timeStart = c.getLong(indexStart);
          long timeEnd = c.getLong(indexEnd);
          // a row of the same channel that shares only its start or only its end with the current program is skipped
          if ((idChannel.equals(currentChannel)) && ((timeStart != channelStart) || (timeEnd != channelEnd)) && ((timeStart == channelStart) || (timeEnd == channelEnd)))
            continue;
          int type = c.getInt(indexFieldType);
          String lang = c.getString(indexLanguage);
          String value = c.getString(indexValue);
          long idSource = c.getLong(indexIdSource);
          int visual = c.getInt(indexVisual);
          if ((!idChannel.equals(currentChannel)) || (timeStart != channelStart) || (timeEnd != channelEnd))
          {
            // A finished program gets its settings loaded and is appended only while the list
            // holds fewer than maxItems; later ones are dropped.
            if ((currentProgram != null) && (programs != null) && (programs.size() < maxItems.intValue()))
            {
              currentProgram.loadSettings(context);
              programs.add(currentProgram);
            }
            currentProgram = new EpgProgram(Long.valueOf(idSource), idChannel, Long.valueOf(timeStart), Long.valueOf(timeEnd));
          }
          if (!currentChannel.equals(idChannel))
          {
            // The previous channel's list, which by now includes its last program, is kept only if
            // its first program airs at time, with both bounds exclusive. For example, time 1000
            // keeps 900–1100 but drops 1000–1100.
            if ((!TextUtils.isEmpty(currentChannel)) && (programs != null) && ((programs.size() > 0) && (time > ((EpgProgram)programs.get(0)).getStartTime()) && (time < ((EpgProgram)programs.get(0)).getEndTime())))
              built.put(currentChannel, programs);
            programs = new ArrayList();
          }
          String timeLabel = EpgDatabase.formatChannelPrefix(showDetails, Long.valueOf(idSource), visual);
          // A null language becomes the text "null" so lowercasing and the detail label still
          // work.
          if (lang == null)
            lang = "null";
          if (showDetails)
            timeLabel = timeLabel + "[" + lang.toLowerCase() + "] ";
          currentProgram.putField(isExtended, countryCode, type, lang, value, timeLabel);
          currentChannel = idChannel;
          channelStart = timeStart;
          channelEnd = timeEnd;
        }
        catch (Exception localException4)
        {
          RawResourceUtils.logError("indexIdChannel: " + indexIdChannel, localException4);
        }
        finally
        {
          c.moveToNext();
        }
      c.close();
      // The last program and last channel are flushed after the loop, and that channel is kept
      // without the airing check used above.
      if ((currentProgram != null) && (programs != null) && (programs.size() < maxItems.intValue()))
      {
        currentProgram.loadSettings(context);
        programs.add(currentProgram);
      }
      if ((!TextUtils.isEmpty(currentChannel)) && (programs != null) && (programs.size() > 0))
        built.put(currentChannel, programs);
      programsByChannel = built;
      t.mark("End processing size=" + programsByChannel.size());
    }
    building = false;
  }

  public final boolean isExtendedEpg()
  {
    return AppSettings.isExtendedEpg(ApplicationBase.getAppContext());
  }

  public static abstract interface BuildListener
  {
    public abstract void onBuilt(long paramLong1, HashMap<String, ArrayList<EpgProgram>> paramHashMap, long paramLong2);
  }

  public class BuildTask extends AsyncTask<Void, Void, Void>
  {
    public BuildTask()
    {
    }

    @Override
    public Void doInBackground(Void... params)
    {
      try
      {
        build();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      return null;
    }

    /**
     * Runs on the main thread after doInBackground. A cancelled task gets no onPostExecute, so
     * only uncancelled runs notify the listener and schedule the next refresh after refreshDelay.
     */
    @Override
    public void onPostExecute(Void params)
    {
      if (EpgBuilder.this.listener != null)
        EpgBuilder.this.listener.onBuilt(EpgBuilder.this.clock.currentTime(), programsByChannel, requestTime);
      EpgBuilder.this.scheduleBuild(false);
    }
  }
}
