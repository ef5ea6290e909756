/*
 * Exposes the EPG database through content URIs. A UriMatcher maps each path to an integer code,
 * and each operation switches on that code to pick a table or a fixed SQL statement. Queries cover
 * plain table reads, max-id lookups, per-source program time ranges, and two joined guide queries
 * that link crosschannels to channels, programs, multidata and source priority. Writes are
 * narrower: bulkInsert covers four tables in one transaction, insert and update touch only
 * epgsources, and delete covers four tables. All operations use the EpgDatabase set in onCreate.
 */
package team.anterra.player.epg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.ui.EpgDatabase;

public class EPGContentProvider extends ContentProvider {

    /**
     * Must equal the authority the provider is registered under, since every public URI and
     * matcher rule is built from it.
     */
    private static final String AUTHORITY = "team.halvatv.android.stb.atvcenter.daily.epg";
    public static final Uri epgSourcesUri = Uri.parse("content://" + AUTHORITY + "/epgsources");
    public static final Uri channelsUri = Uri.parse("content://" + AUTHORITY + "/channels");
    public static final Uri programsUri = Uri.parse("content://" + AUTHORITY + "/programs");
    public static final Uri multiDataUri = Uri.parse("content://" + AUTHORITY + "/multidata");
    public static final Uri crossChannelsUri = Uri.parse("content://" + AUTHORITY + "/crosschannels");
    public static final Uri epgUri = Uri.parse("content://" + AUTHORITY + "/epg");
    public static final Uri epgChannelUri = Uri.parse("content://" + AUTHORITY + "/epgchannel");
    public static final Uri multiDataMaxIdUri = Uri.parse("content://" + AUTHORITY + "/multidatamaxid");
    public static final Uri epgSourceMaxIdUri = Uri.parse("content://" + AUTHORITY + "/epgsourcemaxid");
    public static final Uri programsPeriodUri = Uri.parse("content://" + AUTHORITY + "/programsperiod");

    /**
     * Match codes returned by uriMatcher; only their distinctness matters, because each switch
     * below branches on them.
     */
    private static final int URI_EPGSOURCES = 1;
    private static final int URI_EPGSOURCES_ID = 2;
    private static final int URI_CHANNELS = 3;
    private static final int URI_CHANNELS_ID = 4;
    private static final int URI_PROGRAMS = 5;
    private static final int URI_PROGRAMS_ID = 6;
    private static final int URI_MULTIDATA = 7;
    private static final int URI_MULTIDATA_MAXID = 100;
    private static final int URI_CROSSCHANNELS = 9;
    private static final int URI_EPGSOURCE_MAXID = 101;
    private static final int URI_EPG = 102;
    private static final int URI_EPG_WITH_CHANNEL = 103;
    private static final int URI_PROGRAM_PERIOD = 104;

