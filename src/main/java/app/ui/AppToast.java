/*
 * makeText gives the toast a custom view: a white-text TextView on the platform toast frame.
 * Padding is 16 dp sideways and half that vertically, scaled by screen density, so at density 2.0
 * that is 32 px and 16 px.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text sits in its own view, so that its background can be tinted.
 */
public class AppToast extends Toast {

    public AppToast(Context context) {
        super(context);
    }

    public static AppToast makeText(Context context, CharSequence text, int duration) {
        AppToast toast = new AppToast(context);
        TextView view = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundResource(android.R.drawable.toast_frame);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
