/*
 * Builds a leanback guided-settings screen for switching between a master profile and a root
 * profile, plus one nested screen for each profile's password. The top screen shows one
 * radio-style action for each profile whose feature flag is on. Clicking a profile that is not
 * current switches to it at once when it is unlocked or has no password; otherwise the user is
 * asked for the password in an input dialog. Clicking the current, unlocked profile opens its
 * nested screen instead. The chosen profile is kept in a static field shared by all instances, and
 * the unlocked flags are kept per instance. Every resume rebuilds the action list from these
 * fields and the stored settings, so changes made in dialogs or nested screens show up on return.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Top-level profile picker. The click handler relies on buildActions setting hasNext only on the
 * current, unlocked profile. That flag decides whether a click switches profiles or opens the
 * profile's own settings screen.
 */
public class ProfileSettingsFragment extends SettingsGuidanceFragment {

    /**
     * Static, so every instance and both nested screens see the same selection, and it outlives
     * any one fragment. It starts as root, and only the literals master and root are written to it
     * here.
     */
    public static String currentProfile = "root";
    /**
     * Raised on each switch made from this screen, including switches confirmed by password. This
     * code never lowers it again.
     */
    public static boolean profileModified = false;

    /**
     * buildActions also sets this when the master password is disabled or empty. This code only
     * ever sets it to true.
     */
    public boolean masterUnlocked = false; // set once the master profile may be opened without asking for a password
    /**
     * Set the same way as masterUnlocked: by a correct root password, by opening the root screen,
     * or by buildActions when the root password is disabled or empty.
     */
    public boolean rootUnlocked = false; // set once the root profile may be opened without asking for a password

