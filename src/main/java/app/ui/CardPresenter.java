/*
 * Presents DossierItem entries as DossierCardView cards: each created view is filled by its own
 * bind method, and unbinding is left entirely to BaseCardPresenter.
 */
package app.ui;

import android.content.Context;

public class CardPresenter extends BaseCardPresenter<DossierItem, DossierCardView>
{
  public CardPresenter(Context context)
  {
    super(context);
  }

  @Override
  public DossierCardView createCardView()
  {
    return new DossierCardView(getContext());
  }

  @Override
  public void bindCardView(DossierItem entity, DossierCardView cardView)
  {
    cardView.bind(entity);
  }

  @Override
  public void onCardUnbound(DossierCardView cardView)
  {
    super.onCardUnbound(cardView);
  }
}
