/*
 * Serializable page card model built from JSON. parse looks up each text and image field for the
 * device language. It passes the three image URLs through FeatureFlags.sanitize, then collects
 * page items from the page-card_items array. Only items that PageItem.parse returns as non-null
 * and valid are kept. Any exception is printed and the partly filled card is still returned, so
 * callers must expect null fields.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCard implements Serializable{

    /**
     * Stays null unless the JSON has a non-empty page-card_items array; even then it can end up
     * empty if every item is rejected.
     */
    public ArrayList<PageItem> items;
    public String title = null;
    public String titleDescription = null;
    public String contentDescription = null;
    public String faviconUrl = null;
    public String iconUrl = null;
    public String bannerUrl = null;
    public String badge = null;

    public PageCard() {
    }

    /**
     * False for both a null title and an empty one.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public static PageCard parse(Context context, JSONObject obj) {
        PageCard pageCard = new PageCard();

            // Read once and passed with every key, so all fields are looked up for the same
            // language.
            String language = DeviceInfo.getLanguage(context);

            // parse JSON
            try {
                pageCard.title = JsonUtils.getString(obj, "page-card_title", language, null);
                pageCard.titleDescription = JsonUtils.getString(obj, "page-card_title_description", language, null);
                pageCard.contentDescription = JsonUtils.getString(obj, "page-card_content_description", language, null);
                pageCard.faviconUrl = JsonUtils.getString(obj, "page-card_favicon_url", language, null);
                pageCard.iconUrl = JsonUtils.getString(obj, "page-card_icon_url", language, null);
                pageCard.bannerUrl = JsonUtils.getString(obj, "page-card_banner_url", language, null);
                pageCard.badge = JsonUtils.getString(obj, "page-card_badge", language, null);
                // Only the three URL fields are sanitized; the title, descriptions and badge are
                // kept exactly as read.
                pageCard.faviconUrl = FeatureFlags.sanitize(pageCard.faviconUrl);
                pageCard.iconUrl = FeatureFlags.sanitize(pageCard.iconUrl);
                pageCard.bannerUrl = FeatureFlags.sanitize(pageCard.bannerUrl);
                if (obj.has("page-card_items")) {
                    JSONArray items = obj.getJSONArray("page-card_items");
                    if (items != null && items.length() > 0) {
                        pageCard.items = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            PageItem pageItem = PageItem.parse(context, items.getJSONObject(i));
                            if (pageItem != null && pageItem.isValid()) {
                                pageCard.items.add(pageItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parsing stops at the first failure; fields and items set before it keep their
                // values, and later ones stay null or missing.
                e.printStackTrace();
            }
        return pageCard;
    }
}
