/*
 * Keeps the on-device programme-guide store in SQLite: source rows, channel-to-source mappings,
 * channels, programmes and their multilingual text rows, which are linked by a shared id_multidata
 * value. A single helper instance from getInstance backs every static method, and a few reads and
 * deletes go through content provider URIs instead of the direct handle. Several methods also
 * update the separate sources database, so source state lives in two places that these methods
 * keep in step. Programme retention depends on the '*' rows in crosschannels, so
 * insertWildcardCrossChannels should run before deleteOutdatedPrograms, and removeOrphans can
 * follow it to drop channels left without programmes.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BaseContentProvider;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.ListMultiKeyValue;
import team.anterra.player.epg.MultiKeyValue;
import team.anterra.player.epg.works.EpgCheckerWork;

/**
 * Extends the requery SQLiteOpenHelper, so the database handles come from that library rather than
 * android.database.sqlite. Implements BaseColumns only to use the _ID constant in the programme
 * delete queries.
 */
public class EpgDatabase extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Raising this number makes the helper call onUpgrade on existing installs. onUpgrade only
     * adds missing columns to epgsources.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "epg.db";

    private static final String TABLE_SOURCES = "epgsources";
    private static final String ID_EPGSOURCE = "id_epgsource";
    private static final String SOURCE_TYPE = "type";
    private static final String ID_EPGSOURCE_ENABLE = "enable";
    private static final String ID_EPGSOURCE_VISIBLE = "visible";
    private static final String ID_EPGSOURCE_PRIORITY = "priority";
    private static final String ID_EPGSOURCE_NAME = "name";
    private static final String ID_EPGSOURCE_URL = "url";
    private static final String ID_EPGSOURCE_LOGIN = "login";
    private static final String ID_EPGSOURCE_PASSWORD = "password";
    private static final String ID_EPGSOURCE_TYPEAPI = "typeapi";
    private static final String ID_EPGSOURCE_REFRESH_DESCRIPTION = "refreshDescription";
    private static final String ID_EPGSOURCE_LOGO = "logo";
    private static final String ID_EPGSOURCE_LOGO_BADGE = "badge";
    /**
     * The column is named last_modifed with this spelling. clearEpgSources writes the same
     * literal, so a rename must change both places. It is a different column from
     * content_lastmodified below.
     */
    private static final String ID_LAST_MODIFIED = "last_modifed";
    private static final String ID_IS_USE = "isuse";
    private static final String ID_IS_USE_LOGO = "isuse_logo";
    private static final String ID_LIST = "id_list";
    private static final String ID_VISUAL = "id_visual";
    private static final String SOURCE_CATCHUP_ENABLE = "source_catchup_enable";
    private static final String CATCHUP_ENABLE = "catchup_enable";
    private static final String CATCHUP_HOST = "catchup_host";
    private static final String CATCHUP_TYPE = "catchup_type";
    private static final String CATCHUP_TEMPLATE = "catchup_template";
    private static final String CATCHUP_TIME = "catchup_time";
    private static final String MODE_TVGID = "mode_tvgid";
    /**
     * New epgsources rows default to 1 here, so a new source counts as needing a parse.
     * clearEpgSources and markSourceForParsing set it back to 1.
     */
    private static final String EPG_NEED_PARSE = "need_parse";

    private static final String INTERNAL_SOURCES = "internal_sources";

    private static final String SOURCE_USERAGENT = "useragent_items";
    private static final String SOURCE_USERAGENT_FROM_SOURCE = "useragent_items_fromsource";

    private static final String CONTENT_LENGTH = "content_length";
    private static final String LAST_MODIFIED = "content_lastmodified";

    private static final String TABLE_CROSS_CHANNELS = "crosschannels";
    private static final String UID_CHANNEL = "uid_channel";
    /**
     * Same text as FIELD_TYPE and VALUE_CROSS_CHANNELS matches VALUE. crossChannelValues relies on
     * this by using the multidata names for crosschannels rows.
     */
    private static final String FIELD_TYPE_CROSS_CHANNELS = "field_type";
    private static final String VALUE_CROSS_CHANNELS = "value";
    private static final String ARCHIVE_TIME = "archive_time";

    private static final String TABLE_CHANNELS = "channels";
    private static final String ID_EPGCHANNEL = "id_epgchannel";
    private static final String ICON = "icon";
    private static final String ID_MULTIDATA = "id_multidata";

    private static final String TABLE_PROGRAMS = "programs";
    private static final String TIME_START = "time_start";
    private static final String TIME_END = "time_end";

    private static final String TABLE_MULTIDATA = "multidata";
    private static final String FIELD_TYPE = "field_type";
    private static final String LANGUAGE = "language";
    private static final String VALUE = "value";

    /**
     * Set lazily by getInstance and never reset, not even by closeDatabase.
     */
    public static EpgDatabase instance;
    /**
     * Caches the highest id_multidata handed out in this process. getNextId seeds it once from the
     * provider and increments it from then on.
     */
    public static Long lastId;

    /**
     * On the first call it reads the current maximum id_multidata from the provider's max-id
     * query, then increments the cached value on every call. For example, if the stored maximum is
     * 41, the calls return 42, 43, and so on. The method is synchronized so that concurrent
     * callers never get the same id. Rows inserted by other means do not move the cache.
     */
    public static synchronized Long getNextId(Context context) {
        if (lastId == null) {
            Cursor cursor = context.getContentResolver().query(EPGContentProvider.multiDataMaxIdUri, null, null, null, null);

            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }

            cursor.close();
        }

        lastId++;
        return lastId;
    }


    /**
     * Builds the helper from the application context, so the singleton does not hold on to the
     * context it was first called with.
     */
    public static synchronized EpgDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EpgDatabase(context.getApplicationContext());
        }

        return instance;
    }

    public EpgDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        //keep temporary tables and indices in memory
        db.execSQL("PRAGMA temp_store = MEMORY;");

        //enable foreign keys constraints
        db.execSQL("PRAGMA foreign_keys=ON;");

        //enlarge the page cache
        db.execSQL("PRAGMA cache_size = 100000;");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //important create from latest version
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //add every column of the latest schema; errors for already existing columns are ignored
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+ID_LIST+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+ID_VISUAL+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+SOURCE_CATCHUP_ENABLE+" INTEGER DEFAULT 1");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CATCHUP_ENABLE+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CATCHUP_HOST+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CATCHUP_TYPE+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CATCHUP_TEMPLATE+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CATCHUP_TIME+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+MODE_TVGID+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+INTERNAL_SOURCES+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+SOURCE_USERAGENT+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+SOURCE_USERAGENT_FROM_SOURCE+" TEXT DEFAULT ''");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+LAST_MODIFIED+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+CONTENT_LENGTH+" INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE epgsources ADD COLUMN "+EPG_NEED_PARSE+" INTEGER DEFAULT 1");
    }

    /**
     * Expects a database without these objects: only the epgsources CREATE goes through
     * execSafely, and the CREATE INDEX and CREATE TRIGGER statements have no IF NOT EXISTS, so
     * they throw if the objects are already present.
     */
    public void createTables(SQLiteDatabase db) {
        // Each %s pairs by position with the argument list that follows, so a column's type and
        // default come from where it sits in the string. For example, the three INTEGER DEFAULT 1
        // slots after last_modifed fall to isuse, isuse_logo and source_catchup_enable. Adding or
        // moving a column means editing the template and the arguments together.
        execSafely(db,String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT DEFAULT '',%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 1)", TABLE_SOURCES, ID_EPGSOURCE, ID_LIST, ID_VISUAL, SOURCE_TYPE, ID_EPGSOURCE_PRIORITY, ID_EPGSOURCE_VISIBLE, ID_EPGSOURCE_ENABLE, ID_EPGSOURCE_NAME, ID_EPGSOURCE_URL, ID_EPGSOURCE_LOGIN, ID_EPGSOURCE_PASSWORD, ID_EPGSOURCE_TYPEAPI, ID_EPGSOURCE_REFRESH_DESCRIPTION, ID_EPGSOURCE_LOGO, ID_EPGSOURCE_LOGO_BADGE, ID_LAST_MODIFIED, ID_IS_USE, ID_IS_USE_LOGO, SOURCE_CATCHUP_ENABLE, CATCHUP_ENABLE, CATCHUP_HOST, CATCHUP_TYPE, CATCHUP_TEMPLATE, CATCHUP_TIME, MODE_TVGID, INTERNAL_SOURCES, SOURCE_USERAGENT, SOURCE_USERAGENT_FROM_SOURCE, LAST_MODIFIED, CONTENT_LENGTH, EPG_NEED_PARSE));
        db.execSQL("CREATE INDEX idx_epgsources_id_epgsource ON " + TABLE_SOURCES + "(" + ID_EPGSOURCE + ")");

        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0)", TABLE_CROSS_CHANNELS, UID_CHANNEL, ID_EPGSOURCE, FIELD_TYPE_CROSS_CHANNELS, VALUE_CROSS_CHANNELS, ARCHIVE_TIME));
        db.execSQL("CREATE INDEX idx_crosschannels_uidchannel ON " + TABLE_CROSS_CHANNELS + "(" + UID_CHANNEL + ")");
        db.execSQL("CREATE INDEX idx_crosschannels_idepgsource ON " + TABLE_CROSS_CHANNELS + "(" + ID_EPGSOURCE + ")");
        db.execSQL("CREATE INDEX idx_crosschannels_fieldtype ON " + TABLE_CROSS_CHANNELS + "(" + FIELD_TYPE_CROSS_CHANNELS + ")");
        db.execSQL("CREATE INDEX idx_crosschannels_value ON " + TABLE_CROSS_CHANNELS + "(" + VALUE_CROSS_CHANNELS + ")");

        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '')", TABLE_CHANNELS, ID_EPGSOURCE, ID_EPGCHANNEL, ID_MULTIDATA, ICON));
        db.execSQL("CREATE INDEX idx_channels_idepgsource ON " + TABLE_CHANNELS + "(" + ID_EPGSOURCE + ")");
        db.execSQL("CREATE INDEX idx_channels_idepgchanels ON " + TABLE_CHANNELS + "(" + ID_EPGCHANNEL + ")");
        db.execSQL("CREATE INDEX idx_channels_idmultidata ON " + TABLE_CHANNELS + "(" + ID_MULTIDATA + ")");
        // Before each channel row is deleted, every multidata row with its id_multidata is
        // deleted. This means any delete on channels also removes the channel's texts.
        db.execSQL("CREATE TRIGGER delete_channels BEFORE DELETE ON " + TABLE_CHANNELS +" FOR EACH ROW BEGIN DELETE FROM " + TABLE_MULTIDATA +" WHERE "+ID_MULTIDATA+"=OLD."+ID_MULTIDATA +"; END");

        // time_start and time_end hold integers that deleteOutdatedPrograms compares with
        // millisecond offsets. Callers must store them in the same unit as its outdated argument.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0)", TABLE_PROGRAMS, ID_EPGSOURCE, ID_EPGCHANNEL, ID_MULTIDATA, TIME_START, TIME_END));
        db.execSQL("CREATE INDEX idx_programs_id_epgsource ON " + TABLE_PROGRAMS + "(" + ID_EPGSOURCE + ")");
        db.execSQL("CREATE INDEX idx_programs_id_epgchannel ON " + TABLE_PROGRAMS + "(" + ID_EPGCHANNEL + ")");
        db.execSQL("CREATE INDEX idx_programs_id_multidata ON " + TABLE_PROGRAMS + "(" + ID_MULTIDATA + ")");
        //indexes on program start and end times
        db.execSQL("CREATE INDEX idx_programs_time_start ON " + TABLE_PROGRAMS + "(" + TIME_START + ")");
        db.execSQL("CREATE INDEX idx_programs_time_end ON " + TABLE_PROGRAMS + "(" + TIME_END + ")");
        //composite index for lookups by source, channel and end time
        db.execSQL("CREATE INDEX idx_programs_opt1 on " + TABLE_PROGRAMS +" (id_epgsource ASC, id_epgchannel ASC, time_end ASC)");
        //delete trigger
        db.execSQL("CREATE TRIGGER delete_programs BEFORE DELETE ON " + TABLE_PROGRAMS +" FOR EACH ROW BEGIN DELETE FROM " + TABLE_MULTIDATA +" WHERE "+ID_MULTIDATA+"=OLD."+ID_MULTIDATA +"; END");

        // One id_multidata owns many rows, one for each field type, language and value. Channels
        // and programmes point at the group through their own id_multidata column.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '')", TABLE_MULTIDATA, ID_MULTIDATA, FIELD_TYPE, LANGUAGE, VALUE));
        db.execSQL("CREATE INDEX idx_multidata_id ON " + TABLE_MULTIDATA + " (" + ID_MULTIDATA + ")");
        db.execSQL("CREATE INDEX idx_multidata_fieldtype ON " + TABLE_MULTIDATA + " (" + FIELD_TYPE + ")");
        db.execSQL("CREATE INDEX idx_multidata_value ON " + TABLE_MULTIDATA + " (" + VALUE + ")");
    }

    /**
     * Catches every exception, prints the stack trace and returns normally. Callers cannot tell
     * whether the statement ran.
     */
    public void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the epgsources rows of one type as (name, url) pairs, sorted by ascending priority.
     * With no match, the cursor is empty, so isAfterLast is already true and the method returns an
     * empty list.
     */
    public static ArrayList<Pair<String, String>> getSourcesByType(Context c, String type) {
        SQLiteDatabase readableDatabase = getInstance(c).getReadableDatabase();
        ArrayList<Pair<String, String>> sources = new ArrayList<>();
        Cursor cursor = readableDatabase.rawQuery("SELECT "+ID_EPGSOURCE_NAME+", "+ID_EPGSOURCE_URL+" FROM "+TABLE_SOURCES+" WHERE "+SOURCE_TYPE+"=? ORDER BY "+ID_EPGSOURCE_PRIORITY, new String[] {type});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sources.add(Pair.create(cursor.getString(0), cursor.getString(1)));

            cursor.moveToNext();
        }
        cursor.close();
        return sources;
    }

    /**
     * Reports whether a URL is already registered, either as an EPG source or in the playlist
     * sources provider. The same selection is used against both URIs. Both queries always run, and
     * a row in either one makes the result true.
     */
    public static boolean hasSourceUrl(Context context, String url) {
        boolean find = false;

        String selection = ID_EPGSOURCE_URL+"="+DatabaseUtils.sqlEscapeString(url);
        if (AndroidUtils.isWebUrl(url)) {
            String urlVar = url.contains("//www.") ? url.replace("//www.", "//") : url.replace("//", "//www.");
            selection += " or " + ID_EPGSOURCE_URL + "=" + DatabaseUtils.sqlEscapeString(urlVar);
        }

        Cursor cursor = context.getContentResolver().query(EPGContentProvider.epgSourcesUri, null, selection, null, null);
        if (cursor.moveToFirst())
            find = true;
        cursor.close();

        //also check the playlist sources
        cursor = context.getContentResolver().query(BaseContentProvider.sourcesUri, null, selection, null, null);
        if (cursor.moveToFirst())
            find = true;
        cursor.close();

        return find;
    }

    /**
     * Flags a source to be downloaded and parsed again. The timestamp argument is matched against
     * id_epgsource in the EPG database, and the url against the sources database. The two updates
     * run in separate transactions, so if the second fails, the first stays committed.
     */
    public static void markSourceForParsing(Context context, long timestamp, String url) {
        SQLiteDatabase epgDb = EpgDatabase.getInstance(context).getWritableDatabase();
        epgDb.beginTransactionNonExclusive();
        try {
            // Zeroing last_modifed together with setting need_parse makes the stored modification
            // time unusable as a reason to skip the next parse.
            epgDb.execSQL("UPDATE "
                            + EpgDatabase.TABLE_SOURCES
                            + " SET "+EpgDatabase.ID_LAST_MODIFIED+"=0, "+EpgDatabase.EPG_NEED_PARSE+"=1"
                            + " WHERE "+ EpgDatabase.ID_EPGSOURCE+"=?",
                    new String[] {String.valueOf(timestamp)});
            epgDb.setTransactionSuccessful();
        } finally {
            epgDb.endTransaction();
        }

        SQLiteDatabase sourcesDb = SourceDatabase.getInstance(context).getWritableDatabase();
        sourcesDb.beginTransactionNonExclusive();
        try {
            sourcesDb.execSQL("UPDATE sources SET need_parse=1 WHERE url=?",
                    new String[]{String.valueOf(url)});
            sourcesDb.setTransactionSuccessful();
        } finally {
            sourcesDb.endTransaction();
        }
    }

    /**
     * Maps a parsing state to a channels row. The state's timestamp fills id_epgsource, which
     * means channel rows are keyed by the same value markSourceForParsing matches on.
     */
    public static ContentValues toChannelValues(RequestState state) {
        final ContentValues values = new ContentValues();

        values.put(ID_EPGSOURCE, state.getTimestamp());
        values.put(ID_EPGCHANNEL, state.getEpgChannelId());
        values.put(ID_MULTIDATA, state.getMultidataId());
        values.put(ICON, state.getIcon());

        return values;
    }

    /**
     * Produces a programs row. The programme's multidata rows come separately from
     * buildMultidataValues and share its id_multidata.
     */
    public static ContentValues toProgramValues(EpgProgram program) {
        final ContentValues values = new ContentValues();

        values.put(ID_EPGSOURCE, program.getSourceId());
        values.put(ID_MULTIDATA, program.getMultidataId());
        values.put(ID_EPGCHANNEL, program.getChannelId());
        values.put(TIME_START, program.getStartTime());
        values.put(TIME_END, program.getEndTime());

        return values;
    }

    /**
     * Every row carries the program's id_multidata. The fields are appended in the order of their
     * ids, and empty values are dropped by the builders.
     */
    public static ArrayList<ContentValues> buildMultidataValues(EpgProgram program) {
        // Every row takes this one id, so all the programme's texts form one multidata group.
        final ArrayList<ContentValues> list = new ArrayList<>();
        final Long multidataId = program.getMultidataId();

        // Scans field ids 10 through 69. Only values that are MultiKeyValue or ListMultiKeyValue
        // produce rows; null values and other types are passed over without a row.
        for (int field = 10; field < 70; field++) {
            Object value = program.getField(field);
            if (value instanceof MultiKeyValue)
                list.addAll(buildMultiKeyValues(multidataId, (MultiKeyValue) value));
            else if (value instanceof ListMultiKeyValue)
                list.addAll(buildListMultiKeyValues(multidataId, (ListMultiKeyValue) value));
        }

        return list;
    }

    /**
     * Uses FIELD_TYPE and VALUE as keys. These equal the crosschannels column names field_type and
     * value, so the row fits that table.
     */
    public static ContentValues crossChannelValues(Long epgSourceId, Long uidChannel, String fieldType, String value, Long archive) {
        final ContentValues values = new ContentValues();

        values.put(ID_EPGSOURCE, epgSourceId);
        values.put(UID_CHANNEL, uidChannel);
        values.put(FIELD_TYPE, fieldType);
        values.put(VALUE, value);
        values.put(ARCHIVE_TIME, archive);

        return values;
    }

    public static ContentValues createValues(Long epgSourceId, Long uidChannel, String fieldType, String value, Long archive) {
        return crossChannelValues(epgSourceId, uidChannel, fieldType, value, archive);
    }

    /**
     * Despite the name, each row carries field_type, id_multidata, language and value, which are
     * the multidata columns. One row is made for each entry of the state's params.
     */
    public static ArrayList<ContentValues> buildCrossChannelValues(RequestState state) {
        final ArrayList<ContentValues> list = new ArrayList<>();
        final Long multidataId = state.getMultidataId();

        list.addAll(buildEntryListValues(multidataId, state.getParams()));

        return list;
    }

    /**
     * Makes one row per language whose text is not empty, using the wrapper's mTypeField as
     * field_type. For example, {en: "News", de: ""} yields a single en row.
     */
    public static ArrayList<ContentValues> buildMultiKeyValues(long multidataId, MultiKeyValue multiValue) {
        final ArrayList<ContentValues> list = new ArrayList<>();

        Iterator<Map.Entry<String, String>> iterator = multiValue.mValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> value = iterator.next();
            String language = value.getKey();
            String data = value.getValue();

            if (TextUtils.isEmpty(data))
                continue;

            ContentValues values = new ContentValues();
            values.put(FIELD_TYPE, multiValue.mTypeField);
            values.put(ID_MULTIDATA, multidataId);
            values.put(LANGUAGE, language);
            values.put(VALUE, data);

            list.add(values);
        }

        return list;
    }

    /**
     * Walks each language's list and makes one row per non-empty string. Null lists are skipped.
     * For example, en → ["A", "", "B"] yields two en rows, A and B.
     */
    public static ArrayList<ContentValues> buildListMultiKeyValues(long multidataId, ListMultiKeyValue multiKeyValue) {
        final ArrayList<ContentValues> list = new ArrayList<>();

        Iterator<Map.Entry<String, ListMultiKeyValue.ValueList>> iterator = multiKeyValue.mValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ListMultiKeyValue.ValueList> entry = iterator.next();
            String language = entry.getKey();
            ListMultiKeyValue.ValueList valueList = entry.getValue();

            if (valueList == null)
                continue;

            final Iterator it2 = valueList.iterator();
            while (it2.hasNext()) {
                final String data = (String) it2.next();

                if (TextUtils.isEmpty(data))
                    continue;

                ContentValues values = new ContentValues();
                values.put(FIELD_TYPE, multiKeyValue.mTypeField);
                values.put(ID_MULTIDATA, multidataId);
                values.put(LANGUAGE, language);
                values.put(VALUE, data);

                list.add(values);
            }
        }

        return list;
    }

    /**
     * Unlike the two builders above, this one does not filter: every entry becomes a row,
     * including entries with empty or null language or value.
     */
    public static ArrayList<ContentValues> buildEntryListValues(long multidataId, EntryList entryList) {
        final ArrayList<ContentValues> list = new ArrayList<>();
        final ArrayList<Pair2<String, String>> data = entryList.entries;

        Iterator<Pair2<String, String>> iterator = data.iterator();
        while (iterator.hasNext()) {
            Pair2<String, String> language_value = iterator.next();
            String language = language_value.first;
            String value = language_value.second;

            ContentValues values = new ContentValues();
            values.put(FIELD_TYPE, entryList.type);
            values.put(ID_MULTIDATA, multidataId);
            values.put(LANGUAGE, language);
            values.put(VALUE, value);

            list.add(values);
        }

        return list;
    }

    /**
     * Removes a source's row by URL from epgsources, and from sources and download_checker in the
     * sources database. An empty URL returns early. Each database has its own try block, so a
     * failure in the first does not stop the second. The source's channels and programmes are not
     * touched here; deleteDisabledSources later removes rows whose id_epgsource no longer exists.
     */
    public static void deleteSourceByUrl(Context context, String url) {
        if (url.isEmpty()) {
            return;
        }

        try {
            //delete this source
            EpgDatabase cacheDb = getInstance(context);
            SQLiteDatabase writableDatabase = cacheDb.getWritableDatabase();
            writableDatabase.delete(EpgDatabase.TABLE_SOURCES, EpgDatabase.ID_EPGSOURCE_URL + "=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //delete the source and its download check entries from the sources database
            SQLiteDatabase writableDatabase2 = SourceDatabase.getInstance(context).getWritableDatabase();
            writableDatabase2.delete("sources", "url=?", new String[]{url});
            writableDatabase2.delete("download_checker", "url=?", new String[]{url});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteSourcesByListUrl(Context context, String listUrl) {
        if (listUrl.isEmpty()) {
            return;
        }

        SQLiteDatabase writableDatabase = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            // Finds the child sources of a list: rows whose id_list equals the id_source of the
            // row registered under listUrl. Each child URL is then removed through
            // deleteSourceByUrl. The list row itself is not deleted.
            Cursor cursor = writableDatabase.rawQuery("SELECT url FROM sources WHERE id_list IN (SELECT id_source FROM sources WHERE url=?)", new String[]{listUrl});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String url = cursor.getString(0);

                deleteSourceByUrl(context, url);

                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the id_epgsource of the source belonging to a list. With no match it returns an
     * empty string; when several rows match, the last row read wins.
     */
    public static String getSourceIdByListId(Context context, String listId) {
        SQLiteDatabase readableDatabase = getInstance(context).getReadableDatabase();
        String id = "";
        Cursor cursor = readableDatabase.rawQuery("SELECT " + ID_EPGSOURCE + " FROM " + TABLE_SOURCES + " WHERE " + ID_LIST + "=?", new String[]{listId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            id = cursor.getString(0);

            cursor.moveToNext();
        }
        cursor.close();
        return id;
    }

    /**
     * Deletes every crosschannels row of one field type through the provider. The type is placed
     * inside single quotes in the selection. insertWildcardCrossChannels calls this with "*".
     */
    public static void deleteFieldTypeValues(Context ctx, String fieldType) {
        ctx.getContentResolver().delete(EPGContentProvider.crossChannelsUri, FIELD_TYPE_CROSS_CHANNELS + "='" + fieldType + "'", null);
    }

    public static void deleteFieldTypeForSource(Context ctx, String fieldType, Long idEpgSource) {
        ctx.getContentResolver().delete(EPGContentProvider.crossChannelsUri, FIELD_TYPE_CROSS_CHANNELS + "='" + fieldType + "' AND " + ID_EPGSOURCE + "=" + idEpgSource, null);
    }

    /**
     * The context argument is not used. The checker work is reset and re-requested first, and its
     * state is reset afterwards.
     */
    public static void resetEpgChecker(Context context) {
        EpgCheckerWork.resetAndRequest();
        EpgCheckerWork.resetState();
    }

    /**
     * Forces a full re-parse. Every EPG source gets last_modifed 0 and need_parse 1, and in the
     * sources database, rows with one of the listed type codes get need_parse 1. The two databases
     * are updated in separate transactions.
     */
    public static void clearEpgSources(Context context) {
        Log.e("wtf", "epg clearEpgSources");
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        writable.beginTransactionNonExclusive();
        try {
            writable.execSQL("UPDATE " + EpgDatabase.TABLE_SOURCES + " SET last_modifed=0, need_parse=1");
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }

        SQLiteDatabase writable2 = SourceDatabase.getInstance(context).getWritableDatabase();
        writable2.beginTransactionNonExclusive();
        try {
            writable2.execSQL("UPDATE sources SET need_parse=1 WHERE type='EO' OR type='E' OR type='EOP' OR type='EP' OR type='EDVB' ");
            writable2.setTransactionSuccessful();
        } finally {
            writable2.endTransaction();
        }
    }

    /**
     * Returns 0 when no source has this URL. When several do, it returns the first row's value.
     * The writable handle serves here only for reading.
     */
    public static long getContentLength(Context context, String url) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();

        Cursor cursor = writable.rawQuery("SELECT " + EpgDatabase.CONTENT_LENGTH + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + ID_EPGSOURCE_URL + "=?", new String[]{url});
        long contentLength = 0;

        if (cursor.moveToFirst()) {
            contentLength = cursor.getLong(0);
        }

        cursor.close();
        return contentLength;
    }

    public static void deleteOutdatedPrograms(Context context, long outdated) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        writable.beginTransactionNonExclusive();
        try {
            //cleaning recursive - remove multidata had not related to channels/programs first
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_MULTIDATA + " WHERE " + EpgDatabase.ID_MULTIDATA + " not in (SELECT " + EpgDatabase.ID_MULTIDATA + " from " + EpgDatabase.TABLE_PROGRAMS + " UNION SELECT " + EpgDatabase.ID_MULTIDATA + " from " + EpgDatabase.TABLE_CHANNELS + ")");

            long keepTime;
            long depthSetting = AppSettings.getDepthEpgPast(context);
            // Channel depth is converted from seconds to milliseconds. depthSetting is used as it
            // is, so it must already be in milliseconds for the max and min comparisons to make
            // sense.
            long depthChannels = ChannelsLiveData.getInstance().getDepthSeconds() * 1000L;

            // The mode is read from the application context, not from the context argument.
            // bycatchup uses the channel depth only, byperiod uses the setting only, bysmaller
            // takes the minimum, and bybigger and any unknown mode take the maximum. For example,
            // a setting of 259200000 ms and a channel depth of 604800 s give keepTime 604800000
            // under bybigger.
            if (AppSettings.getEpgDepthMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bycatchup")) {
                keepTime = ChannelsLiveData.getInstance().getDepthSeconds() * 1000L;
            } else if (AppSettings.getEpgDepthMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
                keepTime = Math.max(depthSetting, depthChannels);
            } else if (AppSettings.getEpgDepthMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
                keepTime = Math.min(depthSetting, depthChannels);
            } else if (AppSettings.getEpgDepthMode(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
                keepTime = depthSetting;
            } else {
                keepTime = Math.max(depthSetting, depthChannels);
            }

            //delete programs of mapped channels that ended before the kept depth
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_PROGRAMS + " WHERE " + _ID + " in (SELECT p." + _ID + " FROM " + EpgDatabase.TABLE_PROGRAMS + " p, " + EpgDatabase.TABLE_CROSS_CHANNELS + " cr WHERE p." + EpgDatabase.ID_EPGSOURCE + "=cr." + EpgDatabase.ID_EPGSOURCE + " AND " + "cr." + EpgDatabase.FIELD_TYPE_CROSS_CHANNELS + "='*' AND p." + EpgDatabase.ID_EPGCHANNEL + "=cr." + EpgDatabase.VALUE_CROSS_CHANNELS + " AND p." + EpgDatabase.TIME_END + "<" + (outdated - keepTime) + ")");

            //delete programs of channels that are not mapped
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_PROGRAMS + " WHERE " + _ID + " not in (SELECT p." + _ID + " FROM " + EpgDatabase.TABLE_PROGRAMS + " p, " + EpgDatabase.TABLE_CROSS_CHANNELS + " cr WHERE p." + EpgDatabase.ID_EPGSOURCE + "=cr." + EpgDatabase.ID_EPGSOURCE + " AND " + "cr." + EpgDatabase.FIELD_TYPE_CROSS_CHANNELS + "='*' AND p." + EpgDatabase.ID_EPGCHANNEL + "=cr." + EpgDatabase.VALUE_CROSS_CHANNELS + ")");

            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
    }

    /**
     * Stores a downloaded size under the URL in both databases. There is no transaction, and each
     * update has its own try block, so one can succeed while the other fails.
     */
    public static void updateContentLength(Context context, String epgUrl, long contentLength) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        try {
            writable.execSQL("UPDATE " + EpgDatabase.TABLE_SOURCES + " SET " + EpgDatabase.CONTENT_LENGTH + "=" + contentLength + " WHERE " + ID_EPGSOURCE_URL + "=?", new String[]{String.valueOf(epgUrl)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        SQLiteDatabase sourcesDb = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            sourcesDb.execSQL("UPDATE sources SET content_length=" + contentLength + " WHERE url=?",
                    new String[]{epgUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops a source's channels together with their multidata. Deleting the multidata first makes
     * no difference beyond the trigger, which would remove it anyway. Both deletes share one
     * transaction.
     */
    public static void deleteChannelsByEpgSource(Context context, Long id) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        writable.beginTransactionNonExclusive();
        try {
            writable.execSQL("DELETE from " + EpgDatabase.TABLE_MULTIDATA + " WHERE " + EpgDatabase.ID_MULTIDATA + " in (SELECT " + EpgDatabase.ID_MULTIDATA + " from " + EpgDatabase.TABLE_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + "=" + id + ")");
            writable.execSQL("DELETE from " + EpgDatabase.TABLE_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + "=" + id);
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
    }

    /**
     * Returns an empty string when disabled. Otherwise, a source id equal to Integer.MAX_VALUE
     * gives "[DVB] " and any other id gives the number in brackets; for example, id 5 with
     * favoriteNum 3 gives "[3] ".
     */
    public static String formatChannelPrefix(boolean enabled, Long idEpgSource, int favoriteNum) {
        if (!enabled)
            return "";

        return idEpgSource.longValue() == 2147483647L ? "[DVB] " : "[" + favoriteNum + "] ";
    }

    /**
     * True when epgsources holds a row whose id_epgsource equals Integer.MAX_VALUE, the same id
     * that formatChannelPrefix labels.
     */
    public static boolean hasDvbSource(Context context) {
        SQLiteDatabase readable = EpgDatabase.getInstance(context).getReadableDatabase();
        boolean find = false;
        Cursor cursor = readable.rawQuery("SELECT _id FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_EPGSOURCE + "=?", new String[]{String.valueOf(2147483647L)});

        if (cursor.moveToFirst())
            find = true;

        cursor.close();
        return find;
    }

    /**
     * Deletes the channels that no programme refers to any more, such as those that
     * deleteOutdatedPrograms has just emptied. The delete_channels trigger removes their
     * multidata.
     */
    public static void removeOrphans(Context context) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        // A channel survives only if some programme shares both its id_epgsource and its
        // id_epgchannel. The statement runs outside a transaction.
        writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_CHANNELS + " WHERE NOT EXISTS (SELECT 1 FROM " + EpgDatabase.TABLE_PROGRAMS + " p WHERE p." + EpgDatabase.ID_EPGSOURCE + "=" + EpgDatabase.TABLE_CHANNELS + "." + EpgDatabase.ID_EPGSOURCE + " AND p." + EpgDatabase.ID_EPGCHANNEL + "=" + EpgDatabase.TABLE_CHANNELS + "." + EpgDatabase.ID_EPGCHANNEL + ")");
    }

    /**
     * Purges everything belonging to sources with isuse=0 or enable=0, then removes the rows of
     * sources that are enabled but unused, then removes channels and programmes whose source row
     * no longer exists. All of this runs in one transaction, so it is kept or discarded as a
     * whole.
     */
    public static void deleteDisabledSources(Context context) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        writable.beginTransactionNonExclusive();
        try {

            //delete multidata of programs/channels of unused or disabled epg sources
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_MULTIDATA + " WHERE " + EpgDatabase.ID_MULTIDATA + " in (SELECT " + EpgDatabase.ID_MULTIDATA + " FROM " + EpgDatabase.TABLE_PROGRAMS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_IS_USE + "=0 OR " + EpgDatabase.ID_EPGSOURCE_ENABLE + "=0))");
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_MULTIDATA + " WHERE " + EpgDatabase.ID_MULTIDATA + " in (SELECT " + EpgDatabase.ID_MULTIDATA + " FROM " + EpgDatabase.TABLE_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_IS_USE + "=0 OR " + EpgDatabase.ID_EPGSOURCE_ENABLE + "=0))");

            //delete channels, cross channels and programs of unused or disabled sources
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_IS_USE + "=0 OR " + EpgDatabase.ID_EPGSOURCE_ENABLE + "=0)");
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_CROSS_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_IS_USE + "=0 OR " + EpgDatabase.ID_EPGSOURCE_ENABLE + "=0)");
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_PROGRAMS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + EpgDatabase.ID_IS_USE + "=0 OR " + EpgDatabase.ID_EPGSOURCE_ENABLE + "=0)");

            //delete enabled sources that are no longer used
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_SOURCES + " WHERE " + ID_IS_USE + "=0 and " + ID_EPGSOURCE_ENABLE + "=1");

            //delete channels had not use by sources
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_CHANNELS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " not in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + ")");

            //delete programs had not use by sources
            writable.execSQL("DELETE FROM " + EpgDatabase.TABLE_PROGRAMS + " WHERE " + EpgDatabase.ID_EPGSOURCE + " not in (SELECT " + EpgDatabase.ID_EPGSOURCE + " FROM " + EpgDatabase.TABLE_SOURCES + ")");

            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
    }

    /**
     * Turns on write-ahead logging once. Any failure is printed and ignored, and the database
     * stays in its current journal mode.
     */
    public static void enableWal(Context context) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        try {
            if (!writable.isWriteAheadLoggingEnabled())
                writable.enableWriteAheadLogging();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all '*' rows, which deleteOutdatedPrograms uses as the set of mapped channels. The
     * old '*' rows are deleted through the provider before the transaction opens, and then one
     * INSERT…SELECT adds the union of three mappings. UNION removes duplicate rows across the
     * parts.
     */
    public static void insertWildcardCrossChannels(Context context) {
        EpgDatabase.deleteFieldTypeValues(context, "*");
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();

        writable.beginTransactionNonExclusive();
        try {
            //channels mapped by id of a source
            String sourceVals = "INSERT INTO crosschannels (uid_channel, id_epgsource, field_type, value, archive_time)" +
                    " SELECT cr.uid_channel, cr.id_epgsource, '*', cr.value, cr.archive_time" +
                    " FROM crosschannels cr" +
                    " WHERE cr.field_type='I' AND id_epgsource<>0";


            //channels mapped by name
            String sourceVals2 = " UNION" +
                    " SELECT cr.uid_channel, c.id_epgsource, '*', c.id_epgchannel, cr.archive_time" +
                    " FROM multidata md, crosschannels cr, channels c" +
                    " WHERE md.field_type=1 AND cr.field_type='N'" +
                    " AND cr.value=md.value AND c.id_multidata=md.id_multidata ";


            //channels mapped by id for every source
            String sourceVals3 = " UNION" +
                    " SELECT cr.uid_channel, e.id_epgsource, '*', cr.value, cr.archive_time" +
                    " FROM crosschannels cr, epgsources e" +
                    " WHERE cr.field_type='I' AND cr.id_epgsource=0";


            writable.execSQL(sourceVals + sourceVals2 + sourceVals3);
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
    }

    /**
     * Adds the '*' rows for one source using the same three mappings, each restricted to the given
     * id. It does not clear that source's existing '*' rows first; deleteFieldTypeForSource with
     * "*" removes them.
     */
    public static void insertWildcardCrossChannelsForSource(Context context, Long id) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        writable.beginTransactionNonExclusive();
        try {
            //channels mapped by id of this source
            String sourceVals = "INSERT INTO crosschannels (uid_channel, id_epgsource, field_type, value, archive_time)" +
                    " SELECT cr.uid_channel, cr.id_epgsource, '*', cr.value, cr.archive_time" +
                    " FROM crosschannels cr" +
                    " WHERE cr.field_type='I' AND cr.id_epgsource=%s";


            //channels of this source mapped by name
            String sourceVals2 = " UNION" +
                    " SELECT cr.uid_channel, c.id_epgsource, '*', c.id_epgchannel, cr.archive_time" +
                    " FROM multidata md, crosschannels cr, channels c" +
                    " WHERE md.field_type=1 AND cr.field_type='N'" +
                    " AND cr.value=md.value AND c.id_multidata=md.id_multidata" +
                    " AND c.id_epgsource=%s";


            //channels mapped by id for any source, bound to this source
            String sourceVals3 = " UNION" +
                    " SELECT cr.uid_channel, e.id_epgsource, '*', cr.value, cr.archive_time" +
                    " FROM crosschannels cr, epgsources e" +
                    " WHERE cr.field_type='I' AND cr.id_epgsource=0 AND e.id_epgsource=%s";


            // The id fills the three %s placeholders in turn, one in each part of the union.
            writable.execSQL(String.format(sourceVals + sourceVals2 + sourceVals3, id.toString(), id.toString(), id.toString()));
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
    }

    public static void closeDb(Context context) {
        closeDatabase(context);
    }

    public static void clearEpgCache(Context context) {
        resetEpgChecker(context);
    }

    public static void resetDatabase(Context context) {
        clearEpgSources(context);
    }

    /**
     * Both this method and rebuildIndex rebuild every '*' row, in the same way as
     * insertWildcardCrossChannels.
     */
    public static void rebuildEpgIndex(Context context) {
        insertWildcardCrossChannels(context);
    }

    public static void rebuildIndex(Context context) {
        insertWildcardCrossChannels(context);
    }

    /**
     * Deletes the children of the list with this URL, not the list row itself.
     */
    public static void deleteEpgByUrl(Context context, String listUrl) {
        deleteSourcesByListUrl(context, listUrl);
    }

    public static void removeEpgSource(Context context, String url) {
        deleteSourceByUrl(context, url);
    }

    public static boolean hasSourceWithUrl(Context context, String url) {
        return hasSourceUrl(context, url);
    }

    public static boolean isUrlTaken(Context context, String url) {
        return hasSourceUrl(context, url);
    }

    /**
     * True only when the source with id Integer.MAX_VALUE exists. Programme rows are not examined.
     */
    public static boolean isEpgLoaded(Context context) {
        return hasDvbSource(context);
    }

    /**
     * An open transaction is ended without being marked successful, so its changes are rolled
     * back. WAL is then disabled and the helper closed. Errors are printed and ignored. The
     * instance field keeps this helper, so getInstance goes on returning it.
     */
    public static void closeDatabase(Context context) {
        SQLiteDatabase writable = EpgDatabase.getInstance(context).getWritableDatabase();
        try {

            if (writable.inTransaction())
                writable.endTransaction();

            writable.disableWriteAheadLogging();
            EpgDatabase.getInstance(context).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
