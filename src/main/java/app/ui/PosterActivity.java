/*
 * A full-screen modal activity that hosts fragments in the content container and routes
 * remote-control keys. Key-down events go first to a settings, poster card or movie details
 * fragment. A right press on a guided action that has a next step becomes a center press. A left
 * press pops the back stack, or finishes with result 1001 when the stack is empty. The base
 * context is wrapped for the locale; a long press of the menu key on a non-TV device, or a search
 * request, closes the activity.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

public class PosterActivity extends ModalActivity {
    private boolean isTv;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handed to the current fragment.
        boolean needShowTopCaption = event.getAction() == KeyEvent.ACTION_DOWN;
        // Each fragment type gets its own handleKeyEvent, and true from it consumes the event.
        if(needShowTopCaption && getCurrentFragment() instanceof SettingsGuidanceFragment) {
            if(((SettingsGuidanceFragment) getCurrentFragment()).handleKeyEvent(event)) {
                return true;
            }
        }

        if(needShowTopCaption && getCurrentFragment() instanceof CardPosterFragment) {
            if(((CardPosterFragment) getCurrentFragment()).handleKeyEvent(event)) {
                return true;
            }
        }

        if(needShowTopCaption && getCurrentFragment() instanceof MovieDetailsFragment) {
            if(((MovieDetailsFragment) getCurrentFragment()).handleKeyEvent(event)) {
                return true;
            }
        }

        // The new event keeps the original action, so both the down and the up of right become
        // center and the guided step advances.
        if (hasNextGuidedAction() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.dispatchKeyEvent(
                    new KeyEvent(event.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
        }

        // Only key-down is consumed here; the matching key-up falls through to the default
        // dispatch.
        if(needShowTopCaption && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            FragmentManager fm = getSupportFragmentManager();
            // A missing fragment manager is treated like an empty back stack.
            if(fm!=null && fm.getBackStackEntryCount()>0){
                fm.popBackStack();
            }
            else {
                setResult(1001);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature is requested before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // isTv decides whether a long press of the menu key closes the activity.
        this.isTv = DeviceInfo.isTelevision(this);
        setContentView(R.layout.activity_poster);

        // These are set before initViews, which runs last.
        this.context = this;
        this.handler = new Handler();

        initViews();
    }
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(!isTv && DeviceInfo.isMenuKey(event.getKeyCode())){
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    public void onPause(){
        super.onPause();
        // Below API 21, a finishing activity leaves with a fade.
        if(Build.VERSION.SDK_INT<21 && isFinishing()){
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
    public boolean onSearchRequested() {
        // The activity finishes before the search screen starts, so leaving search does not come
        // back here.
        finish();
        ActivitySearch.start(this);
        return true;
    }
    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the fragment now in the content container, or null when it is empty.
        return fragmentManager.findFragmentById(R.id.content);
    }
    public boolean hasNextGuidedAction() {
        GuidedStepSupportFragment currentGuidedStepSupportFragment = GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
        // Skipped for MovieDetailsFragment, so it gets the right key unchanged.
        if (currentGuidedStepSupportFragment != null && !(getCurrentFragment() instanceof MovieDetailsFragment)) {
            List<GuidedAction> actions = currentGuidedStepSupportFragment.getActions();
            int selectedActionPosition = currentGuidedStepSupportFragment
                    .getSelectedActionPosition();
            // A position outside the action list, such as a negative one when nothing is selected,
            // gives false.
            if (selectedActionPosition >= 0 && selectedActionPosition < actions.size()) {
                GuidedAction action = actions.get(selectedActionPosition);
                return action.hasNext();
            }
        }
        return false;
    }

}
