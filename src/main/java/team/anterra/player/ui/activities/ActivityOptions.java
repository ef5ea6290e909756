/*
 * Launches a leanback guided-step screen for an installed app, a recommended card or a deal,
 * picking which one from an integer "type" extra. Each static opener puts the type and its payload
 * into the intent and starts this activity for a result with a scene transition. onCreate reads
 * the type back, builds the matching fragment and adds it as the root step. Pressing left on that
 * root step sets result 1001 and closes the steps.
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

import app.ui.AppCard;
import app.ui.AppInfoFragment;
import app.ui.AppInfoItem;
import app.DealFragment;
import app.ui.PageCard;
import app.ui.PosterActivity;
import app.RecommendedCardFragment;
import app.ui.ThemeHelper;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityOptions extends PosterActivity {

	/**
	 * Set in onCreate from the "type" extra; dispatchKeyEvent calls
	 * finishGuidedStepSupportFragments on it.
	 */
	public GuidedStepSupportFragment stepFragment;

	/**
	 * Type 1 carries only the package name; the fragment gets it back as a string argument.
	 */
	public static void openForAppInfo(Activity activity, AppInfoItem item) {
		Intent intent = new Intent(activity, ActivityOptions.class);
		intent.putExtra("type", 1);
		intent.putExtra("packagename", item.getPackageName());
		activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
		// Below Lollipop the scene-transition bundle has no effect, so a plain fade is used
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public static void openForRecommended(Activity activity, AppCard card) {
		Intent intent = new Intent(activity, ActivityOptions.class);
		intent.putExtra("type", 2);
		// onCreate reads this back with getSerializableExtra and copies it into the fragment
		// arguments under the same key.
		intent.putExtra("recomendedcard", card);
		activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public static void openForDeal(Activity activity, PageCard card) {
		Intent intent = new Intent(activity, ActivityOptions.class);
		intent.putExtra("type", 3);
		intent.putExtra("deal", card);
		activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Left-key handling only runs when no view or fragment consumed the event first.
		boolean handled = super.dispatchKeyEvent(event);
		if (!handled) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null) {
				// DPAD_LEFT on the root step closes the guided steps
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm.getBackStackEntryCount() == 0) {
					// With request code 0, the caller gets 1001 in onActivityResult, so it can
					// tell this exit apart from a normal back.
					setResult(1001);
					stepFragment.finishGuidedStepSupportFragments();
					return true;
				}
			}
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the views created afterwards pick it up.
		setTheme(ThemeHelper.resolveThemeId(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster);
		context = this;
		handler = new Handler();

		Bundle data = new Bundle();
		// A missing "type" reads as 0, matches no case and leaves stepFragment null, so no step is
		// added.
		switch (getIntent().getIntExtra("type", 0)) {
			case 1:
				stepFragment = new AppInfoFragment();
				data.putString("packagename", getIntent().getStringExtra("packagename"));
				stepFragment.setArguments(data);
				break;
			case 2:
				stepFragment = new RecommendedCardFragment();
				data.putSerializable("recomendedcard", getIntent().getSerializableExtra("recomendedcard"));
				stepFragment.setArguments(data);
				break;
			case 3:
				stepFragment = new DealFragment();
				data.putSerializable("deal", getIntent().getSerializableExtra("deal"));
				stepFragment.setArguments(data);
				break;
		}

		// addAsRoot adds the step without a back-stack entry, which is why dispatchKeyEvent treats
		// a back-stack count of 0 as the root step.
		if (getSupportFragmentManager() != null && stepFragment != null)
			GuidedStepSupportFragment.addAsRoot(this, stepFragment, R.id.content);

		initViews();
	}

	/**
	 * The start overloads only forward to the openers; deals must be opened through openForDeal.
	 */
	public static void start(Activity activity, AppInfoItem item) {
		openForAppInfo(activity, item);
	}

	public static void start(Activity activity, AppCard card) {
		openForRecommended(activity, card);
	}
}
