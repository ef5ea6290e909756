package app.ui;

import android.util.Log;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Request listener for logging HTTP requests headers.
 */
public abstract class RequestHeaderLogger implements HttpClient.RequestListener {

  private static final String APP_SECRET_HEADER_KEY = "App-Secret";

  @Override
  public void onRequest(URL url, Map<String, String> headers) {

    /* Avoid loop and heavy operations when not logging. */
    if (Logger.getLevel() > Log.VERBOSE) {
      return;
    }

    /* Log URL. */
    Logger.verbose("AppCenter", "Calling " + url + "...");

    /* Copy map and hide secret. */
    Map<String, String> logHeaders = new HashMap<>(headers);
    // The lookup matches case exactly, so only a header named App-Secret is masked.
    String secret = logHeaders.get(APP_SECRET_HEADER_KEY);
    if (secret != null) {
      logHeaders.put(APP_SECRET_HEADER_KEY, SecretMasker.mask(secret));
    }

    /* Log headers. */
    Logger.verbose("AppCenter", "Headers: " + logHeaders);
  }
}
