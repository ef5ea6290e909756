/*
 * Builds and drives a full-width Leanback details row that shows a title, up to two subtitles,
 * badges and a description that can be collapsed to a short card or expanded to the full screen
 * height. createRowViewHolder rebuilds the action area, wires the scroll and more buttons, and
 * stores the views that every other method works on. The bind methods fill those views from one of
 * several content types and then size the description through updateDescriptionLines, which can
 * post ellipsisChecker to decide after layout whether the more button, bottom background and
 * toggle listener are needed. setExpanded fades the actions and arrow, then applyExpandedState
 * recolors text, changes the line limit and resizes the details frame inside an animated bounds
 * transition. The layout flags must be set before createRowViewHolder, and binding, expanding and
 * key handling depend on the view fields it fills.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.leanback.app.R;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelDetailsPresenter extends FullWidthDetailsOverviewRowPresenter {

    /**
     * True while the row is in STATE_HALF; onStateChanged keeps it current and isStateActive
     * returns its negation.
     */
    public boolean stateIdle = true;
    /**
     * Set by ellipsisChecker when the laid-out description has more lines than 6 minus
     * visibleLineCount; initFromActivity starts it as true.
     */
    public boolean descriptionTruncated;
    /**
     * Cleared by ellipsisChecker after it moves focus to the more button, or when the description
     * fits in the side-by-side layout, so that automatic focus request happens at most once while
     * this stays false.
     */
    public boolean descriptionFocusable = true;
    /**
     * Current expand state; it picks the more/less icon and label, the text colors, the line limit
     * and the details frame height.
     */
    public boolean expanded;
    /**
     * When true the collapsed frame still uses the screen height, and computeDescriptionOffset
     * allows eight more lines.
     */
    public boolean defaultExpanded;
    /**
     * When true the logo is placed by translation animations in onLayoutLogo instead of top-margin
     * changes, and updateDescriptionLines always uses the extended line limit.
     */
    public boolean logoAnimationEnabled;
    /**
     * Chooses between two layouts built once in createRowViewHolder: false keeps the actions grid
     * and arrows in the top bar, true moves them into the bottom background and leaves a
     * transparent spacer above.
     */
    public boolean stacked;
    /**
     * One-shot gate: ellipsisChecker clears it before calling onToggle(true), so the listener
     * hears that call only once while the gate stays false.
     */
    public boolean canNotifyListener = true;
    /**
     * Base description line limit, reloaded from resources by every bind method and raised by one
     * for each subtitle that is hidden.
     */
    public int maxDescriptionLines;
    /**
     * Count of shown header lines: one for the title plus one for each visible subtitle;
     * ellipsisChecker subtracts it from 6 to judge truncation.
     */
    public int visibleLineCount;

    /**
     * The two heights the details frame switches between: shortHeight for the collapsed card and
     * screenHeight when expanded or expanded by default.
     */
    public int shortHeight;
    public int screenHeight;
    /**
     * Start offsets for the next animated logo move; only a nonzero Y starts the animation in
     * onLayoutLogo, and only Y is reset to zero once the animation has begun.
     */
    public int pendingLogoTranslateY = 0;
    public int pendingLogoTranslateX = 0;
    /**
     * Theme colors resolved in initFromActivity: the card color fills the details frame, and the
     * title color fills the top action bar and the scroll-arrow ovals.
     */
    public int cardBackgroundColor;
    public int titleBackgroundColor;
    /**
     * Subtracted from the logo's top margin in the default state when logo animation is off.
     */
    public int logoVerticalCorrection;
    /**
     * Left padding of the description container; it is also added to that container's top padding.
     */
    public int paddingLeft;

    /**
     * Leanback's action area, which createRowViewHolder empties and refills with its own
     * RelativeLayout.
     */
    public ViewGroup actionsBackground;
    /**
     * Leanback's details frame; its height is switched between shortHeight and screenHeight, and
     * the bottom background and description container are added to it.
     */
    public ViewGroup detailsFrame;
    /**
     * Leanback's actions grid, re-parented into the custom action area or the bottom background
     * depending on stacked.
     */
    public HorizontalGridView actionsGrid;

    /**
     * Vertical container whose content each bind method replaces; it holds the info view from an
     * EPG program or a movie and stays empty for the other types.
     */
    public LinearLayout descriptionContainer;

    // Arrow images
    public ImageView leftArrow;
    /**
     * Arrow inside the collapse row; onStateChanged and updateArrowImage swap its drawable,
     * animateActionsAlpha fades it and ellipsisChecker shows or hides it.
     */
    public ImageView arrowImage;
    /**
     * Text next to the right arrow, filled from the bound item or hidden for people and teams.
     */
    public TextView arrowText;


    // Main components
    public TextView titleView;
    public TextView subtitleView;
    public TextView subtitle2View;
    public TextView descriptionView;

    /**
     * Badge views found in the root view; bindEpg sets all three, while bindMovie reuses the live
     * badge for a custom label.
     */
    public TextView serialTypeView;
    public TextView newTypeView;
    public TextView liveTypeView;
    public View periodTypeView;
    public FrameLayout ageLimitContainer;

    /**
     * Toggles expansion when clicked; both it and its container start hidden and ellipsisChecker
     * reveals them when the last description line is ellipsized.
     */
    public Button moreButton;
    public View moreContainer;

    /**
     * Scroll view around the description; it is not focusable, so scrolling comes from the scroll
     * buttons, scrollText and handleKeyEvent.
     */
    public ScrollView descriptionScroller;
    public ImageView translateIcon;

    /**
     * Clickable scroll arrows, shown only while the expanded description can scroll in either
     * direction.
     */
    public View scrollUpButton;
    public View scrollDownButton;
    /**
     * Activity whose resources and context supply dimensions, colors and drawables;
     * createCollapseRow and several drawable lookups use it, so it must be set first.
     */
    public FragmentActivity activity;
    /**
     * Receives onToggle(true) from ellipsisChecker the first time an ellipsized description is
     * found.
     */
    public ToggleListener listener;
    /** With arrows enabled, the arrow shows even when the description fits. */
    public boolean arrowsEnabled = false;


    /**
     * Up-arrow row and back-arrow view created by addCollapsedViews; they stay null when that
     * method builds nothing, and the show and hide methods then skip them.
     */
    public LinearLayout bottomActions;
    /**
     * Bottom-aligned frame inflated in createRowViewHolder; in the stacked layout it holds the
     * actions, otherwise it stays hidden until ellipsisChecker finds an ellipsized description.
     */
    public FrameLayout baseBackground;
    public View topContainer;

    /**
     * Optional line under the details, shown only by bindMovie when the movie has bottom text.
     */
    public View bottomTextLineView;
    public TextView bottomTextLine;


    /**
     * initFromActivity resets stacked, defaultExpanded, expanded and logoAnimationEnabled to
     * false, so setters for those flags take effect only when called after construction.
     */
    public ChannelDetailsPresenter(FragmentActivity activity, Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);

        initFromActivity(activity);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The superclass builds Leanback's standard row first; every lookup below searches inside
        // the view it creates.
        RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);

        final Context context = parent.getContext();

        actionsBackground = (ViewGroup) holder.view.findViewById(R.id.details_overview_actions_background);
        actionsGrid = (HorizontalGridView) holder.view.findViewById(R.id.details_overview_actions);


        // Clearing the action area lets it be rebuilt around one RelativeLayout, so the grid and
        // arrows can be positioned with relative rules.
        actionsBackground.removeAllViews();

        RelativeLayout actionsContainer = new RelativeLayout(context);

        // Side-by-side layout: the grid sits in a title-colored bar with the arrows beside it.
        if (!stacked) {
            actionsBackground.setBackgroundColor(titleBackgroundColor);
            actionsContainer.addView(actionsGrid);

        } else {
            // Stacked layout: the bar is transparent and a spacer as tall as the actions height
            // plus the top padding keeps that space empty, because the grid itself moves to the
            // bottom background.
            actionsBackground.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            LinearLayout spacer = new LinearLayout(context);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height) + context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.lb_details_actions_padding_modetop)));
            actionsContainer.addView(spacer);
        }

        actionsBackground.addView(actionsContainer);

        View leftArrowContainer = ViewFactory.createBackArrowView(context);
        leftArrowContainer.setLayoutParams(ViewFactory.createLeftArrowParams(context));

        // The back arrow and the collapse row join the top bar only in the side-by-side layout;
        // the stacked branch below adds them to the bottom background.
        if (!stacked) {
            actionsContainer.addView(leftArrowContainer);
        }

        leftArrow = (ImageView) leftArrowContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow_left);

        LinearLayout collapse = createCollapseRow();

        if (!stacked) {
            actionsContainer.addView(collapse);
        }

        View rightArrowContainer = ViewFactory.createTextArrowView(context);

        collapse.addView(rightArrowContainer);

        arrowImage = (ImageView) rightArrowContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow);
        arrowText = (TextView) rightArrowContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow_text);

        // Anchors the grid to the left of the arrow image's id so the two do not overlap in the
        // top bar.
        if (!stacked) {
            ((RelativeLayout.LayoutParams) actionsGrid.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, arrowImage.getId());
        }

        detailsFrame = (ViewGroup) holder.view.findViewById(R.id.details_frame);
        detailsFrame.setBackgroundColor(cardBackgroundColor);


        bottomTextLineView = holder.view.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.bottom_textline_view);
        bottomTextLine = (TextView) holder.view.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.bottom_textline);

        // Inflated with no parent and then given bottom gravity, so it sits along the bottom of
        // the details frame once added.
        baseBackground = (FrameLayout) LayoutInflater.from(context).inflate(team.halvatv.android.stb.atvcenter.daily.R.layout.guidance_base_background, null, false);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        l.gravity = Gravity.BOTTOM;
        baseBackground.setLayoutParams(l);

        // Stacked: grid, collapse row and back arrow all move into the bottom background with
        // extra top padding, and the collapse row is stretched to full width with its content
        // pushed to the end.
        if (stacked) {
            leftArrowContainer.setPadding(0, context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big), 0, 0);
            collapse.setPadding(0, context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big), 0, 0);
            collapse.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            collapse.setGravity(Gravity.END);
            baseBackground.addView(actionsGrid);
            baseBackground.addView(collapse);
            baseBackground.addView(leftArrowContainer);

        } else {
            // addCollapsedViews builds its arrows only if the freshly inflated background is
            // visible at this moment; the background is then hidden until ellipsisChecker shows
            // it.
            addCollapsedViews();
            baseBackground.setVisibility(View.GONE);
        }

        // Index 0 puts the background first among the frame's children, so it is drawn beneath
        // them.
        detailsFrame.addView(baseBackground, 0);

        descriptionContainer = new LinearLayout(context);
        descriptionContainer.setOrientation(LinearLayout.VERTICAL);

        // Example with actions height 50, left padding 40, top padding 30 and rating padding 20:
        // the side-by-side top padding is 50 + 40 + 20 = 110 and the stacked one is 50 + 40 + 30 +
        // 20 = 140, keeping the description below the action area.
        int defaultMarginTop = stacked ?
            (context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.lb_details_actions_padding_modetop)
                + activity.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_rating_padding_top_big))
            : activity.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_rating_padding_top_big);

        descriptionContainer.setPadding(paddingLeft,
            activity.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height)
                + paddingLeft + defaultMarginTop,
            0,
            0);

        detailsFrame.addView(descriptionContainer);


        // Lookups from here on search the whole root view rather than only the row holder.
        ViewGroup group = (ViewGroup) detailsFrame.getRootView();
        group.setClipChildren(false);
        group.setClipToPadding(false);


        serialTypeView = (TextView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.type_serial);
        liveTypeView = (TextView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.type_live);
        newTypeView = (TextView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.type_new);
        periodTypeView = group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.type_period);

        ageLimitContainer = (FrameLayout) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.agelimit_container);

        titleView = (TextView) group.findViewById(androidx.work.R.id.title);
        translateIcon = (ImageView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.icon_translate);
        moreButton = (Button) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.more);
        moreContainer = group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.container_more);
        subtitleView = (TextView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.subtitle);
        subtitle2View = (TextView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.subtitle2);
        descriptionView = (TextView) group.findViewById(R.id.description);
        // The scroller hosts the description, so the text view's own scrollbar is turned off.
        descriptionView.setVerticalScrollBarEnabled(false);

        descriptionScroller = (ScrollView) group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.content_scroller);

        scrollUpButton = group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.scroll_up);
        scrollDownButton = group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.scroll_down);

        group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow_up_bg).setBackground(ViewFactory.createOvalDrawable(titleBackgroundColor));
        group.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow_down_bg).setBackground(ViewFactory.createOvalDrawable(titleBackgroundColor));

        // Highlight the more button while it is focused
        moreButton.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                updateDescriptionLines(false);
                int color = ThemeHelper.resolveColor(context, team.halvatv.android.stb.atvcenter.daily.R.attr.colorCardChannelShortDetailsSelectedBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand_selected);
                moreButton.setBackground(ViewFactory.createRoundRectDrawable(color, context.getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                moreButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

            moreButton.requestLayout();
        });

        // Both start hidden; only ellipsisChecker makes them visible.
        moreButton.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);

        descriptionScroller.setVerticalScrollBarEnabled(false);
        descriptionScroller.setFocusable(false);

        scrollUpButton.setClickable(true);
        scrollDownButton.setClickable(true);

        // Scrolls the description up by a multiple of the line height; the smooth scroll stops at
        // the top edge.
        scrollUpButton.setOnClickListener(v -> {
            if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * -3)) {
                descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * -3);
            } else if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * -1)) {
                descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * -1);
            }
        });

        // Same for scrolling down, stopping at the bottom edge.
        scrollDownButton.setOnClickListener(v -> {
            if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * 3)) {
                descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * 3);
            } else if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight())) {
                descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight());
            }
        });

        FontApplier.applyTitleFont(titleView);
        FontApplier.applySubtitleStyle(bottomTextLine);
        FontApplier.applySubtitleStyle(subtitleView);
        FontApplier.applySubtitle2Style((View) subtitle2View);
        FontApplier.applyBodyFont(descriptionView);
        FontApplier.applyButtonFont(moreButton);

        // Each click flips the expand state; setExpanded runs the fade and then the layout change.
        moreButton.setOnClickListener(v -> setExpanded(!expanded));

        // The frame starts short unless defaultExpanded was set, and the icon matches the current
        // expand state.
        setDescriptionHeight(!defaultExpanded);
        resetMoreButtonIcon();


        return holder;
    }

    @Override
    public void onLayoutLogo(ViewHolder vh, int oldState, boolean logoChanged) {
        final View logoView = vh.getLogoViewHolder().view;
        final ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();

        // Example with blank height 100, actions height 50, logo top margin 10 and stacked off:
        // the resting logo offset below is 100 + 50 + 10 + 0 = 160.
        int marginStart = logoView.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.epgchannel_logo_margin_left);
        int marginTop = logoView.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.epgchannel_logo_margin_top);
        int additionalTopMargin = stacked ?
            logoView.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.lb_details_actions_padding_modetop)
            : 0;

        layoutParams.setMarginStart(marginStart);

        // With logo animation, a pending Y offset starts a 500 ms move from (pendingX, pendingY)
        // to (0, resting offset); without a pending Y the logo jumps straight to the resting
        // offset.
        if (logoAnimationEnabled) {
            if (pendingLogoTranslateY != 0) {
                ObjectAnimator translateY = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_Y,
                    pendingLogoTranslateY, logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                        + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                        + marginTop
                        + additionalTopMargin
                );
                ObjectAnimator translateX = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_X,
                    pendingLogoTranslateX, 0);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateY, translateX);
                set.setDuration(500);
                set.start();
                // Clearing Y means later layout passes place the logo directly instead of
                // replaying the move.
                pendingLogoTranslateY = 0;
            } else {
                logoView.setTranslationY(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                    + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                    + marginTop
                    + additionalTopMargin);
            }
        }

        int targetMarginTop;

        // STATE_HALF uses the resting offset, STATE_SMALL no margin, and other states either the
        // resting offset or, without logo animation, the blank height minus half the logo height
        // minus the vertical correction.
        switch (vh.getState()) {
            case FullWidthDetailsOverviewRowPresenter.STATE_HALF:
                targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) +
                    logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                    + marginTop + additionalTopMargin;
                break;

            case FullWidthDetailsOverviewRowPresenter.STATE_SMALL:
                targetMarginTop = 0;
                break;
            default:
                if (!logoAnimationEnabled) {
                    targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) - layoutParams.height / 2 - logoVerticalCorrection;
                } else {
                    targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) +
                        logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + marginTop + additionalTopMargin;
                }
        }

        ValueAnimator topMarginAnimator = ValueAnimator.ofInt(layoutParams.topMargin, targetMarginTop);
        // The margin changes only when logo animation is off; with animation on the translation
        // already carries the offset, so the animator runs but leaves the layout alone.
        topMarginAnimator.addUpdateListener(animation -> {
            if (!logoAnimationEnabled) {
                layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                logoView.setLayoutParams(layoutParams);
            }
        });

        topMarginAnimator.setInterpolator(new AccelerateInterpolator());
        topMarginAnimator.setDuration(300);
        topMarginAnimator.start();
    }

    @Override
    public void onStateChanged(ViewHolder vh, int oldState) {
        super.onStateChanged(vh, oldState);

        // Leaving STATE_FULL shows the up arrow and any other change shows the down arrow; the
        // stacked layout keeps its icon.
        if (arrowImage != null && !stacked) {
            if (oldState == STATE_FULL) {
                arrowImage.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_arrow_up));
            } else {
                arrowImage.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_arrow_down));
            }
        }

        stateIdle = vh.getState() == STATE_HALF;
    }

    public boolean areActionsHidden() {
        // True when the more button has not been found yet or is not visible.
        return moreButton == null || moreButton.getVisibility() == View.GONE || moreButton.getVisibility() == View.INVISIBLE;
    }

    /**
     * Builds a horizontal row aligned to the right edge and centered vertically in a
     * RelativeLayout; callers add the arrow content and may widen it.
     */
    public final LinearLayout createCollapseRow() {
        LinearLayout collapse = new LinearLayout(activity);
        collapse.setOrientation(LinearLayout.HORIZONTAL);
        collapse.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams params = ViewFactory.createRightArrowParams(collapse.getContext());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        collapse.setLayoutParams(params);

        return collapse;
    }

    /**
     * Each view becomes visible at once and fades in over 300 ms; the end listener sets it visible
     * again so it is shown when the fade finishes.
     */
    public void showTopBottomArrows() {
        if (topContainer != null) {
            topContainer.setVisibility(View.VISIBLE);

            topContainer.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    topContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        if (bottomActions != null) {
            bottomActions.setVisibility(View.VISIBLE);

            bottomActions.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomActions.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void resetMoreButtonIcon() {
        // The icon goes on the start side of the button: the less icon while expanded, the more
        // icon otherwise.
        Drawable d = AppCompatResources.getDrawable(moreButton.getContext(), expanded ? team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_less : team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_more);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isStateActive() {
        return !stateIdle;
    }

    /**
     * Undoes the fixed whole-line height set at the end of an expand transition, letting the
     * scroller fill its parent again.
     */
    public final void resetDescriptionHeight() {
        ViewGroup.LayoutParams p = descriptionScroller.getLayoutParams();
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        descriptionScroller.setLayoutParams(p);
    }

    public final void updateMoreMargins() {
        // No margin change in the stacked layout or while the container is hidden.
        if (stacked || moreContainer.getVisibility() == View.GONE || moreContainer.getVisibility() == View.INVISIBLE) {
            return;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int defaultMargin = moreContainer.getContext().getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.more_row_padding_top);

        // The container is pinned to the bottom; its top margin uses the larger dimension only
        // when both subtitles are shown.
        lp.setMargins(0, subtitleView.getVisibility() == View.VISIBLE && subtitle2View.getVisibility() == View.VISIBLE ?
                moreContainer.getContext().getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.daily.R.dimen.more_row_padding_top_full) : defaultMargin, 0, 0);

        moreContainer.setLayoutParams(lp);
    }

    /** True while the description is scrolled to its start, or cannot scroll. */
    public boolean isAtTop() {
        return descriptionScroller == null || !descriptionScroller.canScrollVertically(-1);
    }

    /** Scrolls the description by three lines, down or back up. */
    public void scrollText(boolean down) {
        if (descriptionScroller != null) {
            descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * (down ? 3 : -3));
        }
    }

    /**
     * Picks the 300 ms fade-in or the 100 ms fade-out of the top and bottom arrow views.
     */
    public void setArrowsVisible(boolean visible) {
        if (visible) {
            showTopBottomArrows();
        } else {
            hideTopBottomArrows();
        }
    }

    /** A details screen with no row below the overview opens with the description expanded. */
    public void setSingleRow(boolean singleRow) {
        // The flag is read by computeDescriptionOffset, applyExpandedState and
        // createRowViewHolder, so it affects the first layout only if set before the row holder is
        // built.
        setDefaultExpanded(singleRow);
    }

    public boolean isMoreButtonFocused() {
        return moreButton != null ? moreButton.isFocused() : false;
    }

    // Extra description lines allowed on top of maxDescriptionLines
    public final int computeDescriptionOffset() {

        // Three extra lines when the bottom background is hidden, none when it is shown.
        int offset = baseBackground.getVisibility() != View.GONE && baseBackground.getVisibility() != View.INVISIBLE ? 0 : 3;

        // Example: background shown, not expanded by default, not stacked: 0 + 3 = 3. Background
        // hidden, expanded by default, stacked, both subtitles shown: 3 + 3 + 8 - 1 - 1 = 12.
        int output = offset + 3;

        output = output + (!defaultExpanded ? 0 : 8);

        if (stacked) {
            output -= 1;
        }

        if (defaultExpanded && subtitleView.getVisibility() == View.VISIBLE && subtitle2View.getVisibility() == View.VISIBLE) {
            output -= 1;
        }

        return output;
    }

    public void setLogoAnimationEnabled(boolean logoAnimationEnabled) {
        this.logoAnimationEnabled = logoAnimationEnabled;

    }

    /**
     * Fades each view to transparent over 100 ms, then removes it from layout with GONE.
     */
    public void hideTopBottomArrows() {
        if (topContainer != null) {
            topContainer.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    topContainer.setVisibility(View.GONE);
                }
            });
        }

        if (bottomActions != null) {
            bottomActions.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomActions.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The layout is built once in createRowViewHolder, so this must be called before that and
     * after the constructor.
     */
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public final void initFromActivity(FragmentActivity activity) {
        // The activity is stored first because the resource and theme lookups below read it.
        this.activity = activity;

        paddingLeft = activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.details_padding_left);

        shortHeight = activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.epgchannel_description_short_height);

        screenHeight = DeviceInfo.getScreenHeight();
        maxDescriptionLines = activity.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);

        // Starts at one, counting the title line, until a bind method adds the subtitles.
        visibleLineCount = 1;

        cardBackgroundColor = ThemeHelper.resolveColor(activity, team.halvatv.android.stb.atvcenter.daily.R.attr.colorEpgCardBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand_secondary);
        titleBackgroundColor = ThemeHelper.resolveColor(activity, team.halvatv.android.stb.atvcenter.daily.R.attr.colorTitleBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand);
        ThemeHelper.resolveColor(activity, team.halvatv.android.stb.atvcenter.daily.R.attr.colorTitleBackgroundSelected, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand);
        ThemeHelper.resolveColor(activity, team.halvatv.android.stb.atvcenter.daily.R.attr.colorTitleIconBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand);
        ThemeHelper.resolveColor(activity, team.halvatv.android.stb.atvcenter.daily.R.attr.colorTitleIconBackgroundSelected, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand);

        logoVerticalCorrection = this.activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.epgchannelcard_logo_vertical_correction);

        // Resets every mode flag, so the constructor always starts from a collapsed, side-by-side
        // layout with logo animation off.
        expanded = false;
        defaultExpanded = false;
        logoAnimationEnabled = false;
        stacked = false;

        // Starts true, so hasTruncatedDescription reports truncation until ellipsisChecker has
        // measured a laid-out description.
        descriptionTruncated = true;
    }

    public void updateDescriptionLines(boolean truncate) {

        // The bind methods pass true and get the base limit unless logo animation is on; the focus
        // listener and the collapse path pass false and reach the longer limits below.
        if (!truncate || logoAnimationEnabled) {
            // long description
            if (!expanded) {
                // Collapsed: the limit is the base plus computeDescriptionOffset, and
                // ellipsisChecker is posted so it reads the layout produced with that limit.
                descriptionView.setMaxLines(maxDescriptionLines + computeDescriptionOffset());
                descriptionView.post(ellipsisChecker);
            } else {

                // Expanded: no line limit; the scroll controls appear only if the scroller can
                // already move in either direction.
                descriptionView.setMaxLines(Integer.MAX_VALUE);

                if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight()) || descriptionScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                    scrollDownButton.setVisibility(View.VISIBLE);
                    descriptionScroller.setVerticalScrollBarEnabled(true);
                    descriptionScroller.setScrollbarFadingEnabled(false);
                    descriptionScroller.invalidate();
                } else {
                    scrollUpButton.setVisibility(View.GONE);
                    scrollDownButton.setVisibility(View.GONE);
                    descriptionScroller.setVerticalScrollBarEnabled(false);
                    descriptionScroller.setScrollbarFadingEnabled(true);
                    descriptionScroller.invalidate();
                }
            }
        } else {
            // Short limit used right after binding; ellipsisChecker is not posted here, so the
            // more button keeps its previous visibility.
            descriptionView.setMaxLines(maxDescriptionLines);
        }
    }

    public boolean hasTruncatedDescription() {
        return descriptionTruncated;
    }

    /**
     * On API 19 and later the actions fade first and applyExpandedState runs when the fade ends;
     * on older versions the layout changes at once.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (Build.VERSION.SDK_INT >= 19) {
            animateActionsAlpha();
        } else {
            applyExpandedState();
        }
    }

    public final void applyExpandedState() {

        if (Build.VERSION.SDK_INT >= 19) {
            // The transition is started on the root before the view changes below, so the bounds
            // changes they cause animate over 350 ms.
            TransitionSet set = new TransitionSet()
                .addTransition(new ChangeBounds())
                .setDuration(350)
                .setInterpolator(new FastOutSlowInInterpolator())
                .addListener(new Transition.TransitionListener() {

                    @Override
                    public void onTransitionStart(Transition transition) {

                        // At the start of the transition the scroller is returned to full height
                        // and the scroll controls are hidden, so they do not show during the
                        // resize.
                        resetDescriptionScroller(ChannelDetailsPresenter.this);

                        resetMoreButtonIcon();

                        scrollUpButton.setVisibility(View.GONE);
                        scrollDownButton.setVisibility(View.GONE);
                        descriptionScroller.setVerticalScrollBarEnabled(false);
                        descriptionScroller.setScrollbarFadingEnabled(true);
                        descriptionScroller.invalidate();
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {

                        // After expanding, scrollability is checked again at the final size, and
                        // the scroller height is snapped to whole lines.
                        if (isExpanded()) {
                            if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight()) || descriptionScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                                scrollUpButton.setVisibility(View.VISIBLE);
                                scrollDownButton.setVisibility(View.VISIBLE);
                                descriptionScroller.setVerticalScrollBarEnabled(true);
                                descriptionScroller.setScrollbarFadingEnabled(false);
                                descriptionScroller.invalidate();
                            } else {
                                scrollUpButton.setVisibility(View.GONE);
                                scrollDownButton.setVisibility(View.GONE);
                                descriptionScroller.setVerticalScrollBarEnabled(false);
                                descriptionScroller.setScrollbarFadingEnabled(true);
                                descriptionScroller.invalidate();
                            }

                            ViewGroup.LayoutParams lp = descriptionScroller.getLayoutParams();

                            // Three lines are assumed to be taken when both subtitles are shown,
                            // otherwise one; this only shifts the loop index.
                            int minLines = subtitleView.getVisibility() == View.VISIBLE && subtitle2View.getVisibility() == View.VISIBLE
                                ? 3 : 1;

                            // With line height 30 and scroller height 200, the first i where 200 +
                            // 20 < 30 * (i + minLines) gives height (minLines + i - 1) * 30 = 210,
                            // the largest whole-line height not above 220. Max lines is unlimited
                            // here, so the loop runs until that condition holds.
                            for (int i = 0; i < descriptionView.getMaxLines(); i++) {
                                if (descriptionScroller.getHeight() + 20 < descriptionView.getLineHeight() * (i + minLines)) {
                                    lp.height = (minLines + i - 1) * descriptionView.getLineHeight();
                                    break;
                                }
                            }
                            descriptionScroller.setLayoutParams(lp);
                        } else {
                            // After collapsing, the extended limit is applied again, which also
                            // posts ellipsisChecker.
                            updateDescriptionLines(false);
                        }
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                    }
                });

            TransitionManager.beginDelayedTransition((ViewGroup) detailsFrame.getRootView(), set);
        }

        // Title, subtitles and description use the highlight color while expanded and the soft
        // white color otherwise.
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.daily.R.color.base_highlight : team.halvatv.android.stb.atvcenter.daily.R.color.white_soft));
        subtitleView.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.daily.R.color.base_highlight : team.halvatv.android.stb.atvcenter.daily.R.color.white_soft));
        subtitle2View.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.daily.R.color.base_highlight : team.halvatv.android.stb.atvcenter.daily.R.color.white_soft));
        descriptionView.setTextColor(ContextCompat.getColor(titleView.getContext(), !expanded ? team.halvatv.android.stb.atvcenter.daily.R.color.white_soft : team.halvatv.android.stb.atvcenter.daily.R.color.base_highlight));

        // Change details frame height
        int descriptionHeight;

        // Expanded: the frame takes the full screen height, the text has no line limit and the
        // button reads "less".
        if (expanded) {
            descriptionHeight = screenHeight;

            descriptionView.setMaxLines(Integer.MAX_VALUE);

            if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight()) || descriptionScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                scrollUpButton.setVisibility(View.VISIBLE);
                scrollDownButton.setVisibility(View.VISIBLE);
                descriptionScroller.setVerticalScrollBarEnabled(true);
                descriptionScroller.setScrollbarFadingEnabled(false);
                descriptionScroller.invalidate();
            } else {
                scrollUpButton.setVisibility(View.GONE);
                scrollDownButton.setVisibility(View.GONE);
                descriptionScroller.setVerticalScrollBarEnabled(false);
                descriptionScroller.setScrollbarFadingEnabled(true);
                descriptionScroller.invalidate();
            }

            moreButton.setText(team.halvatv.android.stb.atvcenter.daily.R.string.less);

        } else {
            // Collapsed: the scroller height is reset before the lines are recomputed, and the
            // frame goes back to the short height unless defaultExpanded keeps the screen height.
            resetDescriptionHeight();
            updateDescriptionLines(false);
            descriptionHeight = defaultExpanded ? screenHeight : shortHeight;
            descriptionScroller.setVerticalScrollBarEnabled(false);
            descriptionScroller.setScrollbarFadingEnabled(true);
            scrollUpButton.setVisibility(View.GONE);
            scrollDownButton.setVisibility(View.GONE);
            moreButton.setText(team.halvatv.android.stb.atvcenter.daily.R.string.more);
        }

        leftArrow.setAlpha(0.7f);

        // The frame height is written last, after the text and scroller changes, so the delayed
        // transition captures the whole set of changes.
        ViewGroup.LayoutParams layoutParams = detailsFrame.getLayoutParams();
        layoutParams.height = descriptionHeight;
        detailsFrame.setLayoutParams(layoutParams);
    }

    /**
     * These static setters return the value they write, so they can be used inside expressions.
     */
    public static boolean setDescriptionTruncated(ChannelDetailsPresenter target, boolean newValue) {
        target.descriptionTruncated = newValue;
        return newValue;
    }

    public static boolean setCanNotifyListener(ChannelDetailsPresenter target, boolean newValue) {
        target.canNotifyListener = newValue;
        return newValue;
    }


    public static boolean setDescriptionFocusable(ChannelDetailsPresenter target, boolean newValue) {
        target.descriptionFocusable = newValue;
        return newValue;
    }

    public void setDefaultExpanded(boolean defaultExpanded) {
        this.defaultExpanded = defaultExpanded;
    }

    /**
     * Passing true gives the short card height and false the full screen height.
     */
    public final void setDescriptionHeight(boolean setShort) {
        ViewGroup.LayoutParams layoutParams = detailsFrame.getLayoutParams();
        layoutParams.height = setShort ? shortHeight : screenHeight;
        detailsFrame.setLayoutParams(layoutParams);
    }

    /**
     * Shows the up arrow for true and the down arrow for false; does nothing before the arrow view
     * exists.
     */
    public void updateArrowImage(boolean expanded) {
        if (arrowImage != null) {
            if (expanded) {
                arrowImage.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_arrow_up));
            } else {
                arrowImage.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_arrow_down));
            }
        }
    }

    public final void animateActionsAlpha() {
        if (Build.VERSION.SDK_INT >= 19) {

            // Example for expanding: the grid fades from 1 to 0 and the arrow from 0.7 to 0; for
            // collapsing the grid returns from 0 to 1 and the arrow from 0 to 0.7.
            int targetAlpha = expanded ? 1 : 0;
            int nonTargetAlpha = targetAlpha ^ 1;

            float targetArrowAlpha = targetAlpha == 1 ? 0f : 0.7f;

            float nonTargetArrowAlpha = expanded ? 0.7f : 0f;

            ObjectAnimator actionsAlpha = ObjectAnimator.ofFloat(actionsGrid, View.ALPHA, targetAlpha, nonTargetAlpha);

            ObjectAnimator arrowsAlpha = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, nonTargetArrowAlpha, targetArrowAlpha);

            ArrayList<Animator> list = new ArrayList<>();

            // The grid does not fade in the stacked layout; only the arrow fades there.
            if (!stacked) {
                list.add(actionsAlpha);
            }

            list.add(arrowsAlpha);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(list);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The layout change waits until both fades finish, so the fade runs before the
                    // frame resize.
                    applyExpandedState();
                }
            });

            set.start();
        } else {
            applyExpandedState();
        }
    }

    public void addCollapsedViews() {
        // Builds nothing unless the bottom background exists and is visible, leaving topContainer
        // and bottomActions null.
        if (baseBackground != null && baseBackground.getVisibility() != View.GONE && baseBackground.getVisibility() != View.INVISIBLE) {

            // A back arrow along the top, dimmed to 0.7 and hidden until showTopBottomArrows runs.
            topContainer = ViewFactory.createBackArrowView(baseBackground.getContext());
            topContainer.setPadding(baseBackground.getContext().getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big), 0, 0, 0);
            topContainer.setAlpha(0.7f);
            topContainer.setVisibility(View.GONE);
            baseBackground.addView(topContainer);

            LinearLayout collapse = createCollapseRow();

            View rightArrowContainer = ViewFactory.createTextArrowView(collapse.getContext());

            ImageView rightArrowImg = (ImageView) rightArrowContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow);
            // An up arrow with its text hidden, right-aligned at full width and hidden until
            // shown.
            rightArrowImg.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_arrow_up));

            rightArrowContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.arrow_text).setVisibility(View.GONE);

            collapse.addView(rightArrowContainer);

            collapse.setPadding(0, baseBackground.getContext().getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big), 0, 0);
            collapse.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            collapse.setGravity(Gravity.END);
            collapse.setVisibility(View.GONE);

            baseBackground.addView(collapse);

            // Stored so showTopBottomArrows and hideTopBottomArrows can fade it.
            bottomActions = collapse;
        }
    }

    public void bind(Object object) {
        // Dispatches on the runtime type; an object of any other type leaves the views unchanged.
        if (object instanceof Movie) {
            bindMovie((Movie) object);

        } else if (object instanceof EpgProgram) {
            bindEpg((EpgProgram) object);

        } else if (object instanceof Season) {
            bindSeason((Season) object);

        } else if (object instanceof Person) {
            bindPerson((Person) object);

        } else if (object instanceof Team) {
            bindTeam((Team) object);
        }
    }

    public void bindEpg(EpgProgram program) {
        final Context context = titleView.getContext();

        // Limits are reset on every bind so counts from a previous item do not accumulate.
        maxDescriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);
        visibleLineCount = 1;

        ageLimitContainer.removeAllViews();
        // The age-limit view is sized from the title text size; when the program has none the
        // container is hidden.
        View rating = program.createAgeLimitView(context, ageLimitContainer, (int) titleView.getTextSize());
        if (rating != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(rating);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }

        String subtitle = program.getSubtitle(context);
        String subtitle2 = program.getSubtitle2();

        // The translate icon appears only with more than one translation that is not marked
        // hidden.
        if (program.getTranslations().size() > 1 && !program.isTranslationHidden()) {
            translateIcon.setVisibility(View.VISIBLE);
        } else {
            translateIcon.setVisibility(View.GONE);
        }

        titleView.setText(CapsText.toCapsIfEnabled(context, program.getTitle()));

        // Example: with a base limit of 4 and only the first subtitle present, visibleLineCount
        // becomes 2 and maxDescriptionLines 5, giving the description the row the hidden subtitle
        // frees.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
            visibleLineCount++;
        } else {
            subtitleView.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        if (!TextUtils.isEmpty(subtitle2)) {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subtitle2);
            visibleLineCount++;
        } else {
            subtitle2View.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        descriptionView.setText(program.getDescription());
        arrowText.setText(program.getArrowText());

        titleView.setSingleLine();

        // The title is forced to one line before auto-sizing so the sizer fits it to that line.
        new TextAutoSizer(titleView).apply();
        new TextAutoSizer(subtitleView).apply();
        new TextAutoSizer(subtitle2View).apply();

        // Applies the base line limit; the info view and badges are then replaced for this
        // program.
        updateDescriptionLines(true);

        descriptionContainer.removeAllViews();
        descriptionContainer.addView(program.createInfoView(context));

        // Each badge follows one flag of the program; this is the only bind method that sets all
        // three.
        liveTypeView.setVisibility(program.isLive() ? View.VISIBLE : View.GONE);
        newTypeView.setVisibility(program.isNew() ? View.VISIBLE : View.GONE);
        periodTypeView.setVisibility(program.isPeriodic() ? View.VISIBLE : View.GONE);
    }

    public void bindMovie(Movie movie) {
        final Context context = titleView.getContext();
        maxDescriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);
        visibleLineCount = 1;

        ageLimitContainer.removeAllViews();
        View rating = movie.createAgeLimitView(context, ageLimitContainer, (int) titleView.getTextSize());
        if (rating != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(rating);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }

        // The live badge doubles as a custom label; Color.parseColor throws
        // IllegalArgumentException when a label color string is not a recognized color.
        if (!TextUtils.isEmpty(movie.getLabel())) {
            liveTypeView.setText(movie.getLabel());
            liveTypeView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(movie.labelBackgroundColor)) {
            liveTypeView.setBackgroundColor(Color.parseColor(movie.labelBackgroundColor));
        }
        if (!TextUtils.isEmpty(movie.labelTextColor)) {
            liveTypeView.setTextColor(Color.parseColor(movie.labelTextColor));
        }
        periodTypeView.setVisibility(movie.periodic ? View.VISIBLE : View.GONE);

        String subtitle = movie.getSubtitle();
        String subtitle2 = movie.getSubtitle2();

        // Movies show the translate icon whenever they have more than one translation, with no
        // hidden flag.
        if (movie.getTranslations().size() > 1) {
            translateIcon.setVisibility(View.VISIBLE);
        } else {
            translateIcon.setVisibility(View.GONE);
        }

        titleView.setText(CapsText.toCapsIfEnabled(context, movie.getTitle()));

        if (!subtitle.isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        if (!TextUtils.isEmpty(subtitle2)) {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subtitle2);
            visibleLineCount++;
        } else {
            subtitle2View.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        descriptionView.setText(movie.getDescription());
        arrowText.setText(movie.getArrowText());

        // The bottom line is shown only when text is present.
        if (!TextUtils.isEmpty(movie.getBottomText())) {
            bottomTextLineView.setVisibility(View.VISIBLE);
            bottomTextLine.setText(movie.getBottomText());
        }

        titleView.setSingleLine();

        new TextAutoSizer(titleView).apply();
        new TextAutoSizer(subtitleView).apply();
        new TextAutoSizer(subtitle2View).apply();

        updateDescriptionLines(true);

        descriptionContainer.removeAllViews();
        descriptionContainer.addView(movie.createInfoView(context));
    }

    public void bindSeason(Season season) {
        final Context context = titleView.getContext();

        maxDescriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);
        visibleLineCount = 1;

        // Seasons have no age limit and no subtitles, so the base limit always grows by two.
        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(CapsText.toCapsIfEnabled(context, season.getTitle()));

        subtitleView.setVisibility(View.GONE);
        maxDescriptionLines++;

        subtitle2View.setVisibility(View.GONE);
        maxDescriptionLines++;

        descriptionView.setText(season.getDescription());

        // The arrow text joins the season number and the localized season word with a space.
        arrowText.setText(season.getNumber() + " " + context.getString(team.halvatv.android.stb.atvcenter.daily.R.string.season));

        titleView.setSingleLine();

        new TextAutoSizer(titleView).apply();
        new TextAutoSizer(subtitleView).apply();
        new TextAutoSizer(subtitle2View).apply();

        updateDescriptionLines(true);

        // Clears any info view left by a previous program or movie.
        descriptionContainer.removeAllViews();
    }

    public void bindPerson(Person person) {
        final Context context = titleView.getContext();

        maxDescriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);
        visibleLineCount = 1;

        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(CapsText.toCapsIfEnabled(context, person.getTitle()));

        // People and teams may show one subtitle; the second subtitle is always hidden, adding one
        // line.
        if (!person.getSubtitle().isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleView.setText(person.getSubtitle());

        } else {
            subtitleView.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        subtitle2View.setVisibility(View.GONE);
        maxDescriptionLines++;

        descriptionView.setText(person.getDescription());

        // The arrow text is hidden for people and teams.
        arrowText.setVisibility(View.GONE);

        titleView.setSingleLine();

        new TextAutoSizer(titleView).apply();
        new TextAutoSizer(subtitleView).apply();
        new TextAutoSizer(subtitle2View).apply();

        updateDescriptionLines(true);

        descriptionContainer.removeAllViews();
    }

    public void bindTeam(Team teamInfo) {
        final Context context = titleView.getContext();

        maxDescriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.daily.R.integer.epg_description_lines);
        visibleLineCount = 1;

        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(CapsText.toCapsIfEnabled(context, teamInfo.getTitle()));

        if (!teamInfo.getSubtitle().isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleView.setText(teamInfo.getSubtitle());

        } else {
            subtitleView.setVisibility(View.GONE);
            maxDescriptionLines++;
        }

        subtitle2View.setVisibility(View.GONE);
        maxDescriptionLines++;

        descriptionView.setText(teamInfo.getDescription());

        arrowText.setVisibility(View.GONE);

        titleView.setSingleLine();

        new TextAutoSizer(titleView).apply();
        new TextAutoSizer(subtitleView).apply();
        new TextAutoSizer(subtitle2View).apply();

        updateDescriptionLines(true);

        descriptionContainer.removeAllViews();
    }

    public void setToggleListener(ToggleListener l) {
        listener = l;
    }

    public void setArrowsEnabled(boolean enabled) {
        arrowsEnabled = enabled;
    }

    /**
     * Read by the next onLayoutLogo that runs with logo animation enabled.
     */
    public void setLogoTranslation(int x, int y) {
        pendingLogoTranslateX = x;
        pendingLogoTranslateY = y;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Up and down scroll the description and report true when they scroll; left, back, center
        // and enter return false; any other key, and up or down at an edge, fall through to return
        // true.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * 3)) {
                    descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * 3);
                    return true;
                } else if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight())) {
                    descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight());
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * -3)) {
                    descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * -3);
                    return true;
                } else if (descriptionScroller.canScrollVertically(descriptionView.getLineHeight() * -1)) {
                    descriptionScroller.smoothScrollBy(0, descriptionView.getLineHeight() * -1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return false;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return false;
        }
        return true;
    }

    public Runnable ellipsisChecker = new Runnable() {
        @Override
        public void run() {

            // Runs after layout through post; with no layout yet it changes nothing.
            Layout layout = getDescriptionView(ChannelDetailsPresenter.this).getLayout();
            if (layout != null) {
                int lineCount = layout.getLineCount();

                // Example: with both subtitles shown, visibleLineCount is 3, so the description
                // counts as truncated when it has more than 6 - 3 = 3 lines.
                setDescriptionTruncated(ChannelDetailsPresenter.this, lineCount > 6 - getVisibleLineCount(ChannelDetailsPresenter.this));

                if (!stacked) {
                    // In the side-by-side layout the arrow stays visible when the text is
                    // truncated or arrows are enabled; otherwise it keeps its space but is
                    // invisible.
                    getArrowImage(ChannelDetailsPresenter.this).setVisibility(descriptionTruncated || arrowsEnabled ? View.VISIBLE : View.INVISIBLE);
                }

                // A single-line description leaves every control as it was.
                if (lineCount > 1) {
                    // An ellipsized last line reveals the bottom background and the more controls;
                    // the button keeps its space but stays invisible in the stacked layout.
                    if (layout.getEllipsisCount(lineCount - 1) > 1) {
                        getBaseBackground(ChannelDetailsPresenter.this).setVisibility(View.VISIBLE);
                        getMoreButton(ChannelDetailsPresenter.this).setVisibility(stacked ? View.INVISIBLE : View.VISIBLE);

                        // Notifies at most once while canNotifyListener stays false.
                        if (getListener(ChannelDetailsPresenter.this) != null && canNotifyListener(ChannelDetailsPresenter.this)) {
                            setCanNotifyListener(ChannelDetailsPresenter.this, false);
                            getListener(ChannelDetailsPresenter.this).onToggle(true);
                        }

                        getMoreContainer(ChannelDetailsPresenter.this).setVisibility(View.VISIBLE);
                        updateMoreMargins();

                        // Focus moves to the more button once, only on non-touch devices in the
                        // side-by-side layout without logo animation, and only if it is not
                        // already focused.
                        if (!getMoreButton(ChannelDetailsPresenter.this).isFocused() && descriptionFocusable && !isLogoAnimationEnabled(ChannelDetailsPresenter.this) && !stacked && !DeviceInfo.hasTouchscreen(activity)) {
                            setDescriptionFocusable(ChannelDetailsPresenter.this, false);
                            getMoreButton(ChannelDetailsPresenter.this).requestFocus();
                        }

                        // The limit is recomputed now that the bottom background is visible, so
                        // the offset loses the three lines that are allowed only while it is
                        // hidden.
                        descriptionView.setMaxLines(maxDescriptionLines + getDescriptionOffset(ChannelDetailsPresenter.this));
                    } else if (!stacked) {
                        setDescriptionFocusable(ChannelDetailsPresenter.this, false);

                        getMoreContainer(ChannelDetailsPresenter.this).setVisibility(View.GONE);
                        getBaseBackground(ChannelDetailsPresenter.this).setVisibility(View.GONE);
                        getMoreButton(ChannelDetailsPresenter.this).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Static accessors take the presenter as an argument; ellipsisChecker reads state through
     * several of them.
     */
    public static View getMoreContainer(ChannelDetailsPresenter target) {
        return target.moreContainer;
    }

    public static View getScrollUpButton(ChannelDetailsPresenter target) {
        return target.scrollUpButton;
    }

    public static View getScrollDownButton(ChannelDetailsPresenter target) {
        return target.scrollDownButton;
    }

    public static ScrollView getDescriptionScroller(ChannelDetailsPresenter target) {
        return target.descriptionScroller;
    }

    /**
     * Resets the scroller to full height; called when an expand transition starts.
     */
    public static void resetDescriptionScroller(ChannelDetailsPresenter target) {
        target.resetDescriptionHeight();
    }

    /**
     * Runs the full expand or collapse layout change without the fade.
     */
    public static void reapplyExpandedState(ChannelDetailsPresenter target) {
        target.applyExpandedState();
    }

    public static int getVisibleLineCount(ChannelDetailsPresenter target) {
        return target.visibleLineCount;
    }

    public static int getMaxDescriptionLines(ChannelDetailsPresenter target) {
        return target.maxDescriptionLines;
    }

    /**
     * Computes the offset on demand, so the result depends on the current background visibility
     * and subtitles.
     */
    public static int getDescriptionOffset(ChannelDetailsPresenter target) {
        return target.computeDescriptionOffset();
    }

    public static TextView getDescriptionView(ChannelDetailsPresenter target) {
        return target.descriptionView;
    }

    public static FrameLayout getBaseBackground(ChannelDetailsPresenter target) {
        return target.baseBackground;
    }

    public static LinearLayout getBottomActions(ChannelDetailsPresenter target) {
        return target.bottomActions;
    }

    public static View getTopContainer(ChannelDetailsPresenter target) {
        return target.topContainer;
    }


    public static boolean isLogoAnimationEnabled(ChannelDetailsPresenter target) {
        return target.logoAnimationEnabled;
    }

    public static ImageView getArrowImage(ChannelDetailsPresenter target) {
        return target.arrowImage;
    }

    public static boolean isDescriptionTruncated(ChannelDetailsPresenter target) {
        return target.descriptionTruncated;
    }

    public static boolean isStacked(ChannelDetailsPresenter target) {
        return target.stacked;
    }

    public static boolean isExpanded(ChannelDetailsPresenter target) {
        return target.expanded;
    }

    public static Button getMoreButton(ChannelDetailsPresenter target) {
        return target.moreButton;
    }

    public static TextView getSubtitleView(ChannelDetailsPresenter target) {
        return target.subtitleView;
    }

    public static TextView getSubtitle2View(ChannelDetailsPresenter target) {
        return target.subtitle2View;
    }

    public static boolean isDescriptionFocusable(ChannelDetailsPresenter target) {
        return target.descriptionFocusable;
    }

    public static boolean canNotifyListener(ChannelDetailsPresenter target) {
        return target.canNotifyListener;
    }

    public static ToggleListener getListener(ChannelDetailsPresenter target) {
        return target.listener;
    }

    /**
     * Applies the margin rule of updateMoreMargins to the given presenter.
     */
    public static void updateMoreMarginsFor(ChannelDetailsPresenter target) {
        target.updateMoreMargins();
    }
}
