/*
 * Builds an app block from a JSON string and turns its cards into recommended app items. parse
 * reads the localized title, favicon and icon URLs from block_main and keeps each card that parses
 * and reports itself valid, marking it highlighted when the block is an operator block. Any
 * failure prints the stack trace, shows a toast with the block's title and source, and still
 * returns the block as far as it was filled.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class AppBlock {

    public Long id;
    public int type;
    public String name;
    public String iconUrl;
    public String faviconUrl;

    public ArrayList<AppCard> cards;
    public boolean isOperator;


    public AppBlock(Long id, int type, boolean isOperator) {
        this.id = id;
        this.isOperator = isOperator;
        this.type = type;
    }

    public static AppBlock parse(Context context, long id, int type, boolean isOperator, String data, String title, String loadFrom) {
        AppBlock appBlock = new AppBlock(id, type, isOperator);
        try {
            String language = DeviceInfo.getLanguage(context);
            JSONObject object = new JSONObject(data);

            // block technical
            JSONObject block = object.getJSONObject("block_technical");

            JsonUtils.getLong(block,"app-source_period_update" , 0);

            // block main
            block = object.getJSONObject("block_main");
            // Each text is read for the device language taken above.
            appBlock.name = JsonUtils.getString(block, "app-source_title", language, null);
            appBlock.faviconUrl = JsonUtils.getString(block, "app-source_favicon_url", language, null);
            appBlock.iconUrl = JsonUtils.getString(block, "app-source_icon_url", language, null);
            // The icon URL is passed through FeatureFlags.normalize after reading.
            appBlock.iconUrl = FeatureFlags.normalize(appBlock.iconUrl);


            if (block.has("app-source_cards")) {
                // The list is created whenever the key is present, even for an empty array, so
                // such a block counts as valid with zero cards.
                appBlock.cards = new ArrayList<>();
                JSONArray cardArray = block.getJSONArray("app-source_cards");
                if (cardArray != null && cardArray.length() > 0) {
                    for(int i = 0; i < cardArray.length(); i++) {
                       AppCard card = AppCard.fromJson(context, cardArray.getJSONObject(i));
                       // Null cards and cards whose isValid is false are skipped without any
                       // message.
                       if (card != null && card.isValid()) {
                           // The card shows the operator or user mark of its block.
                           card.highlighted = isOperator;
                           appBlock.cards.add(card);
                       }
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            ToastUtils.showToast(context, ToastUtils.formatMessage(context.getString(R.string.toast_deal_apps_processing), title, loadFrom));
        }
        return appBlock;
    }

    public boolean hasCards() {
        // Checks only that the list exists, not that it has entries.
        return cards != null;
    }

    public boolean isValid() {
        return hasCards();
    }

    /**
     * Each card is wrapped in a RecommendedAppItem, and only items that report themselves valid
     * are returned; no cards gives an empty list.
     */
    public ArrayList<RecommendedAppItem> getChannels() {
        ArrayList<RecommendedAppItem> items = new ArrayList<>();
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                AppCard appCard = cards.get(i);
                RecommendedAppItem item = new RecommendedAppItem(appCard);
                if (item.isValid()) {
                    items.add(item);
                }
            }
        }

        return items;
    }

}
