/*
 * Adds a channel-number overlay to the card details screen: onCreateView builds the parent's view
 * and inflates the number layout into it, and showNumber and clearNumber show or hide that overlay
 * as digits arrive.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The card details screen as the poster screens open it: a CardDetailsFragment that also shows
 * the channel number being typed on the remote.
 */
public class CardFragment extends CardDetailsFragment {

    public TextView numberView;

    public static CardFragment newInstance(ObjectValue card, boolean playerActivate) {
        CardFragment fragment = new CardFragment();
        // A throwaway CardDetailsFragment builds the arguments, so this fragment gets the same
        // keys without repeating them.
        fragment.setArguments(CardDetailsFragment.newInstance(card, playerActivate).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The number layout is attached to v's root view, and findViewById on v reaches it because
        // that root is v itself while v has no parent.
        inflater.inflate(R.layout.activity_epgchannel_number, (ViewGroup) v.getRootView(), true);
        numberView = v.findViewById(R.id.number);
        FontApplier.apply(numberView, FontApplier.FontStyle.condenced_regular);
        return v;
    }

    public void showNumber(String number) {
        // numberView is null until onCreateView runs, so calls made earlier are ignored.
        if (numberView != null) {
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(number);
        }
    }

    public void clearNumber() {
        if (numberView != null) {
            numberView.setText("");
            numberView.setVisibility(View.GONE);
        }
    }
}
