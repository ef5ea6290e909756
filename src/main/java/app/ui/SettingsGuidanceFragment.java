/*
 * Drives a Leanback guided-step settings screen: the left pane shows a title, a scrollable long
 * description, a section label, a back hint and a delayed progress bar, and the right pane lists
 * icon actions. The fragment builds the inner DescriptionStylist and an ActionStylist, then
 * forwards many of its public calls to the description stylist behind isAdded() checks. D-pad keys
 * passed to handleKeyEvent move focus between the description and the action list, and scroll the
 * description by line heights. Action icons are dimmed or restored by copying their drawables and
 * changing the copy's alpha. Hidden actions stay reachable by id through hiddenActions.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.StringRes;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The public view and stylist fields are null until onCreateGuidanceStylist,
 * onCreateActionsStylist, onCreateBackgroundView and onCreateView have run.
 */
public class SettingsGuidanceFragment extends ActionIconStepFragment {
    public DescriptionStylist descriptionStylist;
    public ActionStylist actionStylist;
    public View actionFragmentRoot;
    public View titleContainer;
    /**
     * When true, onCreateView posts focusFirstAction to run 100 ms later, so this must be set
     * before the view is created.
     */
    public boolean focusOnStart = true;

    /**
     * An override that returns true makes the stylist set center_vertical to GONE when the
     * guidance view is built.
     */
    public boolean isCenterVerticalHidden() {
        return false;
    }

    //OVERRIDES ActionIconStepFragment -------------------------------------------------------------

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        actionStylist = new ActionStylist();
        // Rows with this id go to the stylist's exclusion list, and focusFirstAction skips this id
        // when it picks the row to select.
        actionStylist.setExcludedIds(new Long[]{-9223372036854775806L});
        return actionStylist;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        descriptionStylist = new DescriptionStylist();
        return descriptionStylist;
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.resolveTheme(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.guidance_base_background, container, false);
        // The title container comes from the background layout, not from the guidance pane.
        titleContainer = view.findViewById(R.id.title_container);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        actionFragmentRoot = view.findViewById(androidx.leanback.app.R.id.action_fragment_root);
        // The post uses a Handler on the calling thread's looper, so focusFirstAction runs only
        // after this method has returned the view.
        if (focusOnStart) new Handler().postDelayed(this::focusFirstAction, 100);

