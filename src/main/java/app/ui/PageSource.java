/*
 * Parses a page source JSON document into a name, icon, favicon and banner URLs, and a list of
 * cards. Text is read for the device language through JsonUtils, URLs pass through
 * FeatureFlags.fixUrl, and PageCard.parse builds each card. Any parsing error shows an error
 * notification that names source and addition, and parse then returns null.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class PageSource {

    /** The playlist source of these pages, its id and its place in the menu. */
    public PlaylistSource info;
    public Long id;
    public Long number;
    public Integer position;

    public long updatePeriod = 0;
    public int version;
    public String name;

    public String iconUrl;
    public String faviconUrl;
    public String bannerUrl;
    public ArrayList<PageCard> cards;

    public static PageSource parse(Context context, String json, String source, String addition) {
        final PageSource pageSource = new PageSource();
        String language = DeviceInfo.getLanguage(context);

        try {
            final JSONObject rootObject = new JSONObject(json);

            // Both blocks are required. getJSONObject throws when either one is missing or is not
            // an object, which leads to the catch and a null result.
            JSONObject technical = rootObject.getJSONObject("block_technical");
            JSONObject main = rootObject.getJSONObject("block_main");

            /* page-source */
            JsonUtils.getString(technical, "page-source_version", language, null);
            JsonUtils.getString(technical, "page-source_date", language, null);
            JsonUtils.getLong(technical, "page-source_period_update", 0L);

            pageSource.name = JsonUtils.getString(main, "page-source_title", language, null);
            JsonUtils.getString(main, "page-source_title_description", language, null);
            JsonUtils.getString(main, "page-source_content_description", language, null);

            pageSource.faviconUrl = JsonUtils.getString(main, "page-source_favicon_url", language, null);
            pageSource.iconUrl = JsonUtils.getString(main, "page-source_icon_url", language, null);
            pageSource.bannerUrl = JsonUtils.getString(main, "page-source_banner_url", language, null);
            JsonUtils.getString(main, "page-source_badge", language, null);

            pageSource.faviconUrl = FeatureFlags.fixUrl(pageSource.faviconUrl);
            pageSource.iconUrl = FeatureFlags.fixUrl(pageSource.iconUrl);
            pageSource.bannerUrl = FeatureFlags.fixUrl(pageSource.bannerUrl);

            // cards is created whenever the key exists, even for an empty array, and stays null
            // when the key is absent; hasCards and isValid test only this.
            if (main.has("page-source_cards")) {
                pageSource.cards = new ArrayList<>();
                JSONArray jsonArray = main.getJSONArray("page-source_cards");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry that is not an object, or an exception thrown by
                        // PageCard.parse, aborts the whole parse. Null cards and cards without a
                        // title are skipped.
                        JSONObject cardObject = jsonArray.getJSONObject(i);
                        PageCard card = PageCard.parse(context, cardObject);
                        if (card != null && card.hasTitle()) {
                            pageSource.cards.add(card);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showNotification(context, ToastUtils.buildErrorMessage(
                    context.getString(R.string.toast_deal_error_processing), source, addition));
            return null;
        }

        return pageSource;
    }


    /**
     * True whenever the card key was present, even if no card passed the filter, for example with
     * an empty array.
     */
    public boolean hasCards() {
        return cards != null;
    }

    public boolean isValid() {
        return hasCards();
    }
}
