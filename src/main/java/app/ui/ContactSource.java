/*
 * Builds a branding and contact description from JSON and keeps its three logo URLs in app
 * settings. load reads a stored contacts.json and falls back to the bundled raw resource when that
 * text is empty or does not parse. It returns null while the contacts feature flag is off. parse
 * fills the public fields from two required blocks and keeps only valid items. On success with any
 * logo present, parse calls cacheAssets, which writes the URLs that the static getters read back,
 * and any exception during parsing makes parse return null.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ContactSource {

    /**
     * Reads back the value that cacheAssets stored; the "" fallback is what a caller sees before
     * any parse or after clearCache.
     */
    public static String getCachedLoading(Context context){
        return AppSettings.getString(context, CACHED_LOADING, "");
    }
    public static String getCachedLogoBadge(Context context){
        return AppSettings.getString(context, CACHED_LOGOBADGE, "");
    }
    public static String getCachedLogoText(Context context){
        return AppSettings.getString(context, CACHED_LOGOTEXT, "");
    }

    /**
     * Runs the three logo fields through updateCachedValue, so a null or empty field leaves its
     * stored URL as it was.
     */
    public final boolean cacheAssets(Context context){
        updateCachedValue(context, CACHED_LOGOBADGE, brandLogo, getCachedLogoBadge(context));
        updateCachedValue(context, CACHED_LOGOTEXT, brandLogoText, getCachedLogoText(context));
        updateCachedValue(context, CACHED_LOADING, loadingLogo, getCachedLoading(context));
        return false;
    }

    // Stores a changed image url and evicts both the old and the new one from the image cache
    public final void updateCachedValue(Context context, String key, String value, String cachedValue){
        // Example: with "a.png" stored, a new "b.png" is written and both are evicted; a value
        // equal to the stored one, or a null or empty value, changes nothing.
        if (!TextUtils.isEmpty(value) && !cachedValue.equals(value)) {
            AppSettings.putString(context, key, value);
            ImageLoaderManager.getInstance().removeFromCache(cachedValue);
            ImageLoaderManager.getInstance().removeFromCache(value);
        }
    }

    private static final String CACHED_LOGOBADGE = "cached_logobadge";
    private static final String CACHED_LOGOTEXT = "cached_logotext";
    public static final String CACHED_LOADING = "cached_loading";

    /**
     * Returns null when the feature flag is off or when neither source parses; each parse attempt
     * may itself write logo URLs and show toasts.
     */
    public static ContactSource load(Context context){
        boolean enabled = FeatureFlags.isContactsEnabled();
        ContactSource source = null;
        if (enabled) {
            String raw = StorageUtils.loadSourceFile("contacts.json");
            if (!TextUtils.isEmpty(raw)) {
                source = parse(context, raw);
            }
            if (source == null) {
                // Falls back to the bundled source and keeps a copy of it
                String rawResource = AndroidUtils.readRawResource(context, R.raw.build_contacts_source);
                if (!TextUtils.isEmpty(rawResource)) {
                    source = parse(context, rawResource);
                }
                // The copy is written only when rawcontacts.json does not exist yet, so later
                // fallbacks leave an existing copy alone. It is saved even when the bundled text
                // failed to parse.
                if (!TextUtils.isEmpty(rawResource) && !StorageUtils.fileExists("rawcontacts.json")) {
                    StorageUtils.saveFile("rawcontacts.json", rawResource);
                }
            }
        }
        return source;
    }

    public static String getBadgeUrl(Context context){
        return getCachedLogoBadge(context);
    }

    public static String getBadgeTextUrl(Context context){
        return getCachedLogoText(context);
    }

    public static void clearLogos(Context context){
        clearCache(context);
    }

    /**
     * Removing the keys makes the three getters return their "" fallback again; clearLogos
     * performs the same operation.
     */
    public static void clearCache(Context context){
        AppSettings.remove(context, CACHED_LOGOBADGE);
        AppSettings.remove(context, CACHED_LOGOTEXT);
        AppSettings.remove(context, CACHED_LOADING);
    }

    public static ContactSource parse(Context context, String raw){
        // Здесь вытаскиваем все нужные поля.
        ContactSource source = new ContactSource();
        try {
            String language = DeviceInfo.getLanguage(context);
            // Both getJSONObject calls throw when a block is missing, which lands in the catch and
            // returns null, so a source needs both block_technical and block_main.
            JSONObject jsonObject = new JSONObject(raw);
            JSONObject technicalBlock = jsonObject.getJSONObject("block_technical");
            JSONObject mainBlock = jsonObject.getJSONObject("block_main");
            // Most text fields go through the language-aware lookup with the device language; the
            // two contact-screen logos, brandScreenLogo and legalLogo, use the overload without a
            // language.
            source.location = JsonUtils.getString(technicalBlock, "contact-source_location", language, null);
            source.updatePeriod = JsonUtils.getLong(technicalBlock, "contact-source_period_update", 0L);
            source.brandLogo = JsonUtils.getString(mainBlock, "contact-source_brand_mainscreen_logo", language, null);
            source.brandLogoText = JsonUtils.getString(mainBlock, "contact-source_brand_mainscreen_logotext", language, null);
            source.loadingLogo = JsonUtils.getString(mainBlock, "contact-source_brand_loadingscreen_logo", language, null);
            source.brandScreenLogo = JsonUtils.getString(mainBlock, "contact-source_brandname_contactscreen_logo", null);
            source.brandTitle = JsonUtils.getString(mainBlock, "contact-source_brandname_contactscreen_title", language, null);
            source.brandTitleDescription = JsonUtils.getString(mainBlock, "contact-source_brandname_contactscreen_title_description", language, null);
            source.brandContentDescription = JsonUtils.getString(mainBlock, "contact-source_brandname_contactscreen_content_description", language, null);
            source.legalLogo = JsonUtils.getString(mainBlock, "contact-source_legalname_contactscreen_logo", null);
            source.legalTitle = JsonUtils.getString(mainBlock, "contact-source_legalname_contactscreen_title", language, null);
            source.legalTitleDescription = JsonUtils.getString(mainBlock, "contact-source_legalname_contactscreen_title_description", language, null);
            JsonUtils.getString(mainBlock, "contact-source_legalname_contactscreen_content_description", language, null);
            // Only the logo fields are normalised, after reading, so the comparison in
            // updateCachedValue sees the normalised form.
            source.brandLogo = FeatureFlags.normalize(source.brandLogo);
            source.brandLogoText = FeatureFlags.normalize(source.brandLogoText);
            source.loadingLogo = FeatureFlags.normalize(source.loadingLogo);
            source.brandScreenLogo = FeatureFlags.normalize(source.brandScreenLogo);
            source.legalLogo = FeatureFlags.normalize(source.legalLogo);

            if(jsonObject.has("contact-source_items")){
                JSONArray container = jsonObject.getJSONArray("contact-source_items");
                // items stays null when the array is absent or empty, and becomes an empty list
                // when every entry is null or invalid.
                if(container!=null && container.length()>0) {
                    source.items = new ArrayList<>();
                    for (int i = 0; i < container.length(); i++) {
                        ContactItem item = ContactItem.fromJson(context, container.getJSONObject(i));
                        if(item!=null && item.isValid())
                            source.items.add(item);
                    }
                }
            }

            // Assets are cached only when the flag is on and at least one of the three screen
            // logos is non-empty; the toast shows even if no stored URL changed.
            if(FeatureFlags.isContactsEnabled() && (!(TextUtils.isEmpty(source.brandLogo)) || !(TextUtils.isEmpty(source.brandLogoText)) || !(TextUtils.isEmpty(source.loadingLogo)))) {
                source.cacheAssets(context);
                if (AppSettings.isToastEnabled(context)) {
                    ToastUtils.showToast(context, context.getString(R.string.toast_subbrending_cached));
                }
            }
        }
        catch (Exception e){
            // Nulling source is what lets load fall back to the bundled resource.
            source = null;
            e.printStackTrace();
            if(AppSettings.isToastEnabled(context) && FeatureFlags.isContactsEnabled()) {
                ToastUtils.showError(context, context.getString(R.string.toast_subbrending_error_processing));
            }
        }
        return source;
    }

    public boolean hasLegalTitle(){
        // False for both null and empty titles.
        return !TextUtils.isEmpty(legalTitle);
    }

    public String location;
    /**
     * Boxed value filled from getLong, with 0L passed as the fallback.
     */
    public Long updatePeriod;
    public String brandLogo;
    public String brandLogoText;
    public String loadingLogo;
    public String brandScreenLogo;
    public String brandTitle;
    public String brandTitleDescription;
    public String brandContentDescription;
    public String legalLogo;
    public String legalTitle;
    public String legalTitleDescription;
    public ArrayList<ContactItem> items;
}
