/*
 * Configures leanback list rows. The constructors fix shadow, select effect, header hiding,
 * alignment and zoom. onBindRowViewHolder hides headers, styles the row's text, dims channel
 * headers and aligns the grid. The dimming reads a switch from MainRowsFragment or a settings
 * fragment, chosen by header id. Selection shows the title and description only when they hold
 * text and hides them on deselection, while onSelectLevelChanged re-points the cached views at the
 * holder whose level changed.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Presenter that caches the title, description and header views of a single row holder in fields.
 * Those fields are shared by every row it presents, so selection and setTitle/setDescription act
 * on whichever holder was cached last.
 */
public class TitledRowPresenter extends ListRowPresenter {
    /**
     * Pixel offset of the first item from the grid's start edge; only a value above 0 has any
     * effect in onBindRowViewHolder.
     */
    public int alignmentOffset;
    /**
     * Cached row_desc view; it stays null until a bound holder contains that id.
     */
    public TextView descriptionView;
    /**
     * Header view of the cached holder, the one that updateHeaderAlpha dims.
     */
    public View headerView;
    /**
     * When true, every bound row's header view is set to GONE.
     */
    public boolean hideHeader;
    /**
     * Cached row_title view; it stays null until a bound holder contains that id.
     */
    public TextView titleView;
    /**
     * Aligns rows at leanback's browse start padding, but only while alignmentOffset is 0 or less.
     */
    public boolean usePaddingStart;

    public TitledRowPresenter(boolean selectEffectEnabled) {
        // The boolean goes into the hideHeader slot. Shadow and select effect stay on, and the
        // focus zoom factor is 2.
        this(true, true, selectEffectEnabled, 0, 2, false);
    }

    /**
     * As in the one-argument constructor, the boolean becomes hideHeader; zoomFactor becomes the
     * focus zoom factor.
     */
    public TitledRowPresenter(boolean selectEffectEnabled, int zoomFactor) {
        this(true, true, selectEffectEnabled, 0, zoomFactor, false);
    }

    /**
     * Shadow and select effect stay on, the zoom factor is 2 and there is no pixel offset.
     */
    public TitledRowPresenter(boolean hideHeader, boolean paddingStart) {
        this(true, true, hideHeader, 0, 2, paddingStart);
    }

    /**
     * windowAlignment becomes the pixel alignmentOffset, and z becomes hideHeader.
     */
    public TitledRowPresenter(int windowAlignment, boolean z) {
        this(true, true, z, windowAlignment, 2, false);
    }

    /**
     * Shadow and select effect stay on, and usePaddingStart is off.
     */
    public TitledRowPresenter(boolean hideHeader, int alignmentOffset, int zoomFactor) {
        this(true, true, hideHeader, alignmentOffset, zoomFactor, false);
    }

    /**
     * There is no pixel offset and no padding alignment, and the zoom factor is 2.
     */
    public TitledRowPresenter(boolean shadowEnabled, boolean selectEffectEnabled, boolean hideHeader) {
        this(shadowEnabled, selectEffectEnabled, hideHeader, 0, 2, false);
    }

