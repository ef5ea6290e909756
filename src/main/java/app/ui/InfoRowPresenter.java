package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

/**
 * Shows an InfoRow as one line of text: its title, then its subtitle and value. Empty parts are
 * hidden. The row has no header and takes no focus.
 */
public class InfoRowPresenter extends RowPresenter {

    public InfoRowPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = context.getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_browse_padding_start);
        layout.setPadding(padding, padding / 4, padding, padding / 4);
        TextView[] texts = new TextView[3];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new TextView(context);
            texts[i].setPadding(0, 0, padding / 2, 0);
            layout.addView(texts[i]);
        }
        FontApplier.apply(layout);
        return new ViewHolder(layout, texts);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        InfoRow row = (InfoRow) item;
        TextView[] texts = ((ViewHolder) holder).texts;
        String[] values = {row.title, row.subtitle, row.value};
        for (int i = 0; i < texts.length; i++) {
            texts[i].setText(values[i]);
            texts[i].setVisibility(TextUtils.isEmpty(values[i]) ? View.GONE : View.VISIBLE);
        }
    }

    public static class ViewHolder extends RowPresenter.ViewHolder {
        public final TextView[] texts;

        public ViewHolder(View view, TextView[] texts) {
            super(view);
            this.texts = texts;
        }
    }
}
