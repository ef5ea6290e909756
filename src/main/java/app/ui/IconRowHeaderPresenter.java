/*
 * Binds leanback row headers inflated from row_header_icon. On every bind it first hides the icon
 * and description, optionally adds extra bottom padding, and then shows an icon only for rows
 * whose header is a ChannelHeaderItem.
 */
package app.ui;

import android.annotation.SuppressLint;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Row header that can show an icon, taken either from a ChannelHeaderItem resource id or from an image
 * loaded from its description.
 */
public class IconRowHeaderPresenter extends RowHeaderPresenter {
    /**
     * Once set through enableBigPadding, this flag is never cleared, and it affects every header
     * bound after that point.
     */
    public boolean bigPadding = false;

    @SuppressLint("RestrictedApi")
    public IconRowHeaderPresenter() {
        super(R.layout.row_header_icon);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        super.onBindViewHolder(vh, item);
        ImageView iconView = (ImageView) vh.view.findViewById(R.id.icon_header);
        // Headers are recycled, so the icon and description are hidden again on each bind;
        // otherwise a row without an icon could keep the icon of an earlier row.
        iconView.setVisibility(View.GONE);
        vh.view.findViewById(R.id.row_header_description).setVisibility(View.GONE);
        if (bigPadding) {
            // Only bottom padding is added; the other three sides are set to 0, which replaces any
            // padding the layout had on them.
            vh.view.setPadding(0, 0,
                    0, vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big));
        }
        // The item must be a Row, or the cast throws ClassCastException.
        Row row = (Row) item;
        if (row.getHeaderItem() instanceof ChannelHeaderItem) {
            ChannelHeaderItem itemInfo = (ChannelHeaderItem) row.getHeaderItem();
            if (itemInfo.iconRes != null && itemInfo.iconRes != 0) {
                iconView.setImageDrawable(AppCompatResources.getDrawable(iconView.getContext(), itemInfo.iconRes));
                iconView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(itemInfo.subtitle)) {
                // When both a resource icon and a subtitle are present, the resource drawable is
                // set first, and the view is then handed to the image loader with the subtitle as
                // the source.
                ImageLoaderManager.getInstance().loadImage(iconView, itemInfo.subtitle);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        FontApplier.apply(vh.view);
    }

    public void enableBigPadding() {
        bigPadding = true;
    }
}
