/*
 * Hosts InfoFragment as the root guided step and returns under request code 106. The left key on
 * the root step, where the back stack is empty, sets result 1001 and closes the guided steps;
 * every other key and left on deeper steps pass to default dispatch.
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
import app.ui.PosterActivity;
import app.ui.InfoFragment;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettingsInfo extends PosterActivity
{
	public GuidedStepSupportFragment fragment;

	public static void start(final Activity context)
	{
		Intent moreIntent = new Intent(context, ActivitySettingsInfo.class);
		// The scene transition bundle drives the enter animation on Lollipop and later, and below
		// Lollipop a fade is set by hand right after the launch.
		context.startActivityForResult(moreIntent, 106, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		FragmentManager fm = getSupportFragmentManager();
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
		fragment = InfoFragment.create();
		GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.content);
	}

	public static void open(final Activity context)
	{
		start(context);
	}
}