        // Places the focused row toward the grid's low edge, offset by guidance_action_offset.
        // onGuidedActionFocused applies the same two settings again after every focus change.
        BaseGridView actionsGridView = getGuidedActionsStylist().getActionsGridView();
        if (actionsGridView != null) {
            actionsGridView.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.guidance_action_offset));
            actionsGridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending 750 ms reveal, so the left-pane texts are not shown after the view
        // is gone. The progress task is removed only by hideProgress.
        descriptionStylist.cancelPendingShow();
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        super.onGuidedActionFocused(action);

        BaseGridView actionsGridView = getGuidedActionsStylist().getActionsGridView();
        if (actionsGridView != null) {
            actionsGridView.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.guidance_action_offset));
            actionsGridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
        }
    }

    /**
     * The stylist adds its own conditions: the text is visible, it overflows and it is not already
     * focused.
     */
    public void focusDescription() {
        if (isAdded()) {
            descriptionStylist.focusDescription();
        }
    }

    public void updateEllipsis() {
        if (isAdded() && descriptionStylist != null) {
            descriptionStylist.updateEllipsis();
        }
    }

    /**
     * Writes to the stock guidance description view, not the scrolling descriptionText, limits it
     * to five lines and makes it visible.
     */
    public void showDescription(String description) {
        if (isAdded() && getGuidanceStylist() != null) {
            getGuidanceStylist().getDescriptionView().setVisibility(View.VISIBLE);
            getGuidanceStylist().getDescriptionView().setMaxLines(5);
            getGuidanceStylist().getDescriptionView().setText(description);
        }
    }

    public void showDescription(@StringRes int description) {
        if (isAdded()) {
            showDescription(getString(description));
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the neighbouring views do not move.
     */
    public void hideDescription() {
        if (isAdded() && getGuidanceStylist() != null) {
            getGuidanceStylist().getDescriptionView().setVisibility(View.INVISIBLE);
        }
    }

    // Public methods
    public void setTitle(@StringRes int title) {
        if (isAdded() && getGuidanceStylist() != null && getContext() != null) {
            String text = getContext().getString(title);
            getGuidanceStylist().getTitleView().setText(text);
        }
    }

    /**
     * Needs an attached activity, because the title string is resolved through getActivity().
     */
    public void addAction(List<GuidedAction> actions, int action, Integer iconResId, int stringId, String description) {
        addAction(actions, action, iconResId, getActivity().getString(stringId), description);
    }

    /**
     * Adds nothing when description is null or empty, so a row with a title but an empty
     * description never reaches the list. A null iconResId builds the row without an icon.
     */
    public void addAction(List<GuidedAction> actions, int action, Integer iconResId, String title, String description) {
        FragmentActivity activity = getActivity();

        if (!TextUtils.isEmpty(description)) {
            Drawable icon = iconResId == null ? null : AppCompatResources.getDrawable(activity, iconResId);
            actions.add(new GuidedAction.Builder(activity)
                    .id(action)
                    .icon(icon)
                    .title(title)
                    .description(description)
                    .build());
        }
    }

    /**
     * Sets the icon alpha to 51 of 255, about 20 percent opacity. Disabled actions and actions
     * whose icon is missing or has no constant state are left unchanged.
     */
    public void dimAction(long action) {
        GuidedAction guidedAction = findActionById(action);

        if (guidedAction != null && guidedAction.isEnabled()) {
            Drawable icon = guidedAction.getIcon();

            if (icon != null && icon.getConstantState() != null) {
                // The copy made through the constant state, followed by mutate, gets its own
                // drawable state, so the alpha change does not reach other users of the same
                // resource drawable.
                Drawable dimedIcon = icon.getConstantState().newDrawable().mutate();
                dimedIcon.setAlpha(51);
                guidedAction.setIcon(dimedIcon);

                // The list redraws a row only after notifyActionChanged is called with that row's
                // position.
                notifyActionChanged(findActionPositionById(action));
            }
        }
    }

    /**
     * Sets alpha 255 when every requested check passes and 51 otherwise. With checkConnection,
     * checkEmailExists runs only if a connection is found. For example, checkConnection=true with
     * no connection gives 51 without the email check, and both flags false always gives 255.
     */
    public void updateActionAlpha(long action, boolean checkConnection, boolean checkManufacturerApps) {
        GuidedAction guidedAction = findActionById(action);
        FragmentActivity activity = getActivity();

        if (guidedAction != null && guidedAction.isEnabled()) {
            Drawable icon = guidedAction.getIcon();

            if (icon != null && icon.getConstantState() != null) {
                Drawable dimedIcon = icon.getConstantState().newDrawable().mutate();
                boolean ok = true;
                if (checkConnection) {
                    ok = ConnectivityChecks.isConnected(false);
                    if (ok && checkManufacturerApps)
                        ok = DebugSettingsFragment.checkEmailExists(activity, false);
                } else if (checkManufacturerApps) {
                    ok = DebugSettingsFragment.checkEmailExists(activity, false);
                }
                dimedIcon.setAlpha(ok ? 255 : 51);
                guidedAction.setIcon(dimedIcon);

                notifyActionChanged(findActionPositionById(action));
            }
        }
    }

    /**
     * Dims the icon to 51 when the action's description contains findName and restores 255
     * otherwise. findName must be non-null, because String.contains throws on null. Disabled
     * actions, actions with no icon and actions with an empty description are left unchanged.
     * Example: description "Wi-Fi off" with findName "off" is dimmed.
     */
    public void updateActionIcon(long action, String findName) {
        GuidedAction guidedAction = findActionById(action);

        if (guidedAction != null && guidedAction.isEnabled() && guidedAction.getDescription() != null) {
            Drawable icon = guidedAction.getIcon();
            if (icon != null && icon.getConstantState() != null) {
                Drawable textIcon = icon.getConstantState().newDrawable().mutate();
                String description = guidedAction.getDescription().toString();
                if (!TextUtils.isEmpty(description)) {

                    boolean dim = description.contains(findName);

                    textIcon.setAlpha(dim ? 51 : 255);
                    guidedAction.setIcon(textIcon);

                    notifyActionChanged(findActionPositionById(action));
                }
            }
        }
    }

    /**
     * A null array does nothing. Ids without a matching action are passed to setIds but no row is
     * redrawn for them. The cast needs the stylist created by onCreateActionsStylist.
     */
    public void refreshActions(int[] ids) {
        if (ids != null) {
            ((ActionStylist) getGuidedActionsStylist()).setIds(ids);

            for (int id : ids) {
                if (findActionById(id) != null) notifyActionChanged(findActionPositionById(id));
            }
        }
    }

    /**
     * Returns true only when the key was used. Up and down count as used only while the
     * description has focus. Left counts only when focus actually moved into the description.
     * Right always returns false, even after focus has moved back to the actions. Any other key
     * returns false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return descriptionStylist.scrollDescriptionUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return descriptionStylist.scrollDescriptionDown();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return descriptionStylist.unfocusDescription();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return descriptionStylist.focusDescription();
        }
        return false;
    }

    public void setAllCaps(boolean allCaps) {
        // There is no null check, so this needs the stylist created by onCreateGuidanceStylist.
        descriptionStylist.setAllCaps(allCaps);
    }

    /**
     * An override that returns true stops focusFirstAction and ellipsisRunnable from rewriting the
     * back hint. The description's focus listener still sets it.
     */
    public boolean isBackButtonHidden() {
        return false;
    }
    /**
     * When this returns true, the delayed reveal shows the powered-by container and puts a
     * non-empty RemoteFlags.getPayerName() into the section label.
     */
    public boolean isPoweredByShown(){
        return false;
    }

    /**
     * Selects the first row at or after the saved position whose id is neither skipped value.
     * Example: row 0 skipped and row 1 normal selects row 1. A saved position of 0, or one at or
     * past the list size, starts at 0. If every row from the start is skipped, the selection stays
     * as it was.
     */
    public void focusFirstAction() {
        if (getGuidedActionsStylist().getActionsGridView() != null && getActions() != null) {
            //Need to start where we left off
            int startIndex = getSelectedActionPosition() > 0 && getSelectedActionPosition() < getActions().size() ? getSelectedActionPosition() : 0;
            for (int i = startIndex; i < getActions().size(); i++) {
                if (getActions().size() > i) {
                    GuidedAction item = getActions().get(i);
                    if (item.getId() != -9223372036854775806L && item.getId() != -9223372036854775805L) {
                        setSelectedActionPosition(i);
                        break;
                    }
                }
            }
        }
        // Focus goes to the actions once the selection has left the rows that take none.
        if (actionFragmentRoot != null) {
            actionFragmentRoot.requestFocus();
        }

        // Sets the back hint by whether the description can scroll in either direction: toleft if
        // it can, back otherwise. This needs descriptionText, which exists only after the
        // stylist's view is built.
        if (descriptionStylist != null && !isBackButtonHidden()) {
            if (descriptionStylist.getDescriptionText().canScrollVertically(descriptionStylist.getDescriptionText().getLineHeight()) || descriptionStylist.getDescriptionText().canScrollVertically(-descriptionStylist.getDescriptionText().getLineHeight())) {
                descriptionStylist.getBackText().setText(CapsText.format(getContext(), R.string.toleft));
            } else {
                descriptionStylist.getBackText().setText(CapsText.format(getContext(), R.string.back));
            }
        }
    }

    /**
     * True when the item view of any action row holds focus. Rows without a bound item view are
     * skipped.
     */
    public boolean hasFocusedAction() {
        boolean result = false;
        if (getActions() != null) {
            for (int i = 0; i < getActions().size(); i++) {
                if (getActionItemView(i) != null && getActionItemView(i).isFocused()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Runs the same scan as hasFocusedAction over the button actions.
     */
    public boolean hasFocusedButtonAction() {
        boolean result = false;
        if (getButtonActions() != null) {
            for (int i = 0; i < getButtonActions().size(); i++) {
                if (getGuidedActionsStylist() != null && getButtonActionItemView(i) != null && getButtonActionItemView(i).isFocused()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only text that contains the literal <html> marker goes through Html.fromHtml. toString then
     * keeps the plain text and drops any styling. If parsing throws, the raw text is shown. A null
     * text throws at contains.
     */
    public void setDescriptionText(String text) {
        if (text.contains("<html>")) {
            try {
                setDescription(Html.fromHtml(text).toString());
            } catch (Exception e) {
                e.printStackTrace();
                setDescription(text);
            }
        } else {
            setDescription(text);
        }
    }

    public void setSection(String section) {
        if (isAdded()) {
            descriptionStylist.setSection(section);
        }
    }

    public void setDescription(Spanned description) {
        // Does nothing until the fragment is attached and the stylist exists.
        if (isAdded() && descriptionStylist != null) {
            descriptionStylist.setDescription(description);
        }
    }

    public void setDescription(String description) {
        if (isAdded()) {
            descriptionStylist.setDescription(description);
        }
    }

    public void setDescription(@StringRes int description) {
        // getString resolves the resource before the attached check in the String overload, so it
        // needs an attached fragment.
        setDescription(getString(description));
    }

    public void setDescriptionFocusable(boolean focusable) {
        if (isAdded()) {
            descriptionStylist.setDescriptionFocusable(focusable);
        }
    }

    public void setProgress(int progress) {
        if (isAdded()) {
            descriptionStylist.setProgress(progress);
        }
    }

    public void setActionEnabled(long action, boolean enabled) {
        // Hidden actions are found too, through the findActionById override. Unknown ids are
        // ignored.
        GuidedAction guidedAction = findActionById(action);

        if (guidedAction != null) {
            guidedAction.setEnabled(enabled);
            notifyActionChanged(findActionPositionById(action));
        }
    }

    /** An action whose description is empty gets this one. */
    public void setActionDescription(long action, String description) {
        GuidedAction guidedAction = findActionById(action);

        if (guidedAction != null && TextUtils.isEmpty(guidedAction.getDescription())) {
            guidedAction.setDescription(description);
            notifyActionChanged(findActionPositionById(action));
        }
    }

    /** Hidden actions by id: out of the list, but still found by findActionById. */
    public LongSparseArray<GuidedAction> hiddenActions = new LongSparseArray<>();

    /** The actions with these ids are taken out of the list; the others keep their order. */
    public void hideActions(int[] ids) {
        // Works on a copy and calls setActions only if at least one row was removed. An id that is
        // already hidden is found in hiddenActions but not in the copy, so remove fails and it is
        // not stored again.
        List<GuidedAction> actions = new ArrayList<>(getActions());
        for (int id : ids) {
            GuidedAction guidedAction = findActionById(id);
            if (guidedAction != null && actions.remove(guidedAction)) {
                hiddenActions.put(id, guidedAction);
            }
        }
        if (actions.size() != getActions().size()) {
            setActions(actions);
        }
    }

    @Override
    public GuidedAction findActionById(long id) {
        // Visible actions are searched first. An id found in neither place gives null.
        GuidedAction action = super.findActionById(id);
        return action != null ? action : hiddenActions.get(id);
    }

    public void setActionChecked(long action, boolean enabled) {
        // Delegates to setActionEnabled, so it changes the enabled flag.
        setActionEnabled(action, enabled);
    }

    public void setEnabledById(int action, boolean enabled) {
        setActionEnabled(action, enabled);
    }

    public void updateDescription(Spanned description) {
        setDescription(description);
    }

    public void hideProgress() {
        if (isAdded()) {
            descriptionStylist.hideProgress();
        }
    }

    /**
     * Owns the left-pane views and their state. descriptionFocused follows whether descriptionText
     * has focus. canFocusDescription is set by ellipsisRunnable from the laid-out text. The
     * Handler runs the delayed reveal and progress tasks on the looper of the thread that created
     * the stylist.
     */
    public class DescriptionStylist extends GuidanceStylist {

        public Handler handler = new Handler();
        public TextView descriptionText;
        public TextView sectionText;
        public TextView poweredBy;

        public TextView backText;
        public View arrowLeft;
        public ProgressBar progressBar;
        public boolean descriptionFocused;
        public View scrollUpButton;
        public View scrollDownButton;
        public View poweredByContainer;
        public boolean canFocusDescription;

        /**
         * The same instance is installed again each time configureDescriptionView runs.
         */
        public ScrollingMovementMethod movementMethod = new ScrollingMovementMethod();

        public TextView getBackText() {
            return backText;
        }

        /**
         * Returns the same view as getBackText.
         */
        public TextView getButtonView() {
            return backText;
        }

        public TextView getDescriptionText() {
            return descriptionText;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
            View view = super.onCreateView(inflater, container, guidance);

            descriptionText = view.findViewById(R.id.guidance_description_content);
            sectionText = view.findViewById(R.id.section);
            backText = view.findViewById(R.id.back);
            arrowLeft = view.findViewById(R.id.arrow_left);
            progressBar = view.findViewById(R.id.guidance_progress);

            if(isCenterVerticalHidden()){
                View centerItem = view.findViewById(R.id.center_vertical);
                centerItem.setVisibility(View.GONE);
            }

            scrollUpButton = view.findViewById(R.id.scroll_up);
            // The scroll buttons stay hidden until the description gains focus and can scroll.
            scrollUpButton.setVisibility(View.GONE);
            scrollDownButton = view.findViewById(R.id.scroll_down);
            scrollDownButton.setVisibility(View.GONE);
            poweredByContainer = view.findViewById(R.id.powered_byanterra);
            poweredBy = view.findViewById(R.id.poweredby);
            // These texts start INVISIBLE, and showRunnable shows them 750 ms later. The stock
            // description view is shown only if it already holds text.
            backText.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);

            backText.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            sectionText.setVisibility(View.INVISIBLE);
            descriptionText.setVisibility(View.INVISIBLE);
            getBreadcrumbView().setVisibility(View.INVISIBLE);
            getDescriptionView().setVisibility(!TextUtils.isEmpty(getDescriptionView().getText()) ? View.VISIBLE : View.GONE);

            FontApplier.applyFont(view.findViewById(androidx.leanback.app.R.id.guidance_breadcrumb));
            FontApplier.applyTitleFont(view.findViewById(androidx.leanback.app.R.id.guidance_title));
            FontApplier.applyDescriptionFont(view.findViewById(androidx.leanback.app.R.id.guidance_description));
            FontApplier.applyContentFont(descriptionText);
            FontApplier.applyFont(backText);
            FontApplier.applyFont(sectionText);
            FontApplier.applyFont(poweredByContainer);

            // canScrollVertically reads only the sign of its argument, so this tests whether the
            // text can move up at all, and if it can it scrolls up three line heights.
            scrollUpButton.setOnClickListener(view1 -> {
                if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * -3)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * -3);
                } else if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * -1)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * -1);
                }
            });

            // Same sign-only test downward; when the text can move down it scrolls by three line
            // heights.
            scrollDownButton.setOnClickListener(view12 -> {
                if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * 3)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * 3);
                } else if (descriptionText.canScrollVertically(descriptionText.getLineHeight())) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight());
                }
            });

            // Focus state starts cleared for every newly built view.
            descriptionFocused = false;
            configureDescriptionView();

            // On gaining focus, the scroll buttons appear if the text can scroll either way and
            // the hint reads back. On losing focus, the buttons hide and the hint reads toleft.
            // The title, stock description and descriptionText use base_highlight while focused
            // and white_soft otherwise.
            descriptionText.setOnFocusChangeListener((view13, hasFocus) -> {
                if (isAdded()) {
                    Context context = view13.getContext();
                    configureDescriptionView();

                    if (hasFocus) {
                        if (descriptionText.canScrollVertically(descriptionText.getLineHeight()) || descriptionText.canScrollVertically(-descriptionText.getLineHeight())) {
                            scrollUpButton.setVisibility(View.VISIBLE);
                            scrollDownButton.setVisibility(View.VISIBLE);
                        }
                        backText.setText(CapsText.format(context, R.string.back));
                    } else {
                        scrollUpButton.setVisibility(View.GONE);
                        scrollDownButton.setVisibility(View.GONE);
                        backText.setText(CapsText.format(context, R.string.toleft));
                    }

                    if (this.getTitleView() != null)
                        this.getTitleView().setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));

                    if (this.getDescriptionView() != null)
                        this.getDescriptionView().setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));

                    if (descriptionText != null) {
                        descriptionText.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
                        descriptionText.invalidate();
                    }
                    descriptionFocused = hasFocus;
                }
            });

            // Posting to the view runs the overflow check after layout, when getLayout no longer
            // returns null.
            descriptionText.post(ellipsisRunnable);

            // Shows the left-pane texts 750 ms later. cancelPendingShow removes this task.
            handler.postDelayed(showRunnable, 750);
            return view;
        }

        public void cancelPendingShow() {
            handler.removeCallbacks(showRunnable);
        }

        public Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getBackText().setVisibility(View.VISIBLE);
                    arrowLeft.setVisibility(View.VISIBLE);
                    sectionText.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                    getBreadcrumbView().setVisibility(View.VISIBLE);
                    if (isPoweredByShown()) {
                        poweredByContainer.setVisibility(View.VISIBLE);
                        String poweredByText = RemoteFlags.getPayerName();
                        if (!TextUtils.isEmpty(poweredByText)) {
                            sectionText.setText(poweredByText);
                        }
                    }

                }
            }
        };

        public Runnable ellipsisRunnable = new Runnable() {
            @Override
            public void run() {
                // A null layout or a layout with no lines sets the hint to back and leaves
                // canFocusDescription as it was. Example: maxLines 5 with text that needs 8 lines
                // gives lineCount 8 > 5, or an ellipsis on the last line, so canFocusDescription
                // becomes true and the hint reads toleft.
                Layout layout = descriptionText.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();

                    if (lineCount > 0) {
                        int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                        int maxLines = descriptionText.getMaxLines();

                        canFocusDescription = (ellipsisCount > 0) || (lineCount > maxLines);

                        if (canFocusDescription && !isBackButtonHidden()) {
                            backText.setText(CapsText.format(descriptionText.getContext(), R.string.toleft));
                        } else if (!isBackButtonHidden()) {
                            backText.setText(CapsText.format(descriptionText.getContext(), R.string.back));
                        }

                        configureDescriptionView();
                    } else if (!isBackButtonHidden()) {
                        backText.setText(CapsText.format(descriptionText.getContext(), R.string.back));
                    }
                } else if (!isBackButtonHidden())
                    backText.setText(CapsText.format(descriptionText.getContext(), R.string.back));
            }
        };

        /**
         * Makes the bar visible only if it is still pending 750 ms after setProgress posted it.
         */
        public Runnable showProgressRunnable = () -> {
            if (isAdded()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        /**
         * Returns true only when focus was moved in. The focusable flags are set before
         * requestFocus, because requestFocus fails on a view that is not focusable.
         */
        public boolean focusDescription() {
            if (isAdded() && descriptionText != null && descriptionText.getVisibility() == View.VISIBLE && canFocusDescription && !descriptionFocused) {
                descriptionFocused = true;
                descriptionText.setFocusable(true);
                descriptionText.setFocusableInTouchMode(true);
                descriptionText.requestFocus();
                return true;
            }

            return false;
        }

        /**
         * Hands focus back to the action list through focusFirstAction, which also rewrites the
         * back hint. Returns false even when focus moved.
         */
        public boolean unfocusDescription() {
            if (descriptionFocused || descriptionText.isFocused()) {
                descriptionFocused = false;
                descriptionText.focusSearch(View.FOCUS_RIGHT);
                descriptionText.clearFocus();
                focusFirstAction();
            }
            return false;
        }

        /**
         * Runs the overflow check again after the next layout pass.
         */
        public void updateEllipsis() {
            descriptionText.post(ellipsisRunnable);
        }

        /**
         * Runs on creation, on every focus change and after each overflow check, so the scrolling
         * movement method and a scrollbar that never fades stay in place.
         */
        public void configureDescriptionView() {
            descriptionText.setMovementMethod(movementMethod);
            descriptionText.setVerticalScrollBarEnabled(true);
            descriptionText.setScrollbarFadingEnabled(false);
        }

        /**
         * Returns true whenever the description is focused, even if nothing scrolled, so up
         * presses are consumed while it has focus. The scroll uses the same sign-only test as the
         * scroll buttons.
         */
        public boolean scrollDescriptionUp() {
            boolean result = false;
            if (descriptionText.isFocused()) {
                if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * -3)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * -3);
                } else if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * -1)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * -1);
                }
                result = true;
            }
            return result;
        }

        /**
         * Returns true whenever the description is focused, even at the bottom, so down presses
         * are consumed while it has focus.
         */
        public boolean scrollDescriptionDown() {
            boolean result = false;
            if (descriptionText.isFocused()) {
                if (descriptionText.canScrollVertically(descriptionText.getLineHeight() * 3)) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight() * 3);
                } else if (descriptionText.canScrollVertically(descriptionText.getLineHeight())) {
                    descriptionText.scrollBy(0, descriptionText.getLineHeight());
                }
                result = true;
            }
            return result;
        }

        @Override
        public int onProvideLayoutId() {
            return R.layout.guidance_settings_base;
        }

        /**
         * Null, empty or a single "." hides the text. While the description has focus, the text is
         * replaced but the scroll position and overflow check stay as they were. Otherwise the
         * view scrolls back to the top and a new check is queued.
         */
        public void setDescription(String description) {
            if (!TextUtils.isEmpty(description)) {
                if (!description.equalsIgnoreCase(".")) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(description);
                    if (!descriptionText.isFocused()) {
                        descriptionText.invalidate();
                        descriptionText.scrollTo(0, 0);
                        updateEllipsis();
                    }
                } else {
                    descriptionText.setVisibility(View.GONE);
                }
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        }

        public void setMaxLines(int maxLines){
            descriptionText.setMaxLines(maxLines);
        }

        /**
         * Same flow as the String version, keeping the spans and with no "." case.
         */
        public void setDescription(Spanned description) {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
                if (!descriptionText.isFocused()) {
                    descriptionText.invalidate();
                    descriptionText.scrollTo(0, 0);
                    updateEllipsis();
                }
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        }

        public void setAllCaps(boolean allCaps) {
            descriptionText.setAllCaps(allCaps);
        }

        /**
         * A null or empty section leaves the current label and its visibility untouched.
         */
        public void setSection(String section) {
            if (!TextUtils.isEmpty(section)) {
                sectionText.setVisibility(View.VISIBLE);
                sectionText.setText(section);
            }
        }

        /**
         * Each call made while the bar is hidden posts another show task for 750 ms later, and the
         * value is set at once either way. Example: if hideProgress runs 500 ms after the first
         * setProgress, the bar never appears.
         */
        public void setProgress(int progress) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                handler.postDelayed(showProgressRunnable, 750);
            }
            progressBar.setProgress(progress);
        }

        public void hideProgress() {
            // removeCallbacks drops every pending show task, so none of them can reveal the bar
            // after it is hidden.
            handler.removeCallbacks(showProgressRunnable);
            progressBar.setVisibility(View.INVISIBLE);
        }

        public final void setDescriptionFocusable(boolean focusable) {
            // Only sets focusable. focusDescription turns it on again when it moves focus into the
            // text.
            descriptionText.setFocusable(focusable);
        }
    }
}
