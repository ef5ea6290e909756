package app.ui;

import android.app.Activity;
import android.text.TextUtils;

import java.io.Serializable;

import team.anterra.player.ui.activities.ActivityOptions;

/**Элемент списка "Recommended App"*/
public class RecommendedAppItem extends ContentItem2 implements Serializable {
	public AppCard appCard;

	public RecommendedAppItem(AppCard appCard) {
        super(ContentType.APP_RECOMENDED);
		this.appCard = appCard;
	}

	/**
	 * Requires a non-null appCard; empty name or package name makes the item invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(appCard.name) && !TextUtils.isEmpty(appCard.packageName); 
	}
		
	@Override
	public boolean equals(Object o) {
		if (o instanceof  RecommendedAppItem) {
			RecommendedAppItem other = (RecommendedAppItem) o;
	
			return equalsNullSafe(appCard.name, other.appCard.name) &&
				equalsNullSafe(appCard.packageName, other.appCard.packageName) &&
				equalsNullSafe(appCard.url, other.appCard.url) &&
				equalsNullSafe(appCard.description, other.appCard.description);
		} 
		
		return super.equals(o);
	}
	
	public void open(Activity activity) {
         ActivityOptions.launch(activity, appCard);
	}

    /**
     * Two nulls count as equal; a null never equals a non-null value.
     */
    public boolean equalsNullSafe(String a, String b) {
		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}
}
