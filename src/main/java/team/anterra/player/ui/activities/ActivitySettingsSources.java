/*
 * Hosts one leanback guided-step settings screen for sources, chosen by the integer "mode" extra,
 * and reports back to the caller's onActivityResult under request code 102. The static start and
 * open helpers build and launch the intent. onCreate turns the mode into a root fragment kept in
 * rootFragment. dispatchKeyEvent later uses that field to close the whole guided-step stack, with
 * result 1001, when D-pad left is pressed on the root step.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import app.ui.ActionsFragment;
import app.ui.AndroidUtils;
import app.ui.ArchiveSourcesFragment;
import app.ui.EpgSourcesFragment;
import app.ui.MoviesSourcesFragment;
import app.ui.PosterActivity;
import app.ui.SourceListFragment;
import app.ui.SourcesAppFragment;
import app.ui.SourcesPagesFragment;
import app.ui.ThemeHelper;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettingsSources extends PosterActivity {

    /**
     * Root of the guided-step stack, assigned in onCreate and used by dispatchKeyEvent to finish
     * every step at once.
     */
    public GuidedStepSupportFragment rootFragment;

    /**
     * Only a D-pad left key-down is intercepted; key-up events and other keys go straight to the
     * default dispatch. Any exception thrown here is logged, and the event then falls through to
     * super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                GuidedStepSupportFragment f = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm);
                if (f != null) {
                    // While a button inside one of these edit steps has focus, returning false
                    // without calling super keeps the left press from reaching the views, so focus
                    // stays put and the step stays open.
                    if (f instanceof SourceListFragment.SourceEditFragment
                            && ((SourceListFragment.SourceEditFragment) f).buttonFocused)
                        return false;
                    if (f instanceof EpgSourcesFragment.SourceEditFragment
                            && ((EpgSourcesFragment.SourceEditFragment) f).buttonFocused)
                        return false;
                    if (f instanceof ArchiveSourcesFragment.SourceArchiveFragment
                            && ((ArchiveSourcesFragment.SourceArchiveFragment) f).buttonFocused)
                        return false;
                    if (f instanceof SourcesAppFragment.SourceEditFragment
                            && ((SourcesAppFragment.SourceEditFragment) f).buttonFocused)
                        return false;
                    if (f instanceof SourcesPagesFragment.SourceEditFragment
                            && ((SourcesPagesFragment.SourceEditFragment) f).buttonFocused)
                        return false;
                    if (f instanceof MoviesSourcesFragment.SourceEditFragment
                            && ((MoviesSourcesFragment.SourceEditFragment) f).buttonFocused)
                        return false;
                }
                // With no back-stack entries the current step is the root, so left acts as close.
                // Result 1001 is set before finishing so the caller receives it. With entries
                // left, the press is passed on unchanged.
                if (fm.getBackStackEntryCount() == 0) {
                    // nothing left to go back to: close with result
                    setResult(1001);
                    rootFragment.finishGuidedStepSupportFragments();
                    return true;
                }
            }
        } catch (Exception e) {
            AndroidUtils.logError("ActivitySettingsSources", e);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int resId = ThemeHelper.resolveTheme(this, R.attr.styleSettings,
                R.style.Theme_Base_Settings_Transparent);
        setTheme(resId);
        super.onCreate(savedInstanceState);

        // Mode 0, which is also the default when the extra is absent, opens the actions list. Mode
        // 403 opens the SourceListFragment editor, prefilled with the "uri" extra when one was
        // passed. Mode 404 opens a manual EPG-source editor and 405 the archive-sources list.
        if (getIntent().getIntExtra("mode", 0) == 0)
            rootFragment = ActionsFragment.newInstance();
        else if (getIntent().getIntExtra("mode", 0) == 403) {
            if (getIntent().getExtras().containsKey("uri"))
                rootFragment = SourceListFragment.SourceEditFragment.newInstance(0L, "",
                        getIntent().getStringExtra("uri"), null);
            else
                rootFragment = SourceListFragment.SourceEditFragment.newInstance(0L, "", null);
        } else if (getIntent().getIntExtra("mode", 0) == 404) {
            rootFragment = EpgSourcesFragment.SourceEditFragment.newInstance(0L, "", "", null,
                    R.drawable.ic_guideaction_source_epg_manual);
        } else if (getIntent().getIntExtra("mode", 0) == 405) {
            rootFragment = new ArchiveSourcesFragment();
        }

        // The root is added without a back-stack entry, which is why the empty-back-stack check in
        // dispatchKeyEvent identifies it.
        GuidedStepSupportFragment.addAsRoot(ActivitySettingsSources.this, rootFragment, R.id.content);
    }

    /**
     * Launches for result with request code 102 and a scene-transition bundle. A launch failure is
     * only printed. Before Lollipop a fade pair is used for the transition instead.
     */
    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity, ActivitySettingsSources.class);
        intent.putExtra("mode", mode);
        Bundle bundle = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity).toBundle();
        try {
            activity.startActivityForResult(intent, 102, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Same launch as start(activity, mode), but it also carries "uri", which onCreate reads only
     * in mode 403.
     */
    public static void start(Activity activity, int mode, String uri) {
        Intent intent = new Intent(activity, ActivitySettingsSources.class);
        intent.putExtra("mode", mode);
        intent.putExtra("uri", uri);
        Bundle bundle = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity).toBundle();
        try {
            activity.startActivityForResult(intent, 102, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Plain alias of start, with the same request code and transition.
     */
    public static void open(Activity activity, int mode) {
        start(activity, mode);
    }

    public static void open(Activity activity, int mode, String uri) {
        start(activity, mode, uri);
    }
}
