/*
 * Wraps an installed package's PackageInfo as an APP-type content item, and reports that
 * PackageInfo's packageName as the item's package name.
 */
package app.ui;

import android.content.pm.PackageInfo;

import java.io.Serializable;

public class AppInfoItem extends ContentItem2 implements Serializable {
    public PackageInfo packageInfo;

    public AppInfoItem(PackageInfo packageInfo) {
        super(ContentItem2.ContentType.APP);
        this.packageInfo = packageInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public String getPackageName() {
        return packageInfo.packageName;
    }
}
