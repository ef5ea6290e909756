/*
 * List item wrapping an app card for the recommended-app row; validity, equality and opening all
 * go through that card.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;

import java.io.Serializable;

import team.anterra.player.ui.activities.ActivityOptions;

/**Элемент списка "Recommended App"*/
public class RecommendedAppItem extends ContentItem2 implements Serializable {
	public AppCard appInfo;

	public RecommendedAppItem(AppCard appCard) {
        super(ContentType.APP_RECOMENDED);
		this.appInfo = appCard;
	}

	/**
	 * Requires a non-null appInfo; empty title or package name makes the item invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(appInfo.title) && !TextUtils.isEmpty(appInfo.packageName); 
	}
		
	@Override
	public boolean equals(Object o) {
		// Two items match when title, package name, download URL and content description all
		// match, with two nulls counting as equal; any other object falls back to the base class
		// comparison.
		if (o instanceof  RecommendedAppItem) {
			RecommendedAppItem other = (RecommendedAppItem) o;
	
			return equalsNullSafe(appInfo.title, other.appInfo.title) &&
				equalsNullSafe(appInfo.packageName, other.appInfo.packageName) &&
				equalsNullSafe(appInfo.downloadUrl, other.appInfo.downloadUrl) &&
				equalsNullSafe(appInfo.contentDescription, other.appInfo.contentDescription);
		} 
		
		return super.equals(o);
	}
	
	public void open(Activity activity) {
         ActivityOptions.openForRecommended(activity, appInfo);
	}

    /**
     * Example: (null, null) gives true, and (null, "x") gives false.
     */
    public boolean equalsNullSafe(String a, String b) {
		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}
}
