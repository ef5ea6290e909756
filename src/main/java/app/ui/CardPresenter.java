package app.ui;

import android.content.Context;

/**
 * Creates one DossierCardView per item and binds it. Unbind only delegates to the base presenter.
 */
public class CardPresenter extends BaseCardPresenter<DossierItem, DossierCardView>
{
  public CardPresenter(Context context)
  {
    super(context);
  }

  @Override
  public DossierCardView createView()
  {
    return new DossierCardView(getContext());
  }

  @Override
  public void bind(DossierItem entity, DossierCardView cardView)
  {
    cardView.bind(entity);
  }

  @Override
  public void unbind(DossierCardView cardView)
  {
    super.unbind(cardView);
  }
}
