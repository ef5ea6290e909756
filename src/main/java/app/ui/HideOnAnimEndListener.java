package app.ui;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the fragment's overlay when the animation this listener is attached to stops.
 */
public class HideOnAnimEndListener implements Animator.AnimatorListener {
    public final FragmentMainTv fragment;

    public HideOnAnimEndListener(FragmentMainTv fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancelled animation also hides the overlay, so an interrupted animation never leaves
        // it shown.
        fragment.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
