/*
 * Hosts ContactFragment as the root guided step and returns under request code 106, the same code
 * that the account, debug and info screens use. Keys are offered in turn to the default handling,
 * to the fragment's own handleKeyEvent and finally to a root-level left-press check that sets
 * result 1001 and closes the steps. ConnectivityChecks.check runs once after the step is attached.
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

import app.ui.ConnectivityChecks;
import app.ui.ThemeHelper;
import app.ui.PosterActivity;
import app.ui.ContactFragment;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettingsContact extends PosterActivity
{
	public ContactFragment fragment;

	public static void start(final Activity context)
	{
		Intent moreIntent = new Intent(context, ActivitySettingsContact.class);
		context.startActivityForResult(moreIntent, 106, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void open(final Activity context)
	{
		start(context);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		setTheme(ThemeHelper.resolveThemeAttr(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
		super.onCreate(savedInstanceState);

		fragment = ContactFragment.newInstance();
		GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.content);
		ConnectivityChecks.check();
	}

	/**
	 * Handling stops at the first of the three stages that accepts the key, so the fragment can
	 * claim left before it would close the screen.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = super.onKeyDown(keyCode, event);
		if (!handled)
		{
			handled = fragment.handleKeyEvent(event);
			if (!handled)
			{
				int key = event.getKeyCode();
				FragmentManager fm = getSupportFragmentManager();
				// Left counts as handled only on the root step with a non-null manager; on a
				// deeper step it returns false and the system carries on with its own processing
				// of the key.
				handled = key == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0;
				if (handled) {
					setResult(1001);
					fragment.finishGuidedStepSupportFragments();
				}
			}
		}
		return handled;
	}
}
