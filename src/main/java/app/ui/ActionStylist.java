/*
 * Styles the rows of a Leanback guided-step list. Settings kept in sets and maps keyed by action
 * id decide caps, fonts, chevron icons, subtitles, dimming and highlight each time a row is bound.
 * onCreateView builds the list and can add an animated header view and an inflated header layout.
 * onCreateViewHolder adds a hidden line as the last child of the title's parent, and
 * onBindViewHolder later uses that child as its indent view. Callers fill the settings before rows
 * bind, and rebind changed rows through refreshAction or setSelectedAction; the many aliased
 * setters only forward to a handful of core setters.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActionStylist extends GuidedActionsStylist {

    /**
     * Chevron codes stored in chevronMap and defaultChevron are indices into this 14-entry array,
     * so a code of 14 or more throws at bind time. Code 13, ic_action_block, also dims the row's
     * texts when the action has no next level.
     */
    public static int[] chevronIcons = {
            R.drawable.ic_chevron_nextlevel,
            R.drawable.ic_chevron_edit,
            R.drawable.ic_chevron_info,
            R.drawable.ic_chevron_action,
            R.drawable.ic_chevron_url,
            R.drawable.ic_chevron_rightdown,
            R.drawable.ic_chevron_rightup,
            R.drawable.ic_chevron_expand,
            R.drawable.ic_chevron_action3row,
            R.drawable.ic_chevron_sort,
            R.drawable.ic_chevron_sort_active,
            R.drawable.ic_action_player_qrcode,
            R.drawable.ic_action_lock,
            R.drawable.ic_action_block,
    };
    /**
     * Static, so changing it affects every stylist; it is used for any action whose hasNext is
     * true, ahead of chevronMap.
     */
    public static int nextLevelChevron = R.drawable.ic_chevron_nextlevel;
    /**
     * Zero means onCreateView inflates no header layout.
     */
    public int headerLayout = 0;
    /**
     * When true, the header layout goes into the guidedactions_bottom container instead of the
     * root view.
     */
    public boolean bottomActions = false;
    /**
     * When set, onCreateView adds its view to guidedactions_root and slides it in from 400 px
     * above after a 700 ms delay.
     */
    public ViewFactory headerFactory = null;
    /**
     * Ids whose titles are never forced to caps by capsEnabled.
     */
    public HashSet<Long> plainTitleIds = new HashSet<>();
    /**
     * Ids whose titles use the wide_regular font; addWideTitleIds also puts them in plainTitleIds,
     * so wide titles are never capped.
     */
    public HashSet<Long> wideTitleIds = new HashSet<>();
    /**
     * For these ids, a description equal to the off string dims the icon to 0.2 alpha.
     */
    public HashSet<Long> offDescriptionIds = new HashSet<>();
    /**
     * Chevron code per action id; it wins over defaultChevron but not over nextLevelChevron.
     */
    public HashMap<Long, Integer> chevronMap = new HashMap<>();
    /** Subtitles by action id, shown under the description. */
    public HashMap<Long, String> subtitles = new HashMap<>();
    /**
     * Code used for ids absent from chevronMap; null means no chevron, and the four reserved ids
     * never receive it.
     */
    public Integer defaultChevron;
    /**
     * Null leaves text colours untouched; otherwise the matching row gets highlightColor and every
     * other row normalColor.
     */
    public Long selectedId;

    public View extraView;

    /**
     * 18 dp in pixels, applied as both width and height of each chevron view in
     * onCreateViewHolder.
     */
    public int chevronSize;
    public int normalColor;
    public int highlightColor;
    /**
     * Read from AppSettings in onCreateView, so a changed setting applies only once the view is
     * built again.
     */
    public boolean capsEnabled;

    /**
     * Size and colours are resolved once from the application context, so this instance does not
     * see later resource changes.
     */
    public ActionStylist() {
        super();
        Context context = ApplicationBase.getAppContext();
        chevronSize = AndroidUtils.dpToPx(context, 18.0F);
        normalColor = context.getResources().getColor(R.color.guideaction_normal);
        highlightColor = context.getResources().getColor(R.color.guideaction_highlight);
    }

    /**
     * Runs after the base binding, so every property set here overrides Leanback's own. Steps in
     * order: subtitle, caps and fonts, the reserved-id styling, chevron choice, icon alpha,
     * highlight colour and line limits.
     */
    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        String subtitle = subtitles.get(action.getId());
        if (!TextUtils.isEmpty(subtitle)) {
            // Example: description "Wi-Fi" with subtitle "Connected" shows "Wi-Fi\nConnected"; an
            // empty description shows only "Connected".
            vh.getDescriptionView().setText(TextUtils.isEmpty(action.getDescription()) ? subtitle : action.getDescription() + "\n" + subtitle);
            vh.getDescriptionView().setVisibility(View.VISIBLE);
        }
        ViewGroup container = (ViewGroup) vh.getTitleView().getParent();
        Context context = container.getContext();
        final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

        // Texts matching the email pattern are kept out of every upper-casing below, so addresses
        // keep their case.
        boolean title_is_email = !TextUtils.isEmpty(vh.getTitleView().getText()) && EMAIL_ADDRESS.matcher(vh.getTitleView().getText()).matches();
        boolean desc_is_email = !TextUtils.isEmpty(vh.getDescriptionView().getText()) && EMAIL_ADDRESS.matcher(vh.getDescriptionView().getText()).matches();


        if (AndroidUtils.isTablet()) {
            vh.getCheckmarkView().setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.guidestep_action_selector));
        }

        // Caps apply only when the setting is on, the id is not in plainTitleIds and the title is
        // not an email address.
        CapsText.setAllCaps(vh.getTitleView(), capsEnabled && !plainTitleIds.contains(action.getId()) && !title_is_email);
        if (!wideTitleIds.contains(action.getId()))
            FontApplier.apply(vh.getTitleView(), FontApplier.FontStyle.regular, true);
        else
            FontApplier.apply(vh.getTitleView(), FontApplier.FontStyle.wide_regular, true);
        FontApplier.apply(vh.getDescriptionView(), FontApplier.FontStyle.wide_regular, true);
        // Holders are recycled, and one branch below sets a fixed height, so each bind first
        // returns the row to wrap-content.
        vh.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Reset because one branch below hides an empty title.
        vh.getTitleView().setVisibility(View.VISIBLE);
        // The last child of the title's parent is the line added in onCreateViewHolder; three
        // reserved ids show it at half alpha, and every other row hides it.
        View indent = container.getChildAt(container.getChildCount() - 1);
        // Reserved ids mark rows that cannot be focused
        if (action.getId() == -9223372036854775807L) {
            // For this id the whole row is dimmed. Title and description are upper-cased when
            // their caps settings are on, then bolded.
            vh.itemView.setAlpha(0.5f);
            vh.itemView.setFocusable(false);

            indent.setAlpha(0.5f);
            indent.setVisibility(View.VISIBLE);
            // Unlike capsEnabled, this reads the setting at bind time and rewrites the view's
            // text, leaving the action's own title unchanged.
            if (vh.getTitleView().getText() != null && AppSettings.isCapsTitles(vh.getTitleView().getContext()) && !title_is_email)
                vh.getTitleView().setText(vh.getTitleView().getText().toString().toUpperCase());
            if (vh.getDescriptionView().getText() != null && AppSettings.isCapsDescriptions(vh.getDescriptionView().getContext()) && !desc_is_email)
                vh.getDescriptionView().setText(vh.getDescriptionView().getText().toString().toUpperCase());
            FontApplier.applyBold(vh.getTitleView());
            FontApplier.applyBold(vh.getDescriptionView());
        } else if (action.getId() == -9223372036854775805L) {
            // This id makes a spacer row: no indent line, no chevron, and a fixed height taken
            // from guidance_action_empty_height.
            vh.itemView.setFocusable(false);

            indent.setVisibility(View.GONE);
            vh.getChevronView().setVisibility(View.GONE);
            vh.itemView.getLayoutParams().height = vh.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.guidance_action_empty_height);
        } else if (action.getId() == -9223372036854775804L) {
            // Dims only the texts and the indent, not the row itself, and hides the chevron; caps
            // and bold follow the first reserved id.
            vh.getTitleView().setAlpha(0.5f);
            vh.getDescriptionView().setAlpha(0.5f);
            indent.setAlpha(0.5f);
            vh.itemView.setFocusable(false);

            indent.setVisibility(View.VISIBLE);
            vh.getChevronView().setVisibility(View.GONE);
            if (vh.getTitleView().getText() != null && AppSettings.isCapsTitles(vh.getTitleView().getContext()) && !title_is_email)
                vh.getTitleView().setText(vh.getTitleView().getText().toString().toUpperCase());
            if (vh.getDescriptionView().getText() != null && AppSettings.isCapsDescriptions(vh.getDescriptionView().getContext()) && !desc_is_email)
                vh.getDescriptionView().setText(vh.getDescriptionView().getText().toString().toUpperCase());
            FontApplier.applyBold(vh.getTitleView());
            FontApplier.applyBold(vh.getDescriptionView());
        } else if (action.getId() == -9223372036854775806L) {
            // Like the previous branch, but an empty title is hidden rather than capped, and only
            // the description is bolded.
            vh.getTitleView().setAlpha(0.5f);
            vh.getDescriptionView().setAlpha(0.5f);
            indent.setAlpha(0.5f);
            vh.itemView.setFocusable(false);

            indent.setVisibility(View.VISIBLE);
            if (vh.getTitleView().getText() != null && vh.getTitleView().getText().toString().isEmpty() && !title_is_email)
                vh.getTitleView().setVisibility(View.GONE);
            if (vh.getDescriptionView().getText() != null && AppSettings.isCapsDescriptions(vh.getDescriptionView().getContext()) && !desc_is_email)
                vh.getDescriptionView().setText(vh.getDescriptionView().getText().toString().toUpperCase());
            FontApplier.applyBold(vh.getDescriptionView());
        } else {
            // Ordinary rows get full row alpha and focus back, which a recycled reserved-row
            // holder may have lost, and their indent line is hidden.
            Integer customChevron = chevronMap.get(action.getId());
            // Rows with the block chevron (code 13) and no next level show half-alpha texts but
            // stay focusable.
            if (!action.hasNext() && customChevron != null && customChevron == 13) {
                vh.getTitleView().setAlpha(0.5f);
                vh.getDescriptionView().setAlpha(0.5f);
            }
            vh.itemView.setAlpha(1.0f);
            vh.itemView.setFocusable(true);

            indent.setAlpha(1.0f);
            indent.setVisibility(View.GONE);
        }

        // Precedence: hasNext uses nextLevelChevron, then chevronMap, then defaultChevron except
        // for the reserved ids, else none. Example: after setChevronFor(4, 5), action 5 without a
        // next level shows chevronIcons[4], ic_chevron_url.
        Integer chevron = null;
        if (action.hasNext())
            chevron = nextLevelChevron;
        else {
            Integer customChevron = chevronMap.get(action.getId());
            if (customChevron != null)
                chevron = chevronIcons[customChevron];
            else if (defaultChevron != null) {
                if (action.getId() == -9223372036854775807L
                        || action.getId() == -9223372036854775804L
                        || action.getId() == -9223372036854775806L
                        || action.getId() == -9223372036854775805L)
                    chevron = null;
                else
                    chevron = chevronIcons[defaultChevron];
            }
        }

        // A disabled action never shows a chevron, whatever was chosen above.
        if (!action.isEnabled() || chevron == null)
            vh.getChevronView().setVisibility(View.GONE);
        else {
            vh.getChevronView().setVisibility(View.VISIBLE);
            vh.getChevronView().setImageDrawable(AppCompatResources.getDrawable(vh.itemView.getContext(), chevron));
        }

        // Example: an id in offDescriptionIds whose description reads the off string gets a
        // 0.2-alpha icon, and so does any disabled action.
        boolean isEnabled = true;
        if (vh.getDescriptionView() != null && vh.getDescriptionView().getText() != null && offDescriptionIds.contains(action.getId()))
            isEnabled = !vh.getDescriptionView().getText().toString().equals(context.getString(R.string.off));
        vh.getIconView().setAlpha(isEnabled && action.isEnabled() ? 1.0f : 0.2f);

        if (selectedId != null) {
            if (action.getId() == selectedId) {
                vh.getTitleView().setTextColor(highlightColor);
                vh.getDescriptionView().setTextColor(highlightColor);
            } else {
                vh.getTitleView().setTextColor(normalColor);
                vh.getDescriptionView().setTextColor(normalColor);
            }
        }

        // Limits description height, including any subtitle appended above.
        vh.getDescriptionView().setMaxLines(3);
        // Exact float comparison: only a display with precisely this density gets the title-size
        // override.
        if (context.getResources().getDisplayMetrics().density == 1.3312501F) {
            vh.getTitleView().setTextSize(context.getResources().getDimension(R.dimen.guideaction_text_size));
        }
    }

    /**
     * Builds the action list view, reads capsEnabled, and adds the optional header views;
     * headerFactory, headerLayout and bottomActions must be set before this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup v = (ViewGroup) super.onCreateView(inflater, container);
        capsEnabled = AppSettings.isCapsTitles(v.getContext());

        if (headerFactory != null) {
            extraView = headerFactory.createView(inflater, container);
            extraView.setTranslationY(-400);
            ((ViewGroup) v.findViewById(androidx.leanback.app.R.id.guidedactions_root)).addView(extraView);
            extraView.animate().translationY(0).setStartDelay(700).start();
        }

        if (headerLayout != 0) {
            ViewGroup header = v;
            if (bottomActions)
                header = v.findViewById(R.id.guidedactions_bottom);
            // With attachToRoot true, inflate returns header itself, so the lookups below search
            // the whole container, not only the new layout.
            View layout = inflater.inflate(headerLayout, header, true);
            // For this layout in bottom mode, the top shadow is shown and the bottom one hidden;
            // its back view is relabelled close and bolded.
            if (headerLayout == R.layout.title_right_actions) {
                if (bottomActions) {
                    layout.findViewById(R.id.shadow_top).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.shadow_bottom).setVisibility(View.GONE);
                }
                TextView back = layout.findViewById(R.id.back);
                back.setText(layout.getContext().getText(R.string.close));
                FontApplier.applyBold(back);
            }
        }

        return v;
    }

    /**
     * Appends a hidden 1-px white line as the last child of the title's parent, which
     * onBindViewHolder uses as the indent. It also makes the chevron a chevronSize square.
     */
    @Override
    public GuidedActionsStylist.ViewHolder onCreateViewHolder(ViewGroup parent) {
        GuidedActionsStylist.ViewHolder vh = super.onCreateViewHolder(parent);

        View line = new View(parent.getContext());
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.WHITE);
        line.setVisibility(View.GONE);
        ((ViewGroup) vh.getTitleView().getParent()).addView(line);

        ViewGroup.LayoutParams params = vh.getChevronView().getLayoutParams();
        params.height = params.width = chevronSize;

        return vh;
    }

    /**
     * After the base switches modes, moves the cursor to the end of the editable title 100 ms
     * later, once the text is in place; it runs on entering and leaving edit mode alike.
     */
    @Override
    public void onEditingModeChange(ViewHolder vh, boolean editing, boolean withTransition) {
        super.onEditingModeChange(vh, editing, withTransition);
        final EditText editTitle = vh.getEditableTitleView();
        if (editTitle != null) {
            editTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTitle.setSelection(editTitle.getText().length());
                }
            }, 100);
        }
    }

    /**
     * Ids are widened from int, so only ids within int range can be registered here; the reserved
     * long ids cannot.
     */
    public void addPlainTitleIds(int... ids) {
        for (int id : ids)
            plainTitleIds.add((long) id);
    }

    public void addOffDescriptionIds(int... ids) {
        for (int id : ids)
            offDescriptionIds.add((long) id);
    }

    public void setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
    }

    public void setDefaultChevron(int defaultChevron) {
        this.defaultChevron = defaultChevron;
    }

    /**
     * A later call for the same id replaces its code; codes are checked against chevronIcons only
     * at bind time.
     */
    public void setChevronFor(int chevron, int... ids) {
        for (int id : ids)
            chevronMap.put((long) id, chevron);
    }

    /**
     * Leaves offDescriptionIds and chevronMap untouched.
     */
    public void clearTitleIds() {
        plainTitleIds.clear();
        wideTitleIds.clear();
    }

    public void clearChevrons() {
        chevronMap.clear();
    }

    /**
     * Rebinds the previously selected row, so it can lose the highlight, then records and rebinds
     * the new one.
     */
    public void setSelectedAction(long actionId, GuidedStepSupportFragment fragment) {
        if (selectedId != null)
            refreshAction(selectedId, fragment);
        selectedId = actionId;
        refreshAction(selectedId, fragment);
    }

    /**
     * Adds each id to both title sets, so a wide title is never capped.
     */
    public void addWideTitleIds(Long... ids) {
        for (Long id : ids) {
            plainTitleIds.add(id);
            wideTitleIds.add(id);
        }
    }

    public void setBottomActions(boolean bottomActions) {
        this.bottomActions = bottomActions;
    }

    /**
     * Only actions found in the fragment are rebound.
     */
    public void refreshAction(long actionId, GuidedStepSupportFragment fragment) {
        int position = fragment.findActionPositionById(actionId);
        if (position >= 0)
            fragment.notifyActionChanged(position);
    }

    /*
     * The screens name the settings above in their own words; each name below is one of them.
     */

    public void setActionIdsForType(int chevron, int[] ids) {
        // From here through applyViewType, each method forwards unchanged to setChevronFor: the
        // first argument is always a chevronIcons code, whatever the name says.
        setChevronFor(chevron, ids);
    }

    public void setActionIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setActionType(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setActionTypes(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setActionVisibility(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setChildIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setDependentIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setGroupActionIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setInputType(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setItemsOfType(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setLayoutIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setModeForActions(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setPositionFlags(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setVisibleIds(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void setVisibleTypes(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void refreshActions(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    public void applyViewType(int chevron, int[] ids) {
        setChevronFor(chevron, ids);
    }

    /**
     * From here through setMaxVisibleCount, each method only sets defaultChevron to its argument.
     */
    public void setActionLayout(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setActionsLayout(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setLayoutMode(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setLayoutType(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setLayout(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setStyleMode(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setViewType(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setMenuMode(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setMode(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setColumns(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setActionsCount(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setTitleMaxLines(int chevron) {
        setDefaultChevron(chevron);
    }

    public void setMaxVisibleCount(int chevron) {
        setDefaultChevron(chevron);
    }

    /**
     * These Long[] setters each add their ids to both wideTitleIds and plainTitleIds.
     */
    public void setActionIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setExcludedActionIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setExcludedIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setFocusableIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setHeaderIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setHiddenIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setIgnoredActionIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setIgnoredIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setNonFocusableIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setSpecialActionIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    public void setNonSelectableIds(Long[] ids) {
        addWideTitleIds(ids);
    }

    /**
     * Adds to plainTitleIds, so these titles are not capped.
     */
    public void setCheckableIds(int[] ids) {
        addPlainTitleIds(ids);
    }

    /**
     * Same name as setIds(Long[]) but a different effect: int ids go to offDescriptionIds, while
     * Long ids go to the title sets.
     */
    public void setIds(int[] ids) {
        addOffDescriptionIds(ids);
    }

    public void setLayoutId(int headerLayout) {
        setHeaderLayout(headerLayout);
    }

    /**
     * Sets bottomActions, which only decides where onCreateView places the header layout.
     */
    public void setKeepFocus(boolean bottomActions) {
        setBottomActions(bottomActions);
    }

    /**
     * Clears only the title sets; clearActionIds clears chevrons.
     */
    public void clear() {
        clearTitleIds();
    }

    public void clearActionIds() {
        clearChevrons();
    }

    /** Highlights the action before the fragment has bound any. */
    public void setSelectedIndex(long actionId) {
        // Unlike setSelectedAction, nothing is rebound, so rows already bound keep their colours.
        selectedId = actionId;
    }

    public void notifyActionChanged(long actionId, GuidedStepSupportFragment fragment) {
        refreshAction(actionId, fragment);
    }

    /**
     * Makes the view that onCreateView adds to guidedactions_root and animates in.
     */
    public interface ViewFactory {
        View createView(LayoutInflater inflater, ViewGroup container);
    }
}
