/*
 * Presents one programme as title, time range and description, with optional buttons, built in
 * code rather than inflated. onBindViewHolder keeps both the holder and the programme, and setEpg
 * binds again through that holder. onUnbindViewHolder forgets the holder, and a later setEpg then
 * only stores the programme.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Describes a programme in the player's details row: title, time range and description, with the
 * "more" and "more actions" buttons that the player controls wire up. It keeps the programme last
 * bound, so that a change to it, such as another audio track, can be shown again with setEpg.
 */
public class DetailsModel extends Presenter {
    /**
     * Read only in onCreateViewHolder, so changing it later affects only new holders.
     */
    public boolean showButtons;
    public EpgProgram epg;
    public DetailsViewHolder viewHolder;

    /**
     * Pass false for a details row without buttons.
     */
    public DetailsModel(boolean showButtons) {
        this.showButtons = showButtons;
    }

    public EpgProgram getEpg() {
        return epg;
    }

    /**
     * Shows the programme in the view bound last, if there is one.
     */
    public void setEpg(EpgProgram epg) {
        this.epg = epg;
        if (viewHolder != null) {
            // onBindViewHolder also replaces the kept holder and programme, so the two stay
            // paired.
            onBindViewHolder(viewHolder, epg);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        DetailsViewHolder holder = new DetailsViewHolder(layout);
        holder.titleView = new TextView(context);
        holder.timeView = new TextView(context);
        holder.descriptionView = new TextView(context);
        // Description is capped at four lines; longer text is cut.
        holder.descriptionView.setMaxLines(4);
        layout.addView(holder.titleView);
        layout.addView(holder.timeView);
        layout.addView(holder.descriptionView);
        if (showButtons) {
            LinearLayout buttons = new LinearLayout(context);
            // The fixed ids let the player controls find these buttons in the row and attach
            // handlers.
            buttons.addView(createButton(context, R.id.more, R.string.screen_details));
            buttons.addView(createButton(context, R.id.moreActions, R.string.action_more));
            layout.addView(buttons);
        }
        return holder;
    }

    public final Button createButton(Context context, int id, int textRes) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(textRes);
        return button;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DetailsViewHolder holder = (DetailsViewHolder) viewHolder;
        this.viewHolder = holder;
        // The item must be an EpgProgram; any other type throws ClassCastException here.
        epg = (EpgProgram) item;
        holder.titleView.setText(epg.getTitle());
        holder.timeView.setText(epg.getTimeRange());
        holder.descriptionView.setText(epg.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Only the remembered holder is forgotten, so unbinding an older holder does not break
        // setEpg on the current one.
        if (this.viewHolder == viewHolder) {
            this.viewHolder = null;
        }
    }

    public static class DetailsViewHolder extends ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView descriptionView;

        public DetailsViewHolder(LinearLayout view) {
            super(view);
        }
    }
}
