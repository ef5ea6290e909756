/*
 * Builds a leanback guided-step settings screen for account and contact details, and handles
 * clicks on its rows. onCreateActions adds a blank row and a profile row. It then adds email,
 * Telegram, phone-contact and email-contact rows as FeatureFlags allow. When ads are enabled it
 * subscribes adsObserver to the shared AdsLiveData, so each delivered AdList is appended as rows
 * whose ids are list indices. Clicks on fixed ids open DialogHelper input dialogs; email and
 * Telegram values are saved in AppSettings and mirrored in the row descriptions, which onResume
 * also refreshes.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AccountSettingsFragment extends SettingsGuidanceFragment {

    /**
     * Fixed ids for the account rows. Ad rows take ids from ACTION_ADS_INDEX_START upward, and the
     * click handler tells the two kinds apart by id.
     */
    private static final int ACTION_EMAIL = 10000;
    private static final int ACTION_TELEGRAM = 10003;
    /**
     * First id and first list index for ad rows; addAdItems gives each ad the id equal to its
     * index in AdList.items.
     */
    private static final int ACTION_ADS_INDEX_START = 0;
    private static final int ACTION_CONTACT_PHONE = 10001;
    private static final int ACTION_CONTACT_EMAIL = 10002;

    /**
     * Positions reselected on every onResume by restoreSelection; the default empty array leaves
     * the selection as it is.
     */
    public int[] selectedPositions = new int[0];
    /**
     * Last AdList delivered to adsObserver. The click handler maps ad row ids back to its items,
     * and null means no list has arrived yet.
     */
    public AdList admob;
    /**
     * Number of ad rows appended by the latest delivery, so the next delivery can strip exactly
     * those rows from the end of the list.
     */
    private int adRowCount = 0;
    /**
     * Each delivery replaces the cached list. It then drops the ad rows added by the previous
     * delivery, appends one action per ad to the current actions and pushes the list back with
     * setActions.
     */
    public Observer<AdList> adsObserver = adList -> {
        this.admob = adList;
        final List<GuidedAction> actions = getActions();
        // Ad rows must be the tail of the list. For example, with 8 rows of which 3 are ads,
        // subList(5, 8) is cleared and 5 rows remain.
        actions.subList(actions.size() - adRowCount, actions.size()).clear();
        final int before = actions.size();
        addAdItems(actions, this.admob);
        // If the new list holds 2 ads, the size goes from 5 to 7 and adRowCount becomes 2 for the
        // next delivery.
        adRowCount = actions.size() - before;
        setActions(actions);
    };

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The stylist comes from onCreateActionsStylist, so this cast holds while that method
        // returns an ActionStylist. The four fixed ids are registered under item type 1 and laid
        // out in four columns.
        final ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
        actionStylist.setColumns(4);
        actionStylist.setItemsOfType(1, new int[]{ACTION_CONTACT_PHONE, ACTION_CONTACT_EMAIL, ACTION_EMAIL, ACTION_TELEGRAM});

        final FragmentActivity activity = getActivity();

        // The blank and profile rows always come first, ahead of every flag-dependent row.
        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildProfileAction(activity));

        if (FeatureFlags.isEmailContactEnabled()) {
            final Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_account_email);
            actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_EMAIL)
                .icon(drawable)
                .title(getResources().getString(R.string.setting_debug_emaillogcat_email_title))
                .description(getEmailDescription())
                .build());
        }

        if (FeatureFlags.isTelegramContactEnabled()) {
            final Drawable telega = AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_account_telegram);
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_TELEGRAM)
                    .icon(telega)
                    .title(getResources().getString(R.string.setting_debug_emaillogcat_telega_title))
                    .description(getTelegramDescription())
                    .build());
        }
        // Contact rows need the contact flag plus a non-empty support phone or email; each is
        // checked separately, so either row can appear alone.
        if (FeatureFlags.isContactEnabled()) {
            if (!TextUtils.isEmpty(FeatureFlags.getSupportPhone())) {
                addAction(actions, ACTION_CONTACT_PHONE, R.drawable.ic_guideaction_account_byphone,
                        R.string.contact_byphone_title, activity.getString(R.string.contact_byphone_title_description));
            }
            if (!TextUtils.isEmpty(FeatureFlags.getSupportEmail())) {
                addAction(actions, ACTION_CONTACT_EMAIL, R.drawable.ic_guideaction_account_byemail,
                        R.string.contact_byemail_title, activity.getString(R.string.contact_byemail_title_description));
            }
        }

        if (FeatureFlags.isAdsEnabled()) {
            // observeForever is not tied to a lifecycle, so this registration lasts until
            // onDestroy removes it.
            AdsLiveData.getInstance().observeForever(adsObserver);
            // A list already held is delivered at once into the actions that onCreate replaces.
            adRowCount = 0;
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        final ActionStylist actionStylist = new ActionStylist();
        actionStylist.setFocusableIds(new Long[]{-9223372036854775806L});
        return actionStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        return new GuidanceStylist.Guidance(
            getResources().getString(R.string.setting_account_title),
            getResources().getString(R.string.setting_account_title_description),
            getString(R.string.system),
            AppCompatResources.getDrawable(context, R.drawable.ic_settings_account));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same flag check as onCreateActions, so removal matches registration; otherwise
        // the singleton would keep holding this fragment through the observer.
        if (FeatureFlags.isAdsEnabled()) {
            AdsLiveData.getInstance().removeObserver(adsObserver);
        }
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        final Context activity = getActivity();
        // Ids are longs cast to int. Fixed ids pick a dialog, and every other id falls through to
        // the ad handling in default.
        switch ((int) action.getId()) {
            case ACTION_EMAIL:
                // Single-field email dialog, prefilled with the stored "email" setting.
                DialogHelper.showInputDialog(activity,
                        activity.getString(R.string.setting_debug_emaillogcat_email_title),
                        activity.getString(R.string.setting_emaillogcat_email_description),
                        "",
                        activity.getResources().getString(R.string.ok),
                        activity.getResources().getString(R.string.cancel),
                        AppSettings.getStringSetting(getActivity(), "email", ""),
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String result) {
                                // Rejects empty input and anything that does not match
                                // Patterns.EMAIL_ADDRESS, showing a warning toast before returning
                                // false.
                                final boolean isValid = !TextUtils.isEmpty(result) && Patterns.EMAIL_ADDRESS.matcher(result).matches();
                                if (!isValid) {
                                    ToastUtils.showWarningRes(activity, R.string.toast_notvalid_email);
                                }
                                return isValid;
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm(String result) {
                                // Saves the address, rewrites the row description from the
                                // setting, then notifies the row's position so the change is
                                // redrawn.
                                AppSettings.setStringSetting(getActivity(), "email", result);
                                findActionById(ACTION_EMAIL).setDescription(getEmailDescription());
                                notifyActionChanged(findActionPositionById(ACTION_EMAIL));
                            }
                        });
                break;
            case ACTION_CONTACT_PHONE:
                ConnectivityChecks.checkConnectivity();
                // Two-field dialog with a numeric first field for the phone number and a free-text
                // message field, both starting empty. Title and description are taken from the
                // clicked row.
                DialogHelper.showTwoFieldDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(),
                            getString(R.string.your_phone),
                            getString(R.string.message),
                            activity.getResources().getString(R.string.ok),
                            activity.getResources().getString(R.string.cancel),
                            "",
                            "",
                            InputType.TYPE_CLASS_NUMBER,
                            InputType.TYPE_CLASS_TEXT,
                            new DialogHelper.TwoFieldCallback() {
                                @Override
                                public boolean validate(String text1, String text2) {
                                    // Only the phone field is checked, and only for being
                                    // non-empty; the message may be empty.
                                    final boolean isValid = !TextUtils.isEmpty(text1);
                                    if (!isValid) {
                                        ToastUtils.showWarningRes(getActivity(), R.string.toast_notvalid_phone);
                                    }
                                    return isValid;
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm(String text1, String text2) {

                                }
                            });
                break;
            case ACTION_CONTACT_EMAIL:
                ConnectivityChecks.checkConnectivity();
                // Same two-field dialog as the phone case, but the first field takes an email
                // address with suggestions turned off.
                DialogHelper.showTwoFieldDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(),
                        getString(R.string.your_email),
                        getString(R.string.message),
                        activity.getResources().getString(R.string.ok),
                        activity.getResources().getString(R.string.cancel),
                        "",
                        "",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        InputType.TYPE_CLASS_TEXT,
                        new DialogHelper.TwoFieldCallback() {
                            @Override
                            public boolean validate(String text1, String text2) {
                                // The email must be non-empty and match Patterns.EMAIL_ADDRESS;
                                // the message field is not checked.
                                final boolean isValid = !TextUtils.isEmpty(text1) && Patterns.EMAIL_ADDRESS.matcher(text1).matches();
                                if (!isValid) {
                                    ToastUtils.showWarningRes(getActivity(), R.string.toast_notvalid_email);
                                }
                                return isValid;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm(String text1, String text2) {

                            }
                        });
                break;
            case ACTION_TELEGRAM:
                // Telegram dialog prefilled with the stored "telegram" setting; unlike the email
                // dialog, any non-empty text passes validation.
                DialogHelper.showInputDialog(activity,
                        activity.getString(R.string.setting_debug_emaillogcat_telega_title),
                        activity.getString(R.string.setting_emaillogcat_telega_description),
                        "",
                        activity.getResources().getString(R.string.ok),
                        activity.getResources().getString(R.string.cancel),
                        AppSettings.getStringSetting(getActivity(), "telegram", ""),
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String result) {
                                boolean isValid = !TextUtils.isEmpty(result);
                                if (!isValid) {
                                    ToastUtils.showWarningRes(activity, R.string.cannot_empty);
                                }
                                return isValid;
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm(String result) {
                                // Stored under "telegram", then shown in its row the same way as
                                // the email case.
                                AppSettings.setStringSetting(getActivity(), "telegram", result);
                                findActionById(ACTION_TELEGRAM).setDescription(getTelegramDescription());
                                notifyActionChanged(findActionPositionById(ACTION_TELEGRAM));
                            }
                        });
                break;
            default:
                // Ad ids equal their index in admob.items, so the id must fit in an int and be
                // below the list size. For example, with 3 ads, ids 0 to 2 open items 0 to 2.
                if (this.admob != null && (int) action.getId() == action.getId() && (int) action.getId() < admob.items.size()) {
                    // The row title is passed on as the field name for openContact.
                    final String field = action.getTitle().toString();
                    // The ad's value, valueRef and valueQr go to openContact along with the row
                    // title.
                    final AccountItem ad = admob.items.get((int) action.getId());
                    ApplicationBase.openContact(getActivity(), field, ad.value, ad.valueRef, ad.valueQr);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity();
        // Rows are absent when their flag is off, hence the null checks. Refreshing here shows
        // values stored while the fragment was not resumed.
        if (findActionById(ACTION_EMAIL) !=null) {
            findActionById(ACTION_EMAIL).setDescription(getEmailDescription());
            notifyActionChanged(findActionPositionById(ACTION_EMAIL));
        }

        if (findActionById(ACTION_TELEGRAM) != null) {
            findActionById(ACTION_TELEGRAM).setDescription(getTelegramDescription());
            notifyActionChanged(findActionPositionById(ACTION_TELEGRAM));
        }

        // Positions are set in array order, so when several are given the last one ends up
        // selected.
        restoreSelection(selectedPositions);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_account_content_description);
    }

    public void restoreSelection(int[] positions) {
        for (int position : positions) {
            setSelectedActionPosition(position);
        }
    }

    /**
     * Returns the stored Telegram value, or the not_define string when the setting is missing or
     * empty, so an unset value does not read as blank.
     */
    public String getTelegramDescription() {
        String defValue = AppSettings.getStringSetting(getActivity(), "telegram", "");
        if (TextUtils.isEmpty(defValue)) {
            defValue = getActivity().getResources().getString(R.string.not_define);
        }

        return defValue;
    }

    /**
     * Same fallback as getTelegramDescription, applied to the "email" setting.
     */
    public String getEmailDescription() {
        String defValue = AppSettings.getStringSetting(getActivity(), "email", "");
        if (TextUtils.isEmpty(defValue)) {
            defValue = getActivity().getResources().getString(R.string.not_define);
        }
        return defValue;
    }

    /**
     * Appends one row per ad to the given list and returns that same list; a null list or null
     * items adds nothing.
     */
    public final List<GuidedAction> addAdItems(List<GuidedAction> actions, AdList adList) {
        final FragmentActivity context = getActivity();
        final ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
        if (adList != null && adList.items != null) {
            // The loop index doubles as the row id, which the default branch of
            // onGuidedActionClicked relies on to find the ad again.
            for (int i = ACTION_ADS_INDEX_START; i < adList.items.size(); ++i) {
                final AccountItem ads = adList.items.get(i);
                final String desc = ads.getValueText();
                actions.add(new GuidedAction.Builder(context).id(i).title(ads.title).description(desc).build());
                // An icon is bound only for ads with a non-empty icon URL.
                if (!TextUtils.isEmpty(ads.iconUrl)) {
                    bindIcon(Long.valueOf(i), ads.iconUrl, true);
                }

                // Rows whose value text passes AndroidUtils.isValidInput are registered as type 4
                // in the stylist, and the rest as type 2.
                if (AndroidUtils.isValidInput(desc)) {
                    actionStylist.setItemsOfType(4, new int[]{i});
                }
                else {
                    actionStylist.setItemsOfType(2, new int[]{i});
                }
            }
        }

        return actions;
    }
}