    /**
     * Plain factory with no argument bundle, so all state comes from the static fields and the
     * stored settings.
     */
    public static ProfileSettingsFragment create() {
        return new ProfileSettingsFragment();
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Ignores the list leanback passes in and installs a freshly built one, so creation and
        // every resume share the same builder.
        setActions(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_profile);
        // Arguments are title, description, breadcrumb and icon, in the order
        // GuidanceStylist.Guidance takes them. The system string serves as the breadcrumb.
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_profile_title),
                getResources().getString(R.string.setting_profile_title_description),
                getString(R.string.system), icon);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        final ActionStylist stylist = new ActionStylist();
        // Marks one reserved id as not focusable. The same id is among those that focusFirstAction
        // skips, so the selection never rests on it.
        stylist.setNonFocusableIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on each resume, so a profile switch or an unlock made in a dialog or nested
        // screen updates the checked state, icon alpha and hasNext.
        setActions(buildActions());
    }

    @Override
    public void onStart() {
        super.onStart();
        showDescription(R.string.setting_account_content_description);
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        final Context context = getActivity();

        // Action ids are longs narrowed to int for the switch. 10000 and 20000 fit in an int, so
        // the cast loses nothing for the cases handled here.
        switch ((int) action.getId()) {
            case 10000:
                // hasNext is true only for the current profile once it is unlocked (see
                // buildActions). So this branch opens the master settings screen instead of
                // switching.
                if (action.hasNext()) {
                    masterUnlocked = true;
                    ActionIconStepFragment.add(getFragmentManager(), MasterProfile.newInstance());
                } else {
                    // Switches at once when master is not current and is either already unlocked
                    // or has no stored password. For example, with an empty stored password the
                    // switch happens with no prompt. Unlike the root branch, the choice is kept
                    // only in the static field and is not written to AppSettings.
                    if (!currentProfile.equals("master") &&
                            (masterUnlocked || TextUtils.isEmpty(AppSettings.getProfileMasterPass(context)))) {
                        profileModified = true;
                        currentProfile = "master";
                        ToastUtils.showToast(context, getString(R.string.setting_profile_master_enabled));
                    } else if (!currentProfile.equals("master") || !masterUnlocked) {
                        DialogHelper.showInputDialog(context, context.getString(R.string.setting_profile_master_title) +
                                        " " + getString(R.string.profile).toLowerCase(), context.getString(R.string.enter_password), "****",
                                context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel),
                                "", 2,
                                new DialogHelper.InputCallback() {
                                    @Override
                                    public boolean validate(String input) {
                                        // Input must be non-empty and equal the stored master
                                        // password, so an empty input always fails, even when the
                                        // stored password is empty. A failing input raises a
                                        // warning toast.
                                        boolean auth = (!TextUtils.isEmpty(input) && input.equals(AppSettings.getProfileMasterPass(context)));
                                        if (!auth) {
                                            ToastUtils.postWarningRes(context, R.string.toast_notvalid_password);
                                        }
                                        return auth;
                                    }

                                    @Override
                                    public void onAccept(String input) {
                                        // Repeats the check from validate before acting. On a
                                        // match it makes master current and unlocked, then calls
                                        // onResume so the list is rebuilt with the new checked
                                        // state and hasNext.
                                        boolean auth = (!TextUtils.isEmpty(input) && input.equals(AppSettings.getProfileMasterPass(context)));
                                        if (auth) {
                                            currentProfile = "master";
                                            profileModified = true;
                                            masterUnlocked = true;
                                            ToastUtils.showToast(context, getString(R.string.setting_profile_master_enabled));
                                            onResume();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );
                    }
                }
                // Posted to the current thread's looper, so it runs after this click handling
                // returns rather than inside it. It rebuilds the list, then draws the master icon
                // at full alpha 255 when master is current and at 51 of 255 otherwise.
                new Handler().post(() -> {
                    setActions(buildActions());
                    boolean isCurrent = currentProfile.equals("master");
                    Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_profile_master);
                    if (icon != null) icon.setAlpha(isCurrent ? 255 : 51);
                    action.setIcon(icon);
                    notifyActionChanged(findActionPositionById(10000L));
                });
                break;
            case 20000:
                // Same pattern as the master case: the current, unlocked root profile carries
                // hasNext, so clicking it opens the root settings screen.
                if (action.hasNext()) {
                    rootUnlocked = true;
                    ActionIconStepFragment.add(getFragmentManager(), RootProfile.newInstance());
                } else {
                    // Root switches with no prompt when it is not current and is either unlocked
                    // or has no password. Here the choice is also saved with
                    // AppSettings.setCurrentProfile, which buildActions reads back to decide
                    // whether root is checked.
                    if (!currentProfile.equals("root") &&
                            (rootUnlocked || TextUtils.isEmpty(AppSettings.getProfileRootPass(context)))) {
                        profileModified = true;
                        currentProfile = "root";
                        AppSettings.setCurrentProfile(context, "root");
                        ToastUtils.showNotification(context, getString(R.string.setting_profile_root_enabled));
                    } else if (!currentProfile.equals("root") || !rootUnlocked) {
                        DialogHelper.showInputDialog(context, context.getString(R.string.setting_profile_root_title) +
                                        " " + getString(R.string.profile).toLowerCase(), context.getString(R.string.enter_password), "****",
                                context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel),
                                "", 2,
                                new DialogHelper.InputCallback() {
                                    @Override
                                    public boolean validate(String input) {
                                        // Same rule as for master: the input must be non-empty and
                                        // equal the stored root password. Otherwise a warning
                                        // toast is shown.
                                        boolean auth = (!TextUtils.isEmpty(input) &&
                                                input.equals(AppSettings.getProfileRootPass(context)));
                                        if (!auth) {
                                            ToastUtils.postWarningRes(context, R.string.toast_notvalid_password);
                                        }
                                        return auth;
                                    }

                                    @Override
                                    public void onAccept(String input) {
                                        // On a match, root becomes current both in the static
                                        // field and in AppSettings, it is marked unlocked, and
                                        // onResume rebuilds the list.
                                        boolean auth = (!TextUtils.isEmpty(input) && input.equals(AppSettings.getProfileRootPass(context)));
                                        if (auth) {
                                            profileModified = true;
                                            rootUnlocked = true;
                                            currentProfile = "root";
                                            AppSettings.setCurrentProfile(context, "root");
                                            ToastUtils.showNotification(context, getString(R.string.setting_profile_root_enabled));
                                            onResume();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );
                    }
                }
                // Root counts as current only when the static field is not master and the stored
                // profile is root. For example, after a switch to master the static field reads
                // master, so the root icon is drawn at alpha 51 even though AppSettings still
                // holds root.
                new Handler().post(() -> {
                    setActions(buildActions());
                    boolean isCurrent = !currentProfile.equals("master") &&
                            AppSettings.getCurrentProfile(context).equals("root");
                    Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_profile_root);
                    if (icon != null) icon.setAlpha(isCurrent ? 255 : 51);
                    action.setIcon(icon);
                    notifyActionChanged(findActionPositionById(20000L));
                });
                break;
        }
    }

    /**
     * First clears the stylist's id groups, then registers fresh ones for each profile action it
     * adds, so groups from an earlier build do not remain. The blank and default actions always
     * lead the list, and master and root follow only when their feature flags are on. As a side
     * effect it may set masterUnlocked and rootUnlocked, which the click handler then reads.
     */
    public final ArrayList<GuidedAction> buildActions() {
        FragmentActivity activity = getActivity();
        final ArrayList<GuidedAction> actions = new ArrayList<>();
        final ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();

        stylist.clearActionIds();

        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildDefaultAction(activity));

        if(FeatureFlags.isMasterProfileEnabled()) {
            boolean isCurrent = currentProfile.equals("master");
            Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_profile_master);
            if (icon != null) icon.setAlpha(isCurrent ? 255 : 51);

            // A master password that is disabled or empty counts as unlocked. This is also what
            // lets the click handler switch without a prompt.
            if (!AppSettings.isProfileMasterPassEnabled(activity) ||
                    TextUtils.isEmpty(AppSettings.getProfileMasterPass(activity))) {
                masterUnlocked = true;
            }

            // checkSetId(1) puts both profile actions in one leanback check set, so they behave as
            // radio buttons. hasNext marks the current, unlocked profile, and the click handler
            // treats a click on it as a request to open that profile's settings.
            GuidedAction action = new GuidedAction.Builder(activity)
                    .id(10000L)
                    .checkSetId(1)
                    .checked(isCurrent)
                    .hasNext(isCurrent && masterUnlocked)
                    .icon(icon)
                    .title(getResources().getString(R.string.setting_profile_master_title))
                    .description(getResources().getString(R.string.setting_profile_master_title_description))
                    .build();
            actions.add(action);
            // Uses group 12 while master is still locked behind a non-empty password, and 9
            // otherwise. For example, a stored password that has not yet been entered gives 12,
            // and after a correct entry the next build gives 9.
            stylist.setActionIds(
                    (!masterUnlocked && !TextUtils.isEmpty(AppSettings.getProfileMasterPass(activity))) ?
                            12 : 9
                    , new int[]{10000});
        }
        if(FeatureFlags.isRootProfileEnabled()) {
            // Same two-source test as in the click handler: the static field must not be master,
            // and the stored profile must be root.
            boolean isCurrent = !currentProfile.equals("master") &&
                    AppSettings.getCurrentProfile(activity).equals("root");
            Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_profile_root);
            if (icon != null) icon.setAlpha(isCurrent ? 255 : 51);

            if (!AppSettings.isProfileRootPassEnabled(activity) ||
                    TextUtils.isEmpty(AppSettings.getProfileRootPass(activity))) {
                rootUnlocked = true;
            }

            GuidedAction action = new GuidedAction.Builder(activity)
                    .id(20000L)
                    .checkSetId(1)
                    .checked(isCurrent)
                    .hasNext(isCurrent && rootUnlocked)
                    .icon(icon)
                    .title(getResources().getString(R.string.setting_profile_root_title))
                    .description(getResources().getString(R.string.setting_profile_root_title_description))
                    .build();
            actions.add(action);
            // Written the other way round from the master case, but it chooses the same way: 9
            // when root is unlocked or has no password, 12 when it is locked behind one.
            stylist.setActionIds(
                    (rootUnlocked || TextUtils.isEmpty(AppSettings.getProfileRootPass(activity))) ?
                            9 : 12
                    , new int[]{20000});
        }
        return actions;
    }

    /**
     * Does nothing until the actions, the stylist and its grid view all exist. It focuses the
     * grid, then walks the list in order and selects the first action whose id is none of the four
     * reserved values. It also fires onGuidedActionFocused so focus side effects run. If every
     * action has a reserved id, nothing is selected.
     */
    public void focusFirstAction() {
        // Focus the first action whose id is not one of the reserved placeholder ids
        if (getActions() != null && getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
            getGuidedActionsStylist().getActionsGridView().requestFocus();
            for (GuidedAction action : getActions()) {
                if ((action.getId() != -9223372036854775806L &&
                        action.getId() != -9223372036854775807L &&
                        action.getId() != -9223372036854775805L &&
                        action.getId() != -9223372036854775804L)) {
                    setSelectedActionPosition(getActions().indexOf(action));
                    onGuidedActionFocused(action);
                    break;
                }
            }
        }
    }

    /**
     * Called for each key that the host activity swallows while it opens: the selection goes back
     * to the first action, so that those keys move nothing.
     */
    public void handleBack() {
        // Delegates entirely to focusFirstAction, which does nothing until the grid view exists.
        focusFirstAction();
    }

    /*
     * Root Profile
     **/
    public static class RootProfile extends SettingsGuidanceFragment {

        /**
         * refreshActions gets these ids on every resume. Id 200 is present only when the root
         * password feature flag is on.
         */
        public int[] focusIds = {200};

        public static RootProfile newInstance() {
            return new RootProfile();
        }

        @Override
        public void onCreateActions(final @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // As in the picker, the list leanback passes in is replaced by buildActions.
            setActions(buildActions());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // This screen always shows the root icon fully opaque, unlike the picker, which dims
            // it when root is not current.
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_profile_root);
            if (icon != null) icon.setAlpha(255);
            String title = getResources().getString(R.string.setting_profile_root_title);
            String description = getResources().getString(R.string.setting_profile_root_title_description);
            String breadcrumb = getResources().getString(R.string.setting_profile_title);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(final GuidedAction action) {
            final Context context = this.getActivity();

            switch ((int) action.getId()) {
                // Action 200 carries hasNext only when a root password is stored. With no
                // password, the toggle just warns the user to set one first.
                case 200:
                    if (!action.hasNext()) {
                        ToastUtils.postWarningRes(context, R.string.toast_set_a_password);
                    } else {
                        // Opens a choice screen preselected from the current enabled flag for the
                        // root password.
                        final ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getResources().getString(R.string.setting_profile_root_title),
                                getResources().getString(R.string.setting_profile_root_enablepass_title),
                                getResources().getString(R.string.setting_profile_root_enablepass_title_description),
                                getResources().getString(R.string.setting_profile_content_description),
                                R.drawable.ic_action_lock, null,
                                AppSettings.isProfileRootPassEnabled(context), null);

                        // Position 0 means the password is required, and any other position means
                        // it is not. onResume uses the same order, showing option 0 when the
                        // password is enabled and option 1 when it is disabled.
                        fragment.setOnOptionSelected((pos, name) -> {
                            ToastUtils.showMessage(context, getString(R.string.enable_password,
                                    Constants.getPasswordOptions()[pos]));
                            AppSettings.setProfileRootPassEnable(context, pos == 0);
                        });
                        ActionIconStepFragment.add(getFragmentManager(), fragment);
                    }
                    break;
                // Change-password dialog for root. validate accepts every input, including an
                // empty one.
                case 100: {
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_profile_root_changepass_title),
                            context.getString(R.string.setting_profile_root_changepass_title_description), "****",
                            context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel),
                            "", 2,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onAccept(String input) {

                                    // An empty input also turns the requirement off before the
                                    // password is stored. onResume then rebuilds the list, so
                                    // action 200 loses hasNext when the stored password is now
                                    // empty.
                                    if (input.isEmpty()) AppSettings.setProfileRootPassEnable(context, false);
                                    AppSettings.setProfileRootPass(context, input);
                                    onResume();
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            FragmentActivity activity = this.getActivity();
            // Rebuilds first, so findActionById below sees the new action objects rather than the
            // old ones.
            setActions(buildActions());
            updateStatus();
            // Action 200 is absent when the root password feature flag is off, which is why the
            // result is checked for null.
            final GuidedAction res = findActionById(200L);
            if (res != null) {
                // Index 1 when the requirement is off and 0 when it is on, the same order the
                // choice screen uses.
                res.setDescription(Constants.getPasswordOptions()[
                        (!AppSettings.isProfileRootPassEnabled(activity) ? 1 : 0)]);
                notifyActionChanged(findActionPositionById(200L));
            }
            refreshActions(focusIds);
        }

        /**
         * Refreshes the player status that the host activity shows above the settings.
         */
        public void updateStatus() {
            // instanceof is false for a null activity, so a fragment that is not attached skips
            // the update.
            if (getActivity() instanceof ModalActivity) ((ModalActivity) getActivity()).updateStatus();
        }

        @Override
        public void onStart() {
            super.onStart();
            showDescription(R.string.setting_profile_content_description);
        }

        /**
         * The list is blank, default, the optional enable-password toggle 200, and then the
         * change-password action 100, which is always last.
         */
        public final ArrayList<GuidedAction> buildActions() {
            FragmentActivity activity = this.getActivity();
            final ArrayList<GuidedAction> actions = new ArrayList<>();
            final ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // Registers id 100 under group 1 on every build, and id 200 under group 13 only when
            // that action is added.
            stylist.setActionIds(1, new int[]{100});
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildDefaultAction(activity));
            if (FeatureFlags.isRootPassFeatureEnabled()) {
                Drawable icon = AppCompatResources.getDrawable(this.getActivity(), R.drawable.ic_action_lock);
                if (icon != null) icon.setAlpha(255);
                // hasNext reflects whether a root password is stored, and the click handler checks
                // it before opening the choice screen.
                GuidedAction action = new GuidedAction.Builder(activity)
                        .icon(icon)
                        .hasNext(!TextUtils.isEmpty(AppSettings.getProfileRootPass(this.getActivity())))
                        .id(200L)
                        .title(getString(R.string.setting_profile_root_enablepass_title))
                        .description(getString(R.string.setting_profile_root_enablepass_title_description))
                        .build();
                actions.add(action);
                stylist.setActionIds(13, new int[]{200});
            }

            Drawable icon = AppCompatResources.getDrawable(this.getActivity(), R.drawable.ic_settings_profile_root);
            if (icon != null) icon.setAlpha(255);
            actions.add(new GuidedAction.Builder(activity)
                    .icon(icon)
                    .id(100L)
                    .title(getString(R.string.setting_profile_root_changepass_title))
                    .description(getString(R.string.setting_profile_root_changepass_title_description))
                    .build());

            return actions;
        }

    }

    /*
     * Master Profile
     **/
    public static class MasterProfile extends SettingsGuidanceFragment {

        /**
         * Ids handed to refreshActions on each resume, as in RootProfile. Id 200 exists only when
         * the master password feature flag is on.
         */
        public int[] focusIds = {200};

        public static MasterProfile newInstance() {
            return new MasterProfile();
        }

        @Override
        public void onCreateActions(final @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            setActions(buildActions());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // Fully opaque master icon with the master title and description, and the profile
            // screen title as breadcrumb.
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_profile_master);
            if (icon != null) icon.setAlpha(255);
            String title = getResources().getString(R.string.setting_profile_master_title);
            String description = getResources().getString(R.string.setting_profile_master_title_description);
            String breadcrumb = getResources().getString(R.string.setting_profile_title);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(final GuidedAction action) {
            final Context context = this.getActivity();

            switch ((int) action.getId()) {
                case 200:
                    // Same gate as the root screen: without a stored master password, the toggle
                    // only warns.
                    if (!action.hasNext()) {
                        ToastUtils.postWarningRes(context, R.string.toast_set_a_password);
                    } else {
                        final ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getResources().getString(R.string.setting_profile_master_title),
                                getResources().getString(R.string.setting_profile_master_enablepass_title),
                                getResources().getString(R.string.setting_profile_master_enablepass_title_description),
                                getResources().getString(R.string.setting_profile_content_description),
                                R.drawable.ic_action_lock, null,
                                AppSettings.isProfileMasterPassEnabled(context), null);

                        // Position 0 turns the master password requirement on, and any other
                        // position turns it off.
                        fragment.setOnOptionSelected((pos, name) -> {
                            ToastUtils.showMessage(context, getString(R.string.enable_password,
                                    Constants.getPasswordOptions()[pos]));
                            AppSettings.setProfileMasterPassEnabled(context, pos == 0);
                        });
                        ActionIconStepFragment.add(getFragmentManager(), fragment);
                    }
                    break;
                // Change-password dialog for master. validate accepts any input.
                case 100: {
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_profile_master_changepass_title),
                            context.getString(R.string.setting_profile_master_changepass_title_description), "****",
                            context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel),
                            "", 2,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onAccept(String input) {
                                    // The input is stored as given, even when empty, and the
                                    // enabled flag is left unchanged. hasNext for action 200 is
                                    // recomputed on the next onResume.
                                    AppSettings.setProfileMasterPass(context, input);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            FragmentActivity activity = this.getActivity();
            // Same order as the root screen: rebuild, refresh the status, then update action 200's
            // description if it is present.
            setActions(buildActions());
            updateStatus();
            final GuidedAction res = findActionById(200L);
            if (res != null) {
                // Index 1 when the master requirement is off and 0 when it is on, matching the
                // choice screen's positions.
                res.setDescription(Constants.getPasswordOptions()[
                        (!AppSettings.isProfileMasterPassEnabled(activity)?1:0)]);
                notifyActionChanged(findActionPositionById(200L));
            }
            refreshActions(focusIds);
        }

        /**
         * Refreshes the player status that the host activity shows above the settings.
         */
        public void updateStatus() {
            // Same guard as the root screen: a null or different host activity skips the status
            // refresh.
            if (getActivity() instanceof ModalActivity) ((ModalActivity) getActivity()).updateStatus();
        }

        @Override
        public void onStart() {
            super.onStart();
            showDescription(R.string.setting_profile_content_description);
        }

        /**
         * Same layout as the root screen, using the master settings and the master password
         * feature flag.
         */
        public final ArrayList<GuidedAction> buildActions() {
            FragmentActivity activity = this.getActivity();
            final ArrayList<GuidedAction> actions = new ArrayList<>();
            final ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionIds(1, new int[]{100});
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildDefaultAction(activity));
            if(FeatureFlags.isMasterPassFeatureEnabled()) {
                Drawable icon = AppCompatResources.getDrawable(this.getActivity(), R.drawable.ic_action_lock);
                if (icon != null) icon.setAlpha(255);
                // The toggle allows navigation only when a master password is stored, which the
                // click handler checks.
                GuidedAction action = new GuidedAction.Builder(activity)
                        .icon(icon)
                        .hasNext(!TextUtils.isEmpty(AppSettings.getProfileMasterPass(this.getActivity())))
                        .id(200L)
                        .title(getString(R.string.setting_profile_master_enablepass_title))
                        .description(getString(R.string.setting_profile_master_enablepass_title_description))
                        .build();
                actions.add(action);
                stylist.setActionIds(13, new int[]{200});
            }

            Drawable icon = AppCompatResources.getDrawable(this.getActivity(), R.drawable.ic_settings_profile_master);
            if (icon != null) icon.setAlpha(255);
            actions.add(new GuidedAction.Builder(activity)
                    .icon(icon)
                    .id(100L)
                    .title(getString(R.string.setting_profile_master_changepass_title))
                    .description(getString(R.string.setting_profile_master_changepass_title_description))
                    .build());

            return actions;
        }

    }
}
