/*
 * Subclasses override createViews and getContentView to supply the guidance panel, and the
 * fragment keeps a TextView hint pinned to the panel's bottom-start corner. The hint is made
 * lazily, by setHintText or onCreateView, and outlives the view. onCreateView adds it to the panel
 * and onDestroyView takes it out again.
 */
package app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Guided step whose guidance panel is the screen's own view: createViews builds it and
 * getContentView hands it over, in place of the default guidance. Below the panel a hint tells
 * where the left key leads.
 */
public class BaseGuidanceFragment extends GuidedStepSupportFragment {

    public TextView hintView;
    public RecyclerView.Adapter actionsAdapter;

    /** Builds the guidance views; called once the guidance panel is made. */
    public void createViews() {
    }

    /** The view shown as guidance, or null for the default guidance. */
    public View getContentView() {
        return null;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // createViews runs every time the guidance view is made, before getContentView, so
                // a subclass can build fresh views for each creation and return them.
                createViews();
                View content = getContentView();
                return content != null ? content : super.onCreateView(inflater, container, guidance);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (getGuidedActionsStylist().getActionsGridView() != null) {
            // The adapter is captured only when the actions grid exists, and onDestroyView clears
            // it so the old adapter is not held.
            actionsAdapter = getGuidedActionsStylist().getActionsGridView().getAdapter();
        }
        View guidance = root.findViewById(androidx.leanback.R.id.content_fragment);
        // The hint is added only when the guidance container is a FrameLayout; otherwise it is
        // kept but never shown.
        if (guidance instanceof FrameLayout) {
            if (hintView == null) {
                hintView = new TextView(inflater.getContext());
                hintView.setVisibility(View.GONE);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START);
            int padding = getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_browse_padding_start);
            // The left inset matches the browse start padding and the bottom inset is half of it,
            // so a 48 px padding gives 48 left and 24 bottom.
            hintView.setPadding(padding, 0, 0, padding / 2);
            ((FrameLayout) guidance).addView(hintView, params);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // A view can have only one parent. Without this removal, adding the same hint again in the
        // next onCreateView would throw IllegalStateException.
        if (hintView != null && hintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
        }
        actionsAdapter = null;
        super.onDestroyView();
    }

    public void setHintText(String text) {
        // Before the fragment has a context the text is dropped. Once it is attached, the hint is
        // made here, so its text is ready for onCreateView.
        if (hintView == null && getContext() != null) {
            hintView = new TextView(getContext());
            hintView.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setHintVisible(boolean visible) {
        if (hintView != null) {
            hintView.setVisibility(visible && hintView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
