/*
 * Hosts ClearDataFragment as the root leanback guided step. A left key press while no further step
 * is on the fragment back stack sets result 1001 and closes the guided steps; every other key, and
 * left on a deeper step, goes to default dispatch, which lets the step go back one level instead.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import app.ui.ThemeHelper;
import app.ui.PosterActivity;
import app.ui.ClearDataFragment;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettingsClear extends PosterActivity
{
    public GuidedStepSupportFragment fragment;

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        FragmentManager fm = getSupportFragmentManager();
        // The left check runs before default dispatch, so at the root the guided step never sees
        // this key.
        if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            if (fm.getBackStackEntryCount() == 0)
            {
                setResult(1001);
                fragment.finishGuidedStepSupportFragments();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        setTheme(ThemeHelper.resolveThemeAttr(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        fragment = ClearDataFragment.create();
        GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.content);
    }
}
