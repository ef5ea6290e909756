package app.ui;

import android.content.Context;

public class ChannelCardPresenter extends BaseCardPresenter<SeasonItem, SeasonCard> {

    public ChannelCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(SeasonItem item, SeasonCard cardView) {
        // Cards are reused, so every bind overwrites what the previous item left.
        cardView.bind(item);
    }

    @Override
    public void onUnbindViewHolder(SeasonCard holder) {
        // No cleanup of its own beyond the base unbind.
        super.onUnbindViewHolder(holder);
    }

    @Override
    public SeasonCard onCreateViewHolder() {
        return new SeasonCard(getContext());
    }
}
