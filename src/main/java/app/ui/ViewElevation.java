/*
 * Lifts views along the Z axis on API 21 and later. When filterId is positive, elevate applies a
 * shadow through ShadowCompat. Otherwise it installs OUTLINE_PROVIDER, a fully opaque rectangle
 * matching the view's bounds. It then sets Z to offset and returns an ElevatedView holding the
 * view and offset. Both apply overloads forward to elevate or setElevation.
 */
package app.ui;

import android.graphics.Outline;
import androidx.annotation.RequiresApi;
import android.view.View;
import android.view.ViewOutlineProvider;

@RequiresApi(21)
public class ViewElevation {
    public static class ElevatedView {
        public float elevation;
        public View view;
    }

    public static final ViewOutlineProvider OUTLINE_PROVIDER = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The rectangle uses the view's current width and height each time the outline is
            // asked for.
            outline.setRect(0, 0, view.getWidth(), view.getHeight());
            outline.setAlpha(1.0F);
        }
    };

    public static Object elevate(View view, float offset, float elevation, int filterId) {
        // A filterId of zero or below falls back to the plain rectangular outline.
        if (filterId > 0) {
            ShadowCompat.applyShadow(view, true, filterId);
        } else {
            view.setOutlineProvider(OUTLINE_PROVIDER);
        }
        ElevatedView elevatedView = new ElevatedView();
        elevatedView.view = view;
        // The holder's elevation field records offset, the same value set as Z.
        elevatedView.elevation = offset;
        view.setZ(offset);
        return elevatedView;
    }

    public static void setElevation(View view, float elevation) {
        view.setZ(elevation);
    }

    /**
     * elevate with a corner radius: Z becomes offset and the shadow gets round corners.
     */
    public static Object apply(View view, float offset, float elevation, int radius) {
        return elevate(view, offset, elevation, radius);
    }

    public static void apply(View view, float elevation) {
        setElevation(view, elevation);
    }
}
