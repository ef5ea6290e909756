/*
 * Hosts a leanback settings guided step chosen by the integer "mode" extra and returns to the
 * caller under request code 102. Key events go through default dispatch first, and only an
 * unhandled left press with an empty fragment back stack sets result 1001 and closes the guided
 * steps.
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

import app.ui.ThemeHelper;
import app.ui.SettingsStep;
import app.ui.SettingsGuidanceFragment;
import app.ui.PosterActivity;
import app.ui.DeleteDataFragment;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettings extends PosterActivity
{
	public SettingsGuidanceFragment settingsFragment;

	/**
	 * Any exception from the launch is printed and swallowed, so the caller keeps running, and the
	 * pre-Lollipop fade transition is still applied afterwards.
	 */
	public static void start(Activity context, int actionType)
	{
		Intent playerIntent = new Intent(context, ActivitySettings.class);
		playerIntent.putExtra("mode", actionType);
		Bundle animationBundle = ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle();
		try
		{
			context.startActivityForResult(playerIntent, 102, animationBundle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = super.dispatchKeyEvent(event);
		// Default dispatch runs first, so a guided step that consumes the left key, for example to
		// move between actions, keeps it.
		if (!handled && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null)
			{
				switch (event.getKeyCode())
				{
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// An empty back stack means the root step is showing, so left leaves the
						// whole settings flow with result 1001 instead of going back one step.
						if (fm.getBackStackEntryCount() == 0)
						{
							handled = true;
							setResult(1001);
							settingsFragment.finishGuidedStepSupportFragments();
						}
						break;
				}
			}
		}
		return handled;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		setTheme(ThemeHelper.resolveThemeAttr(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
		super.onCreate(savedInstanceState);

		// Modes 108, 109 and 110 pick fixed fragments. Any other value goes to
		// SettingsStep.create, including 100 when the extra is missing.
		int mode = getIntent().getIntExtra("mode", 100);
		if (mode == 108)
			settingsFragment = DeleteDataFragment.create();
		else if (mode == 109)
			settingsFragment = new SettingsStep.MainSettingsFragment();
		else if (mode == 110)
			settingsFragment = new SettingsStep.ChannelsSettingsStep();
		else
			settingsFragment = SettingsStep.create(mode);

		// addAsRoot places the chosen step in R.id.content as the first step, which is why the
		// back stack count is zero while it is showing.
		GuidedStepSupportFragment.addAsRoot(this, settingsFragment, R.id.content);
	}

	public static void open(Activity context, int actionType)
	{
		start(context, actionType);
	}
}
