/*
 * Builds OkHttp clients and runs blocking HTTP calls that fetch a body, download to a file, or
 * probe whether a URL answers. Each call creates its own client with connect, write and read
 * timeouts set to one value, by default the seconds stored in AppSettings, and follows redirects,
 * including those between HTTP and HTTPS. Requests carry the device info headers unless the caller
 * passes its own list, and they always bypass the cache. Failures during a call come back in
 * HttpResult.code: the HTTP status for an unsuccessful reply, -11 for an unknown host, -10 for a
 * timeout, -12 for a socket error in download, and -1 for anything else.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import team.anterra.player.ApplicationBase;

public class HttpHelper {

    public static Pair<String, String> parseUserInfo(String url) {
        try {
            URI uri = new URI(url);
            String apiInfo = uri.getUserInfo();
            if (!TextUtils.isEmpty(apiInfo)) {
                String[] pieces = apiInfo.split(":");
                if (pieces != null && pieces.length > 0) {
                    String login = "";
                    String pass = "";
                    if (pieces.length > 0)
                        login = pieces[0];
                    if (pieces.length > 1)
                        pass = pieces[1];
                    if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(pass))
                        return Pair.create(login, pass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a plain client with no authenticator. The timeout setting is read on every call, so a
     * changed setting applies to the next client.
     */
    public static OkHttpClient createClient() {
        int connectTimeoutSeconds = AppSettings.getTimeoutSeconds(ApplicationBase.getAppContext());
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    /**
     * Same as the three-argument form, with the timeout taken from AppSettings.
     */
    public static OkHttpClient createClient(String url, Pair<String, String> auth) {
        int connectTimeoutSeconds = AppSettings.getTimeoutSeconds(ApplicationBase.getAppContext());
        return createClient(url, auth, connectTimeoutSeconds);
    }

    public static OkHttpClient createClient(String url, Pair<String, String> auth, int connectTimeoutSeconds) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);

        // The authenticator receives the URL and the pair even when auth is null, and any reply to
        // an authentication challenge is left to CredentialsAuthenticator.
        clientBuilder.authenticator(new CredentialsAuthenticator(url, auth));

        return clientBuilder.build();
    }

    public static HttpResult fetch(String url) {
        return fetch(url, null, null);
    }

    public static HttpResult fetch(String url, Pair<String, String> auth) {
        return fetch(url, auth, null);
    }

    public static HttpResult fetch(String url, Pair<String, String> auth, ArrayList<Pair<String, String>> headers) {
        int connectTimeoutSeconds = AppSettings.getTimeoutSeconds(ApplicationBase.getAppContext());
        return fetch(url, auth, headers, connectTimeoutSeconds);
    }

    /**
     * On success this fills the body, headers, content length, ETag and cache time and leaves code
     * as HttpResult set it; otherwise only code is set. The call blocks the calling thread until a
     * reply arrives or a timeout occurs.
     */
    public static HttpResult fetch(String url, Pair<String, String> auth, ArrayList<Pair<String, String>> headers, int connectTimeoutSeconds) {
        HttpResult result = new HttpResult();

        OkHttpClient client = createClient(url, auth, connectTimeoutSeconds);
        try {

            Request.Builder requestBuilder = new Request.Builder();
            // A null list means the device info headers are sent. A list from the caller replaces
            // them entirely instead of adding to them.
            if (headers == null) {
                headers = DeviceInfo.getDeviceInfoList(ApplicationBase.getAppContext());
            }
            for (Pair<String, String> header : headers) {
                requestBuilder.addHeader(header.first, header.second);
            }
            requestBuilder.url(url);
            // FORCE_NETWORK makes OkHttp ask the server every time instead of answering from a
            // cache.
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

            Request request = requestBuilder.build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    result.headers = response.headers();
                    result.contentLength = response.body().contentLength();
                    // maxAgeSeconds is -1 when the reply has no max-age, and max clamps that to 0;
                    // max-age=300 gives 300.
                    result.cacheTime = Math.max(response.cacheControl().maxAgeSeconds(), 0);
                    result.etag = response.header("ETag");
                    // The body is read last because string() consumes the whole body into memory,
                    // and a body can be read only once.
                    result.body = response.body().string();
                } else {
                    result.code = response.code();
                }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.code = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.code = -10;
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
        }

        return result;
    }

    public static HttpResult download(File file, String url) {
        return download(file, url, null);
    }

    public static HttpResult download(File file, String url, Pair<String, String> auth) {
        HttpResult result = new HttpResult();
        OkHttpClient client = createClient(url, auth);

        Request.Builder requestBuilder = new Request.Builder();
        for (Pair<String, String> header : DeviceInfo.getDeviceInfoList(ApplicationBase.getAppContext())) {
            requestBuilder.addHeader(header.first, header.second);
        }
        // Unlike fetch, the request is built before the try, so a URL that OkHttp rejects throws
        // to the caller instead of becoming a code.
        requestBuilder.url(url);
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

        Request request = requestBuilder.build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {

                // The old file is deleted only after a successful reply. A failed request
                // therefore keeps the old file, but a stream that breaks during the copy leaves a
                // partial file.
                if (file.exists()) {
                    file.delete();
                }

                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(response.body().source());
                // close flushes the buffer. If writeAll throws, close is skipped and the exception
                // turns into one of the codes below.
                sink.close();

            } else {
                result.code = response.code();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.code = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.code = -10;
        } catch (SocketException e) {
            // Only download produces -12; for example, a connection reset during the copy ends up
            // here.
            e.printStackTrace();
            result.code = -12;
        }catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
        }

        return result;
    }

    public static HttpResult probe(String url) {
        int connectTimeoutSeconds = AppSettings.getTimeoutSeconds(ApplicationBase.getAppContext());
        return probe(url, connectTimeoutSeconds);
    }

    public static HttpResult probe(String url, int connectTimeoutSeconds) {
        HttpResult result = new HttpResult();

        // The probe client has no authenticator and does not silently retry a failed connection,
        // so an unreachable host fails quickly.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(true)
                .followSslRedirects(true);

        OkHttpClient client = clientBuilder.build();
        try {
            Request.Builder requestBuilder = new Request.Builder();
            for (Pair<String, String> header : DeviceInfo.getDeviceInfoList(ApplicationBase.getAppContext())) {
                requestBuilder.addHeader(header.first, header.second);
            }
            requestBuilder.url(url);
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

            // A HEAD request is tried first. If it is unsuccessful, the same builder is switched
            // to GET and sent again, and the GET headers replace the HEAD ones.
            Request request = requestBuilder.head().build();
            Response response = client.newCall(request).execute();
            result.headers = response.headers();
            if (!response.isSuccessful()) {
                // ошибка

                Request request1 = requestBuilder.get().build();
                Response response1 = client.newCall(request1).execute();
                result.headers = response1.headers();
                // When both requests fail, the stored code is the one from the HEAD reply: HEAD
                // 405 then GET 404 gives 405. If the GET succeeds, code is left untouched here.
                if (!response1.isSuccessful()) {
                    // ошибка
                    result.code = response.code();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.code = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.code = -10;
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
        }

        return result;
    }

    // The members below are the ones above under the names that their callers use.

    public static Pair<String, String> parseCredentials(String url) {
        // Gives the same result as parseUserInfo, null included.
        return parseUserInfo(url);
    }

    /**
     * Returns a new client on every call, never a shared one.
     */
    public static OkHttpClient getClient() {
        return createClient();
    }

    /**
     * Sends the playlist's user agent and referer, when set, besides the device info headers.
     */
    public static HttpResult fetchWithHeaders(String url, Pair<String, String> agentAndReferer) {
        // agentAndReferer must not be null, since its fields are read directly. An empty agent
        // keeps the device User-Agent, and an empty referer sends no Referer.
        ArrayList<Pair<String, String>> headers = DeviceInfo.getDeviceInfoList(ApplicationBase.getAppContext());
        if (!TextUtils.isEmpty(agentAndReferer.first)) {
            // Every existing User-Agent entry is removed first, so the request carries only the
            // playlist's one.
            for (Iterator<Pair<String, String>> it = headers.iterator(); it.hasNext(); ) {
                if ("User-Agent".equals(it.next().first)) it.remove();
            }
            headers.add(Pair.create("User-Agent", agentAndReferer.first));
        }
        if (!TextUtils.isEmpty(agentAndReferer.second)) {
            headers.add(Pair.create("Referer", agentAndReferer.second));
        }
        // No credentials are sent, and the timeout comes from AppSettings.
        return fetch(url, null, headers);
    }
}
