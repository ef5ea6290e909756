/*
 * Hosts one guided-step settings fragment chosen by the integer "mode" extra and hands the
 * caller's code back when the user leaves. The start overloads pack the mode, one or two
 * Serializable parameters and the caller's requestCode into the intent. onCreate unpacks them to
 * build the fragment: 1 stream settings, 2 decoder switch, 3 refresh settings, 4 aspect, 5 audio
 * tracks, 6 channel settings. dispatchKeyEvent lets a ChannelGuidanceFragment consume keys first
 * and treats DPAD_LEFT at the root step as leaving with that code.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import java.io.Serializable;
import java.util.ArrayList;

import app.ui.AspectSettingsFragment;
import app.ui.AudioTrackFragment;
import app.ui.ChannelGuidanceFragment;
import app.ui.ChannelSettingsFragment;
import app.ui.DecoderSwitchFragment;
import app.ui.PosterActivity;
import app.ui.RefreshSettingsFragment;
import app.ui.SourceInfo;
import app.ui.StreamMetadata;
import app.StreamSettingsFragment;
import app.ui.ThemeHelper;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityGuidestepModes extends PosterActivity {

    /**
     * The caller's requestCode from the "result" extra, sent back as the result code when leaving
     * with DPAD_LEFT.
     */
    public int resultCode;
    /**
     * Root step built in onCreate; the key handler finishes through it.
     */
    public GuidedStepSupportFragment guidedFragment;


    public static void start(Activity activity, int mode, Serializable object, int requestCode) {

        Intent i = new Intent(activity, ActivityGuidestepModes.class);
        i.putExtra("mode", mode);
        // A null object is left out of the intent, so getSerializableExtra("object") later returns
        // null.
        if (object != null)
            i.putExtra("object", object);
        i.putExtra("result", requestCode);
        // The activity is always started with request code 105. The caller's own code travels in
        // "result" and is returned as the result code when the user leaves with DPAD_LEFT, so the
        // caller matches on 105 and then reads that code.
        activity.startActivityForResult(i, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());

        // Scene transitions need API 21, so older devices get a fade instead.
        if (android.os.Build.VERSION.SDK_INT < 21)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public static void start(Activity activity, int mode, Serializable object, Serializable object2, int requestCode) {

        Intent i = new Intent(activity, ActivityGuidestepModes.class);
        i.putExtra("mode", mode);
        i.putExtra("object", object);
        i.putExtra("object_secondary", object2);

        i.putExtra("result", requestCode);
        activity.startActivityForResult(i, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());

        if (android.os.Build.VERSION.SDK_INT < 21)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fixes mode 5: the titles list rides in "object", the channel in "object_secondary" and the
     * preselected track index in "default".
     */
    public static void start(Activity activity, ArrayList<String> titles, int selected_track, Serializable channel, int requestCode) {

        Intent i = new Intent(activity, ActivityGuidestepModes.class);
        i.putExtra("mode", 5);
        i.putExtra("object", titles);
        i.putExtra("object_secondary", channel);
        i.putExtra("default", selected_track);
        i.putExtra("result", requestCode);
        activity.startActivityForResult(i, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());

        if (android.os.Build.VERSION.SDK_INT < 21)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

        // A ChannelGuidanceFragment in the content container sees key-down events first; a key it
        // handles reaches nothing else.
        if (isDown && getCurrentFragment() instanceof ChannelGuidanceFragment && ((ChannelGuidanceFragment) getCurrentFragment()).handleKey(event))
            return true;

        FragmentManager fm = getSupportFragmentManager();
        if (isDown && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0) {
            setResult(resultCode);
            // At the root step, DPAD_LEFT stores the result and finishes the guided steps, which
            // also closes this activity because the step was added with addAsRoot.
            guidedFragment.finishGuidedStepSupportFragments();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolve(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        int mode = getIntent().getIntExtra("mode", 0);
        resultCode = getIntent().getIntExtra("result", 0);

        Serializable primaryParameter = getIntent().getSerializableExtra("object");
        Serializable secondaryParameter = getIntent().getSerializableExtra("object_secondary");

        switch (mode) {
            case 1:
                guidedFragment = StreamSettingsFragment.newInstance((StreamMetadata) primaryParameter, (SourceInfo) secondaryParameter);
                break;
            case 2:
                guidedFragment = DecoderSwitchFragment.newInstance((SourceInfo) primaryParameter);
                break;
            case 3:
                guidedFragment = RefreshSettingsFragment.newInstance();
                break;
            case 4:
                guidedFragment = AspectSettingsFragment.newInstance((SourceInfo) primaryParameter);
                break;
            case 5:
                // The titles are read again from "object" as a string list, the same extra already
                // held in primaryParameter.
                ArrayList<String> titles = getIntent().getStringArrayListExtra("object");
                int default_index = getIntent().getIntExtra("default", 0);
                guidedFragment = AudioTrackFragment.newInstance((SourceInfo) secondaryParameter, titles, default_index);
                ((AudioTrackFragment) guidedFragment).setOnTrackSelectedListener(new AudioTrackFragment.OnTrackSelectedListener() {
                    @Override
                    public void onTrackSelected(int track_index) {
                        // A chosen track goes to ActivityMain through the application context, and
                        // the activity then finishes without setting a result.
                        ActivityMain.start(ApplicationBase.getAppContext(), track_index);
                        finish();
                    }
                });
                break;
            case 6:
                guidedFragment = ChannelSettingsFragment.newInstance((SourceInfo) primaryParameter);
                break;

        }

        GuidedStepSupportFragment.addAsRoot(this, guidedFragment, R.id.content);
    }

    @Override
    public Fragment getCurrentFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // R.id.content is where addAsRoot placed the guided step, so this returns the step
        // currently shown.
        return supportFragmentManager.findFragmentById(R.id.content);
    }


    /**
     * Same as the four-argument start.
     */
    public static void open(Activity activity, int mode, Serializable object, int requestCode) {
        start(activity, mode, object, requestCode);
    }
}
