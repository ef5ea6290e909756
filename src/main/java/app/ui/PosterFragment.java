/*
 * Shows a poster screen beside leanback guided actions: a poster image, title, subtitles, type
 * labels, a collapsible scrollable description and, optionally, a horizontal row of related items.
 * createViews inflates the content layout and hides most parts, and the setters then fill and
 * reveal them, so createViews has to run before any setter. The moveFocus and scrollContentDown
 * methods move navigation between three areas: the actions list, the description scroller and the
 * related row. They share the actionsFocused, rowsFocused and ellipsized flags with the scroller's
 * focus listener. Enter and exit animations slide the two panels in opposite directions while
 * fading the root, and the animating flag tracks them.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Poster fragment for content item or serial series.
 */
public class PosterFragment extends BaseGuidanceFragment {
    /**
     * Panel holding the guided actions; the animations slide it horizontally by guidanceWidth, and
     * resetFocus requests focus on it.
     */
    public View actionFragmentRoot;
    /**
     * Content panel; the animations slide it horizontally by contentOffset.
     */
    public View contentFragmentView;
    /**
     * Starts true so that the first onCreateView plays the enter animation. Animator start and
     * repeat set it again, and it is cleared 50 ms after an animation ends or is cancelled, and in
     * onResume.
     */
    public boolean animating = true;
    /**
     * True while navigation is inside the related items row; moveFocusUp and moveFocusLeft set it,
     * and resetFocus and the scroller's focus gain clear it.
     */
    public boolean rowsFocused = false;
    /**
     * Used only as the last case of moveFocusLeft, which returns its negation.
     */
    public boolean exitAllowed = true;
    public boolean actionsFocused = false;
    /**
     * Number of lines the collapsed description may show; recomputed by updateDescriptionLines and
     * used as the threshold for showing the scroll line.
     */
    public int descriptionLines = 8;
    /**
     * Enter and exit durations in milliseconds, read from resources in onCreateView before the
     * enter animation starts.
     */
    public int enterDuration;
    public int exitDuration;
    public ImageView guidanceIcon;
    public TextView infoView;
    public TextView subtitleView;
    public TextView serialView;
    public TextView subtitle2View;
    public View emptySpaceTag;
    public TextView titleView;
    public ImageView translateIcon;
    public AppCompatImageView moreView;
    public TextView descriptionView;
    public TextView liveView;
    public TextView newView;
    public AppCompatImageView periodIcon;
    public FrameLayout ageLimitContainer;
    public LinearLayout ratingsContainer;
    public MarqueeController titleHelper;
    public MarqueeController subtitleHelper;
    public View inflatedView;
    public ScrollView contentScroller;
    /**
     * When set, createViews loads icons for its items onto the actions whose ids equal the item
     * indexes, and onCreateView lengthens the enter animation by 500 ms.
     */
    public MovieCard2 movieCard;

    /**
     * Width of the actions panel: text width plus start and end paddings, computed in
     * onCreateView.
     */
    public int guidanceWidth;
    /**
     * Screen width minus guidanceWidth; the distance the content panel travels during the
     * animations.
     */
    public int contentOffset;
    /**
     * True when the description does not fit its collapsed lines; only then does focusing the
     * scroller expand the text and show the scroll arrows.
     */
    public boolean ellipsized;

    public View tagsHeightView;
    /**
     * Hosts PosterRowsFragment. While it is visible, the left and up keys can reach the row, and
     * the description loses two lines.
     */
    public RelativeLayout tagsContainer;
    /**
     * Created by setRows only when there is more than one item; focus code that checks it for null
     * treats the row as absent.
     */
    public PosterRowsFragment rowsFragment = null;
    /**
     * Scroll arrows, shown only while the expanded description has focus.
     */
    public View scrollUpView;
    public View scrollDownView;

