/*
 * Leanback playback-style overlay used as a page toolbar. It has a primary row of back, home,
 * refresh, edit and forward buttons, a secondary row of QR, close and share, and an optional
 * screenshot row. onCreate calls setupPresenter, which wires the click listener and row presenters
 * and then calls setupActions to build the actions once. For that reason the callback, compact and
 * screenshots must be set before onCreate to affect the rows. Clicks are dispatched by action id
 * to the PlaybackCallback, whose title and subtitle also fill the description area, and
 * refreshControls re-reads back and forward availability later.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.R;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PlaybackControlsFragment extends PlaybackSupportFragment {
    /**
     * MultiAction subclass that gives each button an id at creation; that id is the key the click
     * listener switches on.
     */
    public class PlaybackAction extends PlaybackControlsRow.MultiAction {
        public PlaybackAction(int id) {
            super(id);
        }
    }

    /**
     * Host-side contract: it supplies the texts and back/forward availability and receives each
     * button press and overlay fade event.
     */
    public interface PlaybackCallback {
        String getTitle();

        String getSubtitle();

        boolean isBackEnabled();

        void onBack();

        boolean isForwardEnabled();

        void onForward();

        void onRefresh();

        void onEdit();

        void close();

        void onHome(String homePage);

        void onFadeInComplete();

        void onFadeOutComplete();
    }

    public PlaybackCallback callback = null;

    /**
     * Static accessor for the current callback. The listeners read it when an event fires, so a
     * callback replaced after setup still gets clicks and fades.
     */
    public static PlaybackCallback getCallback(PlaybackControlsFragment self) {
        return self.callback;
    }

    public class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {
        /**
         * The item is the object handed to the PlaybackControlsRow constructor in setupActions,
         * that is the callback, so this cast holds only while that object is a PlaybackCallback.
         */
        @Override
        public void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
            PlaybackCallback entry = (PlaybackCallback) item;

            if (vh != null) {
                vh.getTitle().setText(entry.getTitle());
                vh.getSubtitle().setText(entry.getSubtitle());

                vh.getTitle().setSingleLine();
                new MarqueeController(vh.getTitle()).start();

                FontApplier.applyTitleStyle(vh.getTitle());
                FontApplier.applyFont(vh.getSubtitle(), true);
            }
        }

        public DescriptionPresenter(Context ctx) {
        }
    }

    public DescriptionPresenter descriptionPresenter = null;
    public PlaybackControlsRowPresenter playbackPresenter = null;
    public ArrayObjectAdapter primaryActions = null;
    public ArrayObjectAdapter secondaryActions = null;
    public ArrayObjectAdapter rowsAdapter = null;
    public PlaybackControlsRow controlsRow = null;
    public ViewGroup rootView = null;
    public Context context = null;

    public ActionPresenter primaryPresenter = null;
    public ActionPresenter2 secondaryPresenter = null;
    public PlaybackAction backAction = null;
    public PlaybackAction homeAction = null;
    public PlaybackAction refreshAction = null;
    public PlaybackAction forwardAction = null;
    public PlaybackAction editAction = null;
    public List<ScreenshotItem> screenshots = null;
    public boolean compact = false;

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fade events go to the callback only while the fragment is added and a callback exists;
        // otherwise they are dropped.
        setFadeCompleteListener(new PlaybackSupportFragment.OnFadeCompleteListener() {
            @Override
            public void onFadeInComplete() {
                if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                    getCallback(PlaybackControlsFragment.this).onFadeInComplete();
                }
            }

            @Override
            public void onFadeOutComplete() {
                if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                    getCallback(PlaybackControlsFragment.this).onFadeOutComplete();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before setupPresenter, since setupActions loads every icon and label
        // through it.
        context = getActivity();
        new Handler();

        setupPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called from onCreate. Builds the description and controls-row presenters, the click listener
     * and the rows adapter, fills the adapter through setupActions and then hands it to
     * setAdapter. setupActions needs rowsAdapter to exist, which is why it runs after the adapter
     * is created.
     */
    public final void setupPresenter() {
        descriptionPresenter = new DescriptionPresenter(getActivity());
        playbackPresenter = new PlaybackControlsRowPresenter(descriptionPresenter) {
            @Override
            public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                // The holder comes from leanback; afterwards its current-time view, found from the
                // root view, is set to GONE so no time is shown.
                PlaybackControlsRowPresenter.ViewHolder vh = (PlaybackControlsRowPresenter.ViewHolder) super.createRowViewHolder(parent);
                vh.view.getRootView().findViewById(R.id.current_time).setVisibility(View.GONE);
                return vh;
            }

        };

        playbackPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            public void onActionClicked(Action action) {
                // Ids 110 to 150 belong to primary buttons and 200 to 202 to secondary ones, as
                // assigned in setupActions. Disabled back or forward buttons carry id -1, land in
                // default and do nothing. Each case checks isAdded and a non-null callback, and
                // the cases that need an Activity check getActivity as well.
                switch ((int) (action.getId())) {
                    case 200:
                        // Shows a QR dialog built from the callback's current title and subtitle.
                        if ((getActivity() != null) && isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            DialogHelper.showQrDialog(getActivity(),
                                    getCallback(PlaybackControlsFragment.this).getTitle(),
                                    getCallback(PlaybackControlsFragment.this).getSubtitle(),
                                    getCallback(PlaybackControlsFragment.this).getSubtitle(),
                                    true);
                        }
                        break;
                    case 201:
                        if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            getCallback(PlaybackControlsFragment.this).close();
                        }
                        break;
                    case 202:
                        if ((getActivity() != null) && isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            AndroidUtils.share(getActivity(),
                                    getCallback(PlaybackControlsFragment.this).getTitle(),
                                    getCallback(PlaybackControlsFragment.this).getSubtitle()
                            );
                        }
                        break;
                    case 110:
                        if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            getCallback(PlaybackControlsFragment.this).onBack();
                        }
                        break;
                    case 120:
                        if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            getCallback(PlaybackControlsFragment.this).onForward();
                        }
                        break;
                    case 130:
                        if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            getCallback(PlaybackControlsFragment.this).onRefresh();
                        }
                        break;
                    case 140:
                        if (isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            getCallback(PlaybackControlsFragment.this).onEdit();
                        }
                        break;
                    case 150:
                        if ((getActivity() != null) && isAdded() && (getCallback(PlaybackControlsFragment.this) != null)) {
                            // The web browser homepage is read from AppSettings at click time and
                            // passed to the callback.
                            getCallback(PlaybackControlsFragment.this).onHome(AppSettings.getWebBrowserHomepage(getActivity()));
                        }
                        break;
                    default:
                }
            }
        });

        // Rows are matched to presenters by class: the PlaybackControlsRow uses playbackPresenter,
        // and ListRow, which the screenshot row uses, gets a TitledRowPresenter.
        ClassPresenterSelector ps = new ClassPresenterSelector();
        ClassPresenterSelector rowPresenterSelector = ps;
        rowPresenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackPresenter);
        TitledRowPresenter listRowPresenter = new TitledRowPresenter(false);
        rowPresenterSelector.addClassPresenter(ListRow.class, listRowPresenter);
        rowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);

        setupActions();

        setAdapter(rowsAdapter);
    }

    /**
     * Moves focus to child 2 of the primary container when not compact and it has more than two
     * children, otherwise to child 1 if it has at least two. With fewer children, or before
     * setupActions has created the presenter, it does nothing.
     */
    public void focusPrimaryButton() {
        if ((primaryPresenter != null) && (primaryPresenter.container != null)) {
            if (!compact && (primaryPresenter.container.getChildCount() > 2)) {
                primaryPresenter.container.getChildAt(2).requestFocus();
            } else if (primaryPresenter.container.getChildCount() > 1) {
                primaryPresenter.container.getChildAt(1).requestFocus();
            }
        }
    }

    /**
     * For a page, which is no playing media: the overlay does not hide itself after the delay
     * meant for playback, so the controls stay until the host closes them.
     */
    public void hideControls() {
        setControlsOverlayAutoHideEnabled(false);
    }

    /**
     * The click and fade handlers pick up the new callback at once. The row item and the initial
     * back and forward ids, however, are taken only in setupActions, so later availability changes
     * need refreshControls.
     */
    public void setCallback(PlaybackCallback c) {
        callback = c;
    }

    /**
     * Reads the back and forward states again from the callback, whose answers may change while
     * the controls are shown, and redraws the controls row.
     */
    public void refreshControls() {
        // Before setupActions has run there is no row to update.
        if (controlsRow == null) return;
        if (backAction != null)
            backAction.setId((callback != null) && callback.isBackEnabled() ? 110 : -1);
        if (forwardAction != null)
            forwardAction.setId((callback != null) && callback.isForwardEnabled() ? 120 : -1);
        // Notifying the primary actions and then the row itself makes leanback bind the buttons
        // again with their new ids.
        primaryActions.notifyArrayItemRangeChanged(0, primaryActions.size());
        rowsAdapter.notifyArrayItemRangeChanged(rowsAdapter.indexOf(controlsRow), 1);
    }

    /**
     * Builds both action adapters and the controls row, then appends that row and, if set, the
     * screenshot row to rowsAdapter. The primary order is back, home, refresh, edit, forward;
     * compact drops home and edit, and home also needs FeatureFlags.isHomeButtonEnabled. Must run
     * after rowsAdapter and context exist and after callback, compact and screenshots are set.
     */
    public final void setupActions() {
        // Add button icons to the playback toolbar
        primaryPresenter = new ActionPresenter(R.layout.lb_control_button_primary);
        primaryActions = new ArrayObjectAdapter(primaryPresenter);

        secondaryPresenter = new ActionPresenter2(team.halvatv.android.stb.atvcenter.daily.R.layout.lb_control_button_secondary_custom);
        secondaryActions = new ArrayObjectAdapter(secondaryPresenter);

        // The callback becomes the row item, so DescriptionPresenter receives it when the row
        // binds; a later setCallback doesn't replace it.
        controlsRow = new PlaybackControlsRow(callback);
        controlsRow.setPrimaryActionsAdapter(primaryActions);
        controlsRow.setSecondaryActionsAdapter(secondaryActions);

        backAction = new PlaybackAction(110);
        backAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_back));
        // A disabled back button keeps its icon but gets id -1, so clicks on it are ignored. The
        // state is read here and again by refreshControls.
        backAction.setId((callback != null) && callback.isBackEnabled() ? 110 : -1);
        primaryActions.add(backAction);

        // Home
        if (!compact && FeatureFlags.isHomeButtonEnabled()) {
            homeAction = new PlaybackAction(150);
            homeAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_chevron_home));
            // setId repeats the constructor id. Home, refresh and edit have no enabled check, so
            // they are clickable whenever present.
            homeAction.setId((int)150);
            primaryActions.add(homeAction);
        }

        // Refresh
        refreshAction = new PlaybackAction(130);
        refreshAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_refresh));
        primaryActions.add(refreshAction);

        // Edit
        if (!compact) {
            editAction = new PlaybackAction(140);
            editAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_chevron_edit));
            editAction.setId((int)140);
            primaryActions.add(editAction);
        }

        // Forward
        forwardAction = new PlaybackAction(120);
        forwardAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_forward));
        // Same rule as back: disabled means id -1.
        forwardAction.setId((callback != null) && callback.isForwardEnabled() ? 120 : -1);
        primaryActions.add(forwardAction);

        // Qr
        PlaybackAction qrAction = new PlaybackAction(200);
        qrAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_qrcode));
        // Secondary actions carry a text label besides the icon, while primary ones have only
        // icons.
        qrAction.setLabel1(context.getResources().getString(team.halvatv.android.stb.atvcenter.daily.R.string.qrcode));
        secondaryActions.add(qrAction);

        // Close
        PlaybackAction closeAction = new PlaybackAction(201);
        closeAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_close));
        closeAction.setLabel1(context.getResources().getString(team.halvatv.android.stb.atvcenter.daily.R.string.close));
        secondaryActions.add(closeAction);

        // Share
        PlaybackAction shareAction = new PlaybackAction(202);
        shareAction.setIcon(AppCompatResources.getDrawable(context, team.halvatv.android.stb.atvcenter.daily.R.drawable.ic_action_player_share));
        shareAction.setLabel1(context.getResources().getString(team.halvatv.android.stb.atvcenter.daily.R.string.share));
        secondaryActions.add(shareAction);

        // The controls row is added first, so it sits above the screenshot row.
        rowsAdapter.add(controlsRow);

        // Screenshots are read only here. A null list adds no row, while an empty list adds a
        // titled row with no items.
        if (screenshots != null) {
            ContentPresenterSelector presenterSelector = new ContentPresenterSelector(getActivity());
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector);
            for (ScreenshotItem screen : screenshots) {
                adapter.add(screen);
            }
            HeaderItem header = new HeaderItem(CapsText.toCapsIfEnabled(getContext(), getContext().getString(team.halvatv.android.stb.atvcenter.daily.R.string.screenshots)));
            ListRow listRow = new ListRow(header, adapter);
            rowsAdapter.add(listRow);
        }
    }

    /**
     * Stores the list for setupActions; calling it after onCreate doesn't change the rows already
     * shown.
     */
    public void setScreenshots(List<ScreenshotItem> screenshots) {
        this.screenshots = screenshots;
    }
}
