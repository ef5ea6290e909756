/*
 * Looks up the device's public IP address and country on a background thread, trying three sources
 * in a fixed order and keeping the first one that returns both values. doInBackground asks the
 * anterraUrl endpoint first, then ip-api, then ipify paired with ipstack for the country. Each
 * fetch method catches its own exceptions and returns null, so any failure just moves on to the
 * next source. When a source succeeds, one more request fills in the AS number, and onPostExecute
 * then reports success or error to the optional listener on the UI thread.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class IpLookupTask extends AsyncTask<Void, Void, IpInfo> {

    public static long timeoutSeconds = 5L; // connect, read and write timeout in seconds
    public static String ipApiUrl = "http://ip-api.com/json";
    /**
     * {IP} is replaced with the address that ipify returned in fetchFromIpify.
     */
    public static String ipstackUrl = "http://api.ipstack.com/{IP}?access_key=YOUR_IPSTACK_ACCESS_KEY&format=1";
    public static String ipifyUrl = "https://api.ipify.org?format=json";
    /**
     * {s} is replaced with the resolved IP in fillAsNumber.
     */
    public static String asnUrl = "https://api.iptoasn.com/v1/as/ip/{s}";
    public static String anterraUrl = "http://ip.player.example/json";

    public static String TAG = "ExportDB";
    public IpLookupListener listener;
    public Context context;

    public IpLookupTask(Context context, IpLookupListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // construct a new OkHttpClient with adjusted timeouts
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public IpInfo doInBackground(Void... voids) {
        // Each fallback runs only when every earlier source returned null. A source that answers
        // but leaves out either field, or returns it empty, counts as a failure too.
        IpInfo ipInfo = fetchFromAnterra();
        if (ipInfo == null) {
            ipInfo = fetchFromIpApi();
        }

        if (ipInfo == null) {
            ipInfo = fetchFromIpify();
        }

        if (ipInfo != null) {
            // Runs only once an IP and country are known. A failed AS number lookup is caught
            // inside fillAsNumber, so the IP and country are still returned.
            fillAsNumber(ipInfo);
            Log.w(TAG, "IP: " + ipInfo.getIp() + " Country: " + ipInfo.country);
        } else Log.w(TAG, "Empty IP/Country data");

        return ipInfo;
    }

    @Override
    public void onPostExecute(IpInfo ipInfo) {
        super.onPostExecute(ipInfo);
        // Runs on the UI thread. A null result means all three sources failed and becomes onError.
        // With no listener set, the outcome is dropped.
        if (ipInfo != null) {
            if (listener != null)
                listener.onSuccess(ipInfo);
        } else {
            if (listener != null)
                listener.onError();
        }
    }

    public void fillAsNumber(IpInfo ipInfo) {
        try {
            HttpResult resp = HttpHelper.fetch(asnUrl.replace("{s}", ipInfo.ip));
            if (resp.isSuccessful()) {
                // The body is not parsed as JSON here. It is handed to StringUtils.extractBetween
                // with the as_number key and a comma as delimiters, and asNumber is left unchanged
                // unless the response is successful.
                ipInfo.asNumber = StringUtils.extractBetween(resp.body, "as_number\":", ",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IpInfo fetchFromIpApi() {
        IpInfo ipInfo = null;
        try {
            HttpResult ipApiResp = HttpHelper.fetch(ipApiUrl);
            if (ipApiResp.isSuccessful()) {
                JSONObject respJson = new JSONObject(ipApiResp.body);
                // getString throws when a key is absent, and the catch turns that into a null
                // result. The emptiness check below also rejects keys that are present but empty.
                String ip = respJson.getString("query");
                String country = respJson.getString("country");

                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                    ipInfo = new IpInfo(ip, country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipInfo;
    }

    public IpInfo fetchFromIpify() {
        IpInfo ipInfo = null;
        try {
            HttpResult ipifyResp = HttpHelper.fetch(ipifyUrl);
            if (ipifyResp.isSuccessful()) {
                JSONObject respJson = new JSONObject(ipifyResp.body);
                String ip = respJson.getString("ip");

                // ipify supplies only the address, so a second request to ipstack supplies the
                // country. Both requests must succeed for a result.
                HttpResult ipStackResp = HttpHelper.fetch(ipstackUrl.replace("{IP}", ip));
                if (ipStackResp.isSuccessful()) {
                    String country = new JSONObject(ipStackResp.body).getString("country_name");

                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                        ipInfo = new IpInfo(ip, country);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipInfo;
    }

    public IpInfo fetchFromAnterra() {
        IpInfo ipInfo = null;
        try {
            // This is the only request that sends DeviceInfo.getDeviceInfoList(context), and the
            // only use of the stored context.
            HttpResult ipApiResp = HttpHelper.fetch(anterraUrl, null, DeviceInfo.getDeviceInfoList(context));
            if (ipApiResp.isSuccessful()) {
                JSONObject respJson = new JSONObject(ipApiResp.body);
                String ip = respJson.getString("ip");
                String country = respJson.getString("country");

                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                    ipInfo = new IpInfo(ip, country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipInfo;
    }

    /**
     * Callbacks made from onPostExecute. For each executed task, exactly one of them fires, and
     * only when a listener was supplied.
     */
    public interface IpLookupListener {

        void onSuccess(IpInfo ipInfo);

        void onError();
    }


}
