/*
 * Film card view that inflates card_film and has bind fill the poster, title and badge from a
 * FilmListItem's MovieCard2. The constructor runs initView, which looks up the child views that
 * bind uses. bind resets the poster and the favicon on every call, so state from an earlier bind
 * does not carry over.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class MovieCard extends MarqueeCardView {
    public ImageView banner;
    public TextView title;
    public ViewGroup badgeContainer;
    public ImageView favicon;


    public MovieCard(Context context) {
        super(context);
        initView();
        setFocusable(true);
        // Results are not used
        AppCompatResources.getDrawable(context, R.drawable.ic_menu_movie);
        context.getResources().getDimensionPixelSize(R.dimen.card_movie_width);
    }

    public void bind(FilmListItem data){
        Context context = getContext();

        MovieCard2 movieCard2 = data.getMovieCard();
        // The old poster is cleared first, so it does not stay visible while the new one loads or
        // when the poster URL is empty.
        banner.setImageDrawable(null);

        // The favicon is hidden on every bind and nothing in bind shows it again.
        favicon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(movieCard2.getPosterUrl())){
            banner.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().display(banner, movieCard2.getPosterUrl());
        }
        else{
            banner.setVisibility(View.GONE);
        }

        title.setText(movieCard2.getTitle());

        // A badge is built only when the badge text is non-empty and getBadge returns a badge;
        // with empty text the badge container is emptied instead.
        if (!TextUtils.isEmpty((movieCard2).getBadgeText())) {
            Badge badge = movieCard2.getBadge(context);
            if (badge != null) {
                badge.sizeDivisor = 6;
                badge.createView(context, getResources().getDimensionPixelOffset(R.dimen.card_badge_width), badgeContainer);
            }

        } else {
            badgeContainer.removeAllViews();
        }
    }

    /**
     * This must run before bind, because bind reads the view fields set here.
     */
    public void initView() {
        setCardType(2);
        setInfoVisibility(0);
        LayoutInflater.from(getContext()).inflate(R.layout.card_film, this);
        banner = (ImageView) findViewById(R.id.banner);
        favicon = findViewById(R.id.favicon);
        title = (TextView) findViewById(R.id.title);
        badgeContainer = (ViewGroup) findViewById(R.id.badge_container);
        FontApplier.apply(title);
        adjustTitle(title, (View) title.getParent());
        updateLayout();
    }
}
