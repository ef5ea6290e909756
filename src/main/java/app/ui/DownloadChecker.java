/*
 * Detects whether a local file or a remote resource has changed since it was last recorded, using
 * a Pair of (size, last-modified time in milliseconds). getInfo reads that pair from the file
 * system or, for URLs, from the headers of a HEAD request that falls back to GET. matchInfo
 * compares the pair with the stored row for the same url in the download_checker table and returns
 * null when nothing changed. save writes or deletes that row, so a caller checks with
 * getMatchingInfo or the credentialed getInfo, fetches when a pair comes back, then saves the pair
 * for the next check.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadChecker {

    /**
     * Pattern for HTTP date headers such as Last-Modified; Locale.US keeps day and month names in
     * English whatever the device locale, and every getRemoteInfo call shares this one instance.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    /**
     * Returns the raw pair without comparing it to the database and sends no credentials. A
     * missing or empty local file gives null, while a URL gives (0, 0) on any failure.
     */
    public static Pair<Long, Long> getInfo(Context context, String url) {
        Pair<Long, Long> info;
        if (AndroidUtils.isUrl(url)) {
            info = getRemoteInfo(context, url, "", "");
        } else {
            info = getFileInfo(url);
        }
        return info;
    }

    /**
     * An empty file counts the same as a missing one, because only a positive length yields a
     * pair.
     */
    public static Pair<Long, Long> getFileInfo(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                long time = file.lastModified();
                long size = file.length();
                if (size > 0) {
                    return Pair.create(size, time);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Pair<Long, Long> getRemoteInfo(Context context, String url, String username, String password) {
        // Returned unchanged on any failure or missing Content-Length; matchInfo passes it through
        // and save treats its 0 size as a request to delete.
        Pair<Long, Long> result = Pair.create(0l, 0l);
        try {
            Request.Builder request = new Request.Builder();
            // add headers if need
            for (Pair<String, String> header: DeviceInfo.getDeviceInfoList(context)) {
                request.addHeader(header.first, header.second);
            }
            request.url(url);
            // first try HEAD method
            request.cacheControl(CacheControl.FORCE_NETWORK);
            // The builder stays usable after this build, so the GET below reuses the same headers,
            // URL and cache control.
            Request headRequest = request.head().build();
            OkHttpClient httpClient;
            // Credentials are used only when both are non-empty; a null username or password
            // throws inside the try and ends with (0, 0).
            if (username.isEmpty() || password.isEmpty()) {
                httpClient = HttpHelper.createClient();
            } else {
                Pair<String, String> auth = Pair.create(username, password);
                httpClient = HttpHelper.createClient(url, auth);
            }
            Response response = httpClient.newCall(headRequest).execute();
            // Servers that refuse HEAD get a GET instead; its body is never read.
            if (!response.isSuccessful()) { // then use GET method
                response.close();
                Request getRequest = request
                        .get()
                        .build();
                response = httpClient.newCall(getRequest).execute();
            }
            // Closing releases only the body, so the headers read below are still available.
            response.close();
            if (response.isSuccessful()) {
                Headers headers = response.headers();
                String sLastModified = headers.get("Last-Modified");
                String sContentLength = headers.get("Content-Length");
                if (!TextUtils.isEmpty(sContentLength)) {
                    // Example: Content-Length 2048 without Last-Modified gives (2048, 0); a
                    // non-numeric length throws and leaves (0, 0).
                    long contentLength = Long.parseLong(sContentLength);
                    long lastModified = 0;
                    if (!TextUtils.isEmpty(sLastModified)) {
                        // A time of 0 stands for unknown, and matchInfo accepts it as matching any
                        // stored time.
                        lastModified = DATE_FORMAT.parse(sLastModified).getTime();
                    }
                    if (contentLength > 0) {
                        result = Pair.create(contentLength, lastModified);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the two-argument getInfo, this sends credentials and runs the pair through matchInfo,
     * so null can also mean the stored record shows no change.
     */
    public static Pair<Long, Long> getInfo(Context context, String url, String username, String password) {
        Pair<Long, Long> info;
        if (AndroidUtils.isUrl(url)) {
            info = getRemoteInfo(context, url, username, password);
        } else {
            info = getFileInfo(url);
        }
        return matchInfo(context, url, info);
    }

    /**
     * Takes the size and time from a response the caller already has. A missing or unparsable
     * Content-Length leaves size 0, which makes save delete the row; a bad Last-Modified only
     * leaves time 0.
     */
    public static boolean saveHeaders(Context context, String url, Headers headers) {
        long sizeValue = 0;
        long timeValue = 0;
        if (headers != null) {
            try {
                sizeValue = Long.parseLong(headers.get("Content-Length"));
            } catch (Exception ex) {
            }
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                timeValue = formatter.parse(headers.get("Last-Modified")).getTime();
            } catch (Exception ex) {
            }
        }
        return save(context, url, Pair.create(sizeValue, timeValue));
    }

    public static boolean save(Context context, String url, Pair<Long, Long> info) {
        String submodule = "";
        return save(context, url, info, submodule);
    }

    /**
     * Returns true only when a row for the url already existed. Null info touches nothing; a size
     * of 0 removes the url's row and returns false, so a failed remote lookup erases the earlier
     * record.
     */
    public static boolean save(Context context, String url, Pair<Long, Long> info, String submodule) {
        boolean existData = false;
        if (info == null) {
            return existData;
        }

        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        String[] args =  new String[] {url};

        if (info.first.equals(0l)) {
            db.delete("download_checker", "url=?", args);
            return false;
        }

        // Tries an exact string match on url first.
        Cursor cursor = db.rawQuery("SELECT _id FROM download_checker WHERE url=?", new String[]{url});
        // fall back to comparing stored urls as URL objects
        if (!cursor.moveToFirst()) {
            // Without an exact match, each stored url is parsed and compared as a java.net.URL;
            // stored entries that fail to parse are logged and skipped.
            cursor = db.rawQuery("SELECT url FROM download_checker", null);
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    try {
                        if (new URL(cursor.getString(0)).equals(new URL(url))) {
                            existData = true;
                            break;
                        }
                    } catch (MalformedURLException e) {
                        Log.e("DownloaderChecker", "wrong url =" + url);
                    }
                    cursor.moveToNext();
                }
            }
        } else {
            existData = true;
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("content_length", info.first);
        values.put("last_modifed", info.second);
        values.put("submodule", submodule);
        // Both branches write the same three columns; only a new row also gets its url.
        if (existData) {
            db.update("download_checker", values, "url=?", args);
        } else {
            values.put("url", url);
            db.insert("download_checker", null, values);
        }

        return existData;
    }

    /**
     * Null here means either the stored row matches or a local file is missing or empty; otherwise
     * the fresh pair is returned.
     */
    public static Pair<Long, Long> getMatchingInfo(Context context, String url) {
        return matchInfo(context, url, getInfo(context, url));
    }

    /**
     * Returns null when a stored row has the same size and either the same time or an incoming
     * time of 0, else returns info unchanged; null info or a size of 0 or less skips the lookup.
     * Example: stored (1024, T) with incoming (1024, 0) gives null, while incoming (2048, T) is
     * returned.
     */
    public static Pair<Long, Long> matchInfo(Context context, String url, Pair<Long, Long> info) {
        if (info == null || info.first <= 0) {
            return info;
        }
        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT last_modifed, content_length FROM download_checker" +
                " WHERE url=?", new String[]{ url });
        boolean same = false;
        if (!cursor.moveToFirst()) {
            // Fallback scan: when both strings are URLs, the first URL-equal row decides and ends
            // the scan whether or not it matches; otherwise a row needs the exact url and size,
            // and a time mismatch keeps scanning.
            cursor = db.rawQuery("SELECT last_modifed, content_length, url FROM download_checker", null);
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    String dbURLSt = cursor.getString(2);
                    Long localDate = cursor.getLong(0);
                    Long localSize = cursor.getLong(1);
                    try {
                        if (AndroidUtils.isUrl(dbURLSt) && AndroidUtils.isUrl(url)) {
                            if (new URL(dbURLSt).equals(new URL(url))) {
                                if (localSize.equals(info.first) && (info.second.equals(localDate) || info.second == 0)) {
                                    same = true;
                                    break;
                                } else {
                                    break;
                                }
                            }
                        } else if (dbURLSt.equals(url) && localSize.equals(info.first)) {
                            if (info.second.equals(localDate) || info.second == 0) {
                                same = true;
                                break;
                            }
                        }
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } else {
            // Column 0 is the stored time and column 1 the size, as selected above.
            Long localDate = cursor.getLong(0);
            Long localSize = cursor.getLong(1);
            same = localSize.equals(info.first) && (info.second.equals(localDate) || info.second == 0);
        }
        cursor.close();
        if (same) {
            info = null;
        }

        return info;
    }

    /**
     * Gives the stored pair as (size, time), swapping the query's column order back; null when no
     * row matches exactly or by URL equality.
     */
    public static Pair<Long, Long> loadSavedInfo(Context context, String url) {
        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT last_modifed, content_length FROM download_checker" +
                " WHERE url=?", new String[]{ url });
        Pair<Long, Long> result = null;
        if (!cursor.moveToFirst()) {
            cursor = db.rawQuery("SELECT last_modifed, content_length, url FROM download_checker", null);
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    String dbURLSt = cursor.getString(2);
                    try {
                        if (new URL(dbURLSt).equals(new URL(url))) {
                            result = Pair.create(cursor.getLong(1), cursor.getLong(0));
                            break;
                        }
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } else {
            result = Pair.create(cursor.getLong(1), cursor.getLong(0));
        }
        cursor.close();

        return result;
    }

    // The members below are the ones above under the names that their callers use.

    public static Pair<Long, Long> getCachedInfo(Context context, String url) {
        // Returns null when the stored record shows no change.
        return getMatchingInfo(context, url);
    }

    public static boolean saveCachedInfo(Context context, String url, Pair<Long, Long> info) {
        return save(context, url, info);
    }

    /**
     * After a source was fetched, its current size and time are asked for and saved, so the next
     * change check compares against them. The value from the fetch itself is not one of the two.
     */
    public static boolean download(Context context, String url, long cacheTime) {
        return save(context, url, getInfo(context, url));
    }

    public static boolean recordContentLength(Context context, String url, long contentLength) {
        // Saves a fresh lookup of the url's size and time, as download does.
        return save(context, url, getInfo(context, url));
    }

    public static boolean store(Context context, String url, String etag) {
        // Saves a fresh lookup of the url's size and time, as download does.
        return save(context, url, getInfo(context, url));
    }
}
