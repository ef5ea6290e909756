/*
 * Leanback guided-action stylist that lays actions out as buttons and applies the app's caps
 * setting to each bound title and description.
 */
package app.ui;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import team.anterra.player.ApplicationBase;

/** Стилист для создания GuidedAction с кнопкой */
public class ButtonActionsStylist extends GuidedActionsStylist {
    /**
     * Read from AppSettings at construction, and checked again on every bind, so a later change
     * only affects views bound after it.
     */
    public boolean allCaps = false;

    public ButtonActionsStylist() {
        allCaps = AppSettings.isCapsEnabled(ApplicationBase.getAppContext());
        setAsButtonActions();
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        CapsText.apply(vh.getTitleView(), allCaps);
        CapsText.apply(vh.getDescriptionView(), allCaps);
    }
}
