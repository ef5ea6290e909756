/*
 * Shows a leanback guided-step dialog offering three sort choices under a "sorting" guidance
 * header. Choosing any action just finishes the activity. D-pad left on the root step is turned
 * into Back so that it closes the dialog too.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import app.ui.AndroidUtils;
import app.ui.PosterActivity;
import app.ui.ThemeHelper;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivitySort extends PosterActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // Both down and up left events are converted, each re-dispatched as a BACK event with the
        // same action, so the down/up pair still forms a complete Back press. Once steps sit on
        // the back stack, left keeps its normal meaning.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null
                && fm.getBackStackEntryCount() == 0) {
            // close dialog
            KeyEvent customEvent = new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK);
            return super.dispatchKeyEvent(customEvent);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is resolved from the styleSort attribute, falling back to the transparent
        // settings theme. It is set before super.onCreate so the window is created with it.
        int resId = ThemeHelper.resolveTheme(this, R.attr.styleSort,
                R.style.Theme_Base_Settings_Transparent);
        setTheme(resId);
        super.onCreate(savedInstanceState);

        GuidedStepSupportFragment rootFragment = SortFragment.create();
        GuidedStepSupportFragment.addAsRoot(ActivitySort.this, rootFragment, R.id.content);
    }

    public static class SortFragment extends GuidedStepSupportFragment {

        public static SortFragment create() {
            return new SortFragment();
        }

        @Override
        public int onProvideTheme() {
            return ThemeHelper.resolveTheme(getActivity(), R.attr.styleSort,
                    R.style.Theme_Base_Settings_Transparent);
        }

        @Override
        public void onStart() {
            // The stylist is styled after super.onStart, once the fragment's guidance views have
            // been created.
            super.onStart();
            FragmentActivity activity = this.getActivity();
            GuidanceStylist stylist = this.getGuidanceStylist();
            AndroidUtils.applyStylist(activity, stylist);
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.sorting), "", "",
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square));
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity context = getActivity();

            actions.add(new GuidedAction.Builder(context)
                    .id(1)
                    .title(getResources().getString(R.string.sorting_name))
                    .editable(false).build());
            actions.add(new GuidedAction.Builder(context)
                    .id(2)
                    .title(getResources().getString(R.string.sorting_number))
                    .editable(false).build());
            actions.add(new GuidedAction.Builder(context)
                    .id(3)
                    .title(getResources().getString(R.string.sorting_used))
                    .editable(false).build());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            getActivity().finish();
        }
    }
}
