/*
 * Receives either the HTTP result on success or the exception on failure.
 */
package app.ui;

public interface ResultListener {
    void onSuccess(HttpResult result);
    void onError(Exception e);
}
