/*
 * Card presenter that creates PersonCard views and binds PersonInfo items by calling the card's
 * bind; unbinding only defers to the base class.
 */
package app.ui;

import android.content.Context;

public class TrailerPresenter extends BaseCardPresenter<PersonInfo, PersonCard> {

    public TrailerPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(PersonInfo item, PersonCard card) {
        card.bind(item);
    }

    @Override
    public void onCardUnbound(PersonCard card) {
        super.onCardUnbound(card);
    }

    @Override
    public PersonCard createCardView() {
        return new PersonCard(getContext());
    }
}
