package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * A recommended-app card parsed from JSON, localized by the device language.
 */
public class AppCard implements Serializable {

	public String title;
	public String contentDescription;
	public String packageName;
	public String version;
	public String date;
	public String bannerUrl;
	public String faviconUrl;
	public String iconUrl;
	public String downloadUrl;
	

	public String badge;

	public ArrayList<AppItem> items;

	public AppSource sourceType;
	public boolean highlighted;
	
	public enum AppSource {
		recomendedGooglePlay,
		recomendedAptoid,
		recomendedDownload
	}

	public static AppCard fromJson(final Context context, JSONObject jobj) {
		final AppCard card = new AppCard();

		final String language = DeviceInfo.getLanguage(context);

		try {
			card.title = JsonUtils.getString(jobj, "app-card_title", language, null);

			card.contentDescription = JsonUtils
					.getString(jobj, "app-card_content_description", language, null);

			card.packageName = JsonUtils.getString(jobj, "app-card_package_name", language, null);
			card.version = JsonUtils.getString(jobj, "app-card_version", language, null);
			card.date = JsonUtils.getString(jobj, "app-card_date", language, null);

			card.bannerUrl = JsonUtils.getString(jobj, "app-card_banner_url", language, null);
			card.faviconUrl = JsonUtils.getString(jobj, "app-card_favicon_url", language, null);
			card.iconUrl = JsonUtils.getString(jobj, "app-card_icon_url", language, null);
			card.downloadUrl = JsonUtils.getString(jobj, "app-card_download_url", language, null);
			card.badge = JsonUtils.getString(jobj, "app-card_badge", language, null);

			// The source is classified from the raw URL, before normalization below.
			if (TextUtils.isEmpty(card.downloadUrl) ||
					card.downloadUrl.contains("play.google.com/store/apps/details?id=") ||
					card.downloadUrl.contains("market://details?id=")) {
				card.sourceType = AppSource.recomendedGooglePlay;
			} else if (card.downloadUrl.contains(".aptoide.com/download")) {
				card.sourceType = AppSource.recomendedAptoid;
			} else {
				card.sourceType = AppSource.recomendedDownload;
			}

			card.bannerUrl = FeatureFlags.normalizeUrl(card.bannerUrl);
			card.faviconUrl = FeatureFlags.normalizeUrl(card.faviconUrl);
			card.iconUrl = FeatureFlags.normalizeUrl(card.iconUrl);
			card.downloadUrl = FeatureFlags.normalizeUrl(card.downloadUrl);

			if (jobj.has("app-card_items")) {
				final JSONArray jArr = jobj.getJSONArray("app-card_items");

				// Items that are null or fail isValid are dropped; the list stays null when the
				// array is absent or empty.
				if (jArr != null && jArr.length() > 0) {
					card.items = new ArrayList<>();
					for (int i = 0; i < jArr.length(); i++) {
						AppItem item = AppItem.parse(context, jArr.getJSONObject(i));
						if (item != null && item.isValid()) {
							card.items.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return card;
	}

	public boolean isValid() {
		// Title and package are always required
		return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(packageName);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Cards are equal when title, package, banner URL and download URL all match, nulls
		// included.
		if (obj instanceof AppCard) {
			AppCard app = (AppCard) obj;

			return equalsNullSafe(title, app.title) &&
					equalsNullSafe(packageName, app.packageName) &&
					equalsNullSafe(bannerUrl, app.bannerUrl) &&
					equalsNullSafe(downloadUrl, app.downloadUrl);
		} else {
			return super.equals(obj);
		}
	}

	public boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		} else {
			return s1.equals(s2);
		}
	}

	public String getVersionText(Context context) {
		StringBuilder sb = new StringBuilder();

		if (!TextUtils.isEmpty(version)) {
			// For example "Version:  1.2 from <date>"; nothing is produced when version is empty.
			sb.append(context.getString(R.string.version)).append(": ").append(" ").append(version);

			if (!TextUtils.isEmpty(date)) {
				sb.append(" ").append(context.getString(R.string.from)).append(" ").append(date);
			}
		}

		return sb.toString();
	}

	public void openSource(Context context) {
		Log.d("AppRecomended","mDownloadUrl="+downloadUrl+" mPackageName="+packageName+" mTypeAppSource="+sourceType);
		
		// A repeat tap on a URL that is already downloading does nothing; any other download is
		// cancelled first, so only one runs.
		if(sourceType == AppSource.recomendedDownload && !TextUtils.isEmpty(downloadUrl)){
			if (DownloadLiveData.isDownloading(downloadUrl))
				return;
			DownloadLiveData.cancelAll();
        	DownloadLiveData.addDownload( downloadUrl, packageName );
		}else if(sourceType == AppSource.recomendedGooglePlay){
			if(!TextUtils.isEmpty(packageName)){
				ActivityMain.prepareExternalLaunch(context);
				PackageUtils.openStoreListing(context, packageName, title);
			} 
		}else if(sourceType == AppSource.recomendedAptoid){
			if(!TextUtils.isEmpty(downloadUrl)){
				ActivityMain.prepareExternalLaunch(context);
				PackageUtils.openLink(context, downloadUrl, title);
			}else if(!TextUtils.isEmpty(packageName)){
				ActivityMain.prepareExternalLaunch(context);
				PackageUtils.openStoreListing(context, packageName, title);
			} 
		}
	}
	
}
