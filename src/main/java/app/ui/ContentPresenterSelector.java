/*
 * Picks and caches one leanback Presenter per content type for rows of ContentItem2 items. Each
 * presenter is created on first request and reused afterwards. Most interactive presenters receive
 * the same card action listener: either the one passed in, or a default. The default opens app
 * options, forwards clicks to deal and film items, and on TV devices builds a guided menu for
 * settings and labels. refresh reaches into the cached channel presenters to drop their pending
 * callbacks, so it has an effect only after getPresenter has created them.
 */
package app.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityOptions;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ContentPresenterSelector extends PresenterSelector {
        public FragmentActivity activity;
        public BaseCardPresenter.OnCardActionListener actionListener;
        public BaseCardPresenter.OnStateChangeListener stateChangeListener;
        /**
         * Cache keyed by content type; getPresenter fills it and the refresh methods read it,
         * casting the CHANNEL and CHANNEL_SHORT entries to the classes getPresenter creates for
         * those types.
         */
        public HashMap<ContentItem2.ContentType, Presenter> presenters = new HashMap<ContentItem2.ContentType, Presenter>();
        /**
         * Passed to FilmListItem.onClick by the default listener; it is read at click time, so
         * changing it affects later clicks.
         */
        public boolean flagValue = false;

        public ContentPresenterSelector(FragmentActivity activity) {
            this(activity, null);
        }

        public ContentPresenterSelector(FragmentActivity activity, BaseCardPresenter.OnCardActionListener listener) {
            super();
            this.activity = activity;

            // The default listener dispatches on the runtime class of the clicked item and the
            // first matching branch wins; ChannelItem2 and any unlisted class get no action.
            if(listener == null){
                actionListener = (View view, Object item) -> {
                if(item instanceof AppInfoItem){
                    ActivityOptions.start(activity, (AppInfoItem)item);
                }
                else if(item instanceof RecommendedAppItem){
                    ActivityOptions.start(activity, ((RecommendedAppItem)item).appInfo);
                }
                else if(item instanceof DealItem){
                    ((DealItem)item).onClick(activity);
                }
                else if(item instanceof FilmListItem){
                    ((FilmListItem)item).onClick(activity, flagValue);
                }
                else if(item instanceof ChannelItem2){
                }
                else if((item instanceof SettingAction || item instanceof LabelItem) && this.activity!=null) {
                    // Setting and label items open the menu only on TV devices and only when an
                    // activity is set; inside the lambda this is the selector, so this.activity is
                    // the field.
                    if(!DeviceInfo.isTvDevice())
                        return;
                    // The cast requires the hosting activity to be an ActivityMain.
                    ActivityMain main = (ActivityMain) this.activity;
                    long id;
                    Drawable drawable;
                    String title;
                    boolean isSetting = item instanceof SettingAction;
                    // Both branches yield the same three values: the id that keys the hidden flag,
                    // the icon, and the title shown in the menu.
                    if(isSetting){
                        SettingAction action = (SettingAction)item;
                        id = action.getAction().getId();
                        drawable = action.getAction().getIcon();
                        title = action.getAction().getLabel1().toString();
                    }
                    else{
                        LabelItem action = (LabelItem)item;
                        id = action.getId();
                        drawable = AppCompatResources.getDrawable(this.activity, action.getIconRes());
                        title = action.getTitle();
                    }
                    final long finId = id;
                    final String finTitle = title;
                    boolean hidden = AppSettings.isHidden(main, finId);
                    ArrayList<GuidedAction> actionsList = new ArrayList<GuidedAction>();
                    actionsList.add(ApplicationBase.buildCloseAction(main));

                    Drawable iconDrawable  = drawable;
                    // The icon is copied through its constant state and mutated so the dimming
                    // does not alter the drawable shared with the card. Alpha 51 of 255 is about
                    // 20 percent, and SRC_ATOP with opaque white paints the visible pixels white.
                    // Drawables without a constant state are used unchanged.
                    if(iconDrawable!=null && iconDrawable.getConstantState()!=null) {
                        iconDrawable = iconDrawable.getConstantState().newDrawable().mutate();
                        iconDrawable.setAlpha(51);
                        iconDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
                    }

                    // The header and toggle entries appear only when AppSettings allows toggling
                    // this id; the long id is narrowed to int for that check.
                    if (AppSettings.isToggleAllowed(main, (int)finId)) {
                        // This entry shows the dimmed icon and title; its id is none of those the
                        // step listener below handles, so clicking it does nothing there.
                        actionsList.add(new GuidedAction.Builder(main)
                                .id(-9223372036854775804L)
                                .icon(iconDrawable)
                                .title(finTitle)
                                .build());
                        // Icon and label reflect the state at the time the menu is built: a hidden
                        // item gets show_off with the visibility-off icon.
                        Drawable actionDrawable  = AppCompatResources.getDrawable(main, hidden ? R.drawable.ic_visibility_off : R.drawable.ic_visibility_on);
                        actionsList.add(new GuidedAction.Builder(main)
                                .id(8L)
                                .icon(actionDrawable)
                                .title(hidden ? main.getString(R.string.show_off) : main.getString(R.string.show_on))
                                .build());
                    }

                    // Extra actions from ApplicationBase come last; the step listener handles ids
                    // 300, 6 and 304, none of which this method creates itself.
                    actionsList.addAll(ApplicationBase.buildExtraActions(main));

                    if(actionsList.size() > 0) {
                        EpgGuidedStep step = EpgGuidedStep.create(actionsList);
                        Drawable finalIconDrawable = iconDrawable;
                        step.setActionListener(action -> {
                            if (action.getId() == 300L) {
                                main.showAds();
                            }
                            else if (action.getId() == 6L) {
                                main.openFileBrowser();
                            }
                            else if (action.getId() == 304L) {
                                ActivityMain.openStorageSettings((Activity) main);
                            }
                            else if (action.getId() == 8L) {
                                // Writes the opposite of the state captured when the menu was
                                // built, then reports that new hidden value to
                                // stateChangeListener. For settings, the clicked action gets a
                                // fresh copy of the icon with only the alpha applied, without the
                                // white filter.
                                AppSettings.setHidden(main, finId, !hidden);
                                if(isSetting && finalIconDrawable!=null && finalIconDrawable.getConstantState()!=null) {
                                    Drawable finalIconDrawable1 = finalIconDrawable.getConstantState().newDrawable().mutate();
                                    finalIconDrawable1.setAlpha(51);
                                    action.setIcon(finalIconDrawable1);
                                }
                                if(stateChangeListener!=null)
                                    stateChangeListener.onStateChanged(!hidden);
                            }
                        });
                        main.addGuidedStep(step);
                    }
                }
                };
            }
            else{
                actionListener = listener;
            }
        }

        /**
         * Drops the callbacks that the channel cards have posted and not yet run.
         */
        public void refresh(){
            refreshChannelPresenter();
            refreshShortChannelPresenter();
        }

        /**
         * Does nothing until a CHANNEL presenter has been created; the cast holds because
         * getPresenter creates a ThrottledPresenter for that type.
         */
        public void refreshChannelPresenter(){
            Presenter presenter = presenters.get(ContentItem2.ContentType.CHANNEL);
            if(presenter != null) {
                ((ThrottledPresenter) presenter).cancelPending();
            }
        }

        public void refreshShortChannelPresenter(){
            Presenter presenter = presenters.get(ContentItem2.ContentType.CHANNEL_SHORT);
            if(presenter != null) {
                ((ContentCardPresenter) presenter).cancelPendingCallbacks();
            }
        }

        @Override
        public Presenter getPresenter(Object item) {
            // Anything other than a ContentItem2 is rejected with an exception rather than given a
            // null presenter.
            if (!(item instanceof ContentItem2)) {
                throw new RuntimeException(
                        String.format("The PresenterSelector only supports data items of type '%s'", ContentItem2.class.getName()));
            }
            ContentItem2 contentItem = (ContentItem2) item;
            Presenter presenter = presenters.get(contentItem.getType());
            // A presenter is created only on a cache miss, so all items of one type share one
            // instance.
            if (presenter == null) {
                switch (contentItem.getType()) {
                    case CHANNEL_SHORT:
                        presenter = new ContentCardPresenter(activity, actionListener);
                        break;
                    case TRAILER:
                        presenter = new TrailerCardPresenter(activity);
                        break;
                    case MOVIE:
                    // MOVIE and MOVIE_MORE fall through to the same presenter class, but each type
                    // is cached under its own key, so they get separate instances.
                    case MOVIE_MORE:
                        presenter = new CardAdapter(activity);
                        break;
                    case SCREENSHOOT:
                        presenter = new ScreenshootPresenter(activity);
                        break;
                    case SEASON:
                        presenter = new ChannelCardPresenter(activity);
                        break;
                    case PERSON:
                        presenter = new TrailerPresenter(activity);
                        break;
                    case EPISODE:
                        presenter = new EpisodePresenter(activity);
                        break;
                    case REVIEW:
                        presenter = new ReviewPresenter(activity);
                        break;
                    case OBJECT:
                        presenter = new ObjectValuePresenter(activity);
                        break;
                    case TAG:
                        presenter = new TagPresenter(activity);
                        break;
                    case UNIVERSE:
                        presenter = new ShortDetailsPresenter(activity);
                        break;
                    case CATEGORY:
                        presenter = new CategoryPresenter(activity);
                        break;
                    case DOSSIER:
                        presenter = new CardPresenter(activity);
                        break;
                    case CHANNEL:
                        presenter = new ThrottledPresenter(activity, actionListener);
                        break;
                    case TYPE:
                        presenter = new ChannelTypePresenter(activity);
                        break;
                    case FILM:
                        presenter = new ChannelPresenter(activity, actionListener);
                        break;
                    case DEAL:
                        presenter = new SeriesPresenter(activity, actionListener);
                        break;
                    case SETTING:
                        presenter = new SettingCardPresenter(activity, actionListener);
                        break;
                    case SETTING_EXTENDED:
                        presenter = new SettingCardPresenter(activity, actionListener);
                        break;
                    case APP_RECOMENDED:
                        presenter = new ItemAdapter(activity, actionListener);
                        break;
                    case APP:
                        presenter = new AppPresenter(activity, actionListener);
                        break;
                    case LABEL:
                        presenter = new ItemPresenter(activity, actionListener);
                        break;
                    case URL:
                        presenter = new LinkPresenter(activity, actionListener);
                        break;
                    case CHANNEL_CATEGORY:
                        presenter = new ItemCreator(activity);
                        break;
                    // Unlisted types yield null; that null is stored too, so the switch runs again
                    // on every request for such a type.
                    default:
                        presenter = null;
                }
            }
            // The put runs on cache hits as well, rewriting the same entry.
            presenters.put(contentItem.getType(), presenter);

            return presenter;
        }
    }
