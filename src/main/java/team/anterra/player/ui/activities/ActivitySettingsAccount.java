/*
 * Hosts either the profile settings step (mode 7) or the account settings step (any other mode,
 * 100 when the extra is missing) and returns under request code 106. A left press at the root step
 * sets result 1001 and closes the steps. While keyHandlingEnabled is true, every other key is
 * consumed: a ProfileSettingsFragment gets handleBack, and enableKeysRunnable is rescheduled 200
 * ms ahead; once it runs, the flag is false and keys reach default dispatch.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import app.ui.ThemeHelper;
import app.ui.AccountSettingsFragment;
import app.ui.PosterActivity;
import app.ui.ProfileSettingsFragment;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySettingsAccount extends PosterActivity
{
	public GuidedStepSupportFragment fragment;
	public Handler handler;

	public boolean keyHandlingEnabled = true;
	/**
	 * Each key event pushes this back by 200 ms, so it runs only after a 200 ms gap between events
	 * while the flag is still true.
	 */
	public Runnable enableKeysRunnable = () -> keyHandlingEnabled = false;

	public static void start(Activity context, int actionType)
	{
		Intent playerIntent = new Intent(context, ActivitySettingsAccount.class);
		playerIntent.putExtra("mode", actionType);
		context.startActivityForResult(playerIntent, 106, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void open(Activity context, int actionType)
	{
		start(context, actionType);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		FragmentManager fm = getSupportFragmentManager();
		// This check comes before the flag check, so a left press at the root closes the screen
		// even while other keys are being consumed.
		if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if (fm.getBackStackEntryCount() == 0)
			{
				setResult(1001);
				fragment.finishGuidedStepSupportFragments();
				return true;
			}
		}
		if (keyHandlingEnabled)
		{
			// handler is null only before onCreate assigns it; in that case the flag is not
			// scheduled to clear.
			if (handler != null) {
				handler.removeCallbacks(enableKeysRunnable);
				handler.postDelayed(enableKeysRunnable, 200);
			}
			if (fragment instanceof ProfileSettingsFragment)
				((ProfileSettingsFragment) fragment).handleBack();
			return true;
		}
		else
			return super.dispatchKeyEvent(event);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		setTheme(ThemeHelper.resolveThemeAttr(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
		super.onCreate(savedInstanceState);
		handler = new Handler();
		int mode = getIntent().getIntExtra("mode", 100);
		if (mode == 7)
			fragment = ProfileSettingsFragment.create();
		else
			fragment = AccountSettingsFragment.newInstance();
		GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.content);
	}
}
