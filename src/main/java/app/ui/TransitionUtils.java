/*
 * Sets fade exit and reenter transitions on an activity's window from API 21 on, so the screen
 * fades as another starts over it and fades back when that one returns.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.transition.Fade;

/**
 * Window transitions of a screen that starts another with a scene transition.
 */
public class TransitionUtils {

    /**
     * From API 21 the caller fades out, and fades back in when the started screen returns. Older
     * releases have no window transitions; their callers fade with overridePendingTransition.
     */
    public static void setupTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setExitTransition(new Fade());
            activity.getWindow().setReenterTransition(new Fade());
        }
    }
}
