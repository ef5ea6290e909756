package app;

import app.ui.AppCardFragment;

/**
 * The options step of a recommended app that ActivityOptions opens: AppCardFragment, which reads
 * the card from the "recomendedcard" argument.
 */
public class RecommendedCardFragment extends AppCardFragment {
}
