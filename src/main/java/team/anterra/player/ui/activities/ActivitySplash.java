/*
 * Builds its view in code, then posts openMainRunnable on a Handler to run one second later.
 * onDestroy removes that post, so a splash closed early never opens the main screen; the main
 * screen itself is started through openMain.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.content.res.AppCompatResources;

import app.ui.AppSettings;
import app.ui.ThemeHelper;
import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The program's start: shows the app's icon on the base background for a moment, then opens
 * ActivityMain and closes. The boot receiver, a restart and the main screen's reload come here.
 */
public class ActivitySplash extends Activity {

    public static final long SPLASH_DELAY_MS = 1000L;

    public Handler handler;

    public Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            // A splash that is already finishing, such as one the user backed out of, does not
            // start the main screen.
            if (!isFinishing()) {
                openMain(ActivitySplash.this);
            }
        }
    };

    /**
     * Called by the main screen as it reloads: the splash flag tells its onStop that this stop
     * is the splash's, so that it does not ask for another one on return.
     */
    public static void showSplash(Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            AppSettings.setSplash(activity, true);
            activity.startActivity(new Intent(activity, ActivitySplash.class));
        }
    }

    /**
     * Opens the main screen as a fresh task, closing every screen open before it.
     */
    public static void openMain(Context context) {
        Intent intent = new Intent(context, ActivityMain.class);
        // FLAG_ACTIVITY_NEW_TASK also lets a context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is built with it.
        setTheme(ThemeHelper.getTheme());
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_base_dimmed));
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.mipmap.ic_launcher);
        root.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Created on the main thread in onCreate, so the runnable runs on the main thread.
        handler = new Handler();
        handler.postDelayed(openMainRunnable, SPLASH_DELAY_MS);
    }

    @Override
    public void onDestroy() {
        // Without this, the pending post would still open the main screen after the splash is
        // gone.
        handler.removeCallbacks(openMainRunnable);
        super.onDestroy();
    }
}
