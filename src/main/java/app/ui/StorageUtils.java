/*
 * Resolves app files under two roots. One is a cache base: the external cache on API 23 and below
 * when storage is mounted, and the internal cache otherwise. The other is a shared-storage tree
 * under getBasePath(), and most getters create the folder they return if it is missing. Text
 * sources are saved, read, checked and deleted by key in the sources folder, with one key routed
 * to the build sources folder, and clearStorage wipes these caches in a fixed order.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import team.anterra.player.ApplicationBase;

public class StorageUtils {

    /**
     * Folder names ending in a slash are used under the cache base; the others are used under the
     * shared-storage base through getExternalFile.
     */
    public static String savedEpgsDir = "SavedEPGs";
    public static String sourcesDir = "sources/";
    public static String manualSourcesDir = "manual_sources/";
    public static String apkDir = "apk/";

    public static String savedAppsDir = "SavedApps";
    public static String TAG = "AppFiles";

    public static String downloadedDir = "Downloaded";
    public static String savedPlaylistsDir = "SavedPlaylists";

    public static String logcatDir = "Logcat";
    public static String autoupdateCloudApk = "autoupdate_cloud.apk";

    public static String buildSourcesDir = "build_sources/";
    public static String cloudSourcesDir = "cloud_sources/";


    public static File getSourcesDir() {
        File baseDir = getCacheBaseDir();
        File sourcesFolder = new File(baseDir, sourcesDir);
        // mkdir creates one level only, so the cache base must already exist, and the File is
        // returned whether or not creation succeeded. The build sources, apk, manual and cloud
        // getters below follow the same pattern.
        if (!sourcesFolder.exists())
            sourcesFolder.mkdir();
        return sourcesFolder;
    }

    public static File getDownloadedFile(String name) {
        return getExternalFile(downloadedDir, name);
    }

    public static File getEpgFile() {
        return new File(getCacheBaseDir(), "epg.xml");
    }

    public static File getAutoupdateCloudFile() {
        return new File(getCacheBaseDir(), autoupdateCloudApk);
    }

    public static File getSavedEpgFile(String name) {
        return getExternalFile(savedEpgsDir, name);
    }

    // External cache up to Android M while storage is mounted, internal cache otherwise
    public static File getCacheBaseDir() {
        if (Build.VERSION.SDK_INT <= 23 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return ApplicationBase.getAppContext().getExternalCacheDir();
        } else
            return ApplicationBase.getAppContext().getCacheDir();
    }

    public static File getDownloadedDir() {
        return getExternalFile(downloadedDir, "");
    }

    public static File getBuildSourcesDir() {
        File baseDir = getCacheBaseDir();
        File sourcesFolder = new File(baseDir, buildSourcesDir);
        if (!sourcesFolder.exists())
            sourcesFolder.mkdir();
        return sourcesFolder;
    }

    public static File getApkDir() {
        File baseDir = getCacheBaseDir();
        File sourcesFolder = new File(baseDir, apkDir);
        if (!sourcesFolder.exists())
            sourcesFolder.mkdir();
        return sourcesFolder;
    }

    public static File getEpgGzFile() {
        return new File(getCacheBaseDir(), "epg.gz");
    }

    public static File getManualSourcesDir() {
        File baseDir = getCacheBaseDir();
        File sourcesFolder = new File(baseDir, manualSourcesDir);
        if (!sourcesFolder.exists())
            sourcesFolder.mkdir();
        return sourcesFolder;
    }


    public static File getSavedPlaylistFile(String name) {
        return getExternalFile(savedPlaylistsDir, name);
    }

    public static File getCloudSourcesDir() {
        File baseDir = getCacheBaseDir();
        File sourcesFolder = new File(baseDir, cloudSourcesDir);
        if (!sourcesFolder.exists())
            sourcesFolder.mkdir();
        return sourcesFolder;
    }


    public static File getDbBackupFile() {
        return getExternalFile("", "db_backup.zip");
    }

    public static File getSavedAppFile(String name) {
        return getExternalFile(savedAppsDir, name);
    }

    public static File getMediaEngineLogsDir() {
        return getExternalFile("MediaEngineLogs", "");
    }

    public static File getEngineZipFile() {
        return getExternalFile("", "engine.zip");
    }

    public static String getBasePath() {
        // The base ends in a slash, so getExternalFile builds paths like
        // HalvaTV/ATVCenter//Logcat; java.io.File collapses the doubled separator.
        return "HalvaTV/ATVCenter/";
    }

    public static File getEventsPrefsFile() {
        try {
            // The parent of the files dir is the app data dir, so this gives <data
            // dir>/shared_prefs/events.xml, the file Android uses for SharedPreferences named
            // "events".
            String path = ApplicationBase.getAppContext().getFilesDir().getParentFile().getAbsolutePath().concat("/shared_prefs/").concat("events").concat(".xml");
            return new File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * directory is created with all parents under the base. An empty directory means the base
     * itself, and an empty name returns the folder rather than a file in it. For example,
     * ("Logcat", "a.txt") gives <external storage>/HalvaTV/ATVCenter/Logcat/a.txt, and any
     * exception yields null.
     */
    public static File getExternalFile(String directory, String name) {
        try {
            String path = StorageUtils.getBasePath();
            if (!TextUtils.isEmpty(directory))
                path = path.concat("/").concat(directory);

            File dir = new File(android.os.Environment.getExternalStorageDirectory(), path);
            if (!dir.exists())
                dir.mkdirs();
            return new File(dir.getAbsolutePath(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isDownloaded(String key) {
        Log.i(TAG, "GET " + key);
        try {
            // Uses the same routing as saveFile, so "build_list_channels.txt" is looked up in the
            // build sources folder; any exception yields false.
            File source = getSourceFile(key);
            return source != null && source.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void saveFile(String key, String data) {
        try {
            // The delete always targets the sources folder, even for the key routed to build
            // sources.
            StorageUtils.deleteSource(key);
            Log.i(TAG, "SAVE " + key);
            File sourcesDir = StorageUtils.getSourcesDir();
            // The match is case-insensitive, so "BUILD_LIST_CHANNELS.TXT" is routed too. key must
            // not be null, because only IOException is caught here.
            if (key.equalsIgnoreCase("build_list_channels.txt"))
                sourcesDir = StorageUtils.getBuildSourcesDir();
            File source = new File(sourcesDir, key);
            FileOutputStream fOut = new FileOutputStream(source);
            // No charset is given, so the platform default is used, which is UTF-8 on Android, as
            // in readFile.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(data);
            myOutWriter.close();
            Log.i(TAG, "SAVE SUCCESS " + source.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "SAVE ERROR " + key);
        }
    }


    public static File getLogcatDir() {
        return getExternalFile(logcatDir, "");
    }


    public static File getLogcatFile(String name) {
        return getExternalFile(logcatDir, name);
    }

    public static File getSourceFile(String key) {
        Log.i(TAG, "GET " + key);
        try {
            File sourcesDir = StorageUtils.getSourcesDir();
            if (key.equalsIgnoreCase("build_list_channels.txt"))
                sourcesDir = StorageUtils.getBuildSourcesDir();
            return new File(sourcesDir, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only from the sources folder, not the build sources folder that getSourceFile picks
     * for the routed key. Any failure, including a missing file, returns null.
     */
    public static String loadSourceFile(String name) {
        Log.i(TAG, "LOAD " + name);
        try {
            getSourcesDir();
            return StorageUtils.readFile(new File(getSourcesDir(), name));
        } catch (Exception e) {
            Log.i(TAG, "LOAD ERROR " + name);
            return null;
        }
    }

    public static void clearStorage(Context context) {
        // One try block covers every step, so an exception skips all remaining steps,
        // ContactSource.clearLogos included. The folder getters recreate a missing folder just
        // before it is handed to deletion.
        try {
            ImageLoaderManager.clearCache();
            AndroidUtils.deleteFile(StorageUtils.getEpgGzFile());
            AndroidUtils.deleteFile(StorageUtils.getEpgFile());
            AndroidUtils.deleteFile(StorageUtils.getAutoupdateCloudFile());
            AndroidUtils.deleteFile(StorageUtils.getSourcesDir());
            AndroidUtils.deleteFile(StorageUtils.getBuildSourcesDir());
            AndroidUtils.deleteFile(StorageUtils.getManualSourcesDir());
            AndroidUtils.deleteFile(StorageUtils.getEngineZipFile());
            AndroidUtils.clearDirectory(StorageUtils.getLogcatDir());
            AndroidUtils.clearDirectory(StorageUtils.getMediaEngineLogsDir());
            AndroidUtils.clearDirectory(StorageUtils.getApkDir());
            AndroidUtils.clearDirectory(StorageUtils.getCacheBaseDir());
            ContactSource.clearLogos(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean fileExists(String key) {
        Log.i(TAG, "GET " + key);
        try {
            // key is a full path here, not a name in the sources folder; a relative path resolves
            // against the process working directory.
            return new File(key).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void requestStoragePermission(Activity context, int code) {
        // Runtime permissions start at API 23, and below that the permission is granted at
        // install. The user's answer arrives in the activity's onRequestPermissionsResult with
        // code.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        code);
            }
        }
    }

    public static String readFile(File source) {
        Log.i(TAG, "LOAD " + source.getName());
        try {
            FileInputStream fIn = new FileInputStream(source);
            InputStreamReader myOurReader = new InputStreamReader(fIn);
            BufferedReader myReader = new BufferedReader(myOurReader);
            String temp;
            StringBuilder aux = new StringBuilder();
            // readLine strips \n, \r or \r\n, and a \n is appended after each line, so "a\r\nb"
            // comes back as "a\nb\n" and an empty file as "".
            while ((temp = myReader.readLine()) != null)
                aux.append(temp).append('\n');
            myReader.close();
            Log.i(TAG, "LOAD SUCCESS " + source.getName());
            return aux.toString();
        } catch (IOException e) {
            Log.i(TAG, "LOAD ERROR " + source.getName());
            // A missing or unreadable file raises FileNotFoundException, which is an IOException,
            // so null is returned instead.
            return null;
        }
    }


    public static void deleteSource(String key) {
        Log.i(TAG, "DEL " + key);
        try {
            File sourcesDir = StorageUtils.getSourcesDir();
            File source = new File(sourcesDir, key);
            // delete() on a missing file returns false without throwing, so deleting an absent key
            // logs DEL SUCCESS.
            source.delete();
            Log.i(TAG, "DEL SUCCESS " + key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "DEL ERROR " + key);
        }
    }

    // The members below are the ones above under the names that their callers use.

    public static void deleteCache(Context context) {
        clearStorage(context);
    }

    public static void deleteFile(String key) {
        deleteSource(key);
    }

    public static void deleteCacheFile(String key) {
        deleteSource(key);
    }

    public static void setDownloadFlag(Activity context, int code) {
        // Only asks for the storage permission; nothing else is stored or set.
        requestStoragePermission(context, code);
    }

    public static File getCompressedEpgFile() {
        return getEpgGzFile();
    }

    public static File getEpgSourceDir() {
        // Returns the epg.xml file under the cache base, not a folder.
        return getEpgFile();
    }

    public static File getEngineLogsFile() {
        return getEngineZipFile();
    }

    public static File getDbLogsFile() {
        // Returns db_backup.zip directly under the shared-storage base.
        return getDbBackupFile();
    }

    public static File getUpdateFile() {
        return getAutoupdateCloudFile();
    }

    public static File getMessagesFile() {
        // Returns the events SharedPreferences file, or null if its path could not be built.
        return getEventsPrefsFile();
    }

    public static File getRecommendedApkDir() {
        return getApkDir();
    }

    public static File getDownloadDir() {
        return getDownloadedDir();
    }

    public static File getEngineLogDir() {
        return getMediaEngineLogsDir();
    }

    public static File getLogsDir() {
        return getLogcatDir();
    }

    public static File getFile(String name) {
        // Resolves name inside the SavedEPGs folder on shared storage and creates that folder if
        // needed.
        return getSavedEpgFile(name);
    }
}
