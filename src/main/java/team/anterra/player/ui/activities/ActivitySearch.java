/*
 * Shows a full-screen search screen that overlays playback status on top of a channel search
 * fragment and can stack one EPG guided step above it. onCreate builds the window, finds the
 * status views and subscribes them to shared LiveData singletons for connection state, mute,
 * player status and recent items, so the overlay follows those sources while the activity lives.
 * Key events go to the EPG step whenever one is attached; otherwise back-style keys set result
 * 2001 before default handling. The activity finishes itself in onStop unless the stop comes from
 * a configuration change.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import androidx.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.ui.Constants;
import app.ui.EpgGuidedStep;
import app.ui.ConnectivityChecks;
import app.ui.ThemeHelper;
import app.ui.ChannelSearchFragment;
import app.ui.FontApplier;
import app.ui.VolumeLiveData;
import app.ui.StatusLiveData;
import app.ui.SettingsState;
import app.ui.ConnectionStateLiveData;
import app.ui.ModalActivity2;
import app.ui.RecentItemsLiveData;
import app.ui.DeviceInfo;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySearch extends ModalActivity2
{
	public ChannelSearchFragment searchFragment;

	/**
	 * Non-null only between addEpgFragment and removeEpgFragment; while it is set,
	 * dispatchKeyEvent hands every key to it.
	 */
	public EpgGuidedStep epgFragment;
	public Context context;
	public Handler handler;

	public ImageView playerState, loading, playerMute, noConnectionAdapter, noConnectionLink;
	public TextView pauseMessage, errorMessage;

	/**
	 * Posted with a one-second delay by the recent-items observer and cancelled whenever a newer
	 * list arrives.
	 */
	public Runnable hideLoadingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			loading.setVisibility(View.GONE);
		}
	};

	// Status map keys: 0 - player state icon resource, 1 - pause message, 2 - error message
	public final void updateStatusViews()
	{
		// Reads the current value directly instead of taking the observer's argument, so onCreate
		// can call this before any observer fires; a null map hides all three status views.
		LiveData<HashMap<Integer, String>> statusLiveData = StatusLiveData.getInstance();
		HashMap<Integer, String> status_data = statusLiveData.getValue();

		if (status_data != null)
		{
			String status_message = status_data.get(1);
			if (status_message.isEmpty())
				pauseMessage.setVisibility(View.GONE);
			else
			{
				pauseMessage.setVisibility(View.VISIBLE);
				pauseMessage.setText(status_data.get(1));
				// The text first shows truncated with an end ellipsis, set in onCreate, and
				// switches to a scrolling marquee after 2000 ms; setSelected(true) is needed
				// because a marquee only scrolls on a selected or focused view.
				new Handler().postDelayed(() -> {
					pauseMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					pauseMessage.setSelected(true);
				}, 2000);
			}

			// The icon is stored as a drawable resource id in string form; a value equal to
			// R.drawable.ic_empty hides the icon, and any other id is loaded as the drawable.
			int player_status = Integer.valueOf(status_data.get(0));
			if (player_status == R.drawable.ic_empty)
				playerState.setVisibility(View.GONE);
			else
			{
				playerState.setVisibility(View.VISIBLE);
				playerState.setImageDrawable(AppCompatResources.getDrawable(playerState.getContext(), Integer.valueOf(status_data.get(0))));
			}

			String error_message = status_data.get(2);
			if (error_message.isEmpty())
				errorMessage.setVisibility(View.GONE);
			else
			{
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(status_data.get(2));

				new Handler().postDelayed(() -> {
					errorMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					errorMessage.setSelected(true);
				}, 2000);
			}
		}
		else
		{
			playerState.setVisibility(View.GONE);
			pauseMessage.setVisibility(View.GONE);
			errorMessage.setVisibility(View.GONE);
		}
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Every key, including back, goes only to the EPG step, and its return value is final;
		// neither the result code below nor the default dispatch is reached.
		if (epgFragment != null)
			return epgFragment.handleKeyEvent(event);

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			int keyCode = event.getKeyCode();
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK: case KeyEvent.KEYCODE_B: case KeyEvent.KEYCODE_ESCAPE:
					// Only the result code is set here; the event still falls through to default
					// dispatch, which runs the back handling that closes the screen.
					setResult(2001);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onSearchRequested()
	{
        searchFragment.startRecognition();
		return true;
	}

	@Override public void onBackPressed()
	{
		// Default back handling, and so closing the screen, runs only when hideSoftKeyboard
		// returns false.
		if (!searchFragment.hideSoftKeyboard())
			super.onBackPressed();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that views inflated from then on pick it
		// up.
		setTheme(ThemeHelper.getTheme());
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(0, 0);
		getWindow().setBackgroundDrawable(Constants.getBackgroundDrawable());
		ActivityMain.setCurrentActivity(this);
		ActivityMain.initWindow(this);

		setContentView(R.layout.activity_poster);

		context = this;
		handler = new Handler();

		playerState = findViewById(R.id.player_state);
		playerMute = findViewById(R.id.player_mute);
		loading = findViewById(R.id.loading);
		noConnectionAdapter = findViewById(R.id.noconnection_adapter);
		noConnectionLink = findViewById(R.id.noconnection_link);
		pauseMessage = findViewById(R.id.pause_message);
		errorMessage = findViewById(R.id.error_message);

		pauseMessage.setEllipsize(TextUtils.TruncateAt.END);
		errorMessage.setEllipsize(TextUtils.TruncateAt.END);

		FontApplier.applyFont(errorMessage);
		FontApplier.applyFont(pauseMessage, FontApplier.FontStyle.wide_regular);

		// Observe network connection changes
		ConnectionStateLiveData.getInstance().observe(this, state -> {
			try	{
				updateConnectionState();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		});

		// Despite its name, updateLoading toggles the mute icon from this Boolean value.
		VolumeLiveData.getInstance(this).observe(this, this::updateLoading);

		StatusLiveData.getInstance().observe(this, status_data -> {
			updateStatusViews();
		});

		RecentItemsLiveData.getInstance().observe(this, allItems -> {
			if (allItems != null) {
				// Cancelling first stops an earlier pending hide from clearing the indicator after
				// a newer non-empty list has shown it; an empty list hides it only after one
				// second.
				handler.removeCallbacks(hideLoadingRunnable);
				if (!allItems.isEmpty()) {
					loading.setVisibility(View.VISIBLE);
				}
				else {
					handler.postDelayed(hideLoadingRunnable, 1000);
				}
			}
		});

		// These explicit calls fill the views right away, before the observers registered above
		// receive their first values once the lifecycle reaches STARTED.
		updateStatusViews();

		updateLoading(VolumeLiveData.getInstance(this).getValue());

		updateConnectionState();

		searchFragment = new ChannelSearchFragment();
		// commitAllowingStateLoss lets the transaction go through even if the state has already
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, searchFragment).commitAllowingStateLoss();
		ConnectivityChecks.isConnected();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		ActivityMain.clearCurrentActivity(this);
	}

	@Override public void onPause()
	{
		super.onPause();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isFinishing())
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override public void onStop()
	{
		super.onStop();
		// Leaving the screen in any way other than a configuration change, such as rotation,
		// closes it, so a later start always builds a fresh instance.
		if (!isChangingConfigurations())
			finish();
	}

	public void addEpgFragment(EpgGuidedStep fragment) {
		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
		// Only one EPG step can be attached at a time; a second call while one is showing is
		// ignored and leaves the given fragment unused.
		if (fm != null && epgFragment == null) {
			this.epgFragment = fragment;
			fm.beginTransaction().add(android.R.id.content, epgFragment).addToBackStack(null).commitAllowingStateLoss();
		}
	}

	public void removeEpgFragment() {
		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
		if (fm != null && epgFragment != null) {
			fm.beginTransaction().remove(epgFragment).commitAllowingStateLoss();
			this.epgFragment = null;
		}
	}

	public final void updateConnectionState()
	{
		// The adapter icon is hidden on leanback devices and shown everywhere else, whatever the
		// connection state.
		noConnectionAdapter.setVisibility(DeviceInfo.isLeanback(this) ? View.GONE : View.VISIBLE);

		SettingsState settingsState = ConnectionStateLiveData.getInstance().getValue();
		// When there is no state yet, the link icon keeps whatever visibility it had before.
		if (settingsState == null || settingsState.state == null)
			return;

		switch (ConnectionStateLiveData.getInstance().getValue().state) {
			case enable:
				noConnectionLink.setVisibility(View.GONE);
				break;

			case disable:
				noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_disable));
				noConnectionLink.setVisibility(View.VISIBLE);
				break;

			case unknow:
				noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_unknow));
				noConnectionLink.setVisibility(View.VISIBLE);
				break;
		}
	}

	public static void start(Activity activity) {
		Intent searchIntent = new Intent(activity, ActivitySearch.class);
		searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Callers receive the result under request code 101, for example 2001 after a back-style
		// key; SINGLE_TOP reuses an instance already at the top of the task.
		activity.startActivityForResult(searchIntent, 101);
		activity.overridePendingTransition(0, 0);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void launch(Activity activity) {
		start(activity);
	}

	/**
	 * Called when an EPG step closes itself.
	 */
	public void refreshResults() {
		removeEpgFragment();
	}

	/**
	 * A null value leaves the mute icon unchanged instead of hiding it.
	 */
	public final void updateLoading(@Nullable Boolean state) {
		if (state != null)
			playerMute.setVisibility(state ? View.VISIBLE : View.GONE);
	}

	public void showGuidedStep(EpgGuidedStep fragment) {
		addEpgFragment(fragment);
	}
}
