/*
 * Holds one movie source and builds it from a JSON string. parse reads block_main into the title,
 * order, normalized image URLs and the list of valid cards, while block_technical values are read
 * but not kept. Validity means only that a card list exists, which parse creates when block_main
 * contains movie-source_cards. id, position, updatePeriod and info are not filled by parse.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class MovieSource {
    public String name;
    public String faviconUrl;
    public String iconUrl;
    public String bannerUrl;
    /**
     * Taken from movie-source_order, with 0 passed as the default when the key is absent.
     */
    public int order;
    public ArrayList<MovieCard2> cards; //список фильмов
    /** The playlist source of these movies, its id and its place in the menu. */
    public PlaylistSource info;
    public Long id;
    public Integer position;
    public long updatePeriod;

    //с ошибкой возвращает null
    public static MovieSource parse(Context context, String data, String providerTag, String parsingTag) {
        // Any exception from JSON or card parsing is caught below, logged and reported with a
        // toast naming providerTag and parsingTag, then null is returned; a string without
        // block_main still yields a non-null source, but with no cards it is invalid.
        MovieSource result = null;
        try {
            result = new MovieSource();
            String language = DeviceInfo.getLanguage(context);
            JSONObject mainObject = new JSONObject(data);

            if (mainObject.has("block_technical")) {
                JSONObject block = mainObject.getJSONObject("block_technical");
                // These technical values are read and their results discarded.
                JsonUtils.getString(block, "movie-source_version", language, null);
                JsonUtils.getString(block, "movie-source_date", language, null);
                JsonUtils.getLong(block, "movie-source_period_update", 0L);
                JsonUtils.getString(block, "_comment", language, null);
                JsonUtils.getString(block, "movie-source_location", language, null);
            }

            if (mainObject.has("block_main")) {
                JSONObject block = mainObject.getJSONObject("block_main");

                result.order = JsonUtils.getInt(block, "movie-source_order", 0);
                JsonUtils.getString(block, "movie-source_limit_device", language, null);
                JsonUtils.getString(block, "movie-source_limit_version", language, null);
                result.name = JsonUtils.getString(block, "movie-source_title", language, null);
                JsonUtils.getString(block, "movie-source_title_description", language, null);
                JsonUtils.getString(block, "movie-source_content_description", language, null);
                result.faviconUrl = JsonUtils.getString(block, "movie-source_favicon_url", language, null);
                result.iconUrl = JsonUtils.getString(block, "movie-source_icon_url", language, null);
                result.bannerUrl = JsonUtils.getString(block, "movie-source_banner_url", language, null);
                JsonUtils.getString(block, "movie-source_badge", language, null);

                result.faviconUrl = FeatureFlags.normalizeUrl(result.faviconUrl);
                result.iconUrl = FeatureFlags.normalizeUrl(result.iconUrl);
                result.bannerUrl = FeatureFlags.normalizeUrl(result.bannerUrl);

                if (block.has("movie-source_cards")) {
                    // The list is created before the loop, so an empty array still gives a valid
                    // source with zero cards.
                    result.cards = new ArrayList<>();
                    JSONArray jsonCards = block.getJSONArray("movie-source_cards");
                    if (jsonCards != null && jsonCards.length() > 0) {
                        for (int i = 0; i < jsonCards.length(); i++) {
                            JSONObject jsonCard = jsonCards.getJSONObject(i);

                            MovieCard2 card = MovieCard2.parse(context, jsonCard);
                            // Null or invalid cards are dropped silently, while a card whose
                            // parsing throws aborts the whole source.
                            if (card != null && card.isValid()) {
                                result.cards.add(card);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context, ToastUtils.buildMessage(context.getString(R.string.toast_film_error_processing), providerTag, parsingTag));
            result = null;
        }

        return result;
    }


    /**
     * True for an empty list too; false only when the list was never created.
     */
    public boolean hasCards() {
        return cards != null;
    }

    public boolean isValid() {
        return hasCards();
    }
}
