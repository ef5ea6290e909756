/*
 * Content provider over the ChannelDatabaseHelper database, mapping URI paths under one authority
 * to table codes with URI_MATCHER. query, delete, getType and bulkInsert each switch on the
 * matched code, but over different sets: query serves codes 1, 5, 6 and 7, while delete, getType
 * and bulkInsert (through getTableName) handle 1, 3, 4, 5 and 7. insert always returns null and
 * update always returns 0. dbHelper is filled in onCreate, which the platform runs before the
 * other calls.
 */
package team.anterra.player.universalchannels;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.Nullable;

import io.requery.android.database.sqlite.SQLiteDatabase;

import app.ui.ChannelDatabaseHelper;

public class UCContentProvider extends ContentProvider {
    public static final UriMatcher URI_MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // content URIs served by this provider
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/channels");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/language");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/diction");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/dictiondata");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/dictiondatachannel");
        Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.uchannels/multidata");
        // Codes per path: channels 1, language 3, diction 4, dictiondata 5, dictiondatachannel 6,
        // multidata 7; code 2 is not assigned. A URI with anything after the path, such as an
        // appended id, matches none of them.
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "channels", 1);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "language", 3);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "diction", 4);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "dictiondata", 5);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "dictiondatachannel", 6);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.daily.uchannels", "multidata", 7);
    }

    public ChannelDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Stored once here and shared by every query, delete and bulkInsert call.
        dbHelper = ChannelDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The plain table codes pass projection, selection, arguments and sort order straight to
        // their table. Codes 3 and 4 are not queryable and, like unknown URIs, throw
        // IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                cursor = db.query("channels",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case 6:
                // selectionArgs: channel id, language
                String query = "SELECT dd.field_type, dd.diction_id, d.value FROM diction d, dictiondata dd"
                        + " WHERE dd.baseid_channel=? AND d.lang=?"
                        + " AND dd.diction_type=d.diction_type AND dd.diction_id=d.diction_id"
                        + " UNION SELECT dd.field_type, dd.diction_id, l.name FROM dictiondata dd, language l"
                        + " WHERE dd.baseid_channel=? AND dd.diction_type=0 AND dd.diction_id=l.id";

                // The channel id is bound twice, once per half of the union. For example,
                // selectionArgs {"42", "en"} becomes {"42", "en", "42"}.
                cursor = db.rawQuery(query,
                        new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[0]});
                break;

            case 5:
                cursor = db.query("dictiondata",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case 7:
                cursor = db.query("multidata",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return cursor;
    }


    @Nullable
    @Override
    public String getType(Uri uri) {
        String contentType = null;

        // Code 6 and unknown URIs get null. Every type returned is a directory type.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                contentType = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.uchannels/channels";
                break;

            case 5:
                contentType = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.uchannels/dictiondata";
                break;

            case 4:
                contentType = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.uchannels/diction";
                break;

            case 7:
                contentType = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.uchannels/multidata";
                break;

            case 3:
                contentType = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.daily.uchannels/language";
                break;

            default:
                break;
        }

        return contentType;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // Deletes on the writable database and returns the number of rows removed. Code 6 and
        // unknown URIs delete nothing and return 0.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = dbHelper.getWritableDatabase().delete("channels", selection, selectionArgs);
                break;

            case 5:
                count = dbHelper.getWritableDatabase().delete("dictiondata", selection, selectionArgs);
                break;

            case 4:
                count = dbHelper.getWritableDatabase().delete("diction", selection, selectionArgs);
                break;

            case 7:
                count = dbHelper.getWritableDatabase().delete("multidata", selection, selectionArgs);
                break;

            case 3:
                count = dbHelper.getWritableDatabase().delete("language", selection, selectionArgs);
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        // Code 6 and unknown URIs give null, so no database is opened and 0 is returned.
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All rows go in one transaction. If any insert throws, endTransaction runs without
            // the success mark, every row is rolled back, and the exception propagates.
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    db.insert(tableName, null, cv);
                }
                db.setTransactionSuccessful();
                // The count is the input array's length, so an empty array commits nothing and
                // returns 0.
                count = values.length;
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Maps the same codes as delete to table names and is used by bulkInsert. It returns null for
     * code 6 and for unknown URIs.
     */
    public String getTableName(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "channels";

            case 5:
                return "dictiondata";

            case 4:
                return "diction";

            case 7:
                return "multidata";

            case 3:
                return "language";

            default:
                return null;
        }
    }
}
