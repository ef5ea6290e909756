/*
 * Shows a Leanback guided-step screen for one channel. onStart reads the serialized "channel"
 * argument, puts its name in the breadcrumb and a generated logo in the icon view, then starts an
 * ImageCarousel on that view. ChannelGuidanceStylist inflates a custom layout whose description
 * text can take focus and scroll. handleKeyEvent maps D-pad keys onto entering, leaving and
 * top-checking that scroll mode. The actions grid's window alignment is applied again on each
 * focus change, and 500 ms after the view is created the first selectable action is focused.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelGuidanceFragment extends GuidedStepSupportFragment {
    /**
     * Assigned only in onStart when the arguments hold "channel", so it is null until then.
     */
    public SourceInfo channel;


    /** ImageCarousel that loads the channel logo into the icon view */
    public ImageCarousel imageCarousel;
    /** Title container of the background layout */
    public View titleContainer;

    /** ChannelGuidanceStylist that shows the description and handles its scrolling */
    public ChannelGuidanceStylist guidanceStylist;

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // The id passed here is the same reserved id that focusFirstAction skips, so it is handled
        // the same way in both places.
        ActionStylist stylist = new ActionStylist();
        stylist.setNonSelectableIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.guidance_base_background, container, false);

        // Kept so the stylist's focus listener can recolour the title area; that listener uses it
        // without a null check.
        titleContainer = result.findViewById(R.id.title_container);
        return result;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        guidanceStylist = new ChannelGuidanceStylist();
        return guidanceStylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid can still be missing before super.onCreateView runs, hence the null check;
        // onViewCreated applies the same alignment again.
        final BaseGridView list = getGuidedActionsStylist().getActionsGridView();
        if (list != null) {
            list.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.guidance_action_offset));
            // Low-edge alignment with the offset keeps the focused action guidance_action_offset
            // pixels from the grid's low edge rather than centring it.
            list.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel so its handler-driven loading ends with the fragment.
        if (imageCarousel != null) {
            imageCarousel.stop();
        }
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        super.onGuidedActionFocused(action);
        // Applied again on every focus change, so the alignment from onViewCreated stays in force
        // while the user moves through the actions.
        BaseGridView list = getGuidedActionsStylist().getActionsGridView();
        if (list != null) {
            list.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.guidance_action_offset));
            list.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
        }
    }

    @Override
    public int onProvideTheme() {
        // Resolves the theme from the styleSettings attribute, with the transparent settings style
        // as the fallback.
        return ThemeHelper.resolveTheme(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = getActivity();
        // getArguments() must be non-null; without a "channel" key, no header, logo or carousel is
        // set up.
        if (getArguments().containsKey("channel")) {
            channel = (SourceInfo) getArguments().getSerializable("channel");
            getGuidanceStylist().getBreadcrumbView().setAllCaps(false);
            getGuidanceStylist().getBreadcrumbView().setText(channel.getName());
            // The generated logo fills the icon view straight away; the carousel later loads into
            // the same view.
            getGuidanceStylist().getIconView().setImageBitmap(LogoLoader.createLogoBitmap(context, LogoLoader.LogoType.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width),
                    channel.getName(), channel.getBadge(),
                    ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft)));
            // onStart runs again on every restart, so the old carousel is stopped first and two
            // loaders never write to the icon view at once.
            if (imageCarousel != null) {
                imageCarousel.stop();
            }
            Handler h = new Handler();
            imageCarousel = new ImageCarousel(context, h, getGuidanceStylist().getIconView(), LogoLoader.LogoType.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width));
            // Posting the load onto the carousel's own handler defers it until after onStart
            // returns, on the looper of the thread running onStart.
            h.post(()->{
                imageCarousel.load(channel);
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BaseGridView list = getGuidedActionsStylist().getActionsGridView();
        if (list != null) {
            list.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.guidance_action_offset));
            list.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
        }
        Handler h = new Handler();
        // Deferred so the actions exist by the time focus is placed; focusFirstAction returns
        // quietly if the grid or the actions are still missing.
        h.postDelayed(this::focusFirstAction, 500);
    }

    /**
     * Gives the grid focus, then searches forward from the current selection (used only if it is
     * 1..size-1, otherwise from 0). It selects the first action whose id is neither reserved id.
     * Example: with actions [reserved, A, B] and selection 0, it selects index 1. It never wraps
     * back before the start, so if every later action is reserved the selection stays as it was.
     */
    public void focusFirstAction() {
        if (getGuidedActionsStylist().getActionsGridView() == null)
            return;

        if (this.getActions() == null)
            return;

        getGuidedActionsStylist().getActionsGridView().requestFocus();

        int start = 0;
        if (getSelectedActionPosition() > 0 && getSelectedActionPosition() < getActions().size())
            start = getSelectedActionPosition();

        for (int i = start; i < getActions().size(); i++) {
            if (getActions().size() > i) {
                GuidedAction action = getActions().get(i);
                // Skip actions with the reserved ids
                if (action.getId() != -9223372036854775806L && action.getId() != -9223372036854775805L) {
                    setSelectedActionPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * Sets the description to the text.
     *
     * @param resId The resource id of text to set as description
     */
    public void setDescription(@StringRes int resId) {
        // Resolves the string resource and hands it to the String overload.
        setDescription(getString(resId));
    }

    /**
     * Sets the description to the text.
     *
     * @param description The text to set as description
     */
    public void setDescription(String description) {
        // guidanceStylist is assigned only in onCreateGuidanceStylist, so this needs that to have
        // run first.
        guidanceStylist.setDescription(description);
    }

    /**
     * Returns true for Right only when scroll mode was left and focus moved, and for Left only
     * when scroll mode was entered. Down always returns false. Up returns true only while
     * scrolling with the text already at its top.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return guidanceStylist.exitDescriptionScroll();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return guidanceStylist.enterDescriptionScroll();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                return guidanceStylist.isAtTop();
            default:
                break;
        }
        return false;
    }

    /**
     * A guidance stylist with a scrollable description and a back hint.
     */
    public class ChannelGuidanceStylist extends GuidanceStylist {
        /**
         * These four colours are resolved in onCreateView and swapped by the description's focus
         * listener for focused and unfocused states.
         */
        public int titleBackgroundColor;
        public int titleBackgroundSelectedColor;
        public int titleIconBackgroundColor;
        public int titleIconBackgroundSelectedColor;
        public TextView backView;
        public View arrowLeft;
        /**
         * Set true by enterDescriptionScroll and on focus gain, and false by exitDescriptionScroll
         * and on focus loss, so it follows the description's focus.
         */
        public boolean scrollingActive;
        public TextView descriptionContent;
        public TextView sectionView;
        /**
         * Written only by ellipsisCheckRunnable; while false, enterDescriptionScroll refuses to
         * start.
         */
        public boolean hasEllipsis;
        /**
         * Created with the stylist, so it posts to the looper of the thread that built it, which
         * is the one calling onCreateGuidanceStylist.
         */
        public Handler handler = new Handler();
        public ScrollingMovementMethod scrollMethod = new ScrollingMovementMethod();


        @Override
        public int onProvideLayoutId() {
            // This layout must provide guidance_description_content, section, back and arrow_left,
            // along with the standard guidance views that super binds.
            return R.layout.guidance_channelcontorl_base;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
            View v = super.onCreateView(inflater, container, guidance);
            final Context context = container.getContext();
            titleBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorTitleBackground, R.color.base_brand);
            titleBackgroundSelectedColor = ThemeHelper.resolveColor(context, R.attr.colorTitleBackgroundSelected, R.color.base_brand);
            titleIconBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorTitleIconBackground, R.color.base_brand);
            titleIconBackgroundSelectedColor = ThemeHelper.resolveColor(context, R.attr.colorTitleIconBackgroundSelected, R.color.base_brand);
            descriptionContent = v.findViewById(R.id.guidance_description_content);
            sectionView = v.findViewById(R.id.section);
            backView = v.findViewById(R.id.back);
            arrowLeft = v.findViewById(R.id.arrow_left);
            // These stay hidden until revealViewsRunnable shows them; the standard description
            // view is shown only if it already has text.
            backView.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            sectionView.setVisibility(View.INVISIBLE);
            descriptionContent.setVisibility(View.INVISIBLE);
            getBreadcrumbView().setVisibility(View.INVISIBLE);
            getDescriptionView().setVisibility(TextUtils.isEmpty(getDescriptionView().getText()) ? View.INVISIBLE : View.VISIBLE);

            FontApplier.applyFont(v, FontApplier.FontStyle.light);
            FontApplier.applyFont(descriptionContent);
            scrollingActive = false;
            // The scrollbar stays off until enableDescriptionScroll turns it on, either on focus
            // or when the views are revealed.
            descriptionContent.setVerticalScrollBarEnabled(false);
            // On focus gain this attaches the scroll method, highlights the title area and
            // colours, and switches the hint to the back text. On loss it restores the normal
            // colours and the toleft hint.
            descriptionContent.setOnFocusChangeListener((v2, hasFocus) -> {
                final Context context2 = v2.getContext();
                if (hasFocus) {
                    enableDescriptionScroll();
                    titleContainer.setBackgroundColor(titleBackgroundSelectedColor);
                    backView.setText(CapsText.getText(context2, R.string.back));
                    arrowLeft.setBackgroundColor(titleIconBackgroundSelectedColor);
                } else {
                    titleContainer.setBackgroundColor(titleBackgroundColor);
                    backView.setText(CapsText.getText(context2, R.string.toleft));
                    arrowLeft.setBackgroundColor(titleIconBackgroundColor);
                }
                final TextView titleView = getTitleView();
                if (titleView != null) {
                    titleView.setTextColor(ContextCompat.getColor(context2, hasFocus ? R.color.base_highlight : R.color.white_soft));
                }
                if (getDescriptionView() != null) {
                    getDescriptionView().setTextColor(ContextCompat.getColor(context2, hasFocus ? R.color.base_highlight : R.color.white_soft));
                }
                descriptionContent.invalidate();
                scrollingActive = hasFocus;
            });
            // Posted so it runs after the text has been laid out. If there is still no Layout by
            // then, hasEllipsis stays false and Left is never consumed.
            descriptionContent.post(ellipsisCheckRunnable);
            // The views are revealed 750 ms (250 × 3) after creation.
            handler.postDelayed(revealViewsRunnable, 250 * 3);
            return v;
        }

        /**
         * Attaches the shared ScrollingMovementMethod and keeps the scrollbar from fading, so the
         * scroll position stays visible.
         */
        public void enableDescriptionScroll() {
            descriptionContent.setMovementMethod(scrollMethod);
            descriptionContent.setVerticalScrollBarEnabled(true);
            descriptionContent.setScrollbarFadingEnabled(false);
        }

        /**
         * Enter in scrolling mode for the description
         *
         * @return If scrolling mode was entered
         */
        public boolean enterDescriptionScroll() {
            // Scroll mode is offered only for truncated text and is never entered twice.
            if (!hasEllipsis || scrollingActive)
                return false;
            scrollingActive = true;
            // The movement method is cleared here; the focus listener attaches it again once
            // requestFocus succeeds.
            descriptionContent.setMovementMethod(null);
            descriptionContent.setFocusable(true);
            descriptionContent.setFocusableInTouchMode(true);
            descriptionContent.requestFocus();
            return true;
        }

        /**
         * Leave scrolling mode
         *
         * @return If scrolling mode was left
         */
        public boolean exitDescriptionScroll() {
            if (!scrollingActive)
                return false;
            // Focus goes to the nearest view on the right. If there is none, or it refuses focus,
            // scroll mode stays on and false is returned.
            View next = descriptionContent.focusSearch(View.FOCUS_RIGHT);
            if (next == null || !next.requestFocus())
                return false;
            scrollingActive = false;
            descriptionContent.setMovementMethod(null);
            return true;
        }

        /**
         * Checks if scrolling is at top
         *
         * @return If scrolling mode is active and the description is at its top
         */
        public boolean isAtTop() {
            if (!scrollingActive)
                return false;
            // canScrollVertically(-1) is false when there is no content above the current
            // position, so this is true only at the top.
            return !descriptionContent.canScrollVertically(-1);
        }

        /**
         * Sets description to content text view and hides description if text is empty
         *
         * @param description Description to show
         */
        public void setDescription(String description) {
            // Calls made while the fragment is not added are ignored. description must be
            // non-null, and "." leaves the current text unchanged.
            if (isAdded()) {
                if (!description.equalsIgnoreCase(".")) {
                    descriptionContent.setText(description);
                }
                // Visibility follows the standard description view's own text, which is hidden as
                // GONE when empty.
                getDescriptionView().setVisibility(TextUtils.isEmpty(getDescriptionView().getText()) ? View.GONE : View.VISIBLE);
            }

        }

        public Runnable revealViewsRunnable = new Runnable() {
            @Override
            public void run() {
                // If the fragment was removed before the 750 ms delay passed, nothing is revealed.
                if (isAdded()) {
                    backView.setVisibility(View.VISIBLE);
                    arrowLeft.setVisibility(View.VISIBLE);
                    sectionView.setVisibility(View.VISIBLE);
                    descriptionContent.setVisibility(View.VISIBLE);
                    getBreadcrumbView().setVisibility(View.VISIBLE);
                    enableDescriptionScroll();
                }
            }
        };

        public Runnable ellipsisCheckRunnable = new Runnable() {
            @Override
            public void run() {
                Layout layout = descriptionContent.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines <= 0)
                        return;
                    int ellipsisCount = layout.getEllipsisCount(lines - 1);
                    hasEllipsis = ellipsisCount > 0;
                    if (hasEllipsis) {
                        sectionView.setText(CapsText.getText(descriptionContent.getContext(), R.string.toleft));
                    }
                }
            }
        };
    }

    public boolean handleKey(KeyEvent event) {
        // Delegates to handleKeyEvent unchanged.
        return handleKeyEvent(event);
    }
}
