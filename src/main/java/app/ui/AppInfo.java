/*
 * Plain holder of a log event's package name, version and app name, filled through its setters.
 * The static getAppName reads the running app's own label from its ApplicationInfo, not the logged
 * package's.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * App details of a log event.
 */
public class AppInfo {
    public String packageName;
    public String appVersion;
    public String appName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The app's label, or its non-localized label when it has no label resource.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }
}
