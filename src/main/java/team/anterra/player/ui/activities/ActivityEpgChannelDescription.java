package team.anterra.player.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.ui.AppSettings;
import app.ui.EpgDetailsFragment;
import app.ui.EpgProgram;
import app.ui.ItemActionListener;
import app.ui.KeypadInput;
import app.ui.ModalActivity;
import app.ui.ProgrammeTimeline;
import app.ui.SourceInfo;
import app.ui.ThemeHelper;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Shows a full-screen, unanimated details panel for one channel's EPG and returns the user's pick
 * to the caller. The extras "virtchannel", "epg_program" and "player_activate" configure an
 * EpgDetailsFragment. Key presses go first to a KeypadInput, whose typed code filters the fragment
 * and, on submit, opens that channel in ActivityMain. They then go to the fragment, and last to
 * the activity's own DPAD_LEFT and yellow-key handling. Selections come back with result code 2000
 * and the channel under "virtual_channel".
 */
public class ActivityEpgChannelDescription extends ModalActivity implements ItemActionListener {

    public EpgDetailsFragment detailsFragment;
    public KeypadInput keypadInput;

    /**
     * Static accessor the keypad listener uses to reach the fragment through the outer instance.
     */
    public static EpgDetailsFragment getDetailsFragment(ActivityEpgChannelDescription description) {
        return description.detailsFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolve(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Passing 0 for both animations shows the screen without an enter transition.
        overridePendingTransition(0, 0);

        SourceInfo channel = (SourceInfo) getIntent().getSerializableExtra("virtchannel");
        EpgProgram epgProgram = (EpgProgram) getIntent().getSerializableExtra("epg_program");

        boolean activate = getIntent().getBooleanExtra("player_activate", false);

        // Without a given programme, a ProgrammeTimeline is built from the channel using the EPG
        // priority setting.
        detailsFragment = EpgDetailsFragment.newInstance(channel, epgProgram == null ? ProgrammeTimeline.create(channel, AppSettings.getEpgPriority(this)) : epgProgram, activate);

        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, detailsFragment)
                .commitAllowingStateLoss();

        keypadInput = new KeypadInput(this, new KeypadInput.InputListener() {

            @Override
            public void onSubmit(String code) {
                // Clears the search before leaving so the fragment's filter does not linger.
                onCleared();

                openChannel(code);
            }

            @Override
            public void onChanged(String char_code) {
                getDetailsFragment(ActivityEpgChannelDescription.this).search(char_code);

            }

            @Override
            public void onCleared() {
                getDetailsFragment(ActivityEpgChannelDescription.this).clearSearch();

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are inspected; everything else goes straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keypadInput.onKey(event)) {
                return true;
            }

            if (detailsFragment.onKey(event))
                return true;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // leaving the details with the result code the caller asked for
                    if (detailsFragment.isAtLeftEdge()) {
                        // The caller may pass "result_code", and 1001 is returned without it; the
                        // yellow key below finishes without setting any result.
                        setResult(getIntent().getIntExtra("result_code", 1001));
                        finish();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    finish();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before API 21 scene transitions do not run, so a fade is applied when the activity is
        // finishing.
        if (android.os.Build.VERSION.SDK_INT < 21 && isFinishing())
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSearchRequested() {
        finish();
        ActivitySearch.start(this);
        return true;
    }

    @Override
    public void onItemSelected(SourceInfo channel) {
        Intent i = new Intent();
        i.putExtra("virtual_channel", channel);

        // Returns only the channel; the two-argument overload below also adds the chosen
        // programme.
        setResult(2000, i);
        finish();
    }

    @Override
    public void onItemSelected(SourceInfo channel, EpgProgram item) {
        Intent i = new Intent();
        i.putExtra("virtual_channel", channel);
        i.putExtra("epg_program", item);

        setResult(2000, i);
        finish();
    }

    /**
     * Closes this screen, then starts ActivityMain with the typed code and calls its restart.
     */
    public void openChannel(String s) {
        finish();
        ActivityMain.start(this, s);
        ActivityMain.restart((Context) this);
    }
}
