/*
 * Renders a Leanback card with a title, two subtitles, body text, a poster and an age-limit badge,
 * filled from either a MovieCard2 or an EpgProgram. The constructor resolves three colors first
 * and then calls initViews. initViews inflates the layout, looks up the child views, applies fonts
 * and wraps the title and subtitle in marquee controllers. bind copies the wrapped item into those
 * views and picks the body's line limit from which subtitles are visible. A focus listener starts
 * or stops both marquees and switches the more button between a rounded selected background and a
 * transparent one.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SeriesCardView extends BaseCardView {

    public TextView title;
    public TextView subtitle;
    public TextView subtitle2;
    public TextView body;
    public ImageView poster;
    public FrameLayout ageLimitContainer;

    public MarqueeController titleMarquee;
    public MarqueeController subtitleMarquee;

    public Button moreButton;
    public View typePeriod;

    public int backgroundColor;
    public int selectedBackgroundColor;
    public int transparentColor;

    public SeriesCardView(Context context) {
        super(context);

        // The colors must be set before initViews runs, because it applies backgroundColor and
        // transparentColor; calling it first would apply the int default 0 instead.
        backgroundColor = ThemeHelper.getThemeColor(context,
                R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.getThemeColor(context,
                R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);

        setFocusable(true);
        initViews();
    }

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);

        //inflate main card layout
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.card_seria, this);

        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusChangeListener);

        poster = rootView.findViewById(R.id.details_overview_poster);
        title = rootView.findViewById(androidx.work.R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        subtitle2 = rootView.findViewById(R.id.subtitle2);
        body = rootView.findViewById(R.id.body);
        ageLimitContainer = rootView.findViewById(R.id.agelimit_container);

        // Inflating with this card as the parent attaches the layout and returns the card itself,
        // so searching the card and searching rootView cover the same tree.
        moreButton = findViewById(R.id.more);
        typePeriod = rootView.findViewById(R.id.type_period);

        // Set transparent background on Buttons
        moreButton.setBackgroundColor(transparentColor);

        FontApplier.applyTitleStyle(title);
        FontApplier.applySubtitleStyle(subtitle);
        FontApplier.applySubtitle2Style((View) subtitle2);
        FontApplier.applyBodyStyle(body);
        FontApplier.applyButtonStyle(moreButton);

        titleMarquee = new MarqueeController(title);
        subtitleMarquee = new MarqueeController(subtitle);
    }

    public void bind(ObjectValue item) {
        // The two instanceof checks are independent. An item holding neither type keeps whatever
        // the card showed before, but the body line limit below is still recomputed.
        if (item.getValue() instanceof MovieCard2) {
            MovieCard2 media2 = (MovieCard2) item.getValue();
            title.setText(media2.getTitle());
            subtitle.setText(media2.getSubtitle());
            subtitle2.setText(media2.getSubtitle2());
            body.setText(media2.getContentLine());
            // Visibility comes from isEmpty on the returned strings, so a null subtitle here would
            // throw a NullPointerException rather than hide the view.
            subtitle.setVisibility(media2.getSubtitle().isEmpty() ? View.GONE : View.VISIBLE);
            subtitle2.setVisibility(media2.getSubtitle2().isEmpty() ? View.GONE : View.VISIBLE);
            typePeriod.setVisibility(media2.isSerial ? View.VISIBLE : View.GONE);

            // The ic_movie_empty drawable is handed to the loader together with the poster URL.
            ImageLoaderManager.getInstance().displayImage(poster, AppCompatResources.getDrawable(poster.getContext(), R.drawable.ic_movie_empty), media2.getPosterUrl());

            FrameLayout agelimitcontainer = ageLimitContainer;
            // The badge is sized from the title's text size in pixels, truncated to int; for
            // example, 24.6 becomes 24.
            View agelimitlayout = media2.createAgeLimitView(agelimitcontainer.getContext(), agelimitcontainer, (int)title.getTextSize());

            // Clearing the container first means rebinding a reused card replaces the old badge
            // instead of stacking a second one beside it.
            agelimitcontainer.removeAllViews();
            if (agelimitlayout != null) {
                agelimitcontainer.addView(agelimitlayout);
                agelimitcontainer.setVisibility(VISIBLE);
            } else {
                agelimitcontainer.setVisibility(GONE);
            }
        }
        if (item.getValue() instanceof EpgProgram) {
            EpgProgram program = (EpgProgram) item.getValue();
            title.setText(program.getTitle());
            subtitle.setText(program.getSubtitle(getContext()));
            subtitle2.setText(program.getSubtitle2());
            body.setText(program.getBody());
            // getSubtitle(getContext()) is evaluated twice, once for the text and once for the
            // visibility check.
            subtitle.setVisibility(program.getSubtitle(getContext()).isEmpty() ? View.GONE : View.VISIBLE);
            subtitle2.setVisibility(program.getSubtitle2().isEmpty() ? View.GONE : View.VISIBLE);
            typePeriod.setVisibility(program.hasTypePeriod() ? View.VISIBLE : View.GONE);

            ImageLoaderManager.getInstance().displayImage(poster, AppCompatResources.getDrawable(poster.getContext(), R.drawable.ic_movie_empty), program.getPosterUrl());

            FrameLayout agelimitcontainer = ageLimitContainer;
            View agelimitlayout = program.createAgeLimitView(agelimitcontainer.getContext(), agelimitcontainer, (int)title.getTextSize());

            agelimitcontainer.removeAllViews();
            if (agelimitlayout != null) {
                agelimitcontainer.addView(agelimitlayout);
                agelimitcontainer.setVisibility(VISIBLE);
            } else {
                agelimitcontainer.setVisibility(GONE);
            }
        }
        // The body gets the lines the subtitles leave free. With both subtitles visible it gets 5;
        // with only subtitle visible, 7; with only subtitle2 visible, 7; with neither, 8.
        if (subtitle.getVisibility() == View.VISIBLE) {
            body.setMaxLines(subtitle2.getVisibility() == View.VISIBLE ? 5 : 7);
        } else {
            body.setMaxLines(subtitle2.getVisibility() == View.VISIBLE ? 7 : 8);
        }
    }

    public View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                titleMarquee.start();
                subtitleMarquee.start();
                // The selected state draws a rounded shape whose corner radius is the Leanback
                // action-button dimension, while unfocused it falls back to a flat transparent
                // color.
                moreButton.setBackground(ViewFactory.createRoundedBackground(selectedBackgroundColor,
                        getContext().getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                titleMarquee.stop();
                subtitleMarquee.stop();
                moreButton.setBackgroundColor(transparentColor);
            }
            // The layout pass is requested after either branch so that the swapped background is
            // measured again.
            moreButton.requestLayout();
        }
    };


}
