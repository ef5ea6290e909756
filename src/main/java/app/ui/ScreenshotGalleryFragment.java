/*
 * Shows a list of screenshot URLs one at a time, full screen, inside a leanback details fragment.
 * The image goes into the video surface container and a bar with back and forward labels goes into
 * the rows dock. A PlaybackControlsFragment is added on demand as an overlay with thumbnails; it
 * talks back through playbackCallback, and a Handler posts delayed tasks that refresh it, show it
 * or remove it. Key events come in through handleKey or onKeyEvent, and either switch screenshots,
 * toggle the overlay or leave the gallery. currentIndex is the shared position read by the title,
 * the arrows and the key handling.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ScreenshotGalleryFragment extends DetailsSupportFragment {
    private FrameLayout navContainer;
    private ImageView screenshotView;
    private RelativeLayout loadingContainer;
    private TextView leftText;
    private TextView rightText;
    private View leftNav;
    private View rightNav;

    private PlaybackControlsFragment playbackControls;
    private ArrayList<String> screenshots;
    private int currentIndex = 0;

    /**
     * Receives the overlay's actions. Moves forward or back only within the list bounds, hiding
     * the overlay first so the new image is in view.
     */
    private PlaybackControlsFragment.PlaybackCallback playbackCallback = new PlaybackControlsFragment.PlaybackCallback() {
        @Override
        public void onForward() {
            if(currentIndex < screenshots.size()-1) {
                hideControls();
                showScreenshot(currentIndex + 1);
            }
        }

        @Override
        public void onBack() {
            if(currentIndex > 0) {
                hideControls();
                showScreenshot(currentIndex - 1);
            }
        }

        @Override
        public void onHome(String homePage) {
        }

        @Override
        public void onFadeInComplete() {
        }

        @Override
        public void close() {
            finishGallery();
        }

        // Removes any pending removal before posting a new one, so at most one removal waits. The
        // 100 ms delay lets the fade finish before the fragment is taken out.
        @Override
        public void onFadeOutComplete() {
            if (isActivityActive()) {
                handler.removeCallbacks(removeFragmentTask);
                handler.postDelayed(removeFragmentTask, 100);
            }
        }

        @Override
        public String getSubtitle() {
            // Uses the raw URL of the current screenshot as the subtitle.
            return screenshots.get(currentIndex);
        }

        @Override
        public void onEdit() {
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 100);
        }

        @Override
        public void onRefresh() {
            hideControls();
            showScreenshot(currentIndex);
        }

        @Override
        public String getTitle(){
            // The title shows a one-based position, so currentIndex 2 in a list of 5 gives "…
            // 3/5".
            return (getString(R.string.screenshots)+" "+(currentIndex+1)+"/"+screenshots.size());
        }

        @Override
        public boolean isForwardEnabled() {
            return currentIndex < screenshots.size() - 1;
        }

        @Override
        public boolean isBackEnabled() {
            return currentIndex > 0;
        }
    };

    private Handler handler = new Handler();

    /**
     * Uses commitAllowingStateLoss so the removal does not throw after the state is saved.
     * Clearing the field makes the next showGallery build a new overlay.
     */
    private Runnable removeFragmentTask = new Runnable() {
        @Override
        public void run() {
            if (playbackControls != null) {
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager
                            .beginTransaction()
                            .remove(playbackControls)
                            .commitAllowingStateLoss();
                }
                playbackControls = null;
            }
        }
    };

    /**
     * Only asks the overlay to refresh its controls; it does not hide anything itself.
     */
    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (playbackControls != null) {
                playbackControls.refreshControls();
            }
        }
    };

    /**
     * Shows the overlay only once the navigation bar exists and the overlay has not been removed
     * in the meantime.
     */
    private Runnable showOverlayTask = new Runnable() {
        @Override
        public void run() {
            if(navContainer!=null && playbackControls!=null)
                playbackControls.showControlsOverlay(true);
        }
    };

    private Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Relies on arguments set by newInstance, since getArguments() is used without a null check. A
     * negative start position becomes 0; a position past the end is not clamped here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the theme's guided-step background, with a transparent fallback colour when the
        // attribute is missing.
        int bgcolor = ThemeHelper.resolveColor(getActivity(), androidx.leanback.R.attr.guidedStepBackground, R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(bgcolor));

        prepareEntranceTransition();

        Bundle data = getArguments();
        currentIndex =  data.getInt("pos");
        if(currentIndex<0) currentIndex = 0;
        screenshots = data.getStringArrayList("list");
        startEntranceTransition();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the details fragment's video surface container for the image and spinner, and its
        // rows dock for the navigation bar.
        FrameLayout surfaceFragmentHost = (FrameLayout)root.findViewById(androidx.leanback.app.R.id.video_surface_container);
        FrameLayout controlsDock = (FrameLayout)root.findViewById(androidx.leanback.app.R.id.details_rows_dock);

        screenshotView = new ImageView(root.getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        screenshotView.setLayoutParams(lp1);
        screenshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        surfaceFragmentHost.addView(screenshotView);

        loadingContainer = new RelativeLayout(root.getContext());
        ProgressBar pb = new ProgressBar(root.getContext(),null, android.R.attr.progressBarStyleLarge);
        pb.setIndeterminate(true);
        pb.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams loadLp = new RelativeLayout.LayoutParams(100, 100);
        loadLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(pb, loadLp);
        // Starts invisible and is shown only while showScreenshot is loading an image.
        loadingContainer.setVisibility(View.INVISIBLE);
        surfaceFragmentHost.addView(loadingContainer);


        navContainer = new FrameLayout(root.getContext());
        FrameLayout.LayoutParams lpNav = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                root.getResources().getDimensionPixelOffset(R.dimen.content_title_height));
        navContainer.setLayoutParams(lpNav);

        navContainer.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.base_brand));
        leftNav = ViewFactory.createBackArrow(root.getContext());
        leftNav.setPadding(root.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),0,0,0);
        leftText = (TextView) leftNav.findViewById(R.id.back);
        leftText.setTextAppearance(root.getContext(), androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
        leftText.setText(getText(R.string.toleft));
        navContainer.addView(leftNav);

        rightNav = ViewFactory.createForwardArrow(root.getContext());
        rightNav.setPadding(0,0,root.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),0);
        rightText = (TextView) rightNav.findViewById(R.id.arrow_text);
        rightText.setTextAppearance(root.getContext(), androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
        rightText.setText(getString(R.string.toright));
        navContainer.addView(rightNav);


        controlsDock.addView(navContainer);

        // Called last because showScreenshot writes to leftText and rightNav, which exist only
        // after the views above are built.
        showScreenshot(currentIndex);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the window background while paused; onResume puts the themed colour back.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public void onResume() {
        super.onResume();
        int bgcolor = ThemeHelper.resolveColor(getActivity(), androidx.leanback.R.attr.guidedStepBackground, R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(bgcolor));
    }

    public static ScreenshotGalleryFragment newInstance(ArrayList<String> scrshots, int pos) {
        ScreenshotGalleryFragment scrSlide = new ScreenshotGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list",scrshots);
        bundle.putInt("pos",pos);
        scrSlide.setArguments(bundle);
        return scrSlide;
    }
    private boolean isActivityActive() {
        // Treats a missing, finishing or destroyed activity as inactive, so no fragment
        // transaction or handler post is made against it.
        if(getActivity()==null || getActivity().isFinishing() || getActivity().isDestroyed())
            return false;
        return true;
    }

    public void hideControls(){
        if (!isActivityActive())
            return;
        if(playbackControls!=null) {
            playbackControls.hideControlsOverlay(true);
        }
        handler.removeCallbacks(noopTask);
        handler.postDelayed(noopTask, 0);
    }

    private void finishGallery() {
        // Pops this fragment when the back stack has entries; otherwise it sets the activity
        // result from the "result_code" extra, with 2003 as the default, and finishes.
        if (!isActivityActive() || getActivity()==null) { return; }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().setResult(getActivity().getIntent().getIntExtra("result_code", 2003));
            getActivity().finish();
        }
    }

    /**
     * Builds the overlay at most once per visible session. A thumbnail click maps the trimmed URL
     * back to its list index and shows that image.
     */
    public void showGallery(){
        if (!isActivityActive())
            return;

        if (playbackControls == null) {
            playbackControls = new PlaybackControlsFragment();
            playbackControls.compact = true;
            playbackControls.setCallback(playbackCallback);
            playbackControls.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof ScreenshotItem) {
                        showScreenshot(indexOfTrimmed(((ScreenshotItem) item).getUrl().trim()));
                        hideControls();
                    }
                }
            });
            // Starts with the overlay hidden and the thumbnail list filled in before the fragment
            // is added.
            playbackControls.hideControlsOverlay(false);
            updatePlaybackRows();
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .add(androidx.leanback.app.R.id.video_surface_container, playbackControls)
                        .commitAllowingStateLoss();
            }
        }
        // Refreshes the controls right away, then shows the overlay 100 ms later. Removing pending
        // posts first keeps repeated calls from stacking.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 0);
        handler.removeCallbacks(showOverlayTask);
        handler.postDelayed(showOverlayTask, 100);

    }

    /**
     * Compares trimmed entries because updatePlaybackRows gives the thumbnails trimmed URLs.
     * Returns the first match, or -1 when none match.
     */
    private int indexOfTrimmed(String url) {
        for (int i = 0; i < screenshots.size(); i++) {
            if (screenshots.get(i).trim().equals(url)) return i;
        }
        return -1;
    }

    private boolean isControlsVisible() {
        if (playbackControls == null) return false;
        return (playbackControls.isControlsOverlayVisible());
    }

    private void showScreenshot(final int index) {
        // On the first image the left label reads "back", because pressing left there leaves the
        // gallery, as onKeyEvent shows. The right arrow is hidden on the last image.
        if(index == 0){
            leftText.setText(getString(R.string.back));
        } else {
            leftText.setText(getString(R.string.toleft));
        }
        if(index == screenshots.size()-1)
            rightNav.setVisibility(View.GONE);
        else
            rightNav.setVisibility(View.VISIBLE);

        currentIndex = index;
        // Loads the image asynchronously, with the spinner shown for the whole load. The null
        // checks cover callbacks that arrive after the views are gone. On cancel the spinner is
        // left as it is.
        ImageLoaderManager.getInstance().loadImage(screenshots.get(currentIndex), new ImageLoaderManager.ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(loadingContainer!=null)
                    loadingContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(screenshotView!=null)
                    screenshotView.setImageBitmap(loadedImage);
                if(loadingContainer!=null)
                    loadingContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Builds one thumbnail item per screenshot, in list order, with a trimmed URL and empty first
     * two fields.
     */
    private void updatePlaybackRows() {
        if (playbackControls != null) {
            List<ScreenshotItem> list = new ArrayList<>();
            for (String screen : screenshots) {
                ScreenshotItem item = new ScreenshotItem("", "", screen.trim());
                list.add(item);
            }
            playbackControls.setScreenshots(list);
        }
    }
    public boolean handleKey(KeyEvent event) {
        return onKeyEvent(event);
    }

    public boolean onKeyEvent(KeyEvent event) {
        // Back, A and Escape are consumed on key down so nothing else reacts to them; their action
        // runs on key up.
        if(event.getAction()== KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_ESCAPE){
                return true;
            }
        }
        else if(event.getAction()==KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Enter opens the overlay only when it is hidden; otherwise it returns false
                    // so the visible controls can handle the press.
                    if(!isControlsVisible()) {
                        showGallery();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_BACK:
                    // Back toggles the overlay and is always consumed, so it never closes the
                    // gallery directly.
                    if(!isControlsVisible())
                        showGallery();
                    else
                        hideControls();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // -- В лево на первый запрещено переключать
                    if(currentIndex>0&&!isControlsVisible()) {
                        showScreenshot(currentIndex - 1);
                        return true;
                    }
                    else if(!isControlsVisible()){
                        finishGallery();
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With the overlay hidden, right shows the next image until the last one.
                    // Otherwise the key is passed on.
                    if(currentIndex<screenshots.size()-1&&!isControlsVisible()) {
                        showScreenshot(currentIndex + 1);
                        return true;
                    }
                    return false;
                default:
                    ;
            }
        }
        return false;
    }


}
