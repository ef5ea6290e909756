/*
 * Binds an InfoRow to a leanback media-list header: sets the background colour and title, then
 * rebuilds the views after the first child, adding a subtitle view and a value view when those
 * strings are non-empty. Items of other types leave the view as the last bind left it.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ListHeaderPresenter extends AbstractMediaListHeaderPresenter {
    @Override
    public void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
        Context context = vh.view.getContext();
        if(item instanceof InfoRow) {
            InfoRow info = (InfoRow)item;
            vh.view.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorTitleBackground, R.color.base_brand));
            vh.getHeaderView().setText(info.title);
            // The header TextView gets the regular wide and caps settings.
            FontApplier.applyRegularFontRecursive(vh.getHeaderView());

            // Extra views from an earlier bind are removed before this row's views are added
            if(((ViewGroup) vh.view).getChildCount() > 1) {
                ((ViewGroup) vh.view).removeViews(1, ((ViewGroup) vh.view).getChildCount() - 1);
            }
            // After the removal at most one child remains, so this block runs on every InfoRow
            // bind.
            if(((ViewGroup) vh.view).getChildCount() < 2) {

                // The subtitle is added before the value, so with both present the subtitle is
                // child 1 and the value child 2.
                if (!TextUtils.isEmpty(info.subtitle)) {
                    View arrowView = ViewFactory.createBackView(context);
                    arrowView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding), 0, 0, 0);
                    TextView arrowText = (TextView) arrowView.findViewById(R.id.back);
                    arrowText.setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
                    arrowText.setText(info.subtitle);
                    // Called after setTextAppearance, so this typeface is the one that remains.
                    FontApplier.applyRegularFont(arrowText);
                    ((ViewGroup) vh.view).addView(arrowView);

                }

                if (!TextUtils.isEmpty(info.value)) {
                    View arrowView = ViewFactory.createArrowView(context);
                    arrowView.setPadding(0,0, context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding), 0);
                    TextView rightText = (TextView) arrowView.findViewById(R.id.arrow_text);
                    rightText.setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
                    rightText.setText(info.value);
                    FontApplier.applyRegularFont(rightText);
                    ((ViewGroup) vh.view).addView(arrowView);
                }
            }
        }
    }
}
