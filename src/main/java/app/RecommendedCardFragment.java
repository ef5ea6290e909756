package app;

import app.ui.AppInfoFragment2;

/**
 * The options step of a recommended app that ActivityOptions opens: AppInfoFragment2, which reads
 * the card from the "recomendedcard" argument.
 */
public class RecommendedCardFragment extends AppInfoFragment2 {
}
