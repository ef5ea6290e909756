package app.ui;

import android.content.Context;

/**
 * Binds PersonInfo items onto PersonCard views. Unbinding only defers to the base class.
 */
public class TrailerPresenter extends BaseCardPresenter<PersonInfo, PersonCard> {

    public TrailerPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindCard(PersonInfo item, PersonCard card) {
        card.bind(item);
    }

    @Override
    public void onUnbindCard(PersonCard card) {
        super.onUnbindCard(card);
    }

    @Override
    public PersonCard createCard() {
        return new PersonCard(getContext());
    }
}