    /**
     * The fifth argument goes to ListRowPresenter as its focus zoom factor. The first two switch
     * the shadow and the select effect.
     */
    public TitledRowPresenter(boolean keepArrowVisSelected, boolean keepArrowVisUnselected, boolean hideHeader, int alignmentOffset, int arrowBackgroundColor, boolean paddingStart) {
        // ListRowPresenter is built first, as Java requires, so the zoom factor reaches super
        // before any field is set.
        super(arrowBackgroundColor);
        this.alignmentOffset = 0;
        setShadowEnabled(keepArrowVisSelected);
        setSelectEffectEnabled(keepArrowVisUnselected);
        this.hideHeader = hideHeader;
        this.alignmentOffset = alignmentOffset;
        this.usePaddingStart = paddingStart;
        // Rows take their headers from IconRowHeaderPresenter; that header view is what hideHeader
        // hides and updateHeaderAlpha dims.
        setHeaderPresenter(new IconRowHeaderPresenter());
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // The superclass binds the row first, so the header and row views exist before they are
        // looked up below.
        super.onBindRowViewHolder(holder, item);
        Context context = holder.view.getContext();
        // 8 is View.GONE. Nothing here makes the header visible again.
        if (this.hideHeader) {
            holder.getHeaderViewHolder().view.setVisibility(8);
        }
        // The views are looked up only while the field is null, so they keep pointing at the first
        // bound holder until onSelectLevelChanged replaces them.
        if (      this.titleView == null) {
            this.titleView = (TextView) holder.view.findViewById(R.id.row_title);
        }
        if (      this.descriptionView == null) {
            this.descriptionView = (TextView) holder.view.findViewById(R.id.row_desc);
        }
        if (      this.headerView == null) {
            this.headerView =     holder.getHeaderViewHolder().view;
        }
	// The font goes to the header of every bound holder. Title and description styling goes to the
	// cached views, which may belong to another row.
	FontApplier.apply( holder.getHeaderViewHolder().view );
	
	ViewUtils.styleTitle(this.titleView);
	ViewUtils.styleDescription(this.descriptionView);
 	      
        // The cast holds because this presenter extends ListRowPresenter, whose row holders are
        // ListRowPresenter.ViewHolder.
        BaseGridView bgv = ((ListRowPresenter.ViewHolder) holder).getGridView();
        // A ChannelCardRow or ListRow whose header is a ChannelHeaderItem gets its header alpha
        // updated; other items leave alpha alone.
        if (item instanceof ChannelCardRow) {
            ChannelCardRow ccr = (ChannelCardRow) item;
            if (ccr.getHeaderItem() instanceof ChannelHeaderItem) {
                updateHeaderAlpha(context, (ChannelHeaderItem) ccr.getHeaderItem());
            }
        }
        if (item instanceof ListRow) {
            ListRow lr = (ListRow) item;
            if (lr.getHeaderItem() instanceof ChannelHeaderItem) {
                updateHeaderAlpha(context, (ChannelHeaderItem) lr.getHeaderItem());
            }
        }
        // A positive alignmentOffset wins over usePaddingStart. Zero or less leaves the leanback
        // default alignment unless usePaddingStart is set.
        if (this.alignmentOffset > 0) {
            // 0 is no-edge alignment. With the offset percent at 0, the offset is an absolute
            // pixel distance from the start edge.
            bgv.setWindowAlignment(0);
            bgv.setWindowAlignmentOffsetPercent(0.0f);
            bgv.setWindowAlignmentOffset(this.alignmentOffset);
            bgv.setItemAlignmentOffsetPercent(0.0f);
        } else if (this.usePaddingStart) {
            bgv.setWindowAlignment(0);
            bgv.setWindowAlignmentOffsetPercent(0.0f);
            // This uses leanback's own browse start padding, so the row lines up with standard
            // browse rows.
            bgv.setWindowAlignmentOffset(context.getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_browse_padding_start));
            bgv.setItemAlignmentOffsetPercent(0.0f);
        }
    }

    /**
     * Dims the cached header, not necessarily the one for info. Alpha is 0.2 when that row's
     * setting is off and 0.5 when it is on. Ids outside the listed ones leave alpha unchanged, and
     * nothing happens before a header is cached.
     */
    public void updateHeaderAlpha(Context context, ChannelHeaderItem info) {
        if (this.headerView != null) {
            // Each id pairs with one switch from MainRowsFragment, SettingsFragment,
            // SettingsFragment2 or SettingsRowsFragment. For example, id 101 with no enabled
            // sources gives 0.2. For a row whose switch is on, the switch is read again in the
            // second test.
            if ((info.getId() == 100 && !MainRowsFragment.isMenuItemsVisible(context, null)) || 
			(info.getId() == 101 && !MainRowsFragment.hasEnabledSources(context)) || 
			(info.getId() == 102 && !MainRowsFragment.isInterfaceRowEnabled(context)) || 
			(info.getId() == 110 && !SettingsFragment.isAppSettingsEnabled(context)) || 
			(info.getId() == 111 && !SettingsFragment.isContentSettingsEnabled(context)) || 
			(info.getId() == 121 && !SettingsFragment2.isPrimaryEnabled(context)) || 
			(info.getId() == 122 && !SettingsFragment2.isSystemEnabled(context)) || 
			(info.getId() == 130 && !SettingsRowsFragment.isSetting109Visible(context)) || 
			(info.getId() == 131 && !SettingsRowsFragment.isSetting250Visible(context))) {
                this.headerView.setAlpha(0.2f);
            } else if ((info.getId() == 100 && MainRowsFragment.isMenuItemsVisible(context, null)) || 
			(info.getId() == 101 && MainRowsFragment.hasEnabledSources(context)) || 
			(info.getId() == 102 && MainRowsFragment.isInterfaceRowEnabled(context)) || 
			(info.getId() == 110 && SettingsFragment.isAppSettingsEnabled(context)) || 
			(info.getId() == 111 && SettingsFragment.isContentSettingsEnabled(context)) || 
			(info.getId() == 121 && SettingsFragment2.isPrimaryEnabled(context)) || 
			(info.getId() == 122 && SettingsFragment2.isSystemEnabled(context)) || 
			(info.getId() == 130 && SettingsRowsFragment.isSetting109Visible(context)) || 
			(info.getId() == 131 && SettingsRowsFragment.isSetting250Visible(context))) {
                this.headerView.setAlpha(0.5f);
            }
        }
    }

    /**
     * Re-runs updateHeaderAlpha, so it also dims the cached header rather than one found from
     * info.
     */
    public void refreshItem(Context context, ChannelHeaderItem info) {
        updateHeaderAlpha(context, info);
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        // On selection, each cached view is shown only if it already has text, so an empty title
        // or description stays hidden; 0 is View.VISIBLE.
        if (selected) {
            if (this.titleView != null && !this.titleView.getText().toString().isEmpty()) {
                this.titleView.setVisibility(0);
            }
            if (this.descriptionView != null && !this.descriptionView.getText().toString().isEmpty()) {
                this.descriptionView.setVisibility(0);
                return;
            }
            return;
        }
        // On deselection, both views go to GONE (8) whatever their text.
        if (this.titleView != null) {
            this.titleView.setVisibility(8);
        }
        if (this.descriptionView != null) {
            this.descriptionView.setVisibility(8);
        }
    }

    @Override
    public void onSelectLevelChanged(RowPresenter.ViewHolder holder) {
        super.onSelectLevelChanged(holder);
        // These replace the views cached in onBindRowViewHolder, which are set only while null.
        // findViewById returns null when the holder lacks the id, and then the setters do nothing.
        this.titleView = (TextView) holder.view.findViewById(R.id.row_title);
        this.descriptionView = (TextView) holder.view.findViewById(R.id.row_desc);
        this.headerView = holder.getHeaderViewHolder().view;
    }

    /**
     * A null or empty description is ignored and the old text stays. This does nothing until a
     * view is cached.
     */
    public void setDescription(String desc) {
        if (this.descriptionView != null && !TextUtils.isEmpty(desc)) {
            // Setting text also reveals a view that deselection hid.
            this.descriptionView.setVisibility(0);
            this.descriptionView.setText(desc);
        }
    }

    /**
     * A null or empty title is ignored and the old text stays. This does nothing until a view is
     * cached.
     */
    public void setTitle(String title) {
        if (this.titleView != null && !TextUtils.isEmpty(title)) {
            // Like setDescription, this also makes a hidden title visible again.
            this.titleView.setVisibility(0);
            this.titleView.setText(title);
        }
    }
}
