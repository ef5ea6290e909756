/*
 * A card that shows one person's round picture and display name, with the description line hidden.
 * bind first shows a placeholder and then, if the info supplies an image string, loads it through
 * ImageLoaderManager. Each load callback checks boundInfo, so a card reused for another person
 * keeps its current image. Focus changes start or stop the title marquee and switch the info area
 * between a rounded highlight and a transparent background.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class PersonCard extends MarqueeCardView {

  /**
   * Highlight color behind the info area while focused, read from a theme attribute with a brand
   * color resource as fallback.
   */
  public int selectedBackgroundColor;

  public int transparentColor;

  public View infoContainer;

  public TextView title;

  public TextView description;

  public MarqueeController marquee;

  public ImageView thumb;

  /**
   * The last info passed to bind; load callbacks compare against it by reference to drop results
   * that belong to an earlier bind.
   */
  private PersonInfo boundInfo;

  public PersonCard(Context context) {
    super(context);
    selectedBackgroundColor = ThemeHelper.getThemeColor(context,
        R.attr.colorCardChannelShortDetailsSelectedBackground,
        R.color.base_brand_selected);
    transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
    // initViews reads transparentColor, so both colors are set first; focusListener, a field
    // initializer, is already assigned here because initializers run before the constructor body.
    initViews();
  }

  /**
   * On focus: start the marquee and set a rounded selected background using
   * lb_action_button_corner_radius; on loss: stop it and clear to transparent. A relayout is
   * requested after either change.
   */
  public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        getMarquee(PersonCard.this).start();
        getInfoContainer(PersonCard.this).setBackground(
            ViewFactory.createRoundedBackground(
                selectedBackgroundColor,
                PersonCard.this.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.lb_action_button_corner_radius)
            ));
      } else {
        getMarquee(PersonCard.this).stop();
        getInfoContainer(PersonCard.this).setBackgroundColor(transparentColor);
      }
      getInfoContainer(PersonCard.this).requestLayout();
    }
  };

  public static ImageView getThumb(PersonCard view) {
    return view.thumb;
  }

  public static MarqueeController getMarquee(PersonCard view) {
    return view.marquee;
  }

  public static View getInfoContainer(PersonCard view) {
    return view.infoContainer;
  }

  public void bind(final PersonInfo info) {
    boundInfo = info;
    // The placeholder is set before any load, so a reused card never shows the previous person's
    // picture while loading; with an empty getAge() value no load starts and the placeholder
    // stays.
    if(thumb != null) {
      thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
      thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.orb_account));
      if(!TextUtils.isEmpty(info.getAge())) {
        // The getAge() string is passed as the image URI; callbacks may arrive after the card has
        // been rebound.
        ImageLoaderManager.getInstance().loadImage(info.getAge(), new ImageLoaderManager.ImageLoadListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view) {
            // The result is for an earlier bind, so the current image is left alone.
            if (boundInfo != info) {
              return;
            }
            getThumb(PersonCard.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
            getThumb(PersonCard.this).setImageDrawable(AppCompatResources.getDrawable(PersonCard.this.getContext(), R.drawable.orb_account));
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (boundInfo != info) {
              return;
            }
            getThumb(PersonCard.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The loaded bitmap is shown cropped to a circle.
            getThumb(PersonCard.this).setImageBitmap(DrawableUtils.toCircle(loadedImage));
          }
        });
      }

    }
    title.setText(info.getDisplayName());
    // Hidden on every bind, so only the title shows.
    description.setVisibility(View.GONE);
  }

  public void initViews(){
    setCardType(CARD_TYPE_INFO_UNDER);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Inflating with this card as root attaches the layout and returns the card itself, so view is
    // this.
    final View view = inflater.inflate(R.layout.card_person, this);
    view.setBackgroundColor(transparentColor);
    infoContainer = findViewById(R.id.info_container);
    title = (TextView) findViewById(R.id.title);
    description = (TextView) findViewById(R.id.description);
    thumb = (ImageView) findViewById(R.id.thumb);

    FontApplier.applyTitleFont(title);
    FontApplier.applyDescriptionFont(description);

    infoContainer.setBackgroundColor(transparentColor);
    marquee = new MarqueeController(title);

    // View.setForeground exists only from API 23, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      view.setForeground(null);
    }
    setOnFocusChangeListener(focusListener);
  }
}
