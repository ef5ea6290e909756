/*
 * Holds one update description parsed from a source's JSON: a technical block with the version
 * code, force flag and date, a main block with the version, description and download URL, and an
 * optional array of items. newInstance builds it from a response body. UpdateCheckWork.fetchUpdate
 * then sets the source URL and 1-based server index, and the update screen reads the title,
 * description and force flag. An instance counts as valid only when a version code was set.
 */
package team.anterra.player.update.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.ui.DeviceInfo;
import app.ui.FeatureFlags;
import app.ui.JsonUtils;
import app.ui.StringUtils;
import app.ui.UpdateItem;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class Update implements Serializable {

    //--------------------------------------------------------------------------------------------

    public static final String TAG_BLOCK_MAIN = "block_main";
    public static final String TAG_BLOCK_TECHNICAL = "block_technical";
    public static final String TAG_UPDATE_ITEMS = "update-source_items";

    /**
     * Compared with the installed version code to decide whether this build is newer. It stays
     * null only when parsing failed before it was read, and isValid rejects that case.
     */
    public Integer update_version_code;
    /**
     * Boxed, so it can be null; isForceUpdate treats null as false.
     */
    public Boolean update_force_always;

    /**
     * The text fields are read with the device language passed to JsonUtils.getString and default
     * to null.
     */
    public String update_date;
    public String update_version;
    public String update_description;
    public String update_download_url;

    //--------------------------------------------------------------------------------------------
    /** For internal purposes */
    public String mUrlSourceJson;
    /** For internal purposes */
    public Integer mIdServer;

    /** For internal purposes */
    public ArrayList<UpdateItem> mUpdateItems;


    /**
     * The instance is created first inside the try. When parsing fails, the exception is printed
     * and the caller still gets the instance, with every field after the failing step left null.
     * If the JSON is malformed or the technical block is missing, the version code is never set
     * and isValid returns false.
     */
    public static Update newInstance(Context context, String json) {
        Update result = null;
        try {
            result = new Update();
            JSONObject newJson = new JSONObject(json);
            String language = DeviceInfo.getLanguage(context);
            JSONObject technicalJson = newJson.getJSONObject(TAG_BLOCK_TECHNICAL);
            JSONObject mainJson = newJson.getJSONObject(TAG_BLOCK_MAIN);

            result.update_version_code = JsonUtils.getInt(technicalJson, "update-source_version_code", 0);
            result.update_force_always = JsonUtils.getBoolean(technicalJson, "update-source_force_always", false);
            result.update_date = JsonUtils.getString(technicalJson, "update-source_date", language, null);

            result.update_version = JsonUtils.getString(mainJson, "update-source_version", language, null);
            result.update_description = JsonUtils.getString(mainJson, "update-source_description", language, null);

            result.update_download_url = JsonUtils.getString(mainJson, "update-source_download_url", language, null);
            result.update_download_url = FeatureFlags.resolveDownloadUrl(result.update_download_url);

            // mUpdateItems stays null when the key is absent or the array is empty. Null or
            // invalid entries are dropped, so a non-null list holds only valid items and may still
            // be empty.
            if (newJson.has(TAG_UPDATE_ITEMS)) {
                JSONArray itemsArray = newJson.getJSONArray(TAG_UPDATE_ITEMS);
                if (itemsArray != null && itemsArray.length() > 0) {
                    result.mUpdateItems = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        UpdateItem item = UpdateItem.fromJson(context, itemsArray.getJSONObject(i));
                        if (item != null && item.isValid()) {
                            result.mUpdateItems.add(item);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public String getUpdateDescription(Context context) {
        return StringUtils.orEmpty(update_description);
    }

    public String getUpdateTitle(Context context) {
        // Fills the title resource with the version, the date (empty if null) and the server
        // index. It expects mIdServer to have been set, as fetchUpdate does.
        String s = String.format(context.getString(R.string.update_app_found_description), this.update_version, StringUtils.orEmpty(this.update_date), StringUtils.orEmpty(this.mIdServer.toString()));
        return s;
    }

    public boolean isForceUpdate() {
        return (this.update_force_always != null && this.update_force_always);
    }

    /**
     * Only the version code is checked; the text fields and the download URL may still be null.
     */
    public boolean isValid() {
        if (update_version_code != null) {
            return true;
        }
        return false;
    }
}
