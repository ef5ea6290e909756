/*
 * Shows a leanback guided-step screen with an "Account" guidance panel over a transparent settings
 * theme. onCreate applies the theme and installs AccountGuidedStep as the root fragment in
 * R.id.content. The fragment resolves the same theme, styles its guidance once started, and closes
 * the activity when any action is clicked.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import app.ui.AndroidUtils;
import app.ui.PosterActivity;
import app.ui.ThemeHelper;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityAccount extends PosterActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // At the root step (empty back stack), DPAD_LEFT is re-sent as BACK with the same action,
        // so left leaves the screen like back; inside a pushed step, left keeps its normal role.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0)
            return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(ThemeHelper.resolve(this, R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        GuidedStepSupportFragment.addAsRoot(this, AccountGuidedStep.create(), R.id.content);
    }

    public static class AccountGuidedStep extends GuidedStepSupportFragment {

        public static AccountGuidedStep create() {
            return new AccountGuidedStep();
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            getActivity();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Title "Account" with empty description and breadcrumb, plus the square badge logo as
            // the guidance icon.
            return new GuidanceStylist.Guidance("Account", "", "", AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity activity = getActivity();
            // Any clicked action ends the whole activity, not just this step.
            activity.finish();
        }

        @Override
        public int onProvideTheme() {
            return ThemeHelper.resolve(getActivity(), R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent);
        }

        @Override
        public void onStart() {
            super.onStart();
            Activity activity = getActivity();
            // Runs after super.onStart, when the guidance views created by the fragment already
            // exist.
            AndroidUtils.applyGuidanceStyle(activity, getGuidanceStylist());
        }
    }

}
