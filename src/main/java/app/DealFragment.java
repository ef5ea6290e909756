/*
 * Turns a serialized PageCard into a guided step. onCreateActions takes the card from the
 * arguments and adds a blank action plus one index-id action per item. onCreateGuidance and
 * onStart fill the header from that card, and a click maps its id back to the item and opens it
 * through ApplicationBase.openContact. Item icons are registered while the actions are built and
 * loaded by the delayed loadAllIcons from onViewCreated.
 */
package app;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import java.util.List;

import app.ui.ActionStylist;
import app.ui.ImageLoaderManager;
import app.ui.PageCard;
import app.ui.PageItem;
import app.ui.SettingsGuidanceFragment;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The options step of a deal that ActivityOptions opens: the PageCard of the "deal" argument with
 * its title and text, then one action per card item, which opens the item's value.
 */
public class DealFragment extends SettingsGuidanceFragment {

    /**
     * Every method after onCreateActions uses it without a null check, so the "deal" argument must
     * hold a non-null PageCard.
     */
    public PageCard card;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Called from onCreate, before onCreateGuidance and onStart read the card.
        card = (PageCard) getArguments().getSerializable("deal");
        FragmentActivity activity = getActivity();

        actions.add(ApplicationBase.buildBlankAction(activity));
        // With no items list, the screen holds only the blank action.
        if (card.items != null) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            for (int i = 0; i < card.items.size(); i++) {
                // The id is the item's index, which onGuidedActionClicked uses to find it again.
                PageItem item = card.items.get(i);
                actions.add(new GuidedAction.Builder(activity)
                        .id(i)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_contenturl))
                        .title(item.title)
                        .description(item.getAnyValue())
                        .build());
                // The icon is registered under the action's own id, before the view exists for
                // loadAllIcons.
                bindIconSilently((long) i, item.iconUrl, true);
                // Example: index 3 with a non-empty valueQr gets type 11 for {3}, while an empty
                // or null valueQr gives type 2.
                stylist.setActionTypes(TextUtils.isEmpty(item.valueQr) ? 2 : 11, new int[]{i});
            }
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionStylist();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Guidance takes title, description, breadcrumb and icon in that order, so the breadcrumb
        // stays empty and the fixed menu icon shows until onStart.
        return new GuidanceStylist.Guidance(card.title, card.titleDescription, "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_page));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(card.iconUrl)) {
            ImageLoaderManager.getInstance().load(card.iconUrl, getGuidanceStylist().getIconView());
        }
        showDescription(card.contentDescription);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item icons load once the action views exist.
        new Handler().postDelayed(this::loadAllIcons, 100);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Item ids are small non-negative indices, so narrowing the long id to int keeps them
        // intact.
        int index = (int) action.getId();
        // Ids outside 0 to size minus one open nothing, and neither does any click when items is
        // null.
        if (card.items != null && index >= 0 && index < card.items.size()) {
            PageItem item = card.items.get(index);
            ApplicationBase.openContact(getActivity(), item.title, item.value, item.valueRef, item.valueQr);
        }
    }
}