    public static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, "epgsources", URI_EPGSOURCES);
        uriMatcher.addURI(AUTHORITY, "epgsources/#", URI_EPGSOURCES_ID);

        uriMatcher.addURI(AUTHORITY, "channels", URI_CHANNELS);
        uriMatcher.addURI(AUTHORITY, "channels/#", URI_CHANNELS_ID);

        uriMatcher.addURI(AUTHORITY, "programs", URI_PROGRAMS);
        uriMatcher.addURI(AUTHORITY, "programs/#", URI_PROGRAMS_ID);

        uriMatcher.addURI(AUTHORITY, "multidata", URI_MULTIDATA);
        uriMatcher.addURI(AUTHORITY, "multidatamaxid", URI_MULTIDATA_MAXID);
        uriMatcher.addURI(AUTHORITY, "crosschannels", URI_CROSSCHANNELS);
        uriMatcher.addURI(AUTHORITY, "multidatamaxid", URI_MULTIDATA_MAXID);
        uriMatcher.addURI(AUTHORITY, "epgsourcemaxid", URI_EPGSOURCE_MAXID);
        // Two numeric segments: query binds the first as the minimum program end time and the
        // second as the per-channel row limit.
        uriMatcher.addURI(AUTHORITY, "epg/#/#", URI_EPG);
        uriMatcher.addURI(AUTHORITY, "epgchannel", URI_EPG_WITH_CHANNEL);
        // The numeric segment is the id_epgsource whose program time ranges are returned.
        uriMatcher.addURI(AUTHORITY, "programsperiod/#", URI_PROGRAM_PERIOD);
    }

    /**
     * Set once in onCreate; every operation reads or writes through it.
     */
    public EpgDatabase epgDatabase;

    @Override
    public boolean onCreate() {
        epgDatabase = EpgDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = epgDatabase.getReadableDatabase();
        // Index 0 is the collection name, so get(1) and get(2) are the numeric segments matched by
        // #.
        List<String> path = uri.getPathSegments();

        // Only the codes below can be queried; URI_CHANNELS, URI_PROGRAMS, URI_MULTIDATA and the
        // channel and program id forms reach the default and throw.
        switch (uriMatcher.match(uri)){
            case URI_EPGSOURCES:
                cursor = db.query("epgsources", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URI_EPGSOURCES_ID:
                cursor = db.rawQuery("SELECT * FROM epgsources WHERE id_epgsource=" + path.get(1), null);
                break;
            case URI_MULTIDATA_MAXID:
                // Returns a single row whose one column is the largest id_multidata, or NULL when
                // the table is empty.
                cursor = db.rawQuery("SELECT max(id_multidata) FROM multidata", null);
                break;
            case URI_CROSSCHANNELS:
               cursor = db.query("crosschannels", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URI_EPGSOURCE_MAXID:
                // The id 2147483647 is left out, so the result is the largest among the other
                // sources.
                cursor = db.rawQuery("SELECT max(id_epgsource) FROM epgsources WHERE id_epgsource<>2147483647", null);
                break;
            case URI_EPG:
                String uidChannel = path.get(1);
                String countChannel = path.get(2);
                // For this URI, selection carries no WHERE clause but a comma list of channel
                // uids, and each value becomes one ? placeholder.
                List<String> channelIds = splitInList(selection);
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < channelIds.size(); i++) {
                    if (i > 0)
                        placeholders.append(',');
                    placeholders.append('?');
                }
                // Bind order follows the statement: the uids for IN (...), then the path's time
                // bound twice (for p.time_end and p1.time_end), then the LIMIT. Example: selection
                // "'7','9'" with path epg/1000/5 binds 7, 9, 1000, 1000, 5.
                List<String> args = new ArrayList<>(channelIds);
                args.add(uidChannel);
                args.add(uidChannel);
                args.add(countChannel);
                // Joins each channel uid mapped through crosschannels rows with field_type '*' to
                // its source's programs and their multidata, one row per multidata entry. The
                // subquery caps each mapping at the path's count of programs ending at or after
                // the bound. Ordering by start time, then priority, puts alternative sources for
                // the same slot next to each other.
                cursor = db.rawQuery("SELECT cr.uid_channel, cr.id_epgsource, s.id_visual, s.priority, " +
                        "p.time_start, p.time_end, mp.field_type, mp.language, mp.value " +
                        "FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp " +
                        "WHERE " +
                        "s.id_epgsource = cr.id_epgsource AND cr.uid_channel in (" + placeholders + ") AND cr.id_epgsource=c.id_epgsource " +
                        "AND cr.field_type='*' AND cr.value=c.id_epgchannel " +
                        "AND c.id_epgchannel = p.id_epgchannel AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata AND p.time_end>=? " +
                        "AND p._id IN (SELECT p1._id FROM programs p1 WHERE p1.time_end>=? AND p1.id_epgsource=cr.id_epgsource " +
                        "AND p1.id_epgchannel=cr.value LIMIT ?) ORDER BY cr.uid_channel, p.time_start, s.priority",
                        args.toArray(new String[0]));
                break;
            // Selection is ignored, and selectionArgs binds positionally: the channel uid first,
            // then the minimum end time. Unlike URI_EPG, id_epgsource comes last and no row limit
            // applies.
            case URI_EPG_WITH_CHANNEL:
                cursor = db.rawQuery("SELECT cr.uid_channel, s.id_visual, s.priority, " +
                                "p.time_start, p.time_end, mp.field_type, mp.language, mp.value, cr.id_epgsource " +
                                "FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp " +
                                "WHERE " +
                                "s.id_epgsource = cr.id_epgsource AND " +
                                "cr.uid_channel=? AND cr.id_epgsource=c.id_epgsource " +
                                "AND cr.field_type='*' AND cr.value=c.id_epgchannel " +
                                "AND c.id_epgchannel = p.id_epgchannel AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata " +
                                "AND p.time_end>=? " +
                                "ORDER BY p.time_start, s.priority",
                        selectionArgs);
                break;
            case URI_PROGRAM_PERIOD:
                // One row per EPG channel of the given source, with its earliest start and latest
                // end under the aliases min_time and max_time.
                cursor = db.rawQuery("SELECT id_epgchannel, min(time_start) min_time, max(time_end) max_time FROM programs "
                        + "WHERE id_epgsource=" + path.get(1) + " GROUP BY id_epgchannel", null);
                break;
            default:
                // Unregistered paths, and registered codes with no case here, both throw instead
                // of returning null.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, ContentValues[] valuesArr) {
        // Only channels, programs, crosschannels and multidata are accepted; any other URI returns
        // 0 without opening the database.
        String tableName = getTableName(uri);

        int result = 0;
        if(tableName != null) {
            SQLiteDatabase db = epgDatabase.getWritableDatabase();
            // One transaction covers the whole array, so the rows commit together. An exception in
            // the loop, including one from a null array, skips setTransactionSuccessful, so
            // endTransaction rolls everything back and result stays 0.
            db.beginTransactionNonExclusive();
            try {
                for(ContentValues vals: valuesArr)
                    db.insert(tableName, null, vals);
                db.setTransactionSuccessful();
                // Set only after the loop finishes, as the count of values passed in.
                result = valuesArr.length;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                db.endTransaction();
            }
        }

        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri){
        // Each code maps to a dir or item MIME type suffixed with one of the public URI strings;
        // unmatched paths and URI_EPGSOURCE_MAXID return null.
        switch (uriMatcher.match(uri)){
            case URI_EPGSOURCES:
                return "vnd.android.cursor.dir/vnd." + EPGContentProvider.epgSourcesUri;
            case URI_EPGSOURCES_ID:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.epgSourcesUri;
            case URI_CHANNELS:
                return "vnd.android.cursor.dir/vnd." + EPGContentProvider.channelsUri;
            case URI_CHANNELS_ID:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.channelsUri;
            case URI_PROGRAMS_ID:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.programsUri;
            case URI_PROGRAMS:
                return "vnd.android.cursor.dir/vnd." + EPGContentProvider.programsUri;
            case URI_MULTIDATA:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.multiDataUri;
            case URI_MULTIDATA_MAXID:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.multiDataUri;
            case URI_CROSSCHANNELS:
                return "vnd.android.cursor.dir/vnd." + EPGContentProvider.crossChannelsUri;
            case URI_EPG:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.epgUri;
            case URI_EPG_WITH_CHANNEL:
                return "vnd.android.cursor.item/vnd." + EPGContentProvider.epgChannelUri;
            case URI_PROGRAM_PERIOD:
                return "vnd.android.cursor.dir/vnd." + EPGContentProvider.programsUri;
            default:
                return null;
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;

        // Only the epgsources collection can be updated; every other URI reports 0 rows.
        switch (uriMatcher.match(uri)){
            case URI_EPGSOURCES:
                updated = epgDatabase.getWritableDatabase().update("epgsources", values, selection, selectionArgs);
                break;
            default:
                break;
        }

        return updated;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Stays 0 for any URI other than epgsources, so the returned URI then ends in /0.
        Long id=0L;
        switch (uriMatcher.match(uri)){
            case URI_EPGSOURCES:
                id = epgDatabase.getWritableDatabase().insert("epgsources", null, values);
                break;
            default:
                break;
        }
        return Uri.parse(uri+"/"+ id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;

        // Applies selection and selectionArgs as the WHERE clause on the four collection tables;
        // id, multidata and query-only URIs delete nothing.
        switch (uriMatcher.match(uri)){
            case URI_EPGSOURCES:
                deleted = epgDatabase.getWritableDatabase().delete("epgsources", selection, selectionArgs);
                break;
            case URI_CHANNELS:
                deleted = epgDatabase.getWritableDatabase().delete("channels", selection, selectionArgs);
                break;
            case URI_PROGRAMS:
                deleted = epgDatabase.getWritableDatabase().delete("programs", selection, selectionArgs);
                break;
            case URI_CROSSCHANNELS:
                deleted = epgDatabase.getWritableDatabase().delete("crosschannels", selection, selectionArgs);
                break;
            default:
                break;
        }

        return deleted;
    }

    /**
     * Splits on commas, trims each part, drops blanks and removes one pair of surrounding single
     * quotes, turning doubled quotes into one. Example: "'a', ,'O''B'" gives [a, O'B]; null gives
     * an empty list.
     */
    private static List<String> splitInList(String list) {
        List<String> values = new ArrayList<>();
        if (list == null)
            return values;
        for (String item : list.split(",")) {
            String v = item.trim();
            if (v.isEmpty())
                continue;
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
                v = v.substring(1, v.length() - 1).replace("''", "'");
            values.add(v);
        }
        return values;
    }

    /**
     * Used by bulkInsert to pick the target table; null marks URIs it must reject.
     */
    public String getTableName(Uri uri){
        switch (uriMatcher.match(uri)){
            case URI_CHANNELS:
                return "channels";
            case URI_PROGRAMS:
                return "programs";
            case URI_CROSSCHANNELS:
                return "crosschannels";
            case URI_MULTIDATA:
                return "multidata";
            default: return null;
        }
    }
}
