/*
 * Chooses between a one-line and a two-line leanback presenter for each Action, depending on
 * whether the action has a second label. Both presenters share ActionViewHolder, which holds the
 * bound action, the button found in the inflated leanback layout and the layout direction. The
 * one-line presenter also reads the outer class's singleLine flag. When that flag is set, a
 * labelled button is drawn at a fixed icon-sized width and shows its text only while focused.
 * Focus changes in that presenter also swap the button between a rounded, themed background and a
 * transparent one.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import androidx.leanback.app.R;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Собственный ActionPresenterSelector с шрифтом для кнопок
 */
@SuppressWarnings("all")
public class ActionPresenterSelector extends PresenterSelector {

    /**
     * When true, one-line actions that have a label are drawn collapsed and show label1 only while
     * focused; the constructor sets it, and the presenters read it through isSingleLine on every
     * bind and focus change.
     */
    public boolean singleLine = false;

    public ActionPresenterSelector(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public final Presenter mOneLinePresenter = new OneLinePresenter();
    public final Presenter mTwoLinePresenter = new TwoLinePresenter();
    /**
     * Returned by getPresenters so the adapter knows both presenter types; the array holds the
     * same instances that getPresenter returns.
     */
    public final Presenter[] mPresenters =
            new Presenter[]{
                    mOneLinePresenter, mTwoLinePresenter,
            };

    public static boolean isSingleLine(ActionPresenterSelector actionPresenter) {
        return actionPresenter.singleLine;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The cast requires every item to be an Action. A null or empty label2 routes to the
        // one-line presenter, so only a non-empty second label selects the two-line layout.
        Action action = (Action) item;
        return TextUtils.isEmpty(action.getLabel2()) ? mOneLinePresenter : mTwoLinePresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters;
    }

    /**
     * layoutDirection is copied from the parent when the holder is created and is never updated,
     * so bind places the icon according to that snapshot.
     */
    public static class ActionViewHolder extends Presenter.ViewHolder {
        public Action action;
        public Button button;
        public int layoutDirection;

        public ActionViewHolder(View view, int direction) {
            super(view);
            button = (Button) view.findViewById(R.id.lb_action_button);
            layoutDirection = direction;
        }
    }

    public class OneLinePresenter extends Presenter {

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lb_action_1_line, parent, false);
            return new ActionViewHolder(v, parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
            final Action action = (Action) item;
            final ActionViewHolder vh = (ActionViewHolder) viewHolder;
            vh.action = action;

            // The collapsed button width is the icon size plus this sum; with an icon of 32px and
            // paddings of 16px and 8px it is 32 + 16 + 8 = 56px.
            int minButtonTextWidth = vh.view.getResources().getDimensionPixelSize(
                    team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big)
                    + vh.view.getResources().getDimensionPixelSize(
                    team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding);

            int paddingVert = vh.view.getResources().getDimensionPixelSize(
                    team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big);
            int defSize = vh.view.getResources().getDimensionPixelSize(
                    team.halvatv.android.stb.atvcenter.daily.R.dimen.details_action_icon_size);

            Drawable icon = action.getIcon();
            // Collapsed layout: the text is cleared, the width is fixed and there is no end
            // padding. It is used for an empty label1 or in single-line mode.
            if (TextUtils.isEmpty(action.getLabel1()) || isSingleLine(ActionPresenterSelector.this)) {
                vh.button.setText("");
                int paddingHorz = vh.view.getResources().getDimensionPixelSize(
                        team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding);
                // paddingVert is set on the start edge and paddingHorz on top and bottom. The end
                // padding is zero because no text follows the icon.
                vh.view.setPaddingRelative(paddingVert, paddingHorz, 0, paddingHorz);

                ViewGroup.LayoutParams lp = vh.button.getLayoutParams();
                lp.width = defSize + minButtonTextWidth;
                vh.button.setLayoutParams(lp);

                FontApplier.apply(vh.button);
            } else {
                // Expanded layout: the button shows label1 and WRAP_CONTENT overrides any fixed
                // width left from an earlier collapsed bind of the same holder.
                vh.button.setText(action.getLabel1());
                FontApplier.apply(vh.button);

                ViewGroup.LayoutParams lp = vh.button.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                vh.button.setLayoutParams(lp);

                // Padding follows leanback's own values, with separate start and end padding when
                // an icon is present and symmetric padding otherwise.
                if (icon != null) {
                    int paddingStart = vh.view
                            .getResources()
                            .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                    int paddingEnd = vh.view
                            .getResources()
                            .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                    vh.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
                }
                else {
                    int paddingHorizontal = vh.view
                            .getResources()
                            .getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                    vh.view.setPaddingRelative(paddingHorizontal, 0, paddingHorizontal, 0);
                }
            }

            // setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom, so the icon
            // goes to the right in RTL and to the left otherwise.
            if (vh.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            //изменение размеров и фона при фокусе
            vh.view.setOnFocusChangeListener(((v, hasFocus) -> {
                // Each bind sets a new listener, so it captures this bind's action and the
                // dimensions computed above. In single-line mode with a label, gaining focus shows
                // label1 at WRAP_CONTENT width with end padding, and losing focus restores the
                // collapsed layout used in bind.
                if (!TextUtils.isEmpty(action.getLabel1()) && isSingleLine(ActionPresenterSelector.this)) {
                    if (hasFocus) {
                        vh.button.setText(action.getLabel1());

                        int paddingEnd = vh.view
                                .getResources()
                                .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                        int paddingHorz = vh.view.getResources().getDimensionPixelSize(
                                team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding);
                        vh.view.setPaddingRelative(paddingVert, paddingHorz, paddingEnd, paddingHorz);

                        // The width is written into the button's current LayoutParams object
                        // without calling setLayoutParams; the requestLayout call at the end of
                        // the listener lays the button out again with it.
                        ViewGroup.LayoutParams lp = vh.button.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        vh.button.setText("");

                        int paddingHorz = vh.view.getResources().getDimensionPixelSize(
                                team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding);
                        vh.view.setPaddingRelative(paddingVert, paddingHorz, 0, paddingHorz);

                        ViewGroup.LayoutParams lp = vh.button.getLayoutParams();
                        lp.width = defSize + minButtonTextWidth;
                    }
                }

                // A focused button gets a rounded background using leanback's action corner
                // radius, in a colour that ThemeHelper resolves from the selected-background
                // attribute and the brand colour resource; an unfocused button becomes
                // transparent.
                if (hasFocus) {
                    int colorToUse = ThemeHelper.resolveColor(vh.button.getContext(),
                            team.halvatv.android.stb.atvcenter.daily.R.attr.colorCardChannelShortDetailsSelectedBackground,
                            team.halvatv.android.stb.atvcenter.daily.R.color.base_brand_selected);

                    vh.button.setBackground(
                            ViewFactory.createRoundedDrawable(colorToUse,
                                    vh.button.getContext().getResources().getDimensionPixelOffset(
                                            androidx.leanback.R.dimen.lb_action_button_corner_radius)));
                }
                else {
                    vh.button.setBackgroundColor(
                            ContextCompat.getColor(vh.button.getContext(), android.R.color.transparent));
                }

                vh.button.requestLayout();
            }));
        }

        /**
         * Only the action reference is cleared. Text, padding, width and the focus listener remain
         * until the next bind overwrites them.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ((ActionViewHolder) viewHolder).action = null;
        }
    }

    /**
     * Used for actions with a non-empty label2. It shows both labels on one button, split by a
     * newline, with the same icon and padding rules as the expanded one-line layout.
     */
    public class TwoLinePresenter extends Presenter {

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lb_action_2_lines, parent, false);
            return new ActionViewHolder(v, parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            Drawable icon = action.getIcon();
            vh.action = action;
            if (icon != null) {
                int paddingStart =
                        vh.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                int paddingEnd =
                        vh.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                vh.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            }
            else {
                int paddingHorizontal = vh.view.getResources()
                                .getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                vh.view.setPaddingRelative(paddingHorizontal, 0, paddingHorizontal, 0);
            }
            if (vh.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            // The labels are joined with a newline when both are present, otherwise whichever is
            // non-empty is shown. When this presenter is reached through getPresenter, label2 is
            // non-empty, so an empty label1 leaves only label2.
            CharSequence label1 = action.getLabel1();
            CharSequence label2 = action.getLabel2();
            if (TextUtils.isEmpty(label1)) {
                vh.button.setText(label2);
            } else if (TextUtils.isEmpty(label2)) {
                vh.button.setText(label1);
            } else {
                vh.button.setText(label1 + "\n" + label2);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            // Unlike the one-line presenter, unbind also removes the icon and zeroes the padding,
            // so a recycled holder starts from a blank state.
            vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vh.view.setPadding(0, 0, 0, 0);
            vh.action = null;
        }
    }
}
