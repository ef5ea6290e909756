/*
 * Leanback card showing a season's poster, title and description, with a more button whose
 * background follows the card's focus. The constructor resolves the theme colors before initView,
 * which uses them, and bind fills the views from a SeasonItem.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SeasonCard extends BaseCardView
{
  public int normalBackground;
  public int selectedBackground;
  public Button moreButton;
  public TextView title;
  public TextView body;
  public ImageView poster;
  public View rootView;
  public int transparentColor;

  public SeasonCard(Context context)
  {
    super(context);
    normalBackground = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
    selectedBackground = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
    transparentColor = ContextCompat.getColor(context, android.R.color.transparent);

    setFocusable(true);

    // initView must run after the colors are resolved, since it applies normalBackground and
    // transparentColor; called earlier, both would still be 0.
    initView();
  }

  public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
  {
    @Override
    public void onFocusChange(View view, boolean focused)
    {
      // Focus is tracked on the whole card, not on the button. When focused, the button gets a
      // rounded drawable in the selected color with leanback's action-button corner radius; when
      // unfocused, it goes transparent.
      if (focused)
        moreButton.setBackground(ViewFactory.createRoundedDrawable(selectedBackground, getContext().getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_action_button_corner_radius)));
      else
        moreButton.setBackgroundColor(transparentColor);
      moreButton.requestLayout();
    }
  };

  public void initView()
  {
    setCardType(0);

    rootView = LayoutInflater.from(getContext()).inflate(R.layout.card_season, this);

    setBackgroundColor(normalBackground);
    setOnFocusChangeListener(this.focusListener);


    moreButton = ((Button)findViewById(R.id.more));
    title = ((TextView)findViewById(R.id.title));
    body = ((TextView)findViewById(R.id.body));
    poster = ((ImageView)findViewById(R.id.details_overview_poster));

    moreButton.setBackgroundColor(transparentColor);

    FontApplier.applyTitleFont(title);
    FontApplier.applyBodyFont(body);
    FontApplier.applyButtonFont(moreButton);
  }

  public void bind(SeasonItem item)
  {
    // The poster is requested by season id, passing ic_movie_empty along with it.
    ImageLoaderManager.getInstance().displayIcon(poster, R.drawable.ic_movie_empty, item.getSeasonId());
    title.setText(item.getTitle());
    body.setText(item.getDescription());
  }
}