    /**
     * Posted by scheduleAnimationReset to end the animating state after a short delay.
     */
    public Runnable resetAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
        }
    };

    /**
     * Receives onToggle(true) when the enter animation finishes normally, not when it is
     * cancelled.
     */
    public ToggleListener toggleListener = null;

    /**
     * Construct visible controls.
     */
    public void createViews() {
        // The layout is inflated without a parent; getContentView hands it to the base class.
        Context context = getContext();
        inflatedView = LayoutInflater.from(context).inflate(R.layout.fragment_poster_base, null);
        // Initial navigation state: actions focused, hint hidden, description assumed to fit.
        setHintVisible(false);
        actionsFocused = true;
        rowsFocused = false;
        ellipsized = false;
        // Most optional parts start GONE and are revealed only when a setter receives non-empty
        // content; the live, new, serial and period labels keep the visibility the layout gives
        // them.
        scrollUpView = inflatedView.findViewById(R.id.scroll_up);
        scrollUpView.setVisibility(View.GONE);
        scrollDownView = inflatedView.findViewById(R.id.scroll_down);
        scrollDownView.setVisibility(View.GONE);
        guidanceIcon = (ImageView) inflatedView.findViewById(androidx.leanback.app.R.id.guidance_icon);
        // The poster takes part in shared element transitions, named "share", only where the
        // device supports them.
        if (AndroidUtils.supportsSharedElements()) {
            guidanceIcon.setTransitionName("share");
        }
        infoView = (TextView)inflatedView.findViewById(R.id.guidance_info);
        infoView.setVisibility(View.GONE);
        subtitleView = (TextView)inflatedView.findViewById(R.id.guidance_subtitle);
        subtitleView.setVisibility(View.GONE);
        subtitle2View = (TextView)inflatedView.findViewById(R.id.guidance_subtitle2);
        subtitle2View.setVisibility(View.GONE);
        emptySpaceTag = inflatedView.findViewById(R.id.empty_space_tag);
        emptySpaceTag.setVisibility(View.GONE);
        titleView = (TextView) inflatedView.findViewById(androidx.leanback.app.R.id.guidance_title);
        titleView.setVisibility(View.GONE);
        translateIcon = (ImageView) inflatedView.findViewById(R.id.icon_translate);
        translateIcon.setVisibility(View.GONE);
        moreView = (AppCompatImageView) inflatedView.findViewById(R.id.more);
        moreView.setVisibility(View.GONE);
        descriptionView = (TextView) inflatedView.findViewById(androidx.leanback.app.R.id.guidance_description);
        descriptionView.setVisibility(View.GONE);
        liveView = (TextView) inflatedView.findViewById(R.id.type_live);
        newView = (TextView) inflatedView.findViewById(R.id.type_new);
        serialView = (TextView)inflatedView.findViewById(R.id.type_serial);
        periodIcon = (AppCompatImageView) inflatedView.findViewById(R.id.type_period);
        ageLimitContainer = (FrameLayout) inflatedView.findViewById(R.id.agelimit_container);
        ageLimitContainer.setVisibility(View.GONE);
        ratingsContainer = (LinearLayout) inflatedView.findViewById(R.id.ratings);
        ratingsContainer.setVisibility(View.GONE);
        // Hidden until setTitle or setDescription receives text.
        contentScroller = (ScrollView) inflatedView.findViewById(R.id.content_scroller);
        contentScroller.setSmoothScrollingEnabled(true);
        contentScroller.setVisibility(View.GONE);
        titleHelper = new MarqueeController(titleView);
        subtitleHelper = new MarqueeController(subtitleView);
        new MarqueeController(subtitle2View);

        tagsContainer = (RelativeLayout) inflatedView.findViewById(R.id.tags_container_card);
        tagsHeightView = inflatedView.findViewById(R.id.tags_container_height);


        FontApplier.applyTitle(titleView);
        FontApplier.applyLight(subtitleView);
        FontApplier.applyTo((View) subtitle2View);
        FontApplier.applyTo((View) infoView);
        FontApplier.applyText(descriptionView);
        scrollUpView.setClickable(true);
        scrollDownView.setClickable(true);

        // Arrow clicks scroll by two description line heights toward the arrow's direction, e.g. 2
        // × 30 px = 60 px for a 30 px line, mirroring the up and down keys.
        scrollUpView.setOnClickListener(view -> {
            if (contentScroller.canScrollVertically(-2 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -2 * descriptionView.getLineHeight());
            }
            else if (contentScroller.canScrollVertically(-1 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -1 * descriptionView.getLineHeight());
            }
        });
        scrollDownView.setOnClickListener(view -> {
            if (contentScroller.canScrollVertically(2 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, 2 * descriptionView.getLineHeight());
            }
            else if (contentScroller.canScrollVertically(descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, descriptionView.getLineHeight());
            }
        });
        descriptionView.setVerticalScrollBarEnabled(false);
        setHintText(CapsText.resolveText(getContext(), R.string.back));
        // Focus on the scroller expands or collapses the description. On gain, an ellipsized text
        // gets unlimited lines, arrows and a scrollbar, and the scroll line hides. On loss, the
        // text returns to descriptionLines with an end ellipsis and the scroll line is recomputed.
        contentScroller.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (ellipsized) {
                    scrollUpView.setVisibility(View.VISIBLE);
                    scrollDownView.setVisibility(View.VISIBLE);
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    contentScroller.setVerticalScrollBarEnabled(true);
                    inflatedView.findViewById(R.id.scroll_line).setVisibility(View.GONE);
                    // Focus came back from the row, so row navigation ends.
                    rowsFocused = false;
                }
                setHintText(CapsText.resolveText(context, R.string.back));
                setHintVisible(true);
            }
            else {
                if (ellipsized) {
                    scrollUpView.setVisibility(View.GONE);
                    scrollDownView.setVisibility(View.GONE);
                    descriptionView.setMaxLines(descriptionLines);
                    contentScroller.setVerticalScrollBarEnabled(false);
                    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                    updateScrollLine();
                }
                // When moveFocusUp hands focus to the row, it sets rowsFocused before clearing
                // focus, so the hint it has just shown stays visible.
                if (!rowsFocused) {
                    updateEllipsisState();
                    setHintVisible(false);
                }
            }
            // Title, more icon and subtitles are highlighted while the scroller has focus; the
            // description is recoloured only when it can expand.
            titleView.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            moreView.setColorFilter(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            subtitleView.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            subtitle2View.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            if (ellipsized) {
                descriptionView.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
                descriptionView.invalidate();
                scrollUpView.invalidate();
                scrollDownView.invalidate();
            }
        });

        // Item index i serves as the action id, so icons land on actions whose ids match positions
        // in movieCard.items; each icon is loaded asynchronously.
        if (movieCard != null && movieCard.items != null) {
            for (int i = 0; i < movieCard.items.size(); i++) {
                MovieItem2 tag = movieCard.items.get(i);
                if (tag.hasIcon() && !TextUtils.isEmpty(tag.icon)) {
                    setActionIcon(i, tag.icon);
                }
            }
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The stylist receives empty texts and a placeholder icon; the visible content comes from
        // the layout inflated in createViews.
        return new GuidanceStylist.Guidance("", "", "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        contentFragmentView = root.findViewById(androidx.leanback.app.R.id.content_fragment);
        actionFragmentRoot = root.findViewById(androidx.leanback.app.R.id.action_fragment_root);
        // Width of the guided actions panel including its paddings
        guidanceWidth = getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_guidedactions_item_text_width_no_icon) +
                getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_guidedactions_item_start_padding) +
                getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_guidedactions_item_end_padding);
        // Example: a 1920 px screen and a 600 px actions panel give 1320, so the content panel
        // starts 1320 px to the left.
        contentOffset = DeviceInfo.getScreenWidth() - guidanceWidth;
        enterDuration = getResources().getInteger(R.integer.duration_epgchannel_enter);
        exitDuration = getResources().getInteger(R.integer.duration_epgchannel_exit);
        // The "id_playing" argument lengthens both enter and exit by the same additional duration.
        if (getArguments() != null && getArguments().getBoolean("id_playing")) {
            int additionalDuration = getResources().getInteger(R.integer.duration_epgchannel_isplaying_additional);
            enterDuration = getResources().getInteger(R.integer.duration_epgchannel_enter) + additionalDuration;
            exitDuration = getResources().getInteger(R.integer.duration_epgchannel_exit) + additionalDuration;
        }
        if (movieCard != null) {
            enterDuration += 500;
        }

        // Clearing the flag before playing keeps later view creations from replaying the enter
        // animation unless something sets the flag again.
        if (animating) {
            animating = false;
            playEnterAnimation();
        }
        // Focus is reset 100 ms later, after the returned view has been attached, so the actions
        // list takes focus.
        new Handler().postDelayed(this::resetFocus, 100);

        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProvideFragmentTransitions() {
        // Empty: custom enter and exit animations are used instead.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Applies the transparent movie theme style to the current theme, overriding attributes it
        // already has.
        if (isAdded() && getContext() != null && getContext().getTheme() != null) {
            getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent_Movie, true);
        }
        if (isAdded() && getContext() != null) {
            // A resumed screen is never treated as still animating.
            animating = false;
            super.onResume();
        }
    }

    @Override
    public View getContentView() {
        return inflatedView;
    }

    /** True while an enter or exit animation runs; the screen is not left meanwhile. */
    public boolean isAnimating() {
        return animating;
    }

    public void close(boolean finishActivity) {
        playExitAnimation(finishActivity);
    }

    public View getMoreView() {
        return moreView;
    }

    public ImageView getGuidanceIcon() {
        return guidanceIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public boolean isAnimationPending() {
        return animating;
    }

    public void updateScrollLine() {
        // Shows the scroll line when the laid-out description has more lines than descriptionLines
        // (e.g. 11 against 8) and hides it otherwise; does nothing before layout.
        Layout layout = descriptionView.getLayout();
        View line = inflatedView.findViewById(R.id.scroll_line);
        if ((layout != null) && (line != null)) {
            if (layout.getLineCount() > descriptionLines) {
                line.setVisibility(View.VISIBLE);
            }
            else {
                line.setVisibility(View.GONE);
            }
        }
    }

    public boolean moveFocusRight() {
        // From the description, focus returns to the actions; the focusSearch result is not used.
        if (isViewFocused(contentScroller)) {
            contentScroller.focusSearch(View.FOCUS_RIGHT);
            resetFocus();
            return true;
        }
        // In the row, reaching the last item (index itemCount - 1) sends focus back to the
        // actions. The method then switches the hint and returns false so the row handles the key
        // itself.
        if (rowsFocused) {
            actionsFocused = false;
            ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(
                    rowsFragment.getSelectedPosition());
            int position = holder.getSelectedPosition();
            if (position == rowsFragment.itemCount - 1) {
                resetFocus();
            }
            setHintText(CapsText.resolveText(getContext(), R.string.toleft));
            return false;
        }
        // On the actions, a selected action with hasNext is treated as clicked.
        if (actionsFocused && getActions().size() > 0) {
            int position = getSelectedActionPosition();
            GuidedAction next = null;
            if (position < getActions().size()) {
                next = getActions().get(position);
                if (next.hasNext()) {
                    onGuidedActionClicked(next);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean moveFocusUp() {
        // Up inside the row is consumed so focus stays in it.
        if (rowsFocused) {
            return true;
        }
        if (isViewFocused(contentScroller)) {
            // Scrolls the focused description up by two line heights, or by one when the first
            // check fails.
            if (contentScroller.canScrollVertically(-2 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -2 * descriptionView.getLineHeight());
                return true;
            }
            if (contentScroller.canScrollVertically(-1 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -1 * descriptionView.getLineHeight());
                return true;
            }

            // At the top of the description, up moves into the row if it is shown. The hint reads
            // "back" on the first item and "toleft" elsewhere, because left from the first item
            // leaves the row.
            if ((rowsFragment != null) && isViewVisible(tagsContainer)) {
                ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(
                        rowsFragment.getSelectedPosition());
                if (holder != null) {
                    if (holder.getSelectedPosition() == 0) {
                        setHintText(CapsText.resolveText(getContext(), R.string.back));
                    }
                    else {
                        setHintText(CapsText.resolveText(getContext(), R.string.toleft));
                    }
                    setHintVisible(true);
                    rowsFocused = true;
                    if (contentScroller != null) {
                        contentScroller.focusSearch(View.FOCUS_UP);
                        contentScroller.clearFocus();
                    }
                    return true;
                }
            }
            // Consumes the key when the scroller cannot move further up.
            return !contentScroller.canScrollVertically(-1 * descriptionView.getLineHeight());

        }

        return false;
    }

    public final boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean moveFocusLeft() {
        // In the row, left selects the previous item, e.g. from position 3 to 2. The hint changes
        // to "back" when landing on item 0. Returns false at item 0 so the key is not consumed
        // there.
        if (rowsFocused) {
            actionsFocused = false;
            ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(
                    rowsFragment.getSelectedPosition());
            int position = holder.getSelectedPosition();
            if (position == 0) {
                return false;
            }
            else if (position == 1) {
                setHintText(CapsText.resolveText(getContext(), R.string.back));
            }

            rowsFragment.setSelectedPosition(0, true,
                    new ListRowPresenter.SelectItemViewHolderTask(position - 1));
            return true;
        }
        // From the actions, left enters the visible description, but only when a row exists or the
        // text is ellipsized; otherwise the description has nothing to scroll to.
        if (!isViewFocused(contentScroller) && isViewVisible(contentScroller)) {
            if (isViewVisible(tagsContainer) && rowsFragment != null || ellipsized) {
                actionsFocused = false;
                contentScroller.setFocusable(true);
                contentScroller.setFocusableInTouchMode(true);
                contentScroller.requestFocus();
                return true;
            }
        }
        // Reached with the scroller unfocused only when the first branch did not apply; with the
        // row shown, that means the scroller is hidden, so left goes straight to the row's first
        // item.
        if (rowsFragment != null && isViewVisible(tagsContainer) && !isViewFocused(contentScroller)) {
            if (rowsFragment.getView() != null) {
                rowsFragment.getView().requestFocus();
                rowsFragment.setSelectedPosition(0, true,
                        new ListRowPresenter.SelectItemViewHolderTask(0));
            }
            rowsFocused = true;
            setHintText(CapsText.resolveText(getContext(), R.string.back));
            setHintVisible(true);
            return true;
        }
        if (isViewFocused(contentScroller)) {
            return false;
        }
        // Consumes the key only when leaving the screen is not allowed.
        return !exitAllowed;

    }

    public boolean scrollContentDown() {
        // Down from the row returns focus to the description and returns false.
        if (rowsFocused && contentScroller != null) {
            contentScroller.requestFocus();
            rowsFocused = false;
            return false;
        }

        if (isViewFocused(contentScroller)) {
            // Scrolls down by two line heights, or one; the key is always consumed, so down never
            // leaves the focused description.
            if (contentScroller.canScrollVertically(2 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, 2 * descriptionView.getLineHeight());
                return true;
            }
            if (contentScroller.canScrollVertically(descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, descriptionView.getLineHeight());
            }
            return true;
        }
        return false;
    }

    public View getContentScroller() {
        return contentScroller;
    }

    public boolean isActionsFocused() {
        return actionsFocused;
    }

    public boolean isRowsFocused() {
        return rowsFocused;
    }

    public boolean isContentFocused() {
        if (contentScroller != null) {
            return contentScroller.isFocused();
        }
        return false;
    }

    public final boolean isViewFocused(View view) {
        if (view == null) {
            return false;
        }

        return view.isFocused();
    }

    public void setLiveVisible(boolean visible) {
        if (visible) {
            liveView.setVisibility(View.VISIBLE);
        }
        else {
            liveView.setVisibility(View.GONE);
        }
    }

    public void setNewVisible(boolean visible) {
        if (visible) {
            newView.setVisibility(View.VISIBLE);
        }
        else {
            newView.setVisibility(View.GONE);
        }
    }

    public void setPeriodVisible(boolean visible) {
        if (visible) {
            periodIcon.setVisibility(View.VISIBLE);
        }
        else {
            periodIcon.setVisibility(View.GONE);
        }
    }

    public void setTranslateVisible(boolean visible) {
        if (visible) {
            translateIcon.setVisibility(View.VISIBLE);
        }
        else {
            translateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the age limit badge; a null view empties the container but leaves its visibility
     * unchanged.
     */
    public void setAgeLimitView(View view) {
        ageLimitContainer.removeAllViews();
        if (view != null) {
            ageLimitContainer.addView(view);
            ageLimitContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the ratings content and reveals the container.
     */
    public void setRatingsView(@NonNull View view) {
        ratingsContainer.removeAllViews();
        ratingsContainer.addView(view);
        ratingsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Entering animation for fragment.
     */
    public void playEnterAnimation() {
        // The root background becomes transparent (colour 0), and the whole root then fades in
        // from alpha 0 to 1.
        ViewGroup root = (ViewGroup) actionFragmentRoot.getRootView();
        root.setBackgroundColor(0);

        // Actions slide in from the right by guidanceWidth while the content slides in from the
        // left by contentOffset; both end at translation 0.
        ObjectAnimator actions = ObjectAnimator.ofFloat(actionFragmentRoot, View.TRANSLATION_X, guidanceWidth, 0.0f);
        ObjectAnimator panel = ObjectAnimator.ofFloat(contentFragmentView, View.TRANSLATION_X, -contentOffset, 0.0f);
        ObjectAnimator background = ObjectAnimator.ofFloat(root, "alpha", 0.0f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(actions, panel, background);
        set.setDuration(enterDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleAnimationReset();
                if (toggleListener != null) {
                    toggleListener.onToggle(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                scheduleAnimationReset();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animating = true;
            }
        });
        set.start();
    }

    public void scheduleAnimationReset() {
        // Keeps animating true for another 50 ms after an animation ends or is cancelled.
        new Handler().postDelayed(resetAnimationRunnable, 50);
    }

    /**
     * Exit animation used to finish activity after exit.
     *
     * @param finishActivity finish the activity when done if true
     */
    public void playExitAnimation(final boolean finishActivity) {
        // Mirrors the enter animation: panels slide back out and the root fades to alpha 0, with
        // no interpolator set on the set.
        ViewGroup root = (ViewGroup) actionFragmentRoot.getRootView();

        ObjectAnimator actions = ObjectAnimator.ofFloat(actionFragmentRoot, View.TRANSLATION_X, 0.0f, guidanceWidth);
        ObjectAnimator panel = ObjectAnimator.ofFloat(contentFragmentView, View.TRANSLATION_X, 0.0f, -contentOffset);
        ObjectAnimator background = ObjectAnimator.ofFloat(root, "alpha", 1.0f, 0.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(actions, panel, background);
        set.setDuration(exitDuration);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity is finished whether the animation ends or is cancelled, provided
                // the fragment still has one.
                if (finishActivity) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                scheduleAnimationReset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (finishActivity) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                scheduleAnimationReset();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animating = true;
            }
        });
        set.start();
    }

    /**
     * Set type label text and colors.
     * @param live label text
     * @param liveBackground background color
     * @param liveForeground text color
     */
    public void setTypeLabel(String live, String liveBackground, String liveForeground) {
        // Empty text hides the label; the colours are applied even then, whenever given.
        if (!TextUtils.isEmpty(live)) {
            liveView.setText(live);
            liveView.setVisibility(View.VISIBLE);
        }
        else {
            liveView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveBackground)) {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for unparseable strings.
            liveView.setBackgroundColor(Color.parseColor(liveBackground));
        }
        if (!TextUtils.isEmpty(liveForeground)) {
            liveView.setTextColor(Color.parseColor(liveForeground));
        }
    }

    /**
     * Set title of guidance.
     * @param title text
     */
    public void setTitle(@NonNull String title) {
        // An empty title leaves the current title and visibility untouched; a non-empty one also
        // reveals the scroller that holds the text block.
        if (!title.isEmpty()) {
            titleView.setText(title);
            titleHelper.update();
            titleView.setVisibility(View.VISIBLE);
            contentScroller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set info text.
     * @param info text
     */
    public void setInfoText(@NonNull String info) {
        // Empty info text leaves the view as it was.
        if (!info.isEmpty()) {
            infoView.setText(info);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set description text.
     * @param description text
     */
    public void setDescription(@NonNull String description) {
        // The ellipsis check is posted so it runs after the new text has been laid out and
        // getLayout reflects it.
        if (!description.isEmpty()) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
            contentScroller.setVisibility(View.VISIBLE);
            descriptionView.post(PosterFragment.this::updateEllipsisState);
        }
        else {
            // An empty description hides only the text; the scroller keeps its visibility.
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Set subtitle text.
     * @param subtitle text
     */
    public void setSubtitle(@NonNull String subtitle) {
        // Empty subtitle text leaves the view as it was; the marquee helper is updated after the
        // text changes.
        if (!subtitle.isEmpty()) {
            subtitleView.setText(subtitle);
            subtitleHelper.update();
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set new poster.
     * @param url poster url
     * @param badge poster badge
     */
    public void setPoster(String url, Badge badge) {
        // Does nothing once the fragment is detached or before createViews has found the icon
        // view.
        if (!isAdded() || getActivity() == null || guidanceIcon == null) {
            return;
        }

        // The badge is modified in place before both renders use it.
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        // A placeholder poster with the badge is drawn immediately; a later successful load
        // redraws it with the real bitmap, and a failed load keeps the placeholder.
        guidanceIcon.setVisibility(View.VISIBLE);
        guidanceIcon.setImageBitmap(LogoRenderer.createLogo(
                getActivity(), LogoRenderer.LogoTemplate.logo_poster_shadow,
                getResources().getDimensionPixelOffset(R.dimen.card_badge_width),
                LogoRenderer.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_movie_empty)), badge));
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderManager.getInstance().load(url, new ImageLoaderManager.ImageLoadListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // do nothing
                }

                @Override
                public void onLoadingFailed(String s, View view) {
                    // do nothing
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The load completes asynchronously, so the fragment may have been detached
                    // meanwhile.
                    if (PosterFragment.this.isAdded()) {
                        guidanceIcon.setImageBitmap(LogoRenderer.createLogo(getActivity(),
                                LogoRenderer.LogoTemplate.logo_poster_shadow,
                                getResources().getDimensionPixelOffset(R.dimen.card_badge_width),
                                bitmap, badge));
                    }
                }
            });
        }
    }

    /**
     * Set new icon to action with id.
     * @param actionId action id
     * @param url icon url
     */
    public void setActionIcon(final long actionId, String url) {
        // Loads the icon asynchronously and, on success, sets it on the action with this id and
        // refreshes that action's position. Exceptions there are only printed.
        ImageLoaderManager.getInstance().load(url, new ImageLoaderManager.ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // do nothing
            }

            @Override
            public void onLoadingFailed(String s, View view) {
                // do nothing
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    Action action = findActionById(actionId);
                    if (action != null) {
                        action.setIcon(DrawableUtils.toBitmapDrawable(bitmap));
                        notifyActionChanged(findActionPositionById(actionId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update scroll line and hint depending on whether the description is ellipsized.
     */
    public void updateEllipsisState() {
        Layout layout = descriptionView.getLayout();
        // With the row shown, the hint points left regardless of the description.
        if (rowsFragment != null && tagsContainer != null && tagsContainer.getVisibility() == View.VISIBLE) {
            setHintText(CapsText.resolveText(getContext(), R.string.toleft));
        }
        if (layout == null) {
            return;
        }

        int lines = layout.getLineCount();
        if (lines <= 0) {
            return;
        }
        // Ellipsized means the last line has truncated characters or there are more lines than the
        // current max, e.g. 10 lines against 8. The flag is only recomputed while the scroller is
        // visible.
        int ellipsis = layout.getEllipsisCount(lines - 1);
        int visibleLines = descriptionView.getMaxLines();
        if (contentScroller.getVisibility() == View.VISIBLE) {
            ellipsized = (ellipsis > 0 || lines > visibleLines);
        }
        // When the text can expand, the scroll line appears and the hint points left toward the
        // description.
        if (ellipsized && inflatedView != null) {
            View line = inflatedView.findViewById(R.id.scroll_line);
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            setHintText(CapsText.resolveText(getContext(), R.string.toleft));
        }
    }

    public void resetFocus() {
        // Returns focus to the actions panel and reselects the current action so the list shows it
        // as focused; this is skipped until the action grid exists.
        actionFragmentRoot.requestFocus();
        if (actionsAdapter != null && getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
            setSelectedActionPosition(getSelectedActionPosition());
        }
        setHintVisible(false);
        actionsFocused = true;
        rowsFocused = false;
    }

    public void updateDescriptionLines() {
        // Example: 8 from resources, a visible subtitle and a visible row give 8 - 1 - 2 = 5
        // lines. Call this after subtitle and row visibility are settled.
        descriptionLines = descriptionView.getContext().getResources().getInteger(R.integer.poster_description_lines);
        if (subtitleView.getVisibility() == View.VISIBLE) {
            descriptionLines--;
        }
        if (subtitle2View.getVisibility() == View.VISIBLE) {
            descriptionLines--;
        }

        if (tagsContainer != null && tagsContainer.getVisibility() == View.VISIBLE) {
            descriptionLines--;
            descriptionLines--;
        }

        descriptionView.setMaxLines(descriptionLines);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        ViewGroup.LayoutParams contentScrollerLayout = contentScroller.getLayoutParams();
        // The scroller's height becomes exactly the collapsed text height, e.g. 5 × 30 px = 150
        // px.
        contentScrollerLayout.height = descriptionLines * descriptionView.getLineHeight();
        contentScroller.setLayoutParams(contentScrollerLayout);
    }

    public void setRows(ArrayList<ContentItem2> rows) {
        // A row is built only for more than one item; the container is cleared first, and the new
        // fragment replaces the rowsFragment reference.
        if (rows.size() > 1) {
            if (tagsContainer != null) {
                tagsContainer.removeAllViews();
                rowsFragment = PosterRowsFragment.newInstance(rows);
                // The fragment is added into the container by its view id, so the container needs
                // a nonzero id and this fragment must be attached.
                if (isAdded() && getFragmentManager() != null
                        && tagsContainer.getId() != 0 && rowsFragment != null && !rowsFragment.isAdded()) {
                    getFragmentManager().beginTransaction().add(tagsContainer.getId(), rowsFragment).commit();
                }
            }
        }
    }

    /**
     * Single-row list of related items shown inside tagsContainer; itemCount lets moveFocusRight
     * detect the last item.
     */
    public static class PosterRowsFragment extends RowsSupportFragment {
        public ArrayList<ContentItem2> items = null;
        public int itemCount = 0;

        public static PosterRowsFragment newInstance(ArrayList<ContentItem2> items) {
            PosterRowsFragment fragment = new PosterRowsFragment();
            Bundle args = new Bundle();
            // Items travel as a Serializable argument under "list" and are read back in onCreate.
            args.putSerializable("list", items);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            TitledRowPresenter rowPresenter = new TitledRowPresenter(false, false, true);
            ArrayObjectAdapter rowAdapter;

            // An empty adapter is set first, so the fragment has one even when no items arrived.
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(rowPresenter);
            setAdapter(adapter);
            if (getArguments() != null) {
                items = (ArrayList<ContentItem2>) getArguments().getSerializable("list");
            }

            if (items != null) {
                rowAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity()));
                for (ContentItem2 item : items) {
                    rowAdapter.add(item);
                }
                // Number of items in the single row; it stays 0 when no items arrived.
                itemCount = rowAdapter.size();

                adapter.add(new CustomListRow2(rowAdapter));
                setAdapter(adapter);
                // Click and selection listeners are set as no-ops.
                setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
                });
                setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> {
                });
            }
        }
    }
}
