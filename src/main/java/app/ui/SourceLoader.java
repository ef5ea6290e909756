/*
 * Imports a list of source addresses, fetched over HTTP or read from a local file, into the
 * sources table, and for EPG list types also into the EPG content provider. All the work,
 * including the network fetch and the callbacks, runs inside one database transaction. At the
 * start every row of the given type is marked isuse=0. The list row and each entry seen again or
 * created get isuse=1, and at the end rows of that type still at 0 are deleted. With forceRefresh
 * false nothing is loaded, so that closing delete removes every row of the type. load picks the
 * HTTP or file path from the address.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import team.anterra.player.epg.EPGContentProvider;
import team.halvatv.android.stb.atvcenter.daily.R;

public class SourceLoader {
    /**
     * Every callback runs on the caller's thread while the transaction is still open. The map
     * passed to onComplete goes from source id to the line it came from.
     */
    public interface SourceLoadCallback {
        void onStart(boolean withoutConfirm, String name);
        void onComplete(boolean withoutConfirm, String name, HashMap<Long, String> result);
        void onError(boolean withoutConfirm, HttpResult result, String name);
        void onEmpty(boolean withoutConfirm, String name);
    }

    public static void loadFromUrl(Context context, String url, boolean forceRefresh, String type, String name, String typeApi, SourceLoadCallback callBack) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        // Everything up to setTransactionSuccessful is undone by endTransaction in the finally
        // block if any step throws, including a callback.
        db.beginTransactionNonExclusive();
        try {
            // This mark-and-sweep only covers rows whose type is exactly this list type. Entries
            // are stored under the type with "L" removed, so the final DELETE never reaches them.
            db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[]{type});

            if(forceRefresh) {
                boolean withoutConfirm = AppSettings.isWithoutConfirm(context);
                callBack.onStart(withoutConfirm, url);

                // The fetch is synchronous, so this method blocks the calling thread for the whole
                // download.
                HttpResult result = HttpHelper.fetch(url);

                HashMap<Long, String> resultList = new HashMap<>();
                if(result.isError()){
                    // Setting isuse back to 1 keeps the existing rows of this type from being
                    // deleted when the fetch fails. onComplete still runs afterwards, with an
                    // empty map.
                    db.execSQL("UPDATE sources SET isuse=1 WHERE type=?", new String[]{type});
                    callBack.onError(withoutConfirm, result, url);
                } else if(result.isEmpty()){
                    db.execSQL("UPDATE sources SET isuse=1 WHERE type=?", new String[]{type});
                    callBack.onEmpty(withoutConfirm, url);
                } else if(!result.isEmpty()) {
                    long length = 0;
                    long last_modified = 0;
                    if(result.headers != null) {
                        try{
                            // A missing or non-numeric Content-Length makes parseLong throw, and
                            // the catch leaves length at 0.
                            length = Long.parseLong(result.headers.get("Content-Length"));
                        } catch (Exception e) {
                        }
                        try {
                            // Parses an HTTP date such as "Wed, 01 Jan ... GMT" with a US locale,
                            // so English day and month names work on any device locale. Any
                            // failure leaves last_modified at 0.
                            SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                            last_modified = sdf.parse(result.headers.get("Last-Modified")).getTime();
                        } catch (Exception e) {
                        }
                    }

                    // Stores the length and last-modified pair for this address, so later checks
                    // can compare them against a new download.
                    DownloadChecker.save(context, url, Pair.create(length, last_modified));

                    Long id_source = SourceDatabase.getSourceIdByUrlAndType(context, url, type);
                    // replace removes every "L", so "EBL" becomes "EB" and "EDVBL" becomes "EDVB".
                    // The priority is computed even when id_source is still null.
                    final int priority_source = PlaylistSource.offsetIdForType(type.replace("L", ""), id_source);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("content_lastmodified", last_modified);
                    contentValues.put("isuse", 1);
                    contentValues.put("content_length", length);
                    // A new list row is named by swapping the R.string.sources text in name for
                    // the R.string.source_lists text and adding " #" and the new id. With id 7
                    // that gives "... #7". An existing row only gets its content fields and isuse
                    // updated.
                    if (id_source == null) {
                        String channel = name.replace(context.getString(R.string.sources), context.getString(R.string.source_lists));
                        id_source = SourceDatabase.getNextSourceId(context);

                        contentValues.put("name", channel + " #" + id_source.intValue());
                        contentValues.put("url", url);
                        contentValues.put("typeapi", typeApi);
                        contentValues.put("enable", 1);
                        contentValues.put("type", type);
                        contentValues.put("id_source", id_source);
                        contentValues.put("visible", 1);
                        contentValues.put("priority", priority_source);

                        db.insert("sources", null, contentValues);
                    } else {
                        db.update("sources", contentValues, "id_source=" + id_source, null);
                    }

                    // Lines are split on "\n" and each has "\r" removed, so CRLF bodies work too.
                    // Only lines that pass AndroidUtils.isUrl after normalizing are imported; the
                    // rest are skipped.
                    String[] lines = result.body.split("\n");
                    // New entries get consecutive ids starting at this value, and i numbers only
                    // the new entries for their names.
                    long counter = SourceDatabase.getNextSourceId(context);
                    int i = 1;
                    for (String line : lines) {
                        line = FeatureFlags.normalizeLine(line.replace("\r", ""));
                        if(!TextUtils.isEmpty(line) && AndroidUtils.isUrl(line)) {
                            // These four list types carry EPG sources, so their entries are also
                            // written to the EPG provider.
                            boolean isepg = type.equals("EBL") || type.equals("EOL") || type.equals("EL") || type.equals("EDVBL");
                            Long id_stream = SourceDatabase.getSourceIdByUrlAndType(context, line, type.replace("L", ""));
                            PlaylistSource.offsetIdForType(type.replace("L", ""), id_stream);
                            ContentValues contentValuesStream = new ContentValues();
                            contentValuesStream.put("id_list", id_source);
                            contentValuesStream.put("content_lastmodified", last_modified);
                            contentValuesStream.put("content_length", length);

                            // The entry already exists. It is kept by setting isuse=1, and id_list
                            // points it at this list. For EPG types, findIdByUrl returning 0 means
                            // no EPG source has this URL yet.
                            if(id_stream != null) {
                                resultList.put(id_stream, line);

                                contentValuesStream.put("isuse", 1);
                                db.update("sources", contentValuesStream, "id_source=" + id_stream, null);

                                if (isepg && !TextUtils.isEmpty(line)) {
                                    Long multiStreamIndex = EpgSource.findIdByUrl(line);
                                    if(multiStreamIndex != 0) {
                                        contentValuesStream.put("isuse", 1);
                                        contentValuesStream.put("id_epgsource", id_stream);
                                        // Re-links the EPG row found by URL to this source by
                                        // writing id_stream into its id_epgsource.
                                        context.getContentResolver().update(EPGContentProvider.epgSourcesUri, contentValuesStream, "id_epgsource=" + multiStreamIndex, null);
                                    } else {
                                        EpgSource epgSource = new EpgSource(type.replace("L", ""), typeApi);
                                        epgSource.refreshDescription = EpgSource.defaultRefresh;
                                        epgSource.url = line.trim();
                                        epgSource.enabled = true;
                                        epgSource.priority = PlaylistSource.offsetIdForType(type.replace("L", ""), id_stream);

                                        contentValuesStream.putAll(epgSource.toContentValues(context));

                                        contentValuesStream.put("typeapi", typeApi);
                                        // The name is numbered from the current EPG source count
                                        // plus one, so with four existing sources the new one is
                                        // number 5.
                                        contentValuesStream.put("name", EpgSource.buildName(context, EpgSource.getCount(context) + 1, type.replace("L", "")));
                                        contentValuesStream.put("id_epgsource", id_stream);
                                        context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, contentValuesStream);
                                    }
                                }
                            } else {
                                // A new entry uses the counter as its source id. Its name is the
                                // caller's name plus its position among the new entries, so the
                                // third new line becomes name + " #3".
                                resultList.put(counter, line);
                                final int priorityPlst = PlaylistSource.offsetIdForType(type.replace("L", ""), counter);

                                String channel = name + " #" + Integer.toString(i);
                                contentValuesStream.put("name", channel);
                                contentValuesStream.put("url", line);
                                contentValuesStream.put("typeapi", typeApi);
                                contentValuesStream.put("enable", 1);
                                contentValuesStream.put("type", type.replace("L", ""));
                                contentValuesStream.put("id_source", counter);
                                contentValuesStream.put("visible", 1);
                                contentValuesStream.put("priority", priorityPlst);
                                if (isepg) {
                                    // EPG entries also get the default refresh value in the
                                    // sources row.
                                    contentValuesStream.put("refreshDescription", EpgSource.defaultRefresh);
                                    contentValuesStream.put("priority", PlaylistSource.offsetIdForType(type.replace("L", ""), counter));
                                }
                                db.insert("sources", null, contentValuesStream);

                                if (isepg) {
                                    EpgSource epgSource = new EpgSource(type.replace("L", ""), typeApi);
                                    epgSource.refreshDescription = EpgSource.defaultRefresh;
                                    epgSource.url = line.trim();
                                    epgSource.name = channel;
                                    epgSource.enabled = true;
                                    epgSource.priority = PlaylistSource.offsetIdForType(type.replace("L", ""), counter);

                                    // The same values are reused for the provider insert.
                                    // id_source is removed and id_epgsource set to counter, so the
                                    // EPG row and the sources row share that id.
                                    contentValuesStream.remove("id_source");
                                    contentValuesStream.putAll(epgSource.toContentValues(context));
                                    contentValuesStream.put("id_epgsource", counter);
                                    context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, contentValuesStream);
                                }
                                counter++;
                                i++;
                            }
                        }
                    }
                }
                // Runs after the error and empty branches too, in which case resultList is empty.
                callBack.onComplete(withoutConfirm, url, resultList);
            }
            // Deletes rows of this type that were neither re-marked nor created by this load.
            db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0", new String[]{type});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Follows the same steps as loadFromUrl, with four differences. The file size is the length
     * and last-modified is always 0. A line is kept if it is a URL or a local path. onStart is
     * only sent when the file exists. onComplete is not sent after onEmpty or onError.
     */
    public static void loadFromFile(Context context, String url, boolean forceRefresh, String type, String name, String typeApi, SourceLoadCallback callBack) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[]{type});

            if(forceRefresh) {
                boolean withoutConfirm = AppSettings.isWithoutConfirm(context);
                File file = new File(url);

                HashMap<Long, String> resultList = new HashMap<>();
                if (file.exists()) {
                    callBack.onStart(withoutConfirm, url);
                    String content = StorageUtils.readFile(file);
                    // A zero-length file, or content that reads back empty, reports onEmpty. This
                    // path does not set isuse back to 1, so the closing DELETE removes every row
                    // of this type.
                    if (file.length() == 0 || TextUtils.isEmpty(content)) {
                        callBack.onEmpty(withoutConfirm, url);
                    } else if (!TextUtils.isEmpty(content)) {
                        long length = file.length();

                        // No Last-Modified exists for a file, so 0 is stored next to the file
                        // size.
                        DownloadChecker.save(context, url, Pair.create(length, 0L));

                        Long id_source = SourceDatabase.getSourceIdByUrlAndType(context, url, type);
                        final int priority_source = PlaylistSource.offsetIdForType(type.replace("L", ""), id_source);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("content_lastmodified", 0L);
                        contentValues.put("isuse", 1);
                        contentValues.put("content_length", length);
                        if (id_source == null) {
                            String channel = name.replace(context.getString(R.string.sources), context.getString(R.string.source_lists));
                            id_source = SourceDatabase.getNextSourceId(context);

                            contentValues.put("name", channel + " #" + id_source.intValue());
                            contentValues.put("url", url);
                            contentValues.put("typeapi", typeApi);
                            contentValues.put("enable", 1);
                            contentValues.put("type", type);
                            contentValues.put("id_source", id_source);
                            contentValues.put("visible", 1);
                            contentValues.put("priority", priority_source);

                            db.insert("sources", null, contentValues);
                        } else {
                            db.update("sources", contentValues, "id_source=" + id_source, null);
                        }

                        String[] lines = content.split("\n");
                        long counter = SourceDatabase.getNextSourceId(context);
                        int i = 1;
                        for (String line : lines) {
                            line = FeatureFlags.normalizeLine(line.replace("\r", ""));
                            if (!TextUtils.isEmpty(line)) {
                                // Unlike the HTTP path, this accepts both URLs and local paths, so
                                // a list file can point at other files.
                                if (AndroidUtils.isUrl(line) || AndroidUtils.isLocalPath(line)) {
                                    boolean isepg = type.equals("EBL") || type.equals("EOL") || type.equals("EL") || type.equals("EDVBL");
                                    Long id_stream = SourceDatabase.getSourceIdByUrlAndType(context, line, type.replace("L", ""));
                                    ContentValues contentValuesStream = new ContentValues();
                                    contentValuesStream.put("id_list", id_source);
                                    contentValuesStream.put("content_lastmodified", 0L);
                                    contentValuesStream.put("content_length", length);

                                    if (id_stream != null) {
                                        resultList.put(id_stream, line);

                                        contentValuesStream.put("isuse", 1);
                                        db.update("sources", contentValuesStream, "id_source=" + id_stream, null);

                                        if (isepg && !TextUtils.isEmpty(line)) {
                                            Long multiStreamIndex = EpgSource.findIdByUrl(line);
                                            if(multiStreamIndex != 0) {
                                                contentValuesStream.put("isuse", 1);
                                                contentValuesStream.put("id_epgsource", id_stream);
                                                context.getContentResolver().update(EPGContentProvider.epgSourcesUri, contentValuesStream, "id_epgsource=" + multiStreamIndex, null);
                                            } else {
                                                EpgSource epgSource = new EpgSource(type.replace("L", ""), typeApi);
                                                epgSource.refreshDescription = EpgSource.defaultRefresh;
                                                epgSource.url = line.trim();
                                                epgSource.enabled = true;
                                                epgSource.priority = PlaylistSource.offsetIdForType(type.replace("L", ""), id_stream);

                                                contentValuesStream.putAll(epgSource.toContentValues(context));

                                                contentValuesStream.put("typeapi", typeApi);
                                                contentValuesStream.put("name", EpgSource.buildName(context, EpgSource.getCount(context) + 1, type.replace("L", "")));
                                                contentValuesStream.put("id_epgsource", id_stream);
                                                context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, contentValuesStream);
                                            }
                                        }
                                    } else {
                                        resultList.put(counter, line);
                                        final int priority = PlaylistSource.offsetIdForType(type.replace("L", ""), counter);

                                        String channel = name + " #" + Integer.toString(i);
                                        contentValuesStream.put("name", channel);
                                        contentValuesStream.put("url", line);
                                        contentValuesStream.put("typeapi", typeApi);
                                        contentValuesStream.put("enable", 1);
                                        contentValuesStream.put("type", type.replace("L", ""));
                                        contentValuesStream.put("id_source", counter);
                                        contentValuesStream.put("visible", 1);
                                        contentValuesStream.put("priority", priority);
                                        if (isepg) {
                                            contentValuesStream.put("refreshDescription", EpgSource.defaultRefresh);
                                            contentValuesStream.put("priority", PlaylistSource.offsetIdForType(type.replace("L", ""), counter));
                                        }
                                        db.insert("sources", null, contentValuesStream);

                                        if (isepg) {
                                            EpgSource epgSource = new EpgSource(type.replace("L", ""), typeApi);
                                            epgSource.refreshDescription = EpgSource.defaultRefresh;
                                            epgSource.url = line.trim();
                                            epgSource.name = channel;
                                            epgSource.enabled = true;
                                            epgSource.priority = PlaylistSource.offsetIdForType(type.replace("L", ""), counter);

                                            contentValuesStream.remove("id_source");
                                            contentValuesStream.putAll(epgSource.toContentValues(context));
                                            contentValuesStream.put("id_epgsource", counter);
                                            context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, contentValuesStream);
                                        }
                                        counter++;
                                        i++;
                                    }
                                }
                            }
                        }
                        callBack.onComplete(withoutConfirm, url, resultList);
                    }
                } else {
                    // A missing file is reported through onError with a result whose code is -999,
                    // and onStart is never sent. As with an empty file, isuse is not set back to 1
                    // before the closing DELETE.
                    HttpResult result = new HttpResult();
                    result.code = -999;
                    callBack.onError(withoutConfirm, result, url);
                }
            }
            db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0", new String[]{type});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void load(Context context, String url, boolean forceRefresh, String type, String name, String typeApi, SourceLoadCallback callBack) {
        // Anything AndroidUtils.isUrl rejects is treated as a file path, including a path that
        // does not exist.
        if(AndroidUtils.isUrl(url)) {
            loadFromUrl(context, url, forceRefresh, type, name, typeApi, callBack);
        } else {
            loadFromFile(context, url, forceRefresh, type, name, typeApi, callBack);
        }
    }
}
