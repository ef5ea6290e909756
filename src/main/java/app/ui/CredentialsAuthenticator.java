/*
 * OkHttp calls authenticate after a 401; it returns the same request with a basic Authorization
 * header, or null to stop trying.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Pair;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an HTTP 401 with basic credentials: the login and password given with the source, else
 * those written in its URL (user:password@host). A request that already carried credentials is not
 * repeated, so wrong ones end in the 401.
 */
public class CredentialsAuthenticator implements Authenticator {
    public String url;
    public Pair<String, String> auth;

    public CredentialsAuthenticator(String url, Pair<String, String> auth) {
        this.url = url;
        this.auth = auth;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // Returning null makes OkHttp hand the 401 response back instead of retrying.
        if (response.request().header("Authorization") != null)
            return null;

        Pair<String, String> credentials = auth;
        // An empty login counts as missing, so the user info in url is tried next.
        if (credentials == null || TextUtils.isEmpty(credentials.first))
            credentials = HttpHelper.parseUserInfo(url);
        if (credentials == null)
            return null;

        // A null password is sent as empty: login "bob" with no password encodes "bob:".
        String password = credentials.second == null ? "" : credentials.second;
        return response.request().newBuilder()
                .header("Authorization", Credentials.basic(credentials.first, password))
                .build();
    }
}
