/*
 * Describes one device restriction read from JSON and tests it against the running device. parse
 * builds a filter only when at least one criterion is present. matches compares every set
 * criterion with the Build values and the Android TV check. specificity scores a filter so that,
 * among several matching ones, a caller can prefer the most specific.
 */
package app.ui;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.ApplicationBase;

public class DeviceFilter
{
    public String display;
    public String manufacturer;
    public String model;
    public Integer sdkVersion;
    public Boolean androidTv;

    public DeviceFilter(String display, String manufacturer, String model, Integer sdkVersion, Boolean androidTv)
    {
        this.display = display;
        this.manufacturer = manufacturer;
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.androidTv = androidTv;
    }
    public static Boolean deviceIsAndroidTv()
    {
       return   DeviceInfo.isAndroidTv(ApplicationBase.getAppContext());
    }
    public boolean matches()
    {
        // A null or empty text criterion matches any device; a set one must equal the Build value
        // exactly, case included.
        if ((!TextUtils.isEmpty(this.display)) && (!this.display.equals(Build.DISPLAY)))
            return false;
        if ((!TextUtils.isEmpty(this.manufacturer)) && (!this.manufacturer.equals(Build.MANUFACTURER)))
            return false;
        if ((!TextUtils.isEmpty(this.model)) && (!this.model.equals(Build.MODEL)))
            return false;
        // An sdkVersion of zero or below means any API level; parse stores 0 when the key is
        // absent.
        if ((this.sdkVersion.intValue() > 0) && (this.sdkVersion.intValue() != Build.VERSION.SDK_INT))
            return false;
        if(androidTv != null && androidTv != deviceIsAndroidTv()){
            return false;
        }
        return true;
    }

    public boolean isValid()
    {
        return matches();
    }

    /**
     * Each criterion adds one decimal weight, so a display-only filter (10000) outranks one that
     * sets manufacturer, model, sdk and TV together (1111).
     */
    public int specificity()
    {
        int n = 0;
        if (!TextUtils.isEmpty(this.display))
            n += 10000;
        if (!TextUtils.isEmpty(this.manufacturer))
            n += 1000;
        if (!TextUtils.isEmpty(this.model))
            n += 100;
        if (this.sdkVersion.intValue() > 0)
            n += 10;
        if (androidTv != null)
            n += 1;
        return n;
    }

    /**
     * Returns null for a null root, for an object with no criterion, or when a value has the wrong
     * JSON type and the getter throws.
     */
    public static DeviceFilter parse(JSONObject root)
    {
        try
        {
            if (root != null)
            {
                String firmware = root.has("limit-filter_firmware") ? root.getString("limit-filter_firmware") : null;
                String manufacturer = root.has("limit-filter_manufactured") ? root.getString("limit-filter_manufactured") : null;
                String model = root.has("limit-filter_model") ? root.getString("limit-filter_model") : null;
                Integer sdk = root.has("limit-filter_sdk") ? root.getInt("limit-filter_sdk") : 0;
                Boolean androidTv = root.has("limit-filter_androidtv") ? root.getBoolean("limit-filter_androidtv") : null;

                if ((!TextUtils.isEmpty(firmware)) || (!TextUtils.isEmpty(manufacturer)) || (!TextUtils.isEmpty(model)) || (sdk.intValue() > 0) || (androidTv != null))
                    return new DeviceFilter(firmware, manufacturer, model, sdk, androidTv);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
