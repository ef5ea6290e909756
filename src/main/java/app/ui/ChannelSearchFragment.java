/*
 * Runs a channel search. Typed or spoken text is debounced through a Handler into performSearch,
 * which gives the query to a ChannelSearchLoader and forces it to reload. onLoadFinished turns the
 * loaded SourceInfo list into one titled row of ChannelShortItem cards. When no loads are pending
 * and no rows were added, it posts a not-found overlay, which clearResults removes again. Clicking
 * a card returns its channel to the calling activity with result code 1005, while a card action
 * opens a guided step offering player, poster and details screens.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.SpeechOrbView;
import androidx.leanback.widget.SpeechRecognitionCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Leanback search screen for channels.
 */
public class ChannelSearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider,
        SpeechRecognitionCallback,
        LoaderManager.LoaderCallbacks<Object> {

    /**
     * Fixed in onCreate from device support and the user setting; it decides whether the orb
     * starts voice recognition or falls back to the text field.
     */
    public boolean speechEnabled;
    /**
     * Loads started by performSearch and not yet delivered; the not-found overlay waits until this
     * is zero or below.
     */
    public int pendingLoads;
    public ArrayObjectAdapter resultsAdapter;
    public ContentPresenterSelector presenterSelector;
    public SearchEditText searchTextEditor;
    public View rootView;
    public SearchOrbView speechOrbView;
    /**
     * Reused across searches: cleared and refilled on each load instead of being recreated.
     */
    public ArrayObjectAdapter channelAdapter;

    public SearchBar searchBar;

    /**
     * Latest query from scheduleSearch; performSearch reads it when the delayed runnable fires, so
     * only the last query within the delay is searched.
     */
    public String searchQuery;
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the debounced
     * search, the overlay transactions and the delayed focus request.
     */
    public final Handler handler = new Handler();
    public NotFoundFragment notFoundFragment;

    /**
     * Request code 1 is matched in onActivityResult. NO_HISTORY keeps the recognizer off the back
     * stack, and any failure, such as no activity handling the intent, is only printed.
     */
    public final void startVoiceSearch() {
        try {
            Intent intent = getRecognizerIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The true flag submits the recognized text as a query, which reaches onQueryTextSubmit
        // and searches without delay.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setSearchQuery(data, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        speechEnabled = DeviceInfo.supportsVoice(activity) && AppSettings.isSpeechAllowed(activity);

        // Handles a card action only on a ChannelShortItem, and the cast assumes the host is
        // ActivitySearch. It always offers an action titled by screens_select plus the player
        // action, and adds poster and details only when their feature checks pass.
        BaseCardPresenter.OnCardActionListener listener = (view, item) -> {
            if(item instanceof ChannelShortItem) {
                ActivitySearch activity1 = (ActivitySearch) getActivity();

                ArrayList<GuidedAction> actions = new ArrayList<>();
                GuidedAction action = new GuidedAction.Builder(activity1)
                        .id(-9223372036854775804L)
                        .title(getString(R.string.screens_select))
                        .build();
                actions.add(action);

                GuidedAction actionPlayer = new GuidedAction.Builder(activity1)
                        .id(1L)
                        .title(getString(R.string.screen_player))
                        .icon(AppCompatResources.getDrawable(activity1, R.drawable.orb_playercontrols))
                        .build();
                actions.add(actionPlayer);

                if(FeatureFlags.hasPosterScreen(activity1)) {
                    GuidedAction actionPoster = new GuidedAction.Builder(activity1)
                            .id(2L)
                            .title(getString(R.string.screen_poster_card))
                            .icon(AppCompatResources.getDrawable(activity1, R.drawable.orb_epg_list))
                            .build();
                    actions.add(actionPoster);
                }

                ChannelShortItem shortItem = ((ChannelShortItem)item);

                // Details are offered only when a programme is found for the channel within the
                // configured past depth and the feature is on.
                EpgProgram ep = ProgrammeTimeline.find(shortItem.getChannel(), AppSettings.getPastDepth(activity1));
                if(FeatureFlags.hasEpgDetails(activity1) && ep!=null) {
                    GuidedAction actionDetails = new GuidedAction.Builder(activity1)
                            .id(3L)
                            .title(getString(R.string.screen_details))
                            .icon(AppCompatResources.getDrawable(activity1, R.drawable.orb_details))
                            .build();
                    actions.add(actionDetails);
                }

                EpgGuidedStep guidedStepFragment = EpgGuidedStep.create(actions);
                guidedStepFragment.setChannel(shortItem.getChannel());
                guidedStepFragment.setActionListener(action1 -> {
                    // Id 0 does nothing; 1 returns the channel as a card click does; 2 and 3 open
                    // the poster screen and finish the search activity. Id 3 also rechecks ep,
                    // captured when the menu was built.
                    if(action1.getId()!=0L) {

                        if(action1.getId()==1L) {

                            ChannelShortItem itemC = ((ChannelShortItem) item);
                            Intent intent = new Intent();
                            intent.putExtra("channel", itemC.getChannel());
                            getActivity().setResult(1005, intent);
                            getActivity().finish();

                        } else if(action1.getId()==2L) {

                            ActivityPoster.startPoster(1, "", "");

                            ActivityPoster.startPoster(activity1, ((ChannelShortItem) item).getChannel(), true, 100, 1006);
                            activity1.finish();

                        } else if(action1.getId()==3L && ep!=null) {

                            ActivityPoster.startPoster(1, "", "");

                            ActivityPoster.startPoster(activity1, ((ChannelShortItem) item).getChannel(), true, ActivityPoster.PosterType.EPGDETAIL);
                            activity1.finish();
                        }
                    }
                });
                activity1.showGuidedStep(guidedStepFragment);
            }
        };
        presenterSelector = new ContentPresenterSelector(getActivity(), listener);

        // Non-channel items are ignored; a channel is returned under the "channel" extra with
        // result code 1005 before the activity closes.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if(item instanceof ChannelShortItem) {

                ChannelShortItem itemC = ((ChannelShortItem) item);
                Intent intent = new Intent();
                intent.putExtra("channel", itemC.getChannel());
                getActivity().setResult(1005, intent);

                AppSettings.recordChannelSelection(getContext(), 1, "", "");

                getActivity().finish();
            }
        });
        // Created before setSearchResultProvider, so the adapter exists once this fragment acts as
        // the provider.
        resultsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(false));

        setSpeechRecognitionCallback(this);
        setSearchResultProvider(this);

        // initLoader only creates loader 1 here with no query set; performSearch later supplies
        // the query and forces a load.
        startLoader();
    }

    public void startLoader() {
        getLoaderManager().initLoader(1, null, this);
    }

    @NonNull @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        // Only id 1 is handled; the double cast adapts the loader's own result type to
        // Loader<Object>.
        switch (id) {
            case 1:
                return (Loader<Object>) (Loader) new ChannelSearchLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setupSearchInput, which runs from onStart and looks the orb up again.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        searchBar = rootView.findViewById(R.id.lb_search_bar);
        searchTextEditor = rootView.findViewById(R.id.lb_search_text_editor);
        speechOrbView = (SpeechOrbView) rootView.findViewById(R.id.lb_search_bar_speech_orb);

        // Inflated without a parent and appended to the search frame, so it sits after the frame's
        // existing children.
        View searchTitle = getActivity().getLayoutInflater().inflate(R.layout.title_search, null);
        ViewGroup searchFrame = rootView.findViewById(R.id.lb_search_frame);
        searchFrame.addView(searchTitle);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenterSelector.refresh();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // Decremented before the null check, so a null result still counts as finished.
        --pendingLoads;

        if (data != null) {
            switch (loader.getId()) {
                case 1:
                    // clearResults empties resultsAdapter before each forced load, and this row is
                    // rebuilt from the new data each time.
                    if(channelAdapter==null) {
                        channelAdapter = new ArrayObjectAdapter(presenterSelector);
                    } else {
                        channelAdapter.clear();
                    }
                    ArrayList<SourceInfo> channels = (ArrayList<SourceInfo>)data;

                    ArrayList<String> names = new ArrayList<>();
                    for(SourceInfo info : channels) {
                        channelAdapter.add(new ChannelShortItem(info));
                        names.add(info.getName());
                    }

                    String categoryName = CapsText.get(getActivity(), R.string.channels);
                    HeaderItem gridHeaderItem = new HeaderItem(categoryName);
                    ListRow channelsRow = new ListRow(0, gridHeaderItem, channelAdapter);
                    resultsAdapter.add(channelsRow);
                    break;
            }
        }

        // Waits for the last pending load. For example, a null result after clearResults leaves
        // the adapter empty and brings up the overlay.
        if (pendingLoads <= 0 && resultsAdapter.size() == 0) {
            showNotFoundFragment();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Each keystroke restarts the wait, so the search runs only after 1000 ms without further
        // changes.
        scheduleSearch(newQuery, 1000);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searches at once and replaces any delayed search still pending.
        scheduleSearch(query, 0);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search_badge));

        // Set while started and cleared again in onStop.
        ActivityMain.setCurrentActivity(getActivity());
        // Runs on every start, applying the orb icon, its focusability and the Enter key listener
        // again.
        setupSearchInput();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityMain.clearCurrentActivity(getActivity());
    }

    @Override
    public void recognizeSpeech() {
        if (speechEnabled) {
            startVoiceSearch();
        } else {
            // The search bar counts itself as listening once this returns; without voice input it
            // goes back to the typed text, so that typing searches.
            searchBar.post(searchBar::stopRecognition);
        }
    }

    public final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The post can fire after the fragment has been detached, when there is nothing to
            // search into.
            if (!isAdded()) {
                return;
            }
            performSearch();
        }
    };

    public void performSearch() {
        // Empty or null queries return without clearing, so earlier results stay on screen.
        if (isAdded() && !(TextUtils.isEmpty(searchQuery))) {
            clearResults();

            // Depends on loader 1 from startLoader. forceLoad reloads even when data is already
            // held, and the counter is raised so onLoadFinished can tell when all loads are in.
            Loader loader = getLoaderManager().getLoader(1);
            ((ChannelSearchLoader)loader).setQuery(searchQuery);
            loader.forceLoad();
            pendingLoads++;
        }
    }

    /**
     * Full-size text view with the not-found message, centered and added over the activity's whole
     * content area.
     */
    public static class NotFoundFragment extends Fragment {
        public static NotFoundFragment newInstance() {
            return new NotFoundFragment();
        }

        @Nullable @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setText(R.string.notfound);
            textView.setTextAppearance(getActivity(), R.style.LoadingText);
            textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }

    public Runnable showNotFoundRunnable = new Runnable() {
        @Override
        public void run() {
            // One instance is reused between shows. commitAllowingStateLoss lets the add go
            // through even after state has been saved, at the cost of it not being restored.
            if (notFoundFragment == null) {
                notFoundFragment = NotFoundFragment.newInstance();
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(android.R.id.content, notFoundFragment).commitAllowingStateLoss();
        }
    };

    public Runnable hideNotFoundRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if no overlay is shown; clearing the field makes the next show create a
            // fresh instance.
            if (notFoundFragment != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.remove(notFoundFragment).commitAllowingStateLoss();
                notFoundFragment = null;
            }
        }
    };

    /**
     * Both go through the same handler, so a hide posted by clearResults runs before a show posted
     * later by onLoadFinished.
     */
    public final void hideNotFoundFragment() {
        handler.post(hideNotFoundRunnable);
    }

    public final void showNotFoundFragment() {
        handler.post(showNotFoundRunnable);
    }

    public void dismissKeyboard() {
        final InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTextEditor.getWindowToken(), 0);
        DeviceInfo.clearDeviceState(getActivity());
    }

    public boolean hideSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // When a keyboard was hidden, it then asks to show one again for the currently focused
        // view; the result reports only the hide.
        boolean hidden = imm.hideSoftInputFromWindow(searchTextEditor.getWindowToken(), 0);
        if(hidden) {
            imm.showSoftInput(getActivity().getCurrentFocus(), 0);
        }
        return hidden;
    }

    public final void setupSearchInput() {
        Context context = getActivity();

        // Looks the orb up in rootView again, so onCreateView must already have run.
        speechOrbView = (SpeechOrbView) rootView.findViewById(R.id.lb_search_bar_speech_orb);
        searchTextEditor.setOnKeyboardDismissListener(null);

        if (speechEnabled) {
            speechOrbView.setOrbIcon(AppCompatResources.getDrawable(context, R.drawable.orb_microphone));
        } else {
            // Without voice the orb shows a search icon and cannot take focus, and the editor
            // takes focus after 500 ms if the fragment is still attached.
            speechOrbView.setOrbIcon(AppCompatResources.getDrawable(context, R.drawable.orb_search));
            speechOrbView.setFocusable(false);

            if (!speechEnabled) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            searchTextEditor.requestFocus();
                        }
                    }
                }, 500);
            }
        }

        searchTextEditor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down searches the editor text at once and hides the keyboard.
                // Returning true consumes the key, while any exception returns false so the event
                // continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    try {
                        String query = ChannelSearchFragment.this.searchTextEditor.getText().toString();
                        scheduleSearchFor(ChannelSearchFragment.this, query, 0);
                        dismissKeyboard();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public final void scheduleSearch(String query, long delay) {
        // Removing the earlier pending search first is what makes repeated calls collapse into one
        // search for the last query.
        handler.removeCallbacks(searchRunnable);
        this.searchQuery = query;
        handler.postDelayed(searchRunnable, delay);
    }

    public static void scheduleSearchFor(ChannelSearchFragment self, String query, long delay) {
        self.scheduleSearch(query, delay);
    }

    public void clearResults() {
        // Resets the counter before the next forced load, posts the overlay's removal and empties
        // the result rows.
        pendingLoads = 0;
        hideNotFoundFragment();
        resultsAdapter.clear();
    }
}
