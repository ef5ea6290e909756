/*
 * Shows a guided-step contact screen made of a header action with the legal title, one action per
 * contact item, and brand guidance text, all taken from the ContactsLiveData value.
 * onCreateActions builds the actions from the value present at that moment, or an error list if
 * there is none. The actions are rebuilt whenever the observer receives a non-null value. Icons
 * are bound by action id and the whole list is redrawn shortly after. Clicking an item opens it
 * through ApplicationBase, and onResume fills logos, header and breadcrumb text once a contact is
 * known.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ContactFragment extends SettingsGuidanceFragment {
    public ContactSource contact;

    public TextView phoneView;

    public ContactFragment() {
        // Observes with the fragment as lifecycle owner, so updates arrive only while it is
        // started and stop once it is destroyed; a null value keeps the current actions.
        ContactsLiveData.getInstance().observe(this, new Observer<ContactSource>() {
            @Override
            public void onChanged(@Nullable ContactSource source) {
                if (source != null) {
                    contact = source;
                    setActions(createContactActions());
                }
            }
        });
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();

    }
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Reading the current value here lets guidance, onResume and click handling use contact
        // without waiting for the observer.
        contact = ContactsLiveData.getInstance().getValue();
        ((ActionStylist)getGuidedActionsStylist()).setMenuMode(4);

        if (contact != null) {
            actions.addAll(createContactActions());
        } else {
            actions.addAll(createErrorActions());
        }

        // Redraws after 100 ms so icons bound during action creation appear in the already built
        // list.
        new Handler().postDelayed(() -> {
            refreshActions();
        }, 100);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        ActionStylist settingsGuidedActionStylist = new ActionStylist();
        // This is the header action's id, the same one createHeaderAction builds and onResume
        // binds the legal logo to.
        settingsGuidedActionStylist.setActionIds(new Long[]{Long.valueOf(-Long.MAX_VALUE + 1)});
        return settingsGuidedActionStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Falls back to empty texts and no icon when no contact is known yet.
        if (contact != null) {
            return new GuidanceStylist.Guidance(
                    contact.brandTitle,
                    contact.brandTitleDescription,
                    getActivity().getString(R.string.system),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.build_brandname_contactscreen_logo));
        }

        return new GuidanceStylist.Guidance("","","",null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        long id = action.getId();
        // Contact item actions use their list index as id, so only ids from 0 up to the item count
        // are opened, and the header's negative id and the error action's 10000 are excluded. With
        // three items, id 2 opens items.get(2) while id 3 is ignored.
        if (id >= 0 && id != 10000 && contact != null && contact.items != null && id < contact.items.size()) {
            String label = action.getTitle().toString();
            ContactItem contactItem = contact.items.get((int) id);

            ApplicationBase.openContact(getActivity(), label, contactItem.value, contactItem.valueRef, contactItem.valueQr);
        }
    }

    public boolean isPersistent() {
        return true;
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.getStyle(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (contact != null) {
            if (FeatureFlags.isContactsEnabled()) {
                if (!TextUtils.isEmpty(contact.legalLogo)) {
                    // The legal logo goes on the header action, looked up by its id.
                    bindIcon(Long.valueOf(-Long.MAX_VALUE + 1), contact.legalLogo, true);
                }
                if (!TextUtils.isEmpty(contact.brandScreenLogo)) {
                    ImageLoaderManager.getInstance().load(contact.brandScreenLogo, getGuidanceStylist().getIconView());
                }
            }
            refreshHeader();
            // phoneView is assigned in onViewCreated, which runs before onResume. It receives the
            // description text but stays hidden.
            phoneView.setText(contact.brandContentDescription);
            phoneView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneView = getGuidanceStylist().getBreadcrumbView();
    }

    /**
     * Redraws every action, after the icons bound to them have loaded.
     */
    public void refreshActions() {
        for (int i = 0; i < getActions().size(); i++) notifyActionChanged(i);
    }

    /**
     * Shows the current title and description of the header action.
     */
    public void refreshHeader() {
        GuidedAction fresh = createHeaderAction();
        // A fresh header is built only to read the current texts and id. The displayed action is
        // updated in place and redrawn, and nothing happens when the list has no header, as in the
        // error list.
        GuidedAction header = findActionById(fresh.getId());
        if (header != null) {
            header.setTitle(fresh.getTitle());
            header.setDescription(fresh.getDescription());
            notifyActionChanged(findActionPositionById(fresh.getId()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FontApplier.applyStyle(getGuidanceStylist().getDescriptionView(), FontApplier.FontStyle.wide_light);
        getGuidanceStylist().getTitleView().setAllCaps(false);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }

    public final List<GuidedAction> createErrorActions() {
        FragmentActivity activity = getActivity();
        List<GuidedAction> actions = new ArrayList<GuidedAction>();

        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildCallAction(activity));

        // Id 10000 makes onGuidedActionClicked ignore this action.
        actions.add((new GuidedAction.Builder(activity)).id(10000).title("ERROR LOADING CONTACT").build());
        return actions;
    }

    public final List<GuidedAction> createContactActions() {
        FragmentActivity activity = getActivity();
        ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
        List<GuidedAction> actions = new ArrayList<GuidedAction>();

        if (contact != null) {
            actions.add(ApplicationBase.buildBlankAction(activity));

            GuidedAction headerAction = createHeaderAction();
            if (headerAction != null)
                actions.add(headerAction);

            if (contact.items != null) {
                for (int i = 0; i < contact.items.size(); i++) {
                    ContactItem c = contact.items.get(i);
                    String description = c.getValue();

                    // Each action's id equals the item's index, the mapping onGuidedActionClicked
                    // relies on. The icon is bound to that id before the action exists, and
                    // refreshActions redraws it later.
                    bindIcon(Long.valueOf(i), c.iconUrl, true);
                    actions.add(new GuidedAction.Builder(activity)
                            .id(i)
                            .title(c.title)
                            .description(description)
                            .build());

                    if (!TextUtils.isEmpty(c.iconUrl))
                        bindIcon(Long.valueOf(i), c.iconUrl, true);

                    // A QR value selects action type 11; otherwise a description failing
                    // hasNoQuotes selects type 2. Other items get no type set here.
                    if (!TextUtils.isEmpty(c.valueQr))
                        stylist.setActionType(11, new int[]{i});
                    else if (!AndroidUtils.hasNoQuotes(description))
                        stylist.setActionType(2, new int[]{i});
                }
            }
        }

        return actions;
    }

    public final GuidedAction createHeaderAction() {
        String title = "", description = "";

        // Without a contact or legal title, the header keeps empty texts but still carries its
        // icon and id.
        if (contact != null && contact.hasLegalTitle()) {
            title = contact.legalTitle;
            description = contact.legalTitleDescription;
        }

        return new GuidedAction.Builder(getActivity())
                .id(-Long.MAX_VALUE + 1)
                .title(title)
                .description(description)
                .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.build_legalname_contactscreen_logo))
                .build();
    }
}
