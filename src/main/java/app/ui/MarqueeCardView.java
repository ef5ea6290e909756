/*
 * Keeps two MarqueeController objects in step with the card's selected state. Subclasses hand over
 * the title through any of the alias methods, all of which end in setTitleViews, and a subtitle
 * through setCardSubScroller; setSelected then starts or stops both scrollers together. The
 * applyCardStyle aliases make the card focusable and clickable. Views must be registered before
 * selection for anything to scroll, since a controller with no view ignores start and stop.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * Base of the app's cards. A card registers its title (and a second line) once its layout is
 * inflated; their text then scrolls while the card is selected, and stops when it loses the
 * selection. The subclasses name the same two steps differently, so each name is kept.
 */
public class MarqueeCardView extends BaseCardView {

    public TextView titleView;
    public View titleContainer;
    /**
     * Both controllers exist from construction, so setSelected can call them before any view is
     * attached.
     */
    public final MarqueeController titleMarquee = new MarqueeController();
    public final MarqueeController subtitleMarquee = new MarqueeController();

    public MarqueeCardView(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            titleMarquee.start();
            subtitleMarquee.start();
        } else {
            titleMarquee.stop();
            subtitleMarquee.stop();
        }
    }

    /** Registers the title that scrolls while the card is selected, and the view that holds it. */
    public void setTitleViews(TextView title, View container) {
        titleView = title;
        titleContainer = container;
        // attach also makes the title single-line and ellipsized at the end.
        titleMarquee.attach(title);
    }

    public void setTitleView(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void setTitleLayout(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void setTitleParent(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void adjustTitle(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void setupMarquee(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void linkFocus(TextView title, View container) {
        setTitleViews(title, container);
    }

    public void setCardScroller(TextView title) {
        // A null title clears both fields and detaches the title marquee; otherwise the container
        // is the title's parent, cast to View.
        setTitleViews(title, title == null ? null : (View) title.getParent());
    }

    public void setCardSubScroller(TextView subtitle) {
        subtitleMarquee.attach(subtitle);
    }

    /** The card's own focus runs the scrolling of the given view. */
    public void setDefaultFocusListener(TextView view) {
        // This controller is separate from titleMarquee and subtitleMarquee, so focus and
        // selection drive the view independently; each call replaces the card's previous focus
        // listener.
        MarqueeController marquee = new MarqueeController(view);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                marquee.start();
            } else {
                marquee.stop();
            }
        });
    }

    /** Ends the setup of a card: it takes focus and clicks, by key and by touch. */
    public void applyCardStyle() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    public void finishSetup() {
        applyCardStyle();
    }

    public void setupDefaults() {
        applyCardStyle();
    }

    public void setupLayout() {
        applyCardStyle();
    }

    public void updateLayout() {
        applyCardStyle();
    }

    public void refreshLayout() {
        applyCardStyle();
    }
}
