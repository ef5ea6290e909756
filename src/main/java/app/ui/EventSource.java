/*
 * Loads event data from a stored source file or a bundled raw resource and parses it into
 * EventItem entries. publish posts the result to SingletonLiveData.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.halvatv.android.stb.atvcenter.daily.R;

public class EventSource extends EventsData {

    /**
     * Read from event-source_period_update, with 0 passed as the default.
     */
    public int period;

    public static EventSource load(Context context) {
        EventSource rval = null;
        // The stored file is read only when the source feature is enabled.
        if(FeatureFlags.isSourceEnabled()) {
            String data = StorageUtils.loadSourceFile("events_source.json");
            if (! TextUtils.isEmpty(data)) {
                rval = parse(context, data);
            }
        }
        // The raw fallback runs only when it is enabled and the first path produced nothing,
        // either because the flag was off, the file was empty or parsing failed.
        if(FeatureFlags.isFallbackEnabled() && rval == null) {
            String text = AndroidUtils.readRaw(context, R.raw.build_events_source);
            if(! TextUtils.isEmpty(text))
                rval = parse(context, text);
            // The raw text is copied to rawevents_source.json once, only if that file is missing,
            // whether or not it parsed.
            if (! TextUtils.isEmpty(text) && ! StorageUtils.fileExists("rawevents_source.json")) {
                StorageUtils.saveFile("rawevents_source.json", text);
            }
        }
        return rval;
    }

    public static void publish(Context context) {
        EventSource source = load(context);
        // Nothing is posted when both paths yield null, so observers keep their previous value.
        if(source != null) {
            SingletonLiveData.getInstance().postValue(source);
        }
    }

    public static EventSource parse(Context context, String data) {
        EventSource source = new EventSource();
        try {
            JSONObject jo = new JSONObject(data);
            // A missing block_technical throws, which jumps to the catch and returns null.
            JSONObject joTech = jo.getJSONObject("block_technical");
            JsonUtils.getString(joTech, "event-source_location", null);
            source.period = JsonUtils.getInt(joTech, "event-source_period_update", 0);
            if (jo.has("block_main")) {
                JSONObject joMain = jo.getJSONObject("block_main");
                String prefix = JsonUtils.getString(joMain, "event-prefix", "");
                // items is replaced only when block_main is present.
                source.items = new ArrayList<>();
                if (joMain.has("event-items")) {
                    JSONArray ja = joMain.getJSONArray("event-items");
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            EventItem add = EventItem.parse(context, ja.getJSONObject(i), prefix);
                            // Null or invalid items are dropped. The shared prefix is passed to
                            // each one.
                            if (add != null && add.isValid()) {
                                source.items.add(add);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context, context.getString(R.string.toast_events_error_processing));
            // Returning null lets load fall back to the raw resource after the toast.
            source = null;
        }
        return source;
    }
}
