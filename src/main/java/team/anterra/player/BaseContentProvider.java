/*
 * Exposes the app's SQLite tables through a content provider keyed by path under one authority.
 * The UriMatcher maps each path to a code, and every operation switches on that code with its own
 * set of tables: query reads sources, channels and virtual_playlist, insert writes only
 * virtual_playlist, update only sources, delete five tables, and bulkInsert any table tableName
 * knows. All work goes to the one SourceDatabase obtained in onCreate.
 */
package team.anterra.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.Nullable;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;

import app.ui.SourceDatabase;

public class BaseContentProvider extends ContentProvider {

    /**
     * Assigned in onCreate, which the platform runs before any query or write reaches this
     * provider.
     */
    public SourceDatabase database;

    public static final Uri sourcesUri = Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/sources");
    public static final Uri channelsUri = Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/channels");
    public static final Uri streamsUri = Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/streams");
    public static final Uri virtualPlaylistUri = Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/virtual_playlist");

    private static final int CHANNELS = 1;
    private static final int STREAMS = 2;
    private static final int CHANNELS_MULTIDATA = 3;
    private static final int EPG_CHANNELS = 4;
    private static final int SOURCES = 5;
    private static final int VIRTUAL_PLAYLIST = 6;
    private static final int DOWNLOAD_CHECKER = 7;

    public static final UriMatcher uriMatcher;
    static {
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/download_checker");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/channels_multidata");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.base/epg_channels");
        // NO_MATCH is what match returns for a path not added below, and each switch then falls to
        // its default.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "sources", SOURCES);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "channels", CHANNELS);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "streams", STREAMS);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "channels_multidata", CHANNELS_MULTIDATA);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "epg_channels", EPG_CHANNELS);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.daily.base", "virtual_playlist", VIRTUAL_PLAYLIST);
    }

    /**
     * Maps a matched URI to the table bulkInsert writes; sources and unmatched URIs give null, so
     * bulkInsert writes nothing for them and returns 0.
     */
    public String tableName(Uri uri) {
        String result;
        switch (uriMatcher.match(uri)) {
            case CHANNELS:
                result = "channels";
                break;
            case STREAMS:
                result = "streams";
                break;
            case CHANNELS_MULTIDATA:
                result = "channels_multidata";
                break;
            case EPG_CHANNELS:
                result = "epg_channels";
                break;
            case VIRTUAL_PLAYLIST:
                result = "virtual_playlist";
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        database = SourceDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The readable database is fetched before the match, and a wrong URI then throws
        // IllegalArgumentException to the caller.
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case SOURCES:
                // Selection and arguments go to SQLite as given, with no grouping or having
                // clause; streams and the other matched paths are not readable here.
                cursor = db.query("sources", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CHANNELS:
                cursor = db.query("channels", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case VIRTUAL_PLAYLIST:
                cursor = db.query("virtual_playlist", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String result = null;
        switch (uriMatcher.match(uri)) {
            case CHANNELS:
                // The vnd.android.cursor.dir prefix marks each path as a set of rows; an unmatched
                // URI gives null.
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/channels";
                break;
            case STREAMS:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/streams";
                break;
            case CHANNELS_MULTIDATA:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/channels_multidata";
                break;
            case EPG_CHANNELS:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/epg_channels";
                break;
            case SOURCES:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/sources";
                break;
            case VIRTUAL_PLAYLIST:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/virtual_playlist";
                break;
            case DOWNLOAD_CHECKER:
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.base/download_checker";
                break;
        }
        return result;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only virtual_playlist is written; the row id from insert is dropped and null comes back
        // for every URI, so a caller gets no row URI.
        switch (uriMatcher.match(uri)) {
            case VIRTUAL_PLAYLIST:
                SQLiteDatabase db = database.getWritableDatabase();
                db.insert("virtual_playlist", null, values);
                break;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for sources and unmatched URIs; otherwise it is SQLite's count of deleted rows.
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case CHANNELS:
                // A null selection deletes every row of the table, as SQLiteDatabase.delete does.
                count =  database.getWritableDatabase().delete("channels", selection, selectionArgs);
                break;
            case STREAMS:
                count = database.getWritableDatabase().delete("streams", selection, selectionArgs);
                break;
            case CHANNELS_MULTIDATA:
                count = database.getWritableDatabase().delete("channels_multidata", selection, selectionArgs);
                break;
            case EPG_CHANNELS:
                count = database.getWritableDatabase().delete("epg_channels", selection, selectionArgs);
                // The epg_channels count is also logged at warning level.
                Log.w("d", "d" + count);
                break;
            case VIRTUAL_PLAYLIST:
                count = database.getWritableDatabase().delete("virtual_playlist", selection, selectionArgs);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only sources can be updated; the result is the number of changed rows, 0 for any other
        // URI.
        switch (uriMatcher.match(uri)) {
            case SOURCES:
                SQLiteDatabase db = database.getWritableDatabase();
                return db.update("sources", values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        String table = tableName(uri);
        if (table != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            // All rows go in one transaction, begun in immediate mode so other readers are not
            // locked out; without setTransactionSuccessful, endTransaction rolls every insert
            // back.
            db.beginTransactionNonExclusive();
            try {
                for (ContentValues cv : values) {
                    // insert reports a failed row by returning -1 rather than throwing, so the
                    // loop keeps going.
                    db.insert(table, null, cv);
                }
                db.setTransactionSuccessful();
                // Set only after the loop finishes, to the number of values passed in; an empty
                // array commits nothing and returns 0.
                result = values.length;
            } finally {
                // In finally so the transaction is closed even when an insert throws; the
                // exception still propagates after the rollback.
                db.endTransaction();
            }
        }
        return result;
    }
}
