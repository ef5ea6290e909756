/*
 * Shows a settings screen of up to two horizontal card rows, filled by buildPrimaryItems and
 * buildSystemItems with SettingAction cards whose numeric action ids are also the keys passed to
 * the AppSettings checks. onCreate sets up the presenter selector, card adapters and row
 * presenter, then populateRows adds a row for each non-empty list under header ids 121 and 122.
 * When the presenter selector reports a state change, its listener refreshes the header of the row
 * holding the last selected card and diffs both rows against freshly built lists. The
 * item-selected listener keeps selectedItem current, and selectedIndex, getFocusIndex and the
 * state listener read it. The static isPrimaryEnabled, isSystemEnabled and isAnyEnabled apply the
 * same id-keyed AppSettings tests to RemoteFlags without building any views.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.RowsSupportFragmentCustom;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SettingsFragment2 extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {
    /**
     * Presenter selector for both card adapters; onCreate gives it a stateChangeListener that
     * rebuilds the card lists in place without clearing the rows.
     */
    public ContentPresenterSelector changeObserver;
    /**
     * Grid of whichever row was bound most recently, because the row presenter overwrites it on
     * every bind; selectPosition and focusFirstItem do nothing while it is null.
     */
    public HorizontalGridView gridView;
    /**
     * Outer adapter of rows; a non-null value tells onCreate the rows were already built, so they
     * are not added a second time.
     */
    public ArrayObjectAdapter rowsAdapter;
    public TitledRowPresenter rowPresenter;
    /**
     * Each build assigns a new list here rather than clearing the old one, so a reference taken
     * earlier keeps the previous content.
     */
    public ArrayList<ContentItem2> primaryItems;
    public ArrayList<ContentItem2> systemItems;
    public int topPadding;
    /**
     * Last card that received selection, set by the item-selected listener; null until the first
     * selection.
     */
    public SettingAction selectedItem;
    /**
     * These initial adapters are replaced in onCreate by ones bound to changeObserver; refresh and
     * the state listener reuse those same instances, so the diff compares against their current
     * content.
     */
    public ArrayObjectAdapter infoAdapter = new ArrayObjectAdapter();
    public ArrayObjectAdapter systemAdapter = new ArrayObjectAdapter();
    /**
     * Cards are matched by action id only, so a rebuilt card with the same id counts as the same
     * item rather than a removal plus an insertion.
     */
    public DiffCallback diffCallback = new DiffCallback() {
        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return (oldItem instanceof SettingAction) && (newItem instanceof SettingAction) && ((SettingAction) oldItem).getAction().getId() == ((SettingAction) newItem).getAction().getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Never reporting equal contents makes every matched card rebind on each diffed
            // setItems, so new icons and alpha values from a rebuild reach the view.
            return false;
        }
    };
    /**
     * Returned to the Browse host by getMainFragmentAdapter; onCreate reports data ready through
     * it.
     */
    public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragmentCustom.MainFragmentAdapter<>(this);

    /**
     * True as soon as one primary entry has its remote flags on and both AppSettings checks pass
     * for its id, tested in the order 7, 133, 6, 4, 105; contact and account also need their
     * donate flag. Later entries are skipped once one succeeds, and in each test setRefreshMillis
     * runs only after the flags pass and before isAllowed.
     */
    public static boolean isPrimaryEnabled(Context context) {
        if (RemoteFlags.isProfileRemoteEnabled() && AppSettings.setRefreshMillis(context, 7L) && AppSettings.isAllowed(context, 7)) {
            return true;
        }
        if (RemoteFlags.isContactRemoteDonateEnabled() && RemoteFlags.isContactRemoteEnabled() && AppSettings.setRefreshMillis(context, 133L) && AppSettings.isAllowed(context, 133)) {
            return true;
        }
        if (RemoteFlags.isAccountRemoteEnabled() && RemoteFlags.isAccountRemoteDonateEnabled() && AppSettings.setRefreshMillis(context, 6L) && AppSettings.isAllowed(context, 6)) {
            return true;
        }
        if (RemoteFlags.isInfoRemoteEnabled() && AppSettings.setRefreshMillis(context, 4L) && AppSettings.isAllowed(context, 4)) {
            return true;
        }
        return RemoteFlags.isDebugRemoteEnabled() && AppSettings.setRefreshMillis(context, 105L) && AppSettings.isAllowed(context, 105);
    }

    /**
     * Same pattern for system entries in the order 302, 301, 303, 304, 300. Each except 304 adds a
     * device check: exit needs isExitBlocked false, the others need their check true.
     */
    public static boolean isSystemEnabled(Context context) {
        if (RemoteFlags.isSystemTvRemoteEnabled() && DeviceInfo.vip(context) && AppSettings.setRefreshMillis(context, 302L) && AppSettings.isAllowed(context, 302)) {
            return true;
        }
        if (RemoteFlags.isSystemRemoteEnabled() && DeviceInfo.isStandardBox(context) && AppSettings.setRefreshMillis(context, 301L) && AppSettings.isAllowed(context, 301)) {
            return true;
        }
        if (RemoteFlags.isHomeRemoteEnabled() && DeviceInfo.isHomeSupported(context) && AppSettings.setRefreshMillis(context, 303L) && AppSettings.isAllowed(context, 303)) {
            return true;
        }
        if (RemoteFlags.isReloadingRemoteEnabled() && AppSettings.setRefreshMillis(context, 304L) && AppSettings.isAllowed(context, 304)) {
            return true;
        }
        return RemoteFlags.isExitRemoteEnabled() && !DeviceInfo.isExitBlocked(context) && AppSettings.setRefreshMillis(context, 300L) && AppSettings.isAllowed(context, 300);
    }

    /**
     * Short-circuits, so the system checks run only when no primary entry qualifies.
     */
    public static boolean isAnyEnabled(Context context) {
        if (isPrimaryEnabled(context)) {
            return true;
        }
        return isSystemEnabled(context);
    }

    // Builds the "information" row; unavailable entries are shown dimmed with a "hide" icon variant.
    public final ArrayList<ContentItem2> buildPrimaryItems() {
        int contactIcon;
        Context context = getActivity();
        // The list is rebuilt from scratch on every call; the order of the blocks below is the
        // card order in the row.
        this.primaryItems = new ArrayList<>();
        // A device with full access shows the entry even when setRefreshMillis is false. It is then
        // drawn with a hide variant.
        if (FeatureFlags.isProfileEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 7L))) {
            int profileIcon = R.drawable.ic_card_setting_profile;
            // isAllowed is tested first: a false isAllowed gives the hide_b icon even when
            // setRefreshMillis is true, and hide_m applies only to an allowed entry whose
            // setRefreshMillis is false.
            if (!AppSettings.isAllowed(context, 7)) {
                profileIcon = R.drawable.ic_card_setting_profile_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 7L)) {
                profileIcon = R.drawable.ic_card_setting_profile_hide_m;
            }
            Drawable drawable = AppCompatResources.getDrawable(context, profileIcon);
            if (drawable != null) {
                // Alpha follows setRefreshMillis alone, 255 opaque or 51, which is 20% of 255.
                // Example: full access, isAllowed true, setRefreshMillis false gives hide_m at 51;
                // isAllowed false, setRefreshMillis true gives hide_b at 255.
                drawable.setAlpha(AppSettings.setRefreshMillis(context, 7L) ? 255 : 51);
                // -1 as an ARGB int is opaque white, so the icon is drawn white whatever its own
                // colors.
                DrawableCompat.setTint(drawable, -1);
            }
            this.primaryItems.add(new SettingAction(new Action(7, getResources().getString(R.string.profile), null, drawable)));
        } else if (!FeatureFlags.isProfileEnabled() && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable2 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_profile_hide_a);
            if (drawable2 != null) {
                drawable2.setAlpha(51);
            }
            // Fallback cards use the two-argument constructor with false, and their icon is not
            // tinted, so it keeps its own colors.
            this.primaryItems.add(new SettingAction(new Action(7, context.getString(R.string.profile), null, drawable2), false));
        }
        // Contact needs both its flag and its donate flag; the fallback below fires when either is
        // off and uses the donate hide icon.
        if (FeatureFlags.isContactEnabled() && FeatureFlags.isContactDonateEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 133L))) {
            if (!AppSettings.isAllowed(context, 133)) {
                contactIcon = R.drawable.orb_contact_def_hide_b;
            } else {
                // Same three-way icon rule as the profile entry, written as a ternary.
                contactIcon = !AppSettings.setRefreshMillis(context, 133L) ? R.drawable.orb_contact_def_hide_m : R.drawable.orb_contact_def;
            }
            Drawable drawable3 = AppCompatResources.getDrawable(context, contactIcon);
            if (drawable3 != null) {
                drawable3.setAlpha(AppSettings.setRefreshMillis(context, 133L) ? 255 : 51);
                DrawableCompat.setTint(drawable3, -1);
            }
            this.primaryItems.add(new SettingAction(new Action(133, getResources().getString(R.string.contact), null, drawable3)));
        } else if ((!FeatureFlags.isContactEnabled() || !FeatureFlags.isContactDonateEnabled()) && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable4 = AppCompatResources.getDrawable(context, R.drawable.orb_contact_def_hide_donate);
            if (drawable4 != null) {
                drawable4.setAlpha(51);
            }
            this.primaryItems.add(new SettingAction(new Action(133, context.getString(R.string.contact), null, drawable4), false));
        }
        // Account follows the contact pattern, including the donate flag and donate hide icon in
        // its fallback.
        if (FeatureFlags.isAccountEnabled() && FeatureFlags.isAccountDonateEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 6L))) {
            int accountIcon = R.drawable.ic_card_setting_account;
            if (!AppSettings.isAllowed(context, 6)) {
                accountIcon = R.drawable.ic_card_setting_account_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 6L)) {
                accountIcon = R.drawable.ic_card_setting_account_hide_m;
            }
            Drawable drawable5 = AppCompatResources.getDrawable(context, accountIcon);
            if (drawable5 != null) {
                drawable5.setAlpha(AppSettings.setRefreshMillis(context, 6L) ? 255 : 51);
                DrawableCompat.setTint(drawable5, -1);
            }
            this.primaryItems.add(new SettingAction(new Action(6, getResources().getString(R.string.account), null, drawable5)));
        } else if ((!FeatureFlags.isAccountEnabled() || !FeatureFlags.isAccountDonateEnabled()) && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable6 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_account_hide_donate);
            if (drawable6 != null) {
                drawable6.setAlpha(51);
            }
            this.primaryItems.add(new SettingAction(new Action(6, context.getString(R.string.account), null, drawable6), false));
        }
        if (FeatureFlags.isInfoEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 4L))) {
            int infoIcon = R.drawable.ic_card_setting_info;
            if (!AppSettings.isAllowed(context, 4)) {
                infoIcon = R.drawable.ic_card_setting_info_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 4L)) {
                infoIcon = R.drawable.ic_card_setting_info_hide_m;
            }
            Drawable drawable7 = AppCompatResources.getDrawable(context, infoIcon);
            if (drawable7 != null) {
                drawable7.setAlpha(AppSettings.setRefreshMillis(context, 4L) ? 255 : 51);
                DrawableCompat.setTint(drawable7, -1);
            }
            this.primaryItems.add(new SettingAction(new Action(4, getResources().getString(R.string.reference), null, drawable7)));
        } else if (!FeatureFlags.isInfoEnabled() && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable8 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_info_hide_a);
            if (drawable8 != null) {
                drawable8.setAlpha(51);
            }
            this.primaryItems.add(new SettingAction(new Action(4, context.getString(R.string.reference), null, drawable8), false));
        }
        // Debug follows the profile pattern with id 105.
        if (FeatureFlags.isDebugEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 105L))) {
            int debugIcon = R.drawable.ic_card_setting_debug;
            if (!AppSettings.isAllowed(context, 105)) {
                debugIcon = R.drawable.ic_card_setting_debug_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 105L)) {
                debugIcon = R.drawable.ic_card_setting_debug_hide_m;
            }
            Drawable drawable9 = AppCompatResources.getDrawable(context, debugIcon);
            if (drawable9 != null) {
                drawable9.setAlpha(AppSettings.setRefreshMillis(context, 105L) ? 255 : 51);
                DrawableCompat.setTint(drawable9, -1);
            }
            this.primaryItems.add(new SettingAction(new Action(105, getResources().getString(R.string.setting_debug_title), null, drawable9)));
        } else if (!FeatureFlags.isDebugEnabled() && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable10 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_debug_hide_a);
            if (drawable10 != null) {
                drawable10.setAlpha(51);
            }
            this.primaryItems.add(new SettingAction(new Action(105, context.getString(R.string.setting_debug_title), null, drawable10), false));
        }
        // Returns the same list stored in primaryItems, so caller and field share one instance.
        return this.primaryItems;
    }

    // Builds the "android" row; unavailable entries are shown dimmed with a "hide" icon variant.
    public final ArrayList<ContentItem2> buildSystemItems() {
        // getActivity is null when the fragment is detached; the device checks below call
        // getActivity again instead of using this variable.
        Context context = getActivity();
        this.systemItems = new ArrayList<>();
        // System entries add a device check to the feature-flag test, and their main-branch cards
        // are created with ContentType.SETTING_EXTENDED instead of the one-argument constructor.
        if (FeatureFlags.isSystemTvEnabled() && DeviceInfo.vip(getActivity()) && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 302L))) {
            int systemIcon4 = R.drawable.ic_card_setting_system_tv;
            if (!AppSettings.isAllowed(context, 302)) {
                systemIcon4 = R.drawable.ic_card_setting_system_tv_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 302L)) {
                systemIcon4 = R.drawable.ic_card_setting_system_tv_hide_m;
            }
            Drawable drawable = AppCompatResources.getDrawable(context, systemIcon4);
            if (drawable != null) {
                drawable.setAlpha(AppSettings.setRefreshMillis(context, 302L) ? 255 : 51);
                DrawableCompat.setTint(drawable, -1);
            }
            this.systemItems.add(new SettingAction(new Action(302, getResources().getString(R.string.setting_system_settings_tv), null, drawable), ContentItem2.ContentType.SETTING_EXTENDED));
        } else if ((RemoteFlags.isSystemTvRemoteEnabled() && !DeviceInfo.vip(getActivity()) && DeviceInfo.hasFullAccess()) || (!RemoteFlags.isSystemTvRemoteEnabled() && !DeviceInfo.vip(getActivity()) && DeviceInfo.isShowHiddenEnabled())) {
            Drawable drawable2 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_system_tv_hide_a);
            if (drawable2 != null) {
                drawable2.setAlpha(51);
            }
            this.systemItems.add(new SettingAction(new Action(302, context.getString(R.string.setting_system_settings_tv), null, drawable2), false));
        }
        // Same structure as the entry above, with isStandardBox as the device check and id 301.
        if (FeatureFlags.isSystemEnabled() && DeviceInfo.isStandardBox(getActivity()) && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 301L))) {
            int systemIcon5 = R.drawable.ic_card_setting_system;
            if (!AppSettings.isAllowed(context, 301)) {
                systemIcon5 = R.drawable.ic_card_setting_system_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 301L)) {
                systemIcon5 = R.drawable.ic_card_setting_system_hide_m;
            }
            Drawable drawable3 = AppCompatResources.getDrawable(context, systemIcon5);
            if (drawable3 != null) {
                drawable3.setAlpha(AppSettings.setRefreshMillis(context, 301L) ? 255 : 51);
                DrawableCompat.setTint(drawable3, -1);
            }
            this.systemItems.add(new SettingAction(new Action(301, getResources().getString(R.string.setting_system_settings), null, drawable3), ContentItem2.ContentType.SETTING_EXTENDED));
        } else if ((RemoteFlags.isSystemRemoteEnabled() && !DeviceInfo.isStandardBox(getActivity()) && DeviceInfo.hasFullAccess()) || (!RemoteFlags.isSystemRemoteEnabled() && !DeviceInfo.isStandardBox(getActivity()) && DeviceInfo.isShowHiddenEnabled())) {
            Drawable drawable4 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_system_hide_a);
            if (drawable4 != null) {
                drawable4.setAlpha(51);
            }
            this.systemItems.add(new SettingAction(new Action(301, context.getString(R.string.setting_system_settings), null, drawable4), false));
        }
        // Same structure with isHomeSupported as the device check and id 303.
        if (FeatureFlags.isHomeEnabled() && DeviceInfo.isHomeSupported(getActivity()) && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 303L))) {
            int systemIcon6 = R.drawable.ic_card_setting_home;
            if (!AppSettings.isAllowed(context, 303)) {
                systemIcon6 = R.drawable.ic_card_setting_home_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 303L)) {
                systemIcon6 = R.drawable.ic_card_setting_home_hide_m;
            }
            Drawable drawable5 = AppCompatResources.getDrawable(context, systemIcon6);
            if (drawable5 != null) {
                drawable5.setAlpha(AppSettings.setRefreshMillis(context, 303L) ? 255 : 51);
                DrawableCompat.setTint(drawable5, -1);
            }
            this.systemItems.add(new SettingAction(new Action(303, getResources().getString(R.string.setting_system_home), null, drawable5), ContentItem2.ContentType.SETTING_EXTENDED));
        } else if ((RemoteFlags.isHomeRemoteEnabled() && !DeviceInfo.isHomeSupported(getActivity()) && DeviceInfo.hasFullAccess()) || (!RemoteFlags.isHomeRemoteEnabled() && !DeviceInfo.isHomeSupported(getActivity()) && DeviceInfo.isShowHiddenEnabled())) {
            Drawable drawable6 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_home_hide_a);
            if (drawable6 != null) {
                drawable6.setAlpha(51);
            }
            this.systemItems.add(new SettingAction(new Action(303, context.getString(R.string.setting_system_home), null, drawable6), false));
        }
        // Reloading has no device check, so its fallback depends only on the feature flag and
        // show-hidden, like the primary entries.
        if (FeatureFlags.isReloadingEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 304L))) {
            int systemIcon7 = R.drawable.ic_card_setting_reloading;
            if (!AppSettings.isAllowed(context, 304)) {
                systemIcon7 = R.drawable.ic_card_setting_reloading_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 304L)) {
                systemIcon7 = R.drawable.ic_card_setting_reloading_hide_m;
            }
            Drawable drawable7 = AppCompatResources.getDrawable(context, systemIcon7);
            if (drawable7 != null) {
                drawable7.setAlpha(AppSettings.setRefreshMillis(context, 304L) ? 255 : 51);
                DrawableCompat.setTint(drawable7, -1);
            }
            this.systemItems.add(new SettingAction(new Action(304, getResources().getString(R.string.setting_system_reloading), null, drawable7), ContentItem2.ContentType.SETTING_EXTENDED));
        } else if (!FeatureFlags.isReloadingEnabled() && DeviceInfo.isShowHiddenEnabled()) {
            Drawable drawable8 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_reloading_hide_a);
            if (drawable8 != null) {
                drawable8.setAlpha(51);
            }
            this.systemItems.add(new SettingAction(new Action(304, context.getString(R.string.setting_system_reloading), null, drawable8), false));
        }
        // Exit inverts the device check: the main card needs isExitBlocked false, while the
        // fallback requires it true.
        if (FeatureFlags.isExitEnabled() && !DeviceInfo.isExitBlocked(getActivity()) && (DeviceInfo.hasFullAccess() || AppSettings.setRefreshMillis(context, 300L))) {
            int systemIcon8 = R.drawable.ic_card_setting_exit;
            if (!AppSettings.isAllowed(context, 300)) {
                systemIcon8 = R.drawable.ic_card_setting_exit_hide_b;
            } else if (!AppSettings.setRefreshMillis(context, 300L)) {
                systemIcon8 = R.drawable.ic_card_setting_exit_hide_m;
            }
            Drawable drawable9 = AppCompatResources.getDrawable(context, systemIcon8);
            if (drawable9 != null) {
                drawable9.setAlpha(AppSettings.setRefreshMillis(context, 300L) ? 255 : 51);
                DrawableCompat.setTint(drawable9, -1);
            }
            this.systemItems.add(new SettingAction(new Action(300, getResources().getString(R.string.setting_system_exit), null, drawable9), ContentItem2.ContentType.SETTING_EXTENDED));
        } else if ((RemoteFlags.isExitRemoteEnabled() && DeviceInfo.isExitBlocked(getActivity()) && DeviceInfo.hasFullAccess()) || (!RemoteFlags.isExitRemoteEnabled() && DeviceInfo.isExitBlocked(getActivity()) && DeviceInfo.isShowHiddenEnabled())) {
            Drawable drawable10 = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_exit_hide_a);
            if (drawable10 != null) {
                drawable10.setAlpha(51);
            }
            this.systemItems.add(new SettingAction(new Action(300, context.getString(R.string.setting_system_exit), null, drawable10), false));
        }
        // Returns the same list stored in systemItems.
        return this.systemItems;
    }

    /**
     * Whenever primaryItems is non-empty, the result is its indexOf alone, which is -1 when the
     * card is not in it; systemItems is consulted only when primaryItems is null or empty. With no
     * selection the result is -1.
     */
    public int selectedIndex() {
        if (this.selectedItem != null && this.primaryItems != null && !this.primaryItems.isEmpty()) {
            return this.primaryItems.indexOf(this.selectedItem);
        }
        if (this.selectedItem != null && this.systemItems != null && !this.systemItems.isEmpty()) {
            return this.systemItems.indexOf(this.selectedItem);
        }
        return -1;
    }

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return this.mainFragmentAdapter;
    }

    /**
     * Order matters: changeObserver must exist before the card adapters that take it, and
     * topPadding is read here for setAlignment. The row presenter and rows are created only on the
     * first call for this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.changeObserver = new ContentPresenterSelector(getActivity());
        // Header ids 121 and 122 match those given in populateRows, so refreshItem targets the row
        // that holds selectedItem. Both lists are then rebuilt and applied through diffCallback,
        // updating existing cards in place instead of recreating the rows.
        this.changeObserver.stateChangeListener = item -> {
            if (this.infoAdapter.indexOf(this.selectedItem) != -1) {
                this.rowPresenter.refreshItem(getActivity(), new ChannelHeaderItem(121L, "", 0));
            } else if (this.systemAdapter.indexOf(this.selectedItem) != -1) {
                this.rowPresenter.refreshItem(getActivity(), new ChannelHeaderItem(122L, "", 0));
            }
            this.infoAdapter.setItems(buildPrimaryItems(), this.diffCallback);
            this.systemAdapter.setItems(buildSystemItems(), this.diffCallback);
        };
        // The listener above reads these fields when it runs, so it sees these new adapters rather
        // than the ones created at construction.
        this.infoAdapter = new ArrayObjectAdapter(this.changeObserver);
        this.systemAdapter = new ArrayObjectAdapter(this.changeObserver);
        this.topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        if (this.rowsAdapter == null) {
            // The anonymous presenter records each bound row's horizontal grid so selectPosition
            // and focusFirstItem can act on it.
            this.rowPresenter = new TitledRowPresenter(false, false, false) {
                @Override
                public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
                    super.onBindRowViewHolder(holder, item);
                    SettingsFragment2.this.gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
                }
            };
            this.rowsAdapter = new ArrayObjectAdapter(this.rowPresenter);
            // The adapter is attached before populateRows fills it, so the added rows go straight
            // to the attached adapter.
            setAdapter(this.rowsAdapter);
            populateRows();
        }
        // The host is told only when one is attached; otherwise no data-ready notification is
        // sent.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickListener(getActivity()));
        // Only SettingAction items replace selectedItem; selecting anything else keeps the
        // previous card.
        setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof SettingAction) {
                this.selectedItem = (SettingAction) item;
            }
        });
    }

    /**
     * Ignores the passed offset and always aligns to topPadding, read from resources in onCreate.
     */
    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        super.setAlignment(this.topPadding);
    }

    /**
     * Does nothing until some row has been bound and the fragment is added; then selects row 0 and
     * focuses the grid's first child view if it is laid out.
     */
    public void focusFirstItem() {
        if (this.gridView != null) {
            if (isAdded()) {
                setSelectedPosition(0);
                if (getVerticalGridView() != null) {
                    if (getVerticalGridView().getChildAt(0) != null) {
                        getVerticalGridView().getChildAt(0).requestFocus();
                    }
                }
            }
        }
    }

    /**
     * No-op before onCreate creates rowsAdapter; otherwise removes every row and rebuilds them,
     * reusing the same card adapters.
     */
    public void refresh() {
        if (this.rowsAdapter != null) {
            this.rowsAdapter.clear();
            populateRows();
        }
    }

    /**
     * Rows are added only for non-empty lists, so with an empty primary list the system row
     * becomes row 0. Rows are appended, never replaced, so calls come after a fresh adapter in
     * onCreate or a clear in refresh.
     */
    public final void populateRows() {
        this.primaryItems = buildPrimaryItems();
        if (!this.primaryItems.isEmpty()) {
            SettingsGroup group = new SettingsGroup(SettingsGroup.GroupType.TYPE_DEFAULT, getResources().getString(R.string.information), false, this.primaryItems);
            // A null diff callback replaces the adapter content wholesale rather than diffing it.
            this.infoAdapter.setItems(this.primaryItems, null);
            // Header id 121 is the value the state listener uses to refresh this row's header.
            this.rowsAdapter.add(new CallbackListRow(new ChannelHeaderItem(121L, group.getTitle(), R.drawable.ic_profile_info), this.infoAdapter, group));
        }
        this.systemItems = buildSystemItems();
        if (!this.systemItems.isEmpty()) {
            SettingsGroup group2 = new SettingsGroup(SettingsGroup.GroupType.TYPE_DEFAULT, getResources().getString(R.string.android), false, this.systemItems);
            this.systemAdapter.setItems(this.systemItems, null);
            // Header id 122 is the value the state listener uses to refresh this row's header.
            this.rowsAdapter.add(new CallbackListRow(new ChannelHeaderItem(122L, group2.getTitle(), R.drawable.ic_menu_settings_system), this.systemAdapter, group2));
        }
    }

    /**
     * Acts on the most recently bound row's grid and skips the call when that grid already has the
     * position selected.
     */
    public void selectPosition(int position) {
        if (this.gridView != null && this.gridView.getSelectedPosition() != position) {
            this.gridView.setSelectedPosition(position);
        }
    }

    /**
     * Alias of selectPosition.
     */
    public void selectItem(int position) {
        selectPosition(position);
    }

    /**
     * Alias of selectedIndex, with the same primary-list-first lookup.
     */
    public int getFocusIndex() {
        return selectedIndex();
    }
}
