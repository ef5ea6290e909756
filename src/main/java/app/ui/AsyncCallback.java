package app.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The success action is required. The error action may be null.
 */
public interface AsyncCallback {

  void onComplete(@NonNull Runnable success, @Nullable Runnable error);

}
