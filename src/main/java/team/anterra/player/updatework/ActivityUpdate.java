/*
 * Shows the update screen as a leanback guided-step fragment over a dimmed background, and keeps a
 * static flag so only one copy is launched at a time. check is the entry point called from other
 * activities: it may first reset the check and download workers, then starts this activity for a
 * result with a scene transition. Key-down events go to the fragment first and fall back to the
 * normal dispatch.
 */
package team.anterra.player.updatework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;

import app.ui.PosterActivity;
import app.ui.TransitionUtils;
import app.ui.UpdateGuidedStepFragment;
import app.ui.UpdateStateHolder;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityUpdate extends PosterActivity {

    /**
     * Set true in onCreate and false in onDestroy; check does nothing while it is true. Being
     * static, it is shared by the whole process.
     */
    public static boolean isShowing = false;
    public UpdateGuidedStepFragment updateFragment;

    public static void check(final Activity activity, boolean delay) {
        if (!isShowing) {
            // When delay is true and no update is held yet, pending check and download work is
            // cancelled and the state holder is refreshed before the screen opens. If an update
            // was already found, the state is kept so the screen can show it.
            if (delay && !UpdateStateHolder.hasUpdate()) {
                UpdateCheckWork.cancelWork();
                UpdateDownloadWork.cancelWork();
                UpdateStateHolder.getInstance().refresh();
            }

            Intent intent = new Intent(activity, ActivityUpdate.class);

            // Request code for startActivityForResult; the caller's onActivityResult can recognise
            // this screen by it.
            int REQ_CODE = 102;
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
            activity.startActivityForResult(intent, REQ_CODE, options.toBundle());
            TransitionUtils.setupTransition(activity);
            // Scene transitions need API 21, so older devices get a plain fade instead.
            if (Build.VERSION.SDK_INT < 21) {
                int enterAnim = android.R.anim.fade_in;
                int exitAnim = android.R.anim.fade_out;
                activity.overridePendingTransition( enterAnim, exitAnim );
            }
        }
    }

    public static void setShowing(boolean showing) {
        ActivityUpdate.isShowing = showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Only ACTION_DOWN events are offered to the fragment. Key-up events, and anything the
        // fragment does not consume, go to the default dispatch.
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (updateFragment != null) {
                handled = updateFragment.handleKeyEvent(event);
            }
        }

        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_Base_Settings);
        super.onCreate(savedInstanceState);

        updateFragment = UpdateGuidedStepFragment.newInstance();

        ActivityMain.setupFullscreen(this);
        ActivityMain.applyDisplayFlags(this);

        GuidedStepSupportFragment.addAsRoot(this, updateFragment, android.R.id.content);
        isShowing = true;

        Drawable background = AppCompatResources.getDrawable(this, R.drawable.background_base_dimmed);
        getWindow().setBackgroundDrawable(background);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

}
