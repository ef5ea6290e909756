/*
 * Leanback details screen that shows a serialized list of review items and starts on a given one.
 * newInstance packs the list and start index into the arguments Bundle, and onCreate reads them
 * back, fills the adapter and schedules the selection. onCreateView adds a branded header with a
 * back label over the standard layout. The window background is set to a theme colour on create
 * and resume and reset to transparent on pause, so it only shows while this fragment is active.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.R;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Фрагмент для отображения описаний элементов списка.
 */
public class DetailsFragment extends DetailsSupportFragment {
    /**
     * Start index from the arguments; negative values are raised to 0, and others are passed on
     * unchanged.
     */
    public int position = 0;
    public ArrayList items;
    public ArrayObjectAdapter adapter;

    /**
     * Создание фрагмента
     * @param items - список элементов
     * @param position - позиция начального элемента
     */
    public static DetailsFragment newInstance(ArrayList items, int position) {
        // The list travels through the Bundle as a Serializable, so its elements must be
        // serializable for the arguments to be saved with the fragment state.
        DetailsFragment detailsFragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", items);
        args.putInt("pos", position);
        detailsFragment.setArguments(args);

        return detailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Устанавливаю цвет в зависимости от темы.
        int backgroundColor = ThemeHelper.getThemeColor(getActivity(), R.attr.guidedStepBackground,
                team.halvatv.android.stb.atvcenter.daily.R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));

        // The entrance transition is held from here until startEntranceTransition at the end of
        // this method, after the adapter is in place.
        prepareEntranceTransition();

        Bundle arguments = getArguments();
        position = arguments.getInt("pos");
        // Example: a stored pos of -3 becomes 0.
        if (position < 0) position = 0;
        items = (ArrayList) arguments.getSerializable("list");

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Only ReviewItem instances have a presenter registered, so the list is expected to hold
        // those.
        presenterSelector.addClassPresenter(ReviewItem.class, new MediaItemPresenter());

        adapter = new ArrayObjectAdapter(presenterSelector);
        // A missing list leaves the adapter empty instead of failing.
        if (items != null) {
            adapter.addAll(0, items);
        }
        setAdapter(adapter);

        final Handler handler = new Handler();
        // Selection is posted 50 ms later rather than made now, so it runs after onCreate has
        // returned and the view has been created.
        handler.postDelayed(() -> setSelectedPosition(position, true), 50);

        startEntranceTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header is added as the last child of the details root frame, so it is drawn over the
        // rows along the top edge.
        FrameLayout root = view.findViewById(androidx.leanback.app.R.id.details_fragment_root);
        FrameLayout header = new FrameLayout(view.getContext());
        header.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                view.getResources().getDimensionPixelOffset(
                        team.halvatv.android.stb.atvcenter.daily.R.dimen.content_title_height)));
        header.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                team.halvatv.android.stb.atvcenter.daily.R.color.base_brand));

        View backContainer = ViewFactory.createBackView(view.getContext());
        backContainer.setPadding(view.getResources()
                .getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.base_internal_padding_big),
                0, 0, 0);
        TextView backView = backContainer.findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.back);
        // The back label is upper-cased here regardless of any caps setting.
        backView.setText(getText(team.halvatv.android.stb.atvcenter.daily.R.string.back).toString().toUpperCase());
        header.addView(backContainer);
        root.addView(header);

        FontApplier.apply(backView, FontApplier.FontStyle.light);
        FontApplier.apply(header, FontApplier.FontStyle.light);
        FontApplier.apply(root, FontApplier.FontStyle.light);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the window background while paused; onResume puts the theme colour back.
        getActivity()
                .getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources()
                        .getColor(android.R.color.transparent)));
    }

    @Override
    public void onResume() {
        super.onResume();

        int backgroundColor = ThemeHelper.getThemeColor(getActivity(), R.attr.guidedStepBackground,
                team.halvatv.android.stb.atvcenter.daily.R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }
}
