/*
 * Collects program guide entries for one channel at a time, matches them by start time against
 * rows already stored, and writes new ones in batches through the EPG content provider.
 * updateProgram is the entry point. When the channel id changes, it saves the previous channel's
 * queue and reloads stored start times and language keys for the new one. New programs go into
 * programs and schedule a delayed save on the handler. Extra languages for known programs go into
 * pendingValues. saveAll makes sure the source and channel mapping rows exist, queues everything
 * into the batcher, flushes it and empties both lists.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.MultiKeyValue;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgManager {

    /**
     * Used as the id_epgsource value in every query and insert here; it equals Integer.MAX_VALUE.
     */
    private static final long EPG_SOURCE_DVB = 0x7fffffff;

    public Context context;
    public SourceInfo currentSource;
    public Handler handler;

    public ContentBatcher batcher;

    public ArrayList<EpgProgram> programs;
    /**
     * Per-language title, category and description values for programs already known, keyed by
     * their multidata id; they are written on the next saveAll.
     */
    public ArrayList<Pair<Long, MultiKeyValue>> pendingValues;

    /**
     * Maps start time to multidata id for the current channel. It is filled from the database by
     * loadExisting and extended as programs are queued, so one start time maps to one program.
     */
    public HashMap<Long, Long> programIds;
    /**
     * Entries have the form "<multidata id>+<language>", the same form loadExisting reads from the
     * database, so a language is queued at most once per program.
     */
    public HashSet<String> savedKeys;

    public boolean epgEnabled;

    /**
     * Milliseconds before a scheduled save: 5000 after construction or a channel change, and 20000
     * once a timed save has run.
     */
    public long flushDelay = 5000;
    // Saves the collected programs; later saves wait longer
    public Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushDelay = 20000;

            // A timed save only happens after new programs were queued; pendingValues on their own
            // wait for the next save.
            if (programs.size() > 0) {
                flush(EpgManager.this);
            }
        }
    };

    public NameFormatter formatter;

    public EpgManager(Context context) {
        this.context = context;
        // The no-argument Handler binds to the constructing thread's Looper, so flushRunnable runs
        // on that thread.
        this.handler = new Handler();
        this.programs = new ArrayList<>();
        this.pendingValues = new ArrayList<>();
        this.programIds = new HashMap<>();
        this.savedKeys = new HashSet<>();
        this.formatter = new NameFormatter();
        this.flushDelay = 5000;

        this.batcher = new ContentBatcher(10000, new ContentBatcher.BatchCallback() {
            @Override
            public void onFlush(Object contentUri, ContentValues[] values) {
                context.getContentResolver().bulkInsert((Uri) contentUri, values);
            }
        });

        loadEnabled();
    }

    /**
     * Runs under the instance lock, like updateProgram. It reads currentSource, so it must run
     * before currentSource moves to another channel.
     */
    public final synchronized void saveAll() {
        Log.w("EPG", "SAVE ALL!");

        SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();
        String channelEpgId = getCurrentListId();


        db.beginTransactionNonExclusive();

        try {
            Cursor sources = db.rawQuery("SELECT _id FROM epgsources WHERE id_epgsource=?",
                new String[]{
                    String.valueOf(EPG_SOURCE_DVB)
                }
            );

            // With no source row yet, the stored flag is replaced by the FeatureFlags default, and
            // a row is inserted with that value and priority -Integer.MAX_VALUE.
            if (!sources.moveToFirst()) {
                epgEnabled = FeatureFlags.isEpgEnabledByDefault();

                db.execSQL("INSERT INTO epgsources " +
                    "(id_epgsource, priority, name, type, isuse, enable) " +
                    "VALUES (?,?,?,?,1,?)",
                    new String[]{
                        String.valueOf(EPG_SOURCE_DVB),
                        String.valueOf(-Integer.MAX_VALUE),
                        context.getResources().getString(R.string.epg_dvb),
                        "EDVB",
                        epgEnabled ? "1" : "0"
                    }
                );
            }

            sources.close();

            // When disabled, nothing is queued, but both lists are still cleared at the end.
            if (epgEnabled) {
                Cursor channels = db.rawQuery("SELECT uid_channel FROM crosschannels " +
                    "WHERE id_epgsource=? AND value=?",
                    new String[]{
                        String.valueOf(EPG_SOURCE_DVB),
                        channelEpgId
                    }
                );

                // The mapping from the channel uid to the list id is inserted only once, with
                // field_type "*".
                if (!channels.moveToFirst()) {
                    db.execSQL("INSERT INTO crosschannels " +
                        "(uid_channel, id_epgsource, field_type, value) " +
                        "VALUES (?,?,?,?)",
                        new String[]{
                            currentSource.getChannelId().toString(),
                            String.valueOf(EPG_SOURCE_DVB),
                            "*",
                            channelEpgId
                        }
                );
                }

                channels.close();

                Cursor crosschannels = db.rawQuery("SELECT _id FROM programs " +
                    "WHERE id_epgsource=? AND id_epgchannel=?",
                    new String[]{
                        String.valueOf(EPG_SOURCE_DVB),
                        channelEpgId
                    }
                );

                // When no program row exists yet for this list id, the channel row and its
                // multidata rows are queued ahead of the programs.
                if (!crosschannels.moveToFirst()) {
                    long multidataId = EpgDatabase.getNextId(context);
                    RequestState reqx = new RequestState(EPG_SOURCE_DVB);

                    reqx.addParam("", currentSource.getListId());
                    reqx.setMultidataId(multidataId);
                    reqx.setListId(channelEpgId);

                    batcher.addAll(EPGContentProvider.multiDataUri, EpgDatabase.buildCrossChannelValues(reqx));
                    batcher.add(EPGContentProvider.channelsUri, EpgDatabase.toChannelValues(reqx));
                }

                crosschannels.close();

                for (EpgProgram p: programs) {
                    batcher.addAll(EPGContentProvider.multiDataUri, EpgDatabase.buildMultidataValues(p));
                    batcher.add(EPGContentProvider.programsUri, EpgDatabase.toProgramValues(p));
                }

                for (Pair<Long, MultiKeyValue> kv: pendingValues) {
                    batcher.addAll(EPGContentProvider.multiDataUri, EpgDatabase.buildMultiKeyValues(kv.first, kv.second));
                }

                batcher.flush();
            }

            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        // programIds and savedKeys are kept, so programs just saved are not queued again for this
        // channel.
        programs.clear();
        pendingValues.clear();
    }

    /**
     * Must run after currentSource is set, since both queries filter by its list id. programIds is
     * rebuilt, while savedKeys only gains entries.
     */
    public final void loadExisting() {
        programIds.clear();

        String listId = getCurrentListId();

        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        Cursor records = db.rawQuery("SELECT time_start, id_multidata FROM programs " +
            "WHERE id_epgsource=? AND id_epgchannel=?",
            new String[]{
                String.valueOf(EPG_SOURCE_DVB),
                listId
            }
        );

        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        records.moveToFirst();
            while (!records.isAfterLast()) {
                programIds.put(records.getLong(0), records.getLong(1));
                records.moveToNext();
            }

        records.close();

        records = db.rawQuery("SELECT m.id_multidata||'+'||m.language " +
            "FROM programs p, multidata m WHERE p.id_multidata=m.id_multidata " +
            "AND p.id_epgsource=? AND p.id_epgchannel=?",
            new String[]{
                String.valueOf(EPG_SOURCE_DVB),
                listId
            }
        );

        records.moveToFirst();
            while (!records.isAfterLast()) {
                savedKeys.add(records.getString(0));
                records.moveToNext();
            }

        records.close();
    }

    public final String getCurrentListId() {
        return currentSource != null ? currentSource.getListId() : "";
    }

    public static void flush(EpgManager manager) {
        manager.saveAll();
    }

    /**
     * Every change of channel id between calls triggers a full saveAll and a reload, so
     * interleaving channels costs one save per switch.
     */
    public synchronized void updateProgram(SourceInfo source, long start, long end,
                int duration, String lang, String title, String categories, String description
    ) {
        if (!epgEnabled) {
            return;
        }

        boolean sourceChanged = false;

        if (currentSource == null) {
            sourceChanged = true;
        }

        // Saving here, before currentSource is replaced, writes the old queue under the old
        // channel's list id.
        if (currentSource != null && !source.getChannelId().equals(currentSource.getChannelId())) {
            saveAll();
            flushDelay = 5000;

            sourceChanged = true;
        }

        currentSource = source;

        if (sourceChanged) {
            loadExisting();
        }

        // Lookup is by start time alone. Example: start 1000 stored with multidata id 42 and
        // language "eng" gives key "42+eng". If that key is known, the call does nothing;
        // otherwise the non-empty texts are queued for id 42.
        Long programId = programIds.get(start);
        // The language is formatted before any key is built, so stored keys and new keys use the
        // same form.
        lang = formatter.format(lang);

        if (programId == null) {
            Long multidataId = EpgDatabase.getNextId(context);
            EpgProgram program = new EpgProgram(EPG_SOURCE_DVB);

            program.setChannelId(getCurrentListId());
            program.setStartTime(start);
            program.setEndTime(end);
            program.setMultidataId(multidataId);
            program.putTitle(lang, title);
            program.genres.setValue(lang, categories);
            program.putOriginalTitle(lang, description);

            programs.add(program);
            // Recorded at once so repeated calls for the same start before a save do not queue a
            // second copy.
            programIds.put(start, multidataId);
            savedKeys.add(multidataId + "+" + lang);

            // Removing and then posting restarts the timer, so the save runs flushDelay ms after
            // the last new program; programs arriving every second keep postponing it.
            handler.removeCallbacks(flushRunnable);
            handler.postDelayed(flushRunnable, flushDelay);
        }
        else {
            String key = programId + "+" + lang;

            if (!savedKeys.contains(key)) {
                if (!TextUtils.isEmpty(title)) {
                    pendingValues.add(Pair.create(programId,
                        new MultiKeyValue(10, lang, title)));
                }

                if (!TextUtils.isEmpty(categories)) {
                    pendingValues.add(Pair.create(programId,
                        new MultiKeyValue(12, lang, categories)));
                }

                if (!TextUtils.isEmpty(description)) {
                    pendingValues.add(Pair.create(programId,
                        new MultiKeyValue(11, lang, description)));
                }

                // The key is marked even when all three texts are empty, so later calls with text
                // for that language are ignored.
                savedKeys.add(key);
            }
        }
    }

    /**
     * With no source row, the flag stays true; otherwise only a stored value of 1 enables it.
     */
    public void loadEnabled() {
        epgEnabled = true;

        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        Cursor records = db.rawQuery("SELECT enable FROM epgsources WHERE id_epgsource=?",
            new String[]{
                String.valueOf(EPG_SOURCE_DVB)
            }
        );

        if (records.moveToFirst()) {
            epgEnabled = records.getInt(0) == 1;
        }

        records.close();
    }
}
