/*
 * Deletes every entry listFiles returns for the apk folder. A missing or unreadable folder yields
 * null and nothing is removed, and failed deletes are ignored.
 */
package app.ui;

import android.app.Activity;

import java.io.File;

/**
 * Run when the main screen exits: the APKs that recommended apps downloaded into the apk folder
 * of the cache are deleted, since their downloads were cancelled with the other exit works.
 */
public class AppCleanup {

    public static void run(Activity activity) {
        File[] files = StorageUtils.getApkDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
