/*
 * Builds a leanback settings screen with up to two rows of cards: an app row with header id 110
 * and a content row with header id 111. Each card depends on feature flags, device access and
 * per-setting visibility. onCreate wires a presenter selector whose state-change callback rebuilds
 * both card lists and refreshes the header of the row holding the last selected card. It then
 * builds the rows once and reports readiness to the browse host. The static checks report whether
 * any setting is usable, using a stricter rule than the card builders.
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
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SettingsFragment extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {

    /**
     * Replaced in onCreate by an adapter built with observer; addSettingRows fills it and the
     * state-change callback rebuilds it.
     */
    public ArrayObjectAdapter appSettingsAdapter = new ArrayObjectAdapter();
    public ArrayObjectAdapter contentSettingsAdapter = new ArrayObjectAdapter();
    /**
     * Last card reported by the selection listener, used by the state-change callback to pick
     * which header to refresh; null until something is selected.
     */
    public Object selectedItem;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Created in onCreate together with rowsAdapter; the state-change callback calls refreshItem
     * on it, so it has to exist before a callback arrives.
     */
    public TitledRowPresenter rowPresenter;
    /**
     * Returned to the browse host by getMainFragmentAdapter; onCreate reports data readiness
     * through it when it has a host.
     */
    public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragmentCustom.MainFragmentAdapter<>(this);
    public ContentPresenterSelector observer;
    /**
     * Horizontal grid of the most recently bound row, captured in onBindRowViewHolder; while it is
     * null, focusFirstItem and setSelectedRow do nothing.
     */
    public HorizontalGridView gridView;
    /**
     * Pixel offset read in onCreate and used by setAlignment; it stays 0 until then.
     */
    public int topPadding;

    /**
     * Needs a bound row and an attached fragment; selects the first row, then focuses its first
     * child view only if the vertical grid has laid one out.
     */
    public void focusFirstItem() {
        if (gridView != null && isAdded()) {
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observer = new ContentPresenterSelector(getActivity());
        // On each callback, the header of the row holding selectedItem is refreshed (110 for the
        // app row, 111 for the content row) using an item that carries only that id; if
        // selectedItem is in neither adapter, no header is refreshed. Both card lists are then
        // rebuilt and diffed, so cards whose action id survives are rebound and the rest are
        // inserted or removed.
        observer.stateChangeListener = changed -> {
            if (appSettingsAdapter.indexOf(selectedItem) != -1) {
                rowPresenter.refreshItem(getActivity(), new ChannelHeaderItem(110L, "", 0));
            } else if (contentSettingsAdapter.indexOf(selectedItem) != -1) {
                rowPresenter.refreshItem(getActivity(), new ChannelHeaderItem(111L, "", 0));
            }
            appSettingsAdapter.setItems(buildAppItems(), diffCallback);
            contentSettingsAdapter.setItems(buildContentItems(), diffCallback);
        };
        // Replacing the adapters here, before addSettingRows runs, makes the rows hold adapters
        // built with observer instead of the ones created at construction.
        appSettingsAdapter = new ArrayObjectAdapter(observer);
        contentSettingsAdapter = new ArrayObjectAdapter(observer);

        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // Rows are built only while rowsAdapter is unset, so a repeated onCreate on the same
        // instance adds no duplicate rows.
        if (rowsAdapter == null) {
            rowPresenter = new TitledRowPresenter(false, false, false) {
                @Override
                public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
                    super.onBindRowViewHolder(holder, item);
                    // Every bind overwrites gridView, so it follows the last bound row rather than
                    // the selected one.
                    gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
                }
            };
            rowsAdapter = new ArrayObjectAdapter(rowPresenter);
            setAdapter(rowsAdapter);
            addSettingRows();
        }

        // Readiness is reported only when mainFragmentAdapter is attached to a host; otherwise
        // nothing is sent.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(new ItemClickListener(getActivity()));
        // Selection only records the item, which the state-change callback uses for its row
        // lookup.
        setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) ->
                selectedItem = item);
    }

    /**
     * Used by the rebuild in the state-change callback to match old cards with new ones.
     */
    public DiffCallback diffCallback = new DiffCallback() {
        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Cards match only when both are SettingAction with equal action ids; any other pair
            // counts as one removal plus one insertion.
            return oldItem instanceof SettingAction && newItem instanceof SettingAction
                    && ((SettingAction) oldItem).getAction().getId() == ((SettingAction) newItem).getAction().getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Always false, so every matched card is rebound and a changed icon or alpha gets
            // redrawn.
            return false;
        }
    };

    // Hidden cards are drawn with alpha 51 (about 20%).
    public final ArrayList<ContentItem2> buildContentItems() {
        // Each card is shown when its feature flag is on and the device has full access or the
        // setting is visible. When the flag is off on a limited device, the card is shown with the
        // hide_a icon and false as its second argument. Cards appear in the order of the blocks
        // below.
        final Context context = getActivity();
        ArrayList<ContentItem2> items = new ArrayList<>();
        Drawable sources;

        // For a shown card the icon is hide_b when the setting is disabled, else hide_m when it is
        // not visible, else the normal icon; alpha depends only on visibility. Example: disabled
        // and visible gives hide_b at 255, while enabled but hidden on a full-access device gives
        // hide_m at 51.
        if (FeatureFlags.isSourcesEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 5L))) {
            int sourcesIconRes = R.drawable.ic_card_setting_sources;
            if (!AppSettings.isSettingEnabled(context, 5)) {
                sourcesIconRes = R.drawable.ic_card_setting_sources_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 5L)) {
                sourcesIconRes = R.drawable.ic_card_setting_sources_hide_m;
            }
            sources = AppCompatResources.getDrawable(context, sourcesIconRes);
            if (sources != null) {
                sources.setAlpha(AppSettings.isSettingVisible(context, 5L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(5, getResources().getString(R.string.setting_sources_title), null, sources)));
        } else if (!FeatureFlags.isSourcesEnabled() && DeviceInfo.isLimitedDevice()) {
            sources = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_sources_hide_a);
            if (sources != null) {
                sources.setAlpha(51);
            }
            items.add(new SettingAction(new Action(5, context.getString(R.string.setting_sources_title), null, sources), false));
        }

        // The data card, id 107, follows the same rules and always comes after the sources card.
        if (FeatureFlags.isDataEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 107L))) {
            int dataIconRes = R.drawable.ic_card_setting_data;
            if (!AppSettings.isSettingEnabled(context, 107)) {
                dataIconRes = R.drawable.ic_card_setting_data_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 107L)) {
                dataIconRes = R.drawable.ic_card_setting_data_hide_m;
            }
            Drawable data = AppCompatResources.getDrawable(context, dataIconRes);
            if (data != null) {
                data.setAlpha(AppSettings.isSettingVisible(context, 107L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(107, getResources().getString(R.string.setting_data_title), null, data)));
        } else if (!FeatureFlags.isDataEnabled() && DeviceInfo.isLimitedDevice()) {
            Drawable data = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_data_hide_a);
            if (data != null) {
                data.setAlpha(51);
            }
            items.add(new SettingAction(new Action(107, context.getString(R.string.setting_data_title), null, data), false));
        }

        return items;
    }

    /**
     * Builds the app row cards in the fixed order base 100, region 104, interface 101, player 102,
     * navigation 103, using the same show, icon and alpha rules as buildContentItems; an empty
     * list means addSettingRows skips the app row.
     */
    public final ArrayList<ContentItem2> buildAppItems() {
        Context context = getActivity();
        ArrayList<ContentItem2> items = new ArrayList<>();
        Drawable base;
        Drawable locale;
        Drawable interfaces;
        Drawable player;
        Drawable navigation;

        // Without full access the card appears only when setting 100 is visible, so its alpha is
        // 255 and its icon is hide_b or the normal one, never hide_m.
        if (FeatureFlags.isBaseEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 100L))) {
            int baseIconRes = R.drawable.ic_card_setting_base;
            if (!AppSettings.isSettingEnabled(context, 100)) {
                baseIconRes = R.drawable.ic_card_setting_base_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 100L)) {
                baseIconRes = R.drawable.ic_card_setting_base_hide_m;
            }
            base = AppCompatResources.getDrawable(context, baseIconRes);
            if (base != null) {
                base.setAlpha(AppSettings.isSettingVisible(context, 100L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(100, getResources().getString(R.string.setting_base_title), null, base)));
        } else if (!FeatureFlags.isBaseEnabled() && DeviceInfo.isLimitedDevice()) {
            base = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_base_hide_a);
            if (base != null) {
                base.setAlpha(51);
            }
            items.add(new SettingAction(new Action(100, context.getString(R.string.setting_base_title), null, base), false));
        }

        if (FeatureFlags.isRegionEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 104L))) {
            int localeIconRes = R.drawable.ic_card_setting_locale;
            if (!AppSettings.isSettingEnabled(context, 104)) {
                localeIconRes = R.drawable.ic_card_setting_locale_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 104L)) {
                localeIconRes = R.drawable.ic_card_setting_locale_hide_m;
            }
            locale = AppCompatResources.getDrawable(context, localeIconRes);
            if (locale != null) {
                locale.setAlpha(AppSettings.isSettingVisible(context, 104L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(104, getResources().getString(R.string.setting_region_title), null, locale)));
        } else if (!FeatureFlags.isRegionEnabled() && DeviceInfo.isLimitedDevice()) {
            locale = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_locale_hide_a);
            if (locale != null) {
                locale.setAlpha(51);
            }
            items.add(new SettingAction(new Action(104, context.getString(R.string.setting_region_title), null, locale), false));
        }

        // Interface, player and navigation repeat the base pattern with ids 101, 102 and 103.
        if (FeatureFlags.isInterfaceEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 101L))) {
            int interfaceIconRes = R.drawable.ic_card_setting_interface;
            if (!AppSettings.isSettingEnabled(context, 101)) {
                interfaceIconRes = R.drawable.ic_card_setting_interface_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 101L)) {
                interfaceIconRes = R.drawable.ic_card_setting_interface_hide_m;
            }
            interfaces = AppCompatResources.getDrawable(context, interfaceIconRes);
            if (interfaces != null) {
                interfaces.setAlpha(AppSettings.isSettingVisible(context, 101L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(101, getResources().getString(R.string.setting_interface_title), null, interfaces)));
        } else if (!FeatureFlags.isInterfaceEnabled() && DeviceInfo.isLimitedDevice()) {
            interfaces = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_interface_hide_a);
            if (interfaces != null) {
                interfaces.setAlpha(51);
            }
            items.add(new SettingAction(new Action(101, context.getString(R.string.setting_interface_title), null, interfaces), false));
        }

        if (FeatureFlags.isPlayerEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 102L))) {
            int playerIconRes = R.drawable.ic_card_setting_player;
            if (!AppSettings.isSettingEnabled(context, 102)) {
                playerIconRes = R.drawable.ic_card_setting_player_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 102L)) {
                playerIconRes = R.drawable.ic_card_setting_player_hide_m;
            }
            player = AppCompatResources.getDrawable(context, playerIconRes);
            if (player != null) {
                player.setAlpha(AppSettings.isSettingVisible(context, 102L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(102, getResources().getString(R.string.setting_player_title), null, player)));
        } else if (!FeatureFlags.isPlayerEnabled() && DeviceInfo.isLimitedDevice()) {
            player = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_player_hide_a);
            if (player != null) {
                player.setAlpha(51);
            }
            items.add(new SettingAction(new Action(102, context.getString(R.string.setting_player_title), null, player), false));
        }

        if (FeatureFlags.isNavigationEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isSettingVisible(context, 103L))) {
            int navigationIconRes = R.drawable.ic_card_setting_navigation;
            if (!AppSettings.isSettingEnabled(context, 103)) {
                navigationIconRes = R.drawable.ic_card_setting_navigation_hide_b;
            } else if (!AppSettings.isSettingVisible(context, 103L)) {
                navigationIconRes = R.drawable.ic_card_setting_navigation_hide_m;
            }
            navigation = AppCompatResources.getDrawable(context, navigationIconRes);
            if (navigation != null) {
                navigation.setAlpha(AppSettings.isSettingVisible(context, 103L) ? 255 : 51);
            }
            items.add(new SettingAction(new Action(103, getResources().getString(R.string.setting_navigation_title), null, navigation)));
        } else if (!FeatureFlags.isNavigationEnabled() && DeviceInfo.isLimitedDevice()) {
            navigation = AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_navigation_hide_a);
            if (navigation != null) {
                navigation.setAlpha(51);
            }
            items.add(new SettingAction(new Action(103, context.getString(R.string.setting_navigation_title), null, navigation), false));
        }

        return items;
    }

    /**
     * Ignores the requested offset and always aligns at topPadding, the
     * row_fragment_top_padding_apps dimension.
     */
    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        super.setAlignment(topPadding);
    }

    /**
     * Adds each row only when its card list is non-empty, so the screen has zero, one or two rows,
     * with the app row first. The null diff callback replaces adapter contents outright. Must run
     * after onCreate swaps in the observer-backed adapters, and the header ids 110 and 111 are the
     * ones the state-change callback refreshes.
     */
    public final void addSettingRows() {
        ArrayList<ContentItem2> settings = buildAppItems();
        if (!settings.isEmpty()) {
            SettingsGroup setting = new SettingsGroup(SettingsGroup.GroupType.TYPE_DEFAULT, getResources().getString(R.string.setting_title_row1), false, settings);
            appSettingsAdapter.setItems(settings, null);
            rowsAdapter.add(new CallbackListRow(
                    new ChannelHeaderItem(110L, setting.getTitle(), R.drawable.ic_menu_header_settingapp),
                    appSettingsAdapter,
                    setting));
        }
        ArrayList<ContentItem2> content = buildContentItems();
        if (!content.isEmpty()) {
            SettingsGroup setting = new SettingsGroup(SettingsGroup.GroupType.TYPE_DEFAULT, getResources().getString(R.string.setting_title_row2), false, content);
            contentSettingsAdapter.setItems(content, null);
            rowsAdapter.add(new CallbackListRow(
                    new ChannelHeaderItem(111L, setting.getTitle(), R.drawable.ic_menu_header_settingcontent),
                    contentSettingsAdapter,
                    setting));
        }
    }

    /**
     * Short-circuits, so the content checks run only when no app setting qualifies.
     */
    public static boolean isAnySettingsEnabled(Context context) {
        if (isAppSettingsEnabled(context)) {
            return true;
        }
        return isContentSettingsEnabled(context);
    }

    /**
     * Moves the selection inside gridView, the last bound row's horizontal grid, rather than in
     * the vertical row list; skipped when gridView is null or already at rowNum.
     */
    public void setSelectedRow(int rowNum) {
        if (gridView != null && gridView.getSelectedPosition() != rowNum) {
            gridView.setSelectedPosition(rowNum);
        }
    }

    /**
     * Uses RemoteFlags and requires the setting to be both visible and enabled. The builders
     * instead use FeatureFlags and accept devices with full access, so a row can be shown while this
     * returns false.
     */
    public static boolean isContentSettingsEnabled(Context context) {
        return (RemoteFlags.isSourcesEnabled() && AppSettings.isSettingVisible(context, 5L)
                && AppSettings.isSettingEnabled(context, 5))
                || (RemoteFlags.isDataEnabled() && AppSettings.isSettingVisible(context, 107L)
                && AppSettings.isSettingEnabled(context, 107));
    }

    /**
     * Checks ids 100, 104, 101, 102 and 103 in turn, with the same rule as
     * isContentSettingsEnabled, and returns true at the first that is flag-enabled, visible and
     * enabled.
     */
    public static boolean isAppSettingsEnabled(Context context) {
        if (RemoteFlags.isBaseEnabled() && AppSettings.isSettingVisible(context, 100L)
                && AppSettings.isSettingEnabled(context, 100)) {
            return true;
        }
        if (RemoteFlags.isRegionEnabled() && AppSettings.isSettingVisible(context, 104L)
                && AppSettings.isSettingEnabled(context, 104)) {
            return true;
        }
        if (RemoteFlags.isInterfaceEnabled() && AppSettings.isSettingVisible(context, 101L)
                && AppSettings.isSettingEnabled(context, 101)) {
            return true;
        }
        if (RemoteFlags.isPlayerEnabled() && AppSettings.isSettingVisible(context, 102L)
                && AppSettings.isSettingEnabled(context, 102)) {
            return true;
        }
        return RemoteFlags.isNavigationEnabled() && AppSettings.isSettingVisible(context, 103L)
                && AppSettings.isSettingEnabled(context, 103);
    }

    /**
     * Delegates to setSelectedRow, so position is an item index within gridView.
     */
    public void selectItem(int position) {
        setSelectedRow(position);
    }

    /**
     * Only refocuses the first item; the cards are not rebuilt.
     */
    public void refresh() {
        focusFirstItem();
    }
}
