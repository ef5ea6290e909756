/*
 * Shows the static activity_licence layout; nothing else happens in this activity.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityLicence extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
    }

}
