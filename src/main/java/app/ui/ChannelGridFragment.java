/*
 * Shows a vertical grid of channels passed in as a serialized list, each wrapped in a
 * ChannelShortItem. Clicking a channel opens its programme guide fragment if the timeline has
 * programmes for it, and otherwise shows a notification. The selection listener records
 * selectedPosition, shows or hides the header and the title's back state for the top row.
 * handleKeyEvent uses selectedPosition to move the selection with the D-pad and to finish the
 * activity with result 1001.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelGridFragment extends VerticalGridSupportFragment {
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Set by the first channel to 4 and used as the column count, so positions below it form the
     * top row. It stays 0 when the list holds no SourceInfo.
     */
    public int headerCount = 0;
    public boolean isPlayer;
    public String title;
    /**
     * Adapter index of the last selected item, also moved by the left and right keys.
     */
    public int selectedPosition = 0;
    public ChannelInfoPresenter titlePresenter;
    public SourceInfo sourceInfo;

    public static ChannelGridFragment newInstance(String title,
                                                  ArrayList<SourceInfo> items, boolean isPlayer){
        ChannelGridFragment fragment = new ChannelGridFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("arraylist",items);
        args.putBoolean("player", isPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        isPlayer = args.getBoolean("player");
        title = args.getString("title");

        ContentPresenterSelector selector = new ContentPresenterSelector(getActivity());
        selector.flagValue = isPlayer;

        ArrayList<Object> items = new ArrayList<>();
        // The instanceof test is false for a missing argument, so a null list just leaves the grid
        // empty.
        if(args.getSerializable("arraylist") instanceof ArrayList) {
            @SuppressWarnings("unchecked")
            ArrayList<SourceInfo> fileList = (ArrayList<SourceInfo>)args.getSerializable("arraylist");
            // Elements are checked one by one because the list cast above is unchecked.
            for (Object file : fileList) {
                if (file instanceof SourceInfo) {
                    setHeaderCount(4);
                    items.add(new ChannelShortItem((SourceInfo) file, true));
                }
            }
        }

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(2,false);
        // The column count comes from headerCount, which the item loop has already set.
        gridPresenter.setNumberOfColumns(headerCount);
        rowsAdapter = new ArrayObjectAdapter(selector);
        setAdapter(rowsAdapter);
        setGridPresenter(gridPresenter);
        // Items are added only after the adapter and grid presenter are in place.
        rowsAdapter.addAll(0,items);

        setOnItemViewClickedListener((itemViewHolder,item,rowViewHolder,row) -> {

            if (item instanceof ChannelShortItem) {
                ChannelShortItem playerItem = (ChannelShortItem) item;
                // A channel opens its programme guide only when the timeline has programmes for it.
                // Otherwise a notification is shown.
                boolean hasProgramme = !ProgrammeTimeline.getProgrammes(playerItem.getChannel().getId(), AppSettings.getNavigationOk(getContext())).isEmpty();

                if (hasProgramme) {
                    EpgChannelFragment fragment = EpgChannelFragment.newInstance(getActivity(), playerItem.getChannel(), isPlayer);
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    ToastUtils.showNotification(getContext(), getString(R.string.setting_action_show_epg) + " " + getString(R.string.missing).toLowerCase());
                }
            }
        });

        // Copied into the effectively final headerView because the selection lambda below captures
        // it.
        View headerBgView = null;
        if (getActivity() != null) {
            headerBgView = getActivity().findViewById(R.id.header_bg);
        }
        if (headerBgView != null) {
            headerBgView.setVisibility(View.VISIBLE);
        }
        View headerView = headerBgView;
        setOnItemViewSelectedListener((itemViewHolder,item,rowViewHolder,row) -> {

            // indexOf gives -1 for an item not in the adapter, which counts as the top row since
            // -1 < headerCount.
            selectedPosition = rowsAdapter.indexOf(item);

            if (headerView != null) {
                if(selectedPosition < headerCount) {
                    TextView back = (TextView) headerView.findViewById(R.id.back);
                    FontApplier.applyHeaderFont(back);
                    headerView.setVisibility(View.VISIBLE);
                    // The first cell offers "back", the rest of the top row the "to left" label.
                    if(selectedPosition == 0) {
                        back.setText(R.string.back);
                    } else {
                        back.setText(R.string.toleft);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }

            // Unlike the header, this runs without a null check on titlePresenter, which
            // onInflateTitleView creates.
            if (selectedPosition < headerCount) {
                titlePresenter.showBack(true);
            } else {
                titlePresenter.showBack(false);
            }
        });

        startEntranceTransition();
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created once and reused if the title view is inflated again; dialogMode is refreshed
        // each time.
        if(titlePresenter == null) {
            titlePresenter = new ChannelInfoPresenter(getActivity(), isPlayer);
        }
        titlePresenter.dialogMode = isPlayer;
        container.addView(titlePresenter.createView(inflater, sourceInfo));

        if (!TextUtils.isEmpty(title)) {
            titlePresenter.setTitle(title);
        }
        return super.onInflateTitleView(inflater, container, savedInstanceState);
    }

    // Only the first call sets the column count.
    public final void setHeaderCount(int count) {
        // Only the first nonzero value sticks, so every channel in the loop can call this without
        // changing the count.
        if(headerCount == 0) {
            headerCount = count;
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {

        // -1 is kept when there is no presenter and, as the checks below treat it, whenever no
        // title element has focus, meaning the grid owns the keys.
        int state = -1;
        if (titlePresenter != null) {
            state = titlePresenter.getFocusedIndex();
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (state == -1) {
                    // Up from the top row moves focus to the title orb and consumes the key; from
                    // lower rows the grid handles it.
                    if (selectedPosition < headerCount) {
                        titlePresenter.requestOrbFocus();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (state == -1) {
                    // Left steps back one item by adapter position, wrapping to the previous row;
                    // e.g. position 4 goes to 3. The new position is applied 100 ms later on this
                    // thread's looper.
                    if (selectedPosition > 0) {
                        selectedPosition -= 1;
                        new Handler().postDelayed(() -> setSelectedPosition(selectedPosition), 100);
                    } else {
                        // Left at position 0 leaves the screen with result 1001.
                        getActivity().setResult(1001);
                        getActivity().finish();
                    }
                    return true;
                } else if(state == 0) {
                    getActivity().setResult(1001);
                    getActivity().finish();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (state == -1) {
                    // Right stops at the last item yet still consumes the key, so the grid never
                    // moves past it on its own.
                    if (selectedPosition < rowsAdapter.size() - 1) {
                        selectedPosition += 1;
                        new Handler().postDelayed(() -> setSelectedPosition(selectedPosition), 100);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Delegates unchanged to handleKeyEvent; true means the key was consumed.
     */
    public boolean handleKey(KeyEvent event) {
        return handleKeyEvent(event);
    }
}
