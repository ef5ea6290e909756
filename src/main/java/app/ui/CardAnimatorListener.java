package app.ui;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the fragment's account block visible at alpha 0 when the animation starts. Sets it back to
 * full opacity if cancelled, so it is not left invisible.
 */
public class CardAnimatorListener implements Animator.AnimatorListener {
    public final FragmentMainTv fragment;

    public CardAnimatorListener(FragmentMainTv fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.accountLayout.setAlpha(0f);
        fragment.accountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.accountLayout.setAlpha(1f);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
