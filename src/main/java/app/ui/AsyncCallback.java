/*
 * Single-method callback that receives a required success action and an optional error action, as
 * its nullability annotations state.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AsyncCallback {

  void onComplete(@NonNull Runnable success, @Nullable Runnable error);

}
