/*
 * Builds a review card in code: a one-line author line and a text of up to six lines, both the
 * same fixed width, which bind fills from a ReviewItem.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * Card of a review: its author with the rating, then the text.
 */
public class CardViewHolder extends BaseCardView {
    public static final int WIDTH_DP = 320;

    public TextView authorView;
    public TextView textView;

    public CardViewHolder(Context context) {
        super(context);
        setFocusable(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        // Both views share this width, e.g. 320 dp at density 2 is 640 px.
        int width = (int) (WIDTH_DP * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        authorView = new TextView(context);
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(authorView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setMaxLines(6);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(textView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content);

        FontApplier.applyTitleFont(authorView);
        FontApplier.applyDescriptionFont(textView);
    }

    /**
     * The rating follows the author as a count of stars, when it is above 0.
     */
    public void bind(ReviewItem item) {
        // A null or empty author starts the line empty.
        StringBuilder author = new StringBuilder(TextUtils.isEmpty(item.getAuthor()) ? "" : item.getAuthor());
        if (item.getRating() > 0) {
            // Two spaces go between author and stars only when an author is present.
            author.append(author.length() > 0 ? "  " : "");
            // E.g. author X with rating 3 gives "X  ★★★", and rating 3 without an author gives
            // "★★★".
            for (int i = 0; i < item.getRating(); i++) {
                author.append('\u2605');
            }
        }
        authorView.setText(author);
        textView.setText(item.getText());
    }
}
