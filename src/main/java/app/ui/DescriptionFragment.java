/*
 * Shows a full-screen detail panel for the value wrapped in the "card" argument, which can be an
 * EpgProgram, MovieCard2, SeasonItem or TeamEntry, and fills its text and image views by type.
 * onCreateView binds the views and adds icon-only action buttons for EpgProgram and MovieCard2
 * values. It then fills the content through updateContent and slides the panel in. The host
 * forwards D-pad keys through handleKey: up and down scroll the description, right walks along the
 * action row, and left walks back. Left with no earlier action slides the panel out and pops the
 * back stack. The genre action changes the card's selected genre and re-runs updateContent on the
 * same views.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import androidx.leanback.widget.Action;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class DescriptionFragment extends Fragment {

    /**
     * Painted on the background view in onCreateView.
     */
    public int accentColor;
    /**
     * Distance in pixels that the panel travels vertically when it slides in and out.
     */
    public int cardWidth;


    public View rootContainer;
    public View titleContainer;
    /**
     * Shared by every method and read with instanceof checks; a value of none of the four handled
     * types leaves the content views unfilled.
     */
    public ObjectValue card;
    public FrameLayout ageLimitContainer;
    public TextView subtitleView;
    public TextView subtitle2View;
    public TextView descriptionView;
    public TextView sectionView;
    public View backgroundView;
    public ImageView logoImage;
    public ScrollView scrollContainer;
    public TextView titleView;
    public TextView backView;
    public LinearLayout actionsView;
    public View scrollUpArrow;
    public View scrollDownArrow;
    /**
     * Set once the exit animation starts, so later left presses cannot start a second exit.
     */
    private boolean exiting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without a "card" argument, card stays null, and onCreateView and updateContent use
            // it unchecked, so callers must supply one.
            if (arguments.getSerializable("card") != null) {
                card = (ObjectValue) arguments.getSerializable("card");
            }
        }

        accentColor = ContextCompat.getColor(getContext(), R.color.base_brand_secondary);
        cardWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.card_movie_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against container; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_description_full, null);

        backgroundView = rootView.findViewById(R.id.background);
        backgroundView.setBackgroundColor(accentColor);

        ageLimitContainer = rootView.findViewById(R.id.agelimit_container);
        titleView = rootView.findViewById(R.id.title);
        backView = rootView.findViewById(R.id.back);

        titleContainer = rootView.findViewById(R.id.title_container);
        subtitleView = rootView.findViewById(R.id.subtitle);
        subtitle2View = rootView.findViewById(R.id.subtitle2);
        descriptionView = rootView.findViewById(R.id.description);
        sectionView = rootView.findViewById(R.id.section);
        actionsView = rootView.findViewById(R.id.actionsView);
        logoImage = rootView.findViewById(R.id.image);
        scrollContainer = rootView.findViewById(R.id.scroll_container);
        scrollUpArrow = rootView.findViewById(R.id.scroll_up);
        scrollDownArrow = rootView.findViewById(R.id.scroll_down);

        // The names let a shared-element transition pair the logo, title, subtitles and
        // description with views that carry the same names on another screen.
        if (AndroidUtils.isTransitionSupported()) {
            rootView.setTransitionName("share");
            logoImage.setTransitionName("share_logo");
            rootView.findViewById(R.id.title_view).setTransitionName("share_title");
            subtitleView.setTransitionName("share_subtitle");
            subtitle2View.setTransitionName("share_subtitle2");
            descriptionView.setTransitionName("share_desc");
        }

        rootContainer = rootView.findViewById(R.id.root_container);

        // Only EpgProgram and MovieCard2 cards get actions. Remind (200) is added when the app's
        // version code is below the card's min version, and search (300) is always added.
        // Translate (400) is added only with more than one genre, which keeps the genre list
        // non-empty for the click handler at that time.
        if (card.getValue() instanceof EpgProgram) {
            EpgProgram program = (EpgProgram) card.getValue();
            if (ApplicationBase.getVersionCode() < ((EpgProgram) card.getValue()).getMinVersion()) {
                actionsView.addView(createActionView(container, new Action(200, getContext().getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind))));
            }
            actionsView.addView(createActionView(container, new Action(300, getContext().getResources().getString(R.string.search), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_search))));
            if(program.getGenres().size() > 1){
                actionsView.addView(createActionView(container, new Action(400, getContext().getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_translate))));
            }

        } else if (card.getValue() instanceof MovieCard2) {
            MovieCard2 program = (MovieCard2) card.getValue();
            if (ApplicationBase.getVersionCode() < ((MovieCard2) card.getValue()).minVersion) {
                actionsView.addView(createActionView(container, new Action(200, getContext().getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind))));
            }
            actionsView.addView(createActionView(container, new Action(300, getContext().getResources().getString(R.string.search), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_search))));
            if(program.getGenres().size() > 1){
                actionsView.addView(createActionView(container, new Action(400, getContext().getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_translate))));
            }

        }

        // Must run before animateEnter, whose start callback reads the subtitle visibilities that
        // updateContent sets.
        updateContent();

        // The logo takes focus first so a focused view exists even with an empty action row;
        // focusAction(0) then moves focus to the first action if there is one and sets the back
        // label.
        logoImage.setFocusable(true);
        logoImage.requestFocus();

        focusAction(0);
        animateEnter();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();


        // The scheduled callback shows both scroll arrows once the scroll container reports it can
        // scroll; it never hides them.
        new RepeatingTimer(300, t ->{
            if(scrollContainer != null && AndroidUtils.isScrollable(scrollContainer)){
                scrollUpArrow.setVisibility(View.VISIBLE);
                scrollDownArrow.setVisibility(View.VISIBLE);
            }
        }).scheduleNext();


    }

    /**
     * Runs on first build and again after each genre change, rewriting the views from the card's
     * current value.
     */
    public void updateContent() {
        if (card.getValue() instanceof EpgProgram) {
            EpgProgram program = (EpgProgram) card.getValue();
            String imageUrl = program.getImageUrl();

            ImageLoaderManager.getInstance().loadImage(logoImage, AppCompatResources.getDrawable(logoImage.getContext(), R.drawable.ic_movie_empty), imageUrl);

            // Emptied first so repeated calls do not stack a second badge on top of the first.
            ageLimitContainer.removeAllViews();
            // The title's text size in pixels is passed in so the badge can be sized against the
            // title; a null result hides the container.
            View ageLimitView = program.buildExtraView(getActivity(), ageLimitContainer, (int) titleView.getTextSize());
            if (ageLimitView != null) {
                ageLimitContainer.addView(ageLimitView);
                ageLimitContainer.setVisibility(View.VISIBLE);
            } else {
                ageLimitContainer.setVisibility(View.GONE);
            }

            sectionView.setText(program.getSection());
            titleView.setText(program.getTitle());
            subtitleView.setText(program.getSubtitle(getContext()));
            subtitle2View.setText(program.getSubtitle2());
            descriptionView.setText(program.getDescription());
        } else if (card.getValue() instanceof MovieCard2) {
            MovieCard2 program = (MovieCard2) card.getValue();
            String imageUrl = program.getImageUrl();

            ImageLoaderManager.getInstance().loadImage(logoImage, AppCompatResources.getDrawable(logoImage.getContext(), R.drawable.ic_movie_empty), imageUrl);

            ageLimitContainer.removeAllViews();
            View ageLimitView = program.buildExtraView(getActivity(), ageLimitContainer, (int) titleView.getTextSize());
            if (ageLimitView != null) {
                ageLimitContainer.addView(ageLimitView);
                ageLimitContainer.setVisibility(View.VISIBLE);
            } else {
                ageLimitContainer.setVisibility(View.GONE);
            }

            titleView.setText(program.getTitle());
            subtitleView.setText(program.getSubtitle());
            subtitle2View.setText(program.getSubtitle2());
            sectionView.setText(program.getSection());
            descriptionView.setText(program.getDescription());
        } else if (card.getValue() instanceof SeasonItem){
            SeasonItem item = (SeasonItem) card.getValue();
            String imageUrl = item.getSeasonId();

            ImageLoaderManager.getInstance().loadImage(logoImage, AppCompatResources.getDrawable(logoImage.getContext(), R.drawable.ic_movie_empty), imageUrl);

            ageLimitContainer.setVisibility(View.GONE);

            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDescription());
        }else if (card.getValue() instanceof TeamEntry){
            TeamEntry item = (TeamEntry) card.getValue();
            String imageUrl = item.getLogoUrl();

            // Team logos are fitted inside the view on a themed backdrop colour and loaded through
            // loadThumb with a different placeholder.
            logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoImage.setBackgroundColor(ThemeHelper.getThemeColor(getContext(), R.attr.colorLogoIconBackground, R.color.white_soft));

            ImageLoaderManager.getInstance().loadThumb(logoImage, AppCompatResources.getDrawable(logoImage.getContext(), R.drawable.background_default_thumb), imageUrl);

            ageLimitContainer.setVisibility(View.GONE);

            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDescription());
        }


        // Empty subtitles become GONE, so they take no space, and the animations count them as
        // absent when picking the description's line cap.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitleView.getText()) ? View.GONE : View.VISIBLE);
        subtitle2View.setVisibility(TextUtils.isEmpty(subtitle2View.getText()) ? View.GONE : View.VISIBLE);

        FontApplier.applyFont(subtitleView, FontApplier.FontStyle.light);
        FontApplier.applyFont(subtitle2View, FontApplier.FontStyle.light);
        FontApplier.applyFont(titleView, FontApplier.FontStyle.light);
        FontApplier.applyFont(titleContainer, FontApplier.FontStyle.light);
        FontApplier.applyFont(descriptionView);


        // A new MarqueeController is created for each of these views on every call.
        new MarqueeController(titleView).start();
        new MarqueeController(subtitleView).start();
        new MarqueeController(subtitle2View).start();

    }

    /**
     * Builds one action button that shows only its icon at a fixed width until focused, then
     * widens to fit its label.
     */
    public final View createActionView(ViewGroup parent, Action action) {

        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.lb_action_1_line, parent, false);
        final Button button = (Button) v.findViewById(R.id.lb_action_button);

        button.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        button.setText(action.getLabel1());

        int padding_end_iconOnly = v.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
        int padding_vertical = v.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
        int padding_horizontal = v.getResources().getDimensionPixelSize(R.dimen.details_logo_padding_top);
        // The collapsed width is iconSize plus leftRightExtra on each side. For example, icon 24,
        // big padding 16 and internal padding 8 give 24 + 24 + 24 = 72 px.
        int leftRightExtra = v.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big) + v.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
        int padding_end = v.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big);
        int iconSize = v.getResources().getDimensionPixelSize(R.dimen.details_action_icon_size);

        v.setPaddingRelative(padding_end + padding_horizontal, padding_vertical, padding_end_iconOnly, padding_vertical);
        button.getLayoutParams().width = iconSize + leftRightExtra + leftRightExtra;

        FontApplier.applyButtonFont(button);

        v.setFocusable(true);
        // Actions with an empty label never change size. For the others, gaining focus restores
        // the label and lets the width wrap it, and losing focus clears the text and returns to
        // the collapsed width. requestLayout is needed because the params object is edited in
        // place.
        v.setOnFocusChangeListener((view, hasFocus) -> {

            if (TextUtils.isEmpty(action.getLabel1())) {
                return;
            }
            if (hasFocus) {
                button.setText(action.getLabel1());
                button.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                button.requestLayout();
            } else {
                button.setText("");
                button.getLayoutParams().width = iconSize + leftRightExtra + leftRightExtra;
                button.requestLayout();
            }

        });
        // On click only id 400 has an effect here: it advances the card's selected genre and
        // redraws the content.
        v.setOnClickListener(view -> {
            if ((int) action.getId() == 400) {

                if (card.getValue() instanceof EpgProgram) {
                    EpgProgram program = (EpgProgram) card.getValue();
                    // With genres [A, B, C] and B selected, index 1 gives 3 > 2, so C is chosen.
                    // With C selected, 3 > 3 fails and the choice wraps to A. A selected genre not
                    // in the list (index -1) also restarts at A.
                    int currentIndex = program.getGenres().indexOf(program.selectedGenre);
                    int itemsCount = program.getGenres().size();
                    if (itemsCount > currentIndex + 1 && currentIndex != -1)
                        program.setGenre(program.getGenres().get(currentIndex + 1));
                    else
                        program.setGenre(program.getGenres().get(0));
                    updateContent();
                }
                if (card.getValue() instanceof MovieCard2) {
                    MovieCard2 program = (MovieCard2) card.getValue();
                    int currentIndex = program.getGenres().indexOf(program.selectedGenre);
                    int itemsCount = program.getGenres().size();

                    if (itemsCount > currentIndex + 1 && currentIndex != -1)
                        program.setGenre(program.getGenres().get(currentIndex + 1));
                    else
                        program.setGenre(program.getGenres().get(0));

                    updateContent();

                }

            }
        });

        return v;
    }


    /**
     * Checks whether each child itself holds focus, so it returns -1 while the logo or any other
     * view outside the row is focused.
     */
    public final int getFocusedActionIndex() {
        if (actionsView.getChildCount() > 0) {
            for (int i = 0; i < actionsView.getChildCount(); i++) {
                if (actionsView.getChildAt(i).isFocused()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An out-of-range index moves no focus but still sets the label, which tells what left will
     * do: "back" at the first action or before it, "toleft" further along.
     */
    public final void focusAction(int index) {
        if (actionsView.getChildCount() > index && index >= 0) {
            actionsView.getChildAt(index).requestFocus();
        }
        if (index <= 0) {
            backView.setText(getString(R.string.back));
        } else {
            backView.setText(getString(R.string.toleft));
        }

    }

    /**
     * Slides rootContainer from cardWidth below its place up to 0 while the background fades in,
     * both over the same resource duration.
     */
    public void animateEnter() {
        //load animation duration value from resource
        int duration = getResources().getInteger(R.integer.duration_epgchannel_enter);

        ObjectAnimator animationHide = ObjectAnimator.ofFloat(rootContainer, View.TRANSLATION_Y, cardWidth, 0);
        ObjectAnimator animationAlphaBack = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationHide, animationAlphaBack);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // While moving, the description is capped by the visible subtitle rows: 5 lines
                // with both, 7 with one, and 8 with none. The cap is lifted at the end so the full
                // text can scroll.
                if (subtitleView.getVisibility() == View.VISIBLE) {
                    descriptionView.setMaxLines(subtitle2View.getVisibility() == View.VISIBLE ? 5 : 7);
                } else {
                    descriptionView.setMaxLines(subtitle2View.getVisibility() == View.VISIBLE ? 7 : 8);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                descriptionView.setMaxLines(Integer.MAX_VALUE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();

    }

    /**
     * Reverses the enter motion, but fades the whole fragment view rather than just the
     * background.
     */
    public void animateExit() {
        //load animation duration value from resource
        int duration = getResources().getInteger(R.integer.duration_epgchannel_enter);

        ObjectAnimator animationHide = ObjectAnimator.ofFloat(rootContainer, View.TRANSLATION_Y, 0, cardWidth);
        ObjectAnimator animationAlphaBack = ObjectAnimator.ofFloat(getView(), "alpha", 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationHide, animationAlphaBack);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // TeamEntry cards get a fixed 4-line cap; the others use the same subtitle-based
                // caps as animateEnter.
                if(card.getValue() instanceof TeamEntry)
                    descriptionView.setMaxLines(4);
                else if (subtitleView.getVisibility() == View.VISIBLE) {
                    descriptionView.setMaxLines(subtitle2View.getVisibility() == View.VISIBLE ? 5 : 7);
                } else {
                    descriptionView.setMaxLines(subtitle2View.getVisibility() == View.VISIBLE ? 7 : 8);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // End and cancel both hide the view and pop the back stack, so an interrupted exit
                // still closes the panel.
                getView().setVisibility(View.INVISIBLE);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                getView().setVisibility(View.INVISIBLE);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();

    }

    /**
     * Returns true for the four D-pad directions and false for any other key, so the caller can
     * handle the rest.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {

        switch (keyEvent.getKeyCode()) {

            case KeyEvent.KEYCODE_DPAD_UP:

                // Scrolls two description line heights when that check passes, otherwise one.
                if (scrollContainer.canScrollVertically(-descriptionView.getLineHeight() * 2)) {
                    scrollContainer.smoothScrollBy(0, -descriptionView.getLineHeight() * 2);
                } else if (scrollContainer.canScrollVertically(-descriptionView.getLineHeight()))
                    scrollContainer.smoothScrollBy(0, -descriptionView.getLineHeight());


                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (scrollContainer.canScrollVertically(descriptionView.getLineHeight() * 2)) {
                    scrollContainer.smoothScrollBy(0, descriptionView.getLineHeight() * 2);
                } else if (scrollContainer.canScrollVertically(descriptionView.getLineHeight())) {
                    scrollContainer.smoothScrollBy(0, descriptionView.getLineHeight());
                }


                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                // If the first action is focused or no action is, left starts the exit instead of
                // moving focus.
                if (getFocusedActionIndex() > 0) {
                    focusAction(getFocusedActionIndex() - 1);
                } else if (!exiting) {
                    exiting = true;
                    animateExit();
                }


                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // From no focus (-1) this focuses the first action; past the last action,
                // focusAction leaves focus where it is.
                focusAction(getFocusedActionIndex() + 1);


                return true;
        }
        return false;
    }

    /**
     * Entry point for the host, delegating to handleKeyEvent.
     */
    public boolean handleKey(KeyEvent keyEvent) {
        return handleKeyEvent(keyEvent);
    }
}
