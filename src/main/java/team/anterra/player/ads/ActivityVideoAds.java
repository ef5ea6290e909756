/*
 * Opens a screen with startActivityForResult under request code 777, passing the mode as an extra.
 * onCreate sets RESULT_CANCELED and finishes at once, so the caller receives 777 with a canceled
 * result and no data.
 */
package team.anterra.player.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The full-screen video ads screen, as a plain stand-in: no ad network is part of the build, so
 * it shows no ad, reports no revenue and closes at once. ActivityMain then gets request code 777
 * as after an ad and plays the channel.
 */
public class ActivityVideoAds extends FragmentActivity {
    public static final int REQUEST_CODE = 777;
    public static final String KEY_MODE = "mode";

    public static void open(Activity activity, int mode) {
        Intent intent = new Intent(activity, ActivityVideoAds.class);
        intent.putExtra(KEY_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish, so it is delivered as the activity closes.
        setResult(RESULT_CANCELED);
        finish();
    }
}
