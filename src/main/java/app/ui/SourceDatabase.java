/*
 * Keeps the app's SQLite schema (sources, channels, streams, channels_multidata, epg_channels,
 * virtual_playlist, download_checker) and provides static helpers that read and update the sources
 * table. Every static helper reaches the database through the single helper that getInstance
 * creates lazily from the application context. Fresh installs build the schema in onCreate;
 * upgrades rerun createTables and then try a fixed list of ADD COLUMN statements whose failures
 * execSafely swallows. Most list readers return rows in ascending priority order, and the has*
 * checks report only whether moveToFirst found a row. closeDb, reopenDb, resetDatabase and
 * enableWriteAheadLogging change the connection state of that shared helper.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Extends requery's SQLiteOpenHelper, so every SQLiteDatabase here is the io.requery type while
 * cursors are plain android.database.Cursor; BaseColumns matches the "_id" primary key each table
 * declares.
 */
public class SourceDatabase  extends SQLiteOpenHelper implements BaseColumns {
    /** Database file name */
    private static final String DATABASE_NAME = "base.db";
    /** Database schema version */
    private static final int DATABASE_VERSION = 19;
    /**
     * Shared helper that getInstance fills on first use; closeDb and reopenDb keep this same
     * object and only change its open state.
     */
    public static SourceDatabase instance = null;
    /**
     * The null argument selects the default cursor factory; no file is opened until the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SourceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Only the existence of a row matters, so the selected columns and the ORDER BY have no effect
     * on the result; disabled rows (enable other than 1) are ignored.
     */
    public static boolean hasDirectSources(Context context) {
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "name, url "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='D' OR type='DO') ORDER BY priority"
                , null);
        boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }
    /**
     * Unlike the Url/Type readers below, this one does not filter on enable, so disabled sources
     * are listed too; the type is bound as a parameter.
     */
    public static ArrayList<Pair<Long, String>> getIdAndNamePairsByType(Context context, String typeName) {
        ArrayList<Pair<Long, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        try {
            Cursor cursor = dbase.rawQuery("SELECT "
                            + "id_source, name "
                            + "FROM sources "
                            + "WHERE type=? ORDER BY priority", new String[]{typeName});
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list comes back; the same pattern is used by every list
            // reader in this class.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            // Any exception is only printed, and the caller receives whatever pairs were added
            // before it, possibly none.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same query shape as getIdAndNamePairsByType but with no try block, so query or cursor
     * exceptions reach the caller.
     */
    public static ArrayList<Pair<String, String>> getNameAndUrlPairsByType(Context context, String typeName) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "name, url "
                        + "FROM sources "
                        + "WHERE type=? ORDER BY priority", new String[]{typeName});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * True when at least one enabled source has type 'P', 'PO' or 'PB'; getPlaylistUrls reads the
     * same set of rows.
     */
    public static boolean hasEnabledPlaylistSources(Context context) {
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "name, url "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='PO' OR type='PB' OR type='P') ORDER BY priority"
                , null);
        boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }

    /**
     * The three type names are spliced into the SQL as quoted literals rather than bound, and
     * enable is not checked, so disabled sources of those types are returned as well.
     */
    public static ArrayList<Pair<Long, String>> getIdAndUrlPairsByTypes3(Context context, String typeName1, String typeName2, String typeName3) {
        ArrayList<Pair<Long, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        try {
            Cursor cursor = dbase.rawQuery("SELECT "
                            + "id_source, url "
                            + "FROM sources "
                            + "WHERE type='" + typeName1 + "' OR type='" + typeName2 + "' OR type='" + typeName3 + "' ORDER BY priority"
                    , null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Two-type form of getIdAndUrlPairsByTypes3 with the same literal splicing, no enable filter
     * and the same empty-list-on-exception behaviour.
     */
    public static ArrayList<Pair<Long, String>> getIdAndUrlPairsByTypes2(Context context, String typeName1, String typeName2) {
        ArrayList<Pair<Long, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        try {
            Cursor cursor = dbase.rawQuery("SELECT "
                            + "id_source, url "
                            + "FROM sources "
                            + "WHERE type='" + typeName1 + "' OR type='" + typeName2 + "' ORDER BY priority"
                    , null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns (url, type) for enabled sources only; for example with types "P", "PO", "PB" and
     * rows P(priority 2) and PB(priority 1), the list is PB's pair followed by P's.
     */
    public static ArrayList<Pair<String, String>> getUrlAndTypePairsByTypes3(Context context, String typeName1, String typeName2, String typeName3) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "url, type "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='" + typeName1 + "' OR type='" + typeName2 + "' OR type='" + typeName3 + "') ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Two-type form of getUrlAndTypePairsByTypes3; still limited to enabled rows and ordered by
     * priority.
     */
    public static ArrayList<Pair<String, String>> getUrlAndTypePairsByTypes2(Context context, String typeName1, String typeName2) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "url, type "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='" + typeName1 + "' OR type='" + typeName2 + "') ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Fetches every enabled source and filters in Java instead of in SQL, keeping the priority
     * order of the query.
     */
    public static ArrayList<Pair<String, String>> getOlUrlAndTypePairs(Context context) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "url, type "
                        + "FROM sources "
                        + "WHERE enable=1 ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The test is a case-sensitive substring match, so a type such as "OL" or "POL" is
            // kept while "PO" or "O" is dropped.
            if (cursor.getString(1).contains("OL")) items.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }
    /**
     * Same full scan of enabled sources as getOlUrlAndTypePairs, filtered in Java with the
     * opposite kind of test.
     */
    public static ArrayList<Pair<String, String>> getUrlAndTypePairsNotLive(Context context) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "url, type "
                        + "FROM sources "
                        + "WHERE enable=1 ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Any type containing the letter "L" anywhere is skipped; the literal types used in
            // this class ('P', 'PO', 'PB', 'F', 'FO', 'D', 'DO') would all be kept.
            if (!cursor.getString(1).contains("L")) items.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * A type slot takes part only when both its name flag and its url flag are set; otherwise the
     * empty string is passed in place of the caller's type. Example: only the M3U flags set and
     * nameM3U "P" gives the bindings ("P", "", ""), and two enabled 'P' rows make the count 2, so
     * the result is true.
     */
    public static boolean hasDuplicateSources3(SQLiteDatabase db, boolean checkNameM3U, boolean checkNameXML, boolean checkNameOnLine, boolean checkUrlM3U, boolean checkUrlXML, boolean checkUrlOnLine, String nameM3U, String nameXML, String nameOnLine) {
        Cursor cursor = querySourcesByTypes3(db,
                checkNameM3U && checkUrlM3U, checkNameXML && checkUrlXML, checkNameOnLine && checkUrlOnLine,
                (checkNameM3U && checkUrlM3U) ? nameM3U : "", (checkNameXML && checkUrlXML) ? nameXML : "", (checkNameOnLine && checkUrlOnLine) ? nameOnLine : "");
        // The result comes from getCount alone, which does not depend on the cursor position; a
        // single matching row is not treated as a duplicate.
        cursor.moveToLast();
        boolean hasData = cursor.getCount() > 1;
        cursor.close();
        return hasData;
    }
    /**
     * Two-slot form of hasDuplicateSources3 using querySourcesByTypes2, with the same rule that
     * both flags of a slot must be set.
     */
    public static boolean hasDuplicateSources2(SQLiteDatabase db, boolean checkNameParam1, boolean checkNameParam2, boolean checkUrlParam1, boolean checkUrlParam2, String param1, String param2) {
        Cursor cursor = querySourcesByTypes2(db,
                checkNameParam1 && checkUrlParam1, checkNameParam2 && checkUrlParam2,
                (checkNameParam1 && checkUrlParam1) ? param1 : "", (checkNameParam2 && checkUrlParam2) ? param2 : "");
        cursor.moveToLast();
        boolean hasData = cursor.getCount() > 1;
        cursor.close();
        return hasData;
    }

    /**
     * Returns an open cursor that the caller must close. Because of SELECT *, columns added by
     * onUpgrade's ALTER statements come last on upgraded databases, so their order can differ from
     * a fresh install and readers should look columns up by name.
     */
    public static Cursor querySourcesByTypes3(SQLiteDatabase db, boolean checkParam1, boolean checkParam2, boolean checkParam3, String param1, String param2, String param3) {
        Cursor cursor = db.rawQuery("SELECT "
                        + "* "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type=? OR type=? OR type=?) ORDER BY priority"
                , new String[]{checkParam1 ? param1 : "", checkParam2 ? param2 : "", checkParam3 ? param3 : ""});
        return cursor;
    }

    /**
     * Two-slot variant of querySourcesByTypes3; an unchecked slot is bound to the empty string,
     * and the cursor stays open for the caller.
     */
    public static Cursor querySourcesByTypes2(SQLiteDatabase db, boolean checkParam1, boolean checkParam2, String param1, String param2) {
        Cursor cursor = db.rawQuery("SELECT "
                        + "* "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type=? OR type=?) ORDER BY priority"
                , new String[]{checkParam1 ? param1 : "", checkParam2 ? param2 : ""});
        return cursor;
    }

    /**
     * Matches any source with the url, enabled or not; String.valueOf turns a null url into the
     * text "null" before it is bound.
     */
    public static boolean hasSourceWithUrl(Context context, String url) {
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "name "
                        + "FROM sources "
                        + "WHERE url=? ORDER BY priority"
                , new String[]{String.valueOf(url)});
        boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }

    /**
     * True when at least one enabled source has type 'F' or 'FO'; hasMovies delegates here.
     */
    public static boolean hasEnabledFreeSources(Context context) {
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "name, url "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='F' OR type='FO') ORDER BY priority"
                , null);
        boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }

    // true when the channels come from fewer than two distinct sources
    public static boolean hasFewChannelSources(Context context) {
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        // The inner query yields one row per distinct channels.id_source and the outer query
        // counts them; channels with id_source 1, 1 and 2 give 2, so the method returns false.
        Cursor cursor = dbase.rawQuery("SELECT count(*) FROM (SELECT id_source FROM channels GROUP BY id_source)"
                , null, null);
        // Defaults to true, so the answer is also true if the query returns no row.
        boolean hasData = true;
        if (cursor.moveToFirst()) {
            int totalRowsCount = cursor.getInt(0);
            hasData = totalRowsCount < 2;
        }
        cursor.close();
        return hasData;
    }

    /**
     * Requires an exact match on both url and type; returns null when nothing matches, and the
     * first row the query returns otherwise (there is no ORDER BY).
     */
    public static Long getSourceIdByUrlAndType(Context context, String url, String typeName) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id_source FROM sources WHERE url=? and type=?",
                new String[]{url, typeName});
        Long idSource = null;
        if (cursor.moveToFirst()) {
            idSource = cursor.getLong(0);
        }
        cursor.close();
        return idSource;
    }

    // matches the url both with and without the "www." prefix
    public static Long getSourceIdByUrl(Context context, String url) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        String urlEscaped = url;
        String urlWWWEscaped = url.contains("//www.") ? url.replace("//www.", "//") : url.replace("//", "//www.");
        // Either spelling may match; the id of the first row returned is used, and the result is
        // null when neither spelling exists.
        Cursor cursor = db.rawQuery("SELECT id_source FROM sources WHERE url=? OR url=?", new String[]{urlEscaped, urlWWWEscaped});
        Long idSource = null;
        if (cursor.moveToFirst()) {
            idSource = cursor.getLong(0);
        }
        cursor.close();
        return idSource;
    }
    /**
     * Convenience overload that opens the shared readable database and defers to the
     * SQLiteDatabase form, which onCreate-time code can call with the database it already holds.
     */
    public static long getNextSourceId(Context context) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        return getNextSourceId(db);
    }
    public static long getNextSourceId(SQLiteDatabase db) {
        long nextId = 1;
        // The next id is one above the current maximum, so gaps left by deleted sources are never
        // reused: with ids 3 and 7 present it returns 8.
        Cursor cursor = db.rawQuery("SELECT max(id_source) FROM sources", null);
        if (cursor.moveToFirst()) {
            nextId = cursor.getLong(0) + 1;
        }
        cursor.close();
        return nextId;
    }
    /**
     * Counts the rows of the given type rather than reading an id: three rows of type 'P' give 4,
     * and no rows leave moveToFirst false so the result is 1.
     */
    public static long getNextIdByType(Context context, String type) {
        long nextId = 1;
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE type='" + type + "'", null);
        if (cursor.moveToFirst()) {
            nextId = cursor.getCount() + 1;
        }
        cursor.close();
        return nextId;
    }
    /**
     * Looks up a source by url among two types and reports true only when a row exists and its
     * last_modifed value (column spelled as in the schema) is 0; a missing row yields false, and
     * only the first matching row is read.
     */
    public static boolean isUnmodifiedSource(Context context, String typeM3U, String typeXML, String url) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT last_modifed FROM sources WHERE (type=? OR type=?) AND url=?",
                new String[]{ typeM3U, typeXML, url});
        boolean unmodified = false;
        if (c.moveToFirst()) {
            if (c.getLong(0) == 0) unmodified = true;
        }
        c.close();
        return unmodified;
    }
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Keeps SQLite's temporary tables and indices in memory; the cache_size below is a count
        // of pages because the value is positive.
        db.execSQL("PRAGMA temp_store = MEMORY;");
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.execSQL("PRAGMA cache_size = 100000;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("BaseDBHelper", "onUpgrade from: " + oldVersion + " to: " + newVersion);
        // Creates any table or index an older file lacks before the ALTERs run; tables it creates
        // already contain the new columns, so the matching ALTERs then fail.
        createTables(db);
        // Each ALTER fails when its column already exists, and execSafely only prints that
        // failure, so the list converges to the same set of columns from any older version.
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_enable INTEGER");
        execSafely(db, "ALTER TABLE sources ADD COLUMN mode_tvgid TEXT DEFAULT 'n'");
        execSafely(db, "ALTER TABLE sources ADD COLUMN internal_sources INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN audiotrack_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN parentcontrol_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN subtitle_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN action_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN teletext_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN ads_icon INTEGER");
        execSafely(db, "ALTER TABLE sources ADD COLUMN catchup_host TEXT default ''");
        execSafely(db, "ALTER TABLE sources ADD COLUMN catchup_enable INTEGER default 1");
        execSafely(db, "ALTER TABLE sources ADD COLUMN source_catchup_enable INTEGER default 1");
        execSafely(db, "ALTER TABLE streams ADD COLUMN channel_nick TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_host TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_url TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN useragent TEXT");
        execSafely(db, "ALTER TABLE sources ADD COLUMN useragent_items_fromsource TEXT");
        execSafely(db, "ALTER TABLE sources ADD COLUMN useragent_items TEXT");
        execSafely(db, "ALTER TABLE sources ADD COLUMN content_lastmodified INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE sources ADD COLUMN content_length INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE sources ADD COLUMN id_list INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE sources ADD COLUMN id_visual INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE sources ADD COLUMN need_parse INTEGER DEFAULT 1");
        execSafely(db, "ALTER TABLE sources ADD COLUMN catchup_edited INTEGER DEFAULT 0");
    }

    /**
     * Each CREATE TABLE uses String.format, filling the %s placeholders in order with the table
     * name followed by the column names; the two lists must stay the same length and order.
     */
    public void createTables(SQLiteDatabase db) {
        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "%s INTEGER DEFAULT 0, "                      //secondary key to identify a source
                        + "%s INTEGER DEFAULT 0, "                      //list item id
                        + "%s INTEGER DEFAULT 0, "                      //visual item id
                        + "%s TEXT DEFAULT '',"                         //type
                        + "%s INTEGER DEFAULT 0, "                      //priority
                        + "%s INTEGER DEFAULT 0, "                      //visible flag
                        + "%s INTEGER DEFAULT 0, "                      //enabled flag
                        + "%s TEXT DEFAULT '',"                         //user data
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '',"                         //api type
                        + "%s INTEGER DEFAULT 0,"                       //refresh description
                        + "%s TEXT DEFAULT '',"                         //source logo
                        + "%s TEXT DEFAULT '',"                         //badge
                        + "%s INTEGER DEFAULT 0,"                       //last modify
                        + "%s INTEGER DEFAULT 1,"                       //is use
                        + "%s INTEGER DEFAULT 1,"                       //is use logo
                        + "%s INTEGER DEFAULT 1,"                       //enable catchup source
                        + "%s INTEGER DEFAULT 1,"                       //enable catchup channel
                        + "%s TEXT DEFAULT '',"                         //common catchup host
                        + "%s TEXT DEFAULT '',"                         //common catchup type
                        + "%s TEXT DEFAULT '',"                         //common catchup template
                        + "%s INTEGER DEFAULT 0,"                       //common catchup time
                        + "%s TEXT DEFAULT '',"                         //assign tvg id mode
                        + "%s INTEGER DEFAULT 0,"                       //internal sources mode
                        + "%s TEXT DEFAULT '',"                         //useragent items
                        + "%s TEXT DEFAULT '',"                         //useragent items from source list
                        + "%s INTEGER DEFAULT 0,"                       //cached content lastmodified tag
                        + "%s INTEGER DEFAULT 0,"                       //cached content length
                        + "%s INTEGER DEFAULT 1,"                       //need parse content
                        + "%s INTEGER DEFAULT 0)"                        //user catchup edited
                , "sources"
                , "id_source", "id_list", "id_visual", "type"
                , "priority", "visible", "enable", "name", "url"
                , "login", "password", "typeapi", "refreshDescription", "logo", "badge", "last_modifed"
                , "isuse", "isuse_logo", "source_catchup_enable", "catchup_enable"
                , "catchup_host", "catchup_type", "catchup_template", "catchup_time"
                , "mode_tvgid"
                , "internal_sources"
                , "useragent_items", "useragent_items_fromsource"
                , "content_lastmodified", "content_length"
                , "need_parse", "catchup_edited"));

        // id_source is the key other tables use to refer to a source (for example
        // channels.id_source), separate from the AUTOINCREMENT _id, so lookups by it are indexed.
        execSafely(db, "CREATE INDEX IF NOT EXISTS idx_sources_idsource ON " + "sources" + "(" + "id_source" + ")");

        // One row per channel; id_source ties the channel to its source and name_low is indexed
        // below for name lookups.
        execSafely(db,String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '',"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s TEXT DEFAULT '',"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s INTEGER DEFAULT 0)"
                , "channels"
                , "id_source"
                , "name", "name_low", "logo_url"
                , "have_archive", "archive_past_duration", "archive_future_duration", "archive_period_duration"
                , "id_epgsource", "show_number_playlist", "show_number", "order_pos"
                , "badge_text", "badge_color", "badge_background"));
        // These index and trigger statements lack IF NOT EXISTS, so on every upgrade they fail
        // because the objects already exist and execSafely discards the error.
        execSafely(db,"CREATE INDEX idx_channels_idsource ON " + "channels" + "(" + "id_source" + ")");
        execSafely(db,"CREATE INDEX idx_channels_namelow ON " + "channels" + "(" + "name_low" + ")");
        // Deleting a channel first deletes its streams rows (uid_channel equal to the channel's
        // _id); together with the next trigger, removing channels needs no separate cleanup of
        // dependent rows.
        execSafely(db,"CREATE TRIGGER delete_channels_streams"
                + " BEFORE DELETE ON " + "channels"
                + " FOR EACH ROW BEGIN"
                + " DELETE FROM " + "streams"
                + " WHERE " + "uid_channel" + "=OLD._id;"
                + " END");
        // Same cleanup for the channels_multidata table, whose uid_channel also points at
        // channels._id.
        execSafely(db,"CREATE TRIGGER delete_channels_multidata"
                + " BEFORE DELETE ON " + "channels"
                + " FOR EACH ROW BEGIN"
                + " DELETE FROM " + "channels" + "_multidata"
                + " WHERE " + "uid_channel" + "=OLD._id;"
                + " END");

        // One row per playable stream of a channel; uid_channel links to channels._id, which is
        // what the delete trigger above relies on.
        execSafely(db,String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s INTEGER DEFAULT 0,"                       // link to base channel id
                        + "%s TEXT DEFAULT '',"                         // channel nick
                        + "%s TEXT DEFAULT '',"                         // channel url for stream
                        + "%s INTEGER DEFAULT 0,"                       // is radio sign
                        + "%s TEXT DEFAULT '',"                         // aspect ratio for channel watching
                        + "%s INTEGER DEFAULT 0,"                       // audiotrack selected
                        + "%s INTEGER DEFAULT 0,"                       // crop area left value
                        + "%s INTEGER DEFAULT 0,"                       // crop area top value
                        + "%s INTEGER DEFAULT 0,"                       // crop area right value
                        + "%s INTEGER DEFAULT 0,"                       // crop area bottom value
                        + "%s TEXT DEFAULT '',"                         // catchup host
                        + "%s TEXT DEFAULT '',"                         // catchup url
                        + "%s INTEGER DEFAULT 0,"                       // sign as catchup stream
                        + "%s TEXT DEFAULT '',"                         // catchup type
                        + "%s TEXT DEFAULT '',"                         // catchup template
                        + "%s INTEGER DEFAULT 0,"                       // catchup seconds
                        + "%s TEXT DEFAULT '',"                         // player type
                        + "%s INTEGER DEFAULT 0,"                       // catchup icon sign
                        + "%s INTEGER DEFAULT 0,"                       // audiotrack icon sign
                        + "%s INTEGER DEFAULT 0,"                       // parentcontrol icon sign
                        + "%s INTEGER DEFAULT 0,"                       // subtitle icon sign
                        + "%s INTEGER DEFAULT 0,"                       // action icon sign
                        + "%s INTEGER DEFAULT 0,"                       // teletext icon sign
                        + "%s INTEGER DEFAULT 0,"                       // ads icon sign
                        + "%s TEXT DEFAULT '')"                         // useragent
                , "streams"
                , "uid_channel"
                , "channel_nick", "url", "is_radio"
                , "aspect", "audiotrack", "crop_left", "crop_top", "crop_right", "crop_bottom"
                , "catchup_host", "catchup_url", "catchup_enable", "catchup_type"
                , "catchup_template", "catchup_seconds", "player_type"
                , "catchup_icon", "audiotrack_icon", "parentcontrol_icon", "subtitle_icon", "action_icon", "teletext_icon", "ads_icon"
                , "useragent"));
        execSafely(db,"CREATE INDEX idx_diction_type ON " + "streams" + " (" + "uid_channel" + ")");

        // Several typed values per channel, one row per field_type and value, indexed below by
        // channel and by field type.
        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s INTEGER DEFAULT 0," // channel id
                        + "%s TEXT DEFAULT '',"   // field type
                        + "%s INTEGER DEFAULT 0)" // value
                , "channels" + "_multidata"
                , "uid_channel", "field_type", "value"));
        execSafely(db,"CREATE INDEX idx_multidata_baseid_channel ON " + "channels" + "_multidata" + " (" + "uid_channel" + ")");
        execSafely(db,"CREATE INDEX idx_multidata_field_type ON " + "channels" + "_multidata" + " (" + "field_type" + ")");

        // Unlike the other statements this runs through db.execSQL directly, so an exception here
        // propagates out of onCreate or onUpgrade instead of being printed.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s INTEGER DEFAULT 0,"
                        + "%s TEXT DEFAULT '',"
                        + "%s TEXT DEFAULT '')"
                , "epg_channels"
                , "id_epgsource"
                , "id_epgchannel"
                , "name"));

        execSafely(db,"CREATE INDEX idx_epgchannels_tvgid ON " + "epg_channels" + " (" + "id_epgchannel" + ")");
        execSafely(db,"CREATE INDEX idx_epgchannels_name ON " + "epg_channels" + " (" + "name" + ")");

        // Each row links a channel id to a split id and a base id, one mapping per row.
        execSafely(db,String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s INTEGER DEFAULT 0,"                 // channel id
                        + "%s INTEGER DEFAULT 0,"                  // split channel id
                        + "%s INTEGER DEFAULT 0)"                  // base channel id
                , "virtual_playlist"
                , "uid_channel", "splitid_channel", "baseid_channel"));

        // Keyed by submodule and url; resetContentLength and deleteSourceByUrl remove rows here by
        // url together with the matching sources change.
        execSafely(db,String.format("CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "%s TEXT DEFAULT 0," // submodule
                        + "%s TEXT DEFAULT 0," // url
                        + "%s INTEGER DEFAULT 0," // lastmodified
                        + "%s INTEGER DEFAULT 0)" // content_length
                , "download_checker", "submodule"
                , "url", "last_modifed", "content_length"));
    }

    /**
     * Enabled sources only, with both type names spliced into the SQL as literals; returns the
     * id_source values in priority order.
     */
    public static ArrayList<Long> getSourceIdsByTypes2(Context context, String param1, String param2) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "id_source "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='" + param1 + "' OR type='" + param2 + "') ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Three-type form of getSourceIdsByTypes2 with the same enabled filter and priority ordering.
     */
    public static ArrayList<Long> getSourceIdsByTypes3(Context context, String param1, String param2, String param3) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "id_source "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='" + param1 + "' OR type='" + param2 + "' OR type='" + param3 + "') ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Runs one statement and only prints the stack trace of any exception, letting schema setup
     * continue past statements that fail because their object already exists.
     */
    public void execSafely(SQLiteDatabase db, String value) {
        try {
            db.execSQL(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every source row with this url; the length is concatenated as a number while the url
     * is bound, and failures are only printed.
     */
    public static void updateContentLength(Context context, String source_url, long contentLength) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            db.execSQL("UPDATE sources SET content_length=" + contentLength + " WHERE url=?", new String[]{source_url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void resetContentLength(Context context, String source_url) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            db.execSQL("UPDATE sources SET content_length=0 WHERE url=?", new String[]{String.valueOf(source_url)});
            // Runs only if the UPDATE above succeeded, because both statements share one try
            // block.
            db.execSQL("DELETE FROM download_checker WHERE url=?", new String[]{source_url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 both when no source has the url and when its stored content_length is the default
     * 0; only the first matching row is read.
     */
    public static long getContentLengthByUrl(Context context, String source_url) {
        long contentLength = 0;
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT content_length FROM sources WHERE url=?", new String[]{source_url});
        if (cursor.moveToFirst()) {
            contentLength = cursor.getLong(0);
        }
        cursor.close();
        return contentLength;
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the application context is
     * kept rather than the caller's context, so the helper does not hold on to an Activity.
     */
    public static synchronized SourceDatabase getInstance(Context context) {
        if (instance == null) instance = new SourceDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Same enabled 'P', 'PO', 'PB' selection as hasEnabledPlaylistSources, returning only the urls
     * in priority order.
     */
    public static ArrayList<String> getPlaylistUrls(Context context) {
        ArrayList<String> urls = new ArrayList<>();
        SQLiteDatabase dbase = SourceDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT "
                        + "url "
                        + "FROM sources "
                        + "WHERE enable=1 AND (type='P' OR type='PO' OR type='PB') ORDER BY priority"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            urls.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return urls;
    }

    /**
     * Removes the source rows and their download_checker rows for the url; the second delete is
     * skipped if the first throws. channels rows are not touched here.
     */
    public static void deleteSourceByUrl(Context context, String url) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            db.delete("sources", "url=?", new String[]{String.valueOf(url)});
            db.delete("download_checker", "url=?", new String[]{String.valueOf(url)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the connection for a reset: ends any open transaction, turns off write-ahead
     * logging and closes the EPG helper; any failure is only printed.
     */
    public static void resetDatabase(Context context) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            // Ending a transaction that was never marked successful rolls it back; it is done
            // first because write-ahead logging cannot be switched off while a transaction is in
            // progress.
            if (db.inTransaction()) db.endTransaction();
            db.disableWriteAheadLogging();
            // Closes the helper returned by EpgDatabase.getInstance; this class's own helper stays
            // open.
            EpgDatabase.getInstance(context).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counterpart of resetDatabase; the check avoids re-enabling write-ahead logging when it is
     * already on.
     */
    public static void enableWriteAheadLogging(Context context)
    {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            if (!db.isWriteAheadLoggingEnabled()) db.enableWriteAheadLogging();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of getNextSourceId(Context), so it returns max(id_source) + 1.
     */
    public static long nextSourceId(Context context) {
        return getNextSourceId(context);
    }

    /**
     * Alias: channels are reported present when an enabled 'P', 'PO' or 'PB' source exists, not by
     * reading the channels table.
     */
    public static boolean hasChannels(Context context) {
        return hasEnabledPlaylistSources(context);
    }

    /**
     * Alias of hasEnabledFreeSources, checking for enabled 'F' or 'FO' sources.
     */
    public static boolean hasMovies(Context context) {
        return hasEnabledFreeSources(context);
    }

    /**
     * Alias of hasDirectSources, checking for enabled 'D' or 'DO' sources.
     */
    public static boolean hasPages(Context context) {
        return hasDirectSources(context);
    }

    /**
     * True when channel numbers carry no source prefix, so number input takes no "-".
     */
    public static boolean isEnabled(Context context) {
        // Delegates to hasFewChannelSources, so an empty channels table or a single source also
        // gives true.
        return hasFewChannelSources(context);
    }

    public static ArrayList<Pair<Long, String>> getPlaylistIds(Context context, String typeName1, String typeName2, String typeName3) {
        // Alias of getIdAndUrlPairsByTypes3, which includes disabled sources of the three types.
        return getIdAndUrlPairsByTypes3(context, typeName1, typeName2, typeName3);
    }

    public static ArrayList<Pair<Long, String>> getSourceIds(Context context, String typeName1, String typeName2) {
        // Alias of getIdAndUrlPairsByTypes2, again without an enable filter.
        return getIdAndUrlPairsByTypes2(context, typeName1, typeName2);
    }

    public static void deleteSource(Context context, String url) {
        // Alias of deleteSourceByUrl, so download_checker rows for the url are removed as well.
        deleteSourceByUrl(context, url);
    }

    /**
     * Deletes the sources that no list uses any more.
     */
    public static void clearSources(Context context) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            // New sources default isuse to 1, so only rows explicitly set to 0 are deleted;
            // failures are only printed.
            db.delete("sources", "isuse=?", new String[]{"0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database file, for example before it is copied into a report.
     */
    public static void closeDb(Context context) {
        // The static instance is kept, so later calls to getInstance return this same helper,
        // which reopens the file on its next database request.
        getInstance(context).close();
    }

    public static void reopenDb(Context context) {
        // Asking the closed helper for a writable database reopens the file and runs onConfigure
        // again.
        getInstance(context).getWritableDatabase();
    }

    public static boolean hasSources(Context context) {
        // Another alias of hasEnabledPlaylistSources, so only enabled 'P', 'PO' and 'PB' sources
        // count.
        return hasEnabledPlaylistSources(context);
    }
}
