/*
 * Vertical grid presenter that keeps the given focus zoom factor and turns card shadows off on API
 * levels below 21.
 */
package app.ui;

import android.os.Build;
import androidx.leanback.widget.VerticalGridPresenter;

public class ShadowlessGridPresenter extends VerticalGridPresenter {
    public ShadowlessGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
        disableShadowOnOldApi();
    }

    public void disableShadowOnOldApi() {
        if (Build.VERSION.SDK_INT < 21) {
            setShadowEnabled(false);
        }
    }
}
