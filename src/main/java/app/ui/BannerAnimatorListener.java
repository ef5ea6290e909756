/*
 * Shifts a MainRowsFragment's gridView by the first-banner start margin while a banner animation
 * runs, and resets it to zero when the animation ends or is cancelled.
 */
package app.ui;

import android.animation.Animator;

import team.halvatv.android.stb.atvcenter.daily.R;

public class BannerAnimatorListener
  implements Animator.AnimatorListener
{
  public final MainRowsFragment fragment;
  
  public BannerAnimatorListener(MainRowsFragment mainRowsFragment)
  {
    fragment = mainRowsFragment;
  }
  
  public void onAnimationCancel(Animator animator)
  {
    fragment.gridView.setTranslationX(0.0F);
  }
  
  public void onAnimationEnd(Animator animator)
  {
    // Only a completed run notifies the parent, which must be a FragmentMainTv or the cast fails.
    fragment.gridView.setTranslationX(0.0F);
    ((FragmentMainTv)fragment.getParentFragment()).onBannerMoved();
  }
  
  public void onAnimationRepeat(Animator animator) {}
  
  public void onAnimationStart(Animator animator)
  {
    fragment.gridView.setTranslationX(fragment.appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
  }
}
