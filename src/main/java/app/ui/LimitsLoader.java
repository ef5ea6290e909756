/*
 * Reads device limit rules as JSON text and pushes the rules that match this device into the
 * shared StateLiveData repository. loadLimits prefers the cached limits_devices.json when the
 * cloud flag is on, and reads the bundled raw resource only if that gave nothing and the manual
 * flag is on. It returns whichever text was used, or "" when neither source applies. parse walks
 * limit-source_devices and, for each entry whose filter is valid and which the repository reports
 * as outdated for the given version, stores a ListenerHolder carrying that entry's voice search
 * rule and decoder limits.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import team.anterra.player.limits.LimitWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class LimitsLoader {
    public static String loadLimits(Context context) {
        String limitsValue = "";
        // Becomes true only when the cached file is non-empty, and that alone blocks the bundled
        // fallback.
        boolean hasVola = false;

        if(RemoteFlags.isCloudLimitsEnabled()) {
            String fileName = "limits_devices.json";
            limitsValue = StorageUtils.loadSourceFile(fileName);

            if ((hasVola = !TextUtils.isEmpty(limitsValue))) {
                // A non-null version is passed, so parse never reads limit-source_version
                // from the file here.
                parse(Integer.valueOf(DeviceInfo.getVersionCode()), limitsValue);
            }
        }

        // Fall back to the limits bundled with the app when nothing was loaded from the cache
        if(!hasVola && RemoteFlags.isManualLimitsEnabled()) {
            limitsValue = RawResourceUtils.readRawResource(context, R.raw.limits);

            if (!TextUtils.isEmpty(limitsValue))
                parse(Integer.valueOf(DeviceInfo.getVersionCode()), limitsValue);

            // The bundled text is written to rawlimits_devices.json only when isDownloaded reports
            // it is not there yet, so a copy is never overwritten.
            if (!TextUtils.isEmpty(limitsValue) && !StorageUtils.isDownloaded("rawlimits_devices.json")) {
                StorageUtils.saveFile("rawlimits_devices.json", limitsValue);
            }
        }

        return limitsValue;
    }

    /**
     * Returns the update period from block_technical, or LimitWork.defaultPeriod when the
     * key is absent or parsing fails before it.
     */
    public static long parse(Integer version, String parsStr) {
        StateLiveData repository = StateLiveData.getInstance();
        PositionedItem value = repository.getValue();
        // Stays at the default unless block_technical has the update-period key.
        long min = LimitWork.defaultPeriod;
        try {
            JSONObject block = new JSONObject(parsStr);
            // A missing block_technical throws here, so no rules are applied and the default
            // period is returned.
            JSONObject block_techical =  block.getJSONObject("block_technical");

            if (block_techical.has("limit-source_period_update")) {
                min = block_techical.getLong("limit-source_period_update");
            }

            // Only a null version makes parse read limit-source_version; a missing key then throws
            // into the catch.
            if (version == null) {
                version = block_techical.getInt("limit-source_version");
            }

            JSONArray rules = block.getJSONArray("limit-source_devices");

            for (int r = 0; r < rules.length(); r++) {
                JSONObject rule = (JSONObject) rules.get(r);
                if (rule.has("limit-device_filters") && rule.has("limit-device_rules")) {
                    DeviceFilter filter = DeviceFilter.parse(rule.getJSONObject("limit-device_filters"));

                    // The repository decides through isOutdated whether this version and filter
                    // still need storing; otherwise the entry is skipped.
                    if (filter != null && filter.isValid() && repository.isOutdated(version, filter)) {

                        JSONObject jsonObjectRules = rule.getJSONObject("limit-device_rules");
                        VoiceSearchRule voiceSearchRule = VoiceSearchRule.parse(jsonObjectRules);
                        DecoderLimits decoderLimits = DecoderLimits.parse(jsonObjectRules);

                        // An entry whose rules give neither a voice search rule nor decoder limits
                        // leaves the repository untouched.
                        if(voiceSearchRule != null || decoderLimits != null) {
                            ListenerHolder listenerHolder = new ListenerHolder();
                            listenerHolder.setVoiceSearchRule(voiceSearchRule);
                            listenerHolder.setDecoderLimits(decoderLimits);

                            repository.update(version, filter, listenerHolder);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Rules stored before the failure stay. For example, with a period of 3600 but no
            // limit-source_devices array, 3600 is returned and nothing is updated.
            e.printStackTrace();
        }

        return min;
    }
}
