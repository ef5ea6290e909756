package app.ui;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the fragment's account block when the animation this listener is attached to stops.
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
        fragment.accountLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancelled animation also hides the block, so an interrupted animation never leaves
        // it shown.
        fragment.accountLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
