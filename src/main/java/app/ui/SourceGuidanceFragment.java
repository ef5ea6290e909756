/*
 * Lists sources from a SQL query, passed in the arguments, as a guided step with one checkable
 * action per source. loadSources fills parallel arrays that back the actions, the icons and the
 * click handling. Two fixed actions come before the sources, which is why onStart offsets the
 * selected position by 2. A click pops the back stack and reports the chosen source to the
 * listener, so setListener must be called before the user can click.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class SourceGuidanceFragment extends SettingsGuidanceFragment {
    public String[] types;
    public String[] urls;
    public String[] names;
    public String[] logos;
    public String[] typeApis;
    public Long[] ids;
    public SourceSelectListener listener;


    public void setListener(SourceSelectListener listener) {
        this.listener = listener;
    }

    public void setSourceSelectListener(SourceSelectListener listener) {
        setListener(listener);
    }

    public static boolean hasSources(Context context, String sql) {
        return hasResults(context, sql);
    }

    public static boolean hasResults(Context context, String sql) {
        // Runs the raw query on the readable source database and reports whether it returned any
        // row; the cursor is closed before the result is returned.
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        cursor.moveToLast();
        boolean hasResults = cursor.getCount() > 0;
        cursor.close();
        return hasResults;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        loadSources();
        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildCloseAction(context));

        // currentId defaults to 0, so the first source is checked when no value is given.
        int currentId = 0;
        Bundle arguments = getArguments();
        if (arguments.containsKey("value"))
            currentId = arguments.getInt("value");

        // Each source's action id is its array index, which onGuidedActionClicked uses to read the
        // same arrays.
        for (int i = 0; i < names.length; i++) {
            actions.add(new GuidedAction.Builder(context)
                    .id(i)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == currentId)
                    .title(names[i])
                    .icon(getTypeIcon(context, typeApis[i], types[i]))
                    .inputType(ArchiveSourcesFragment.catchupIconRes(types[i]))
                    .description(getDescription(types[i], urls[i]))
                    .build());
        }
    }

    public String getDescription(String type, String url) {
        String description = null;
        // The URL is shown only when the type matches, ignoring case, and its feature flag is on.
        // Example: "po" with the cloud flag on returns the url, while "P" with the manual flag off
        // returns null.
        if (type.equalsIgnoreCase("PB") && FeatureFlags.isBuildEnabled()
                || type.equalsIgnoreCase("PO") && FeatureFlags.isCloudEnabled()
                || type.equalsIgnoreCase("P") && FeatureFlags.isManualEnabled()) {
            description = url;
        }
        return description;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int defaultIcon = -1;
        // Each part of the guidance is null when its key is missing from the arguments.
        Drawable drawable = arguments.containsKey("icon") ?
                AppCompatResources.getDrawable(getActivity(), arguments.getInt("icon", defaultIcon)) : null;
        String overtitle = arguments.containsKey("overtitle") ? arguments.getString("overtitle") : null;
        String title = arguments.containsKey("title") ? arguments.getString("title") : null;
        String description = arguments.containsKey("title_desc") ? arguments.getString("title_desc") : null;
        return new GuidanceStylist.Guidance(title, description, overtitle, drawable);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The back stack is popped before the id is checked, so every click closes the step,
        // including clicks on the fixed actions.
        getFragmentManager().popBackStack();
        int pos = (int) action.getId();
        // Ignores ids outside the source arrays and any long id that changes when narrowed to int.
        if (pos < 0 || pos >= ids.length || action.getId() != pos)
            return;
        // The input type slot carries the value from ArchiveSourcesFragment.catchupIconRes, which
        // is passed back here as playerType.
        listener.onSourceSelected(ids[pos], names[pos], urls[pos], action.getInputType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // logos is filled by loadSources from onCreateActions; entries that are null or empty are
        // skipped.
        for (int i = 0; i < logos.length; i++) {
            String logo = logos[i];
            if (!TextUtils.isEmpty(logos[i])) {
                bindIcon((long) i, logo, true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // The +2 skips the blank and close actions that come before the sources.
        if (arguments.containsKey("value"))
            setSelectedActionPosition(arguments.getInt("value") + 2);
        else
            setSelectedActionPosition(2);

        if (arguments.containsKey("content_desc"))
            showDescription(arguments.getString("content_desc"));

    }


    /**
     * Runs the "sql" argument and fills six parallel arrays sized by the row count, so index i in
     * each array describes the same source row.
     */
    public void loadSources() {
        Cursor cursor = SourceDatabase.getInstance(getActivity()).getReadableDatabase()
                .rawQuery(getArguments().getString("sql"), null);
        cursor.moveToLast();
        int itemCount = cursor.getCount();
        ids = new Long[itemCount];
        names = new String[itemCount];
        urls = new String[itemCount];
        logos = new String[itemCount];
        typeApis = new String[itemCount];
        types = new String[itemCount];
        int index = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext(), index++) {
            ids[index] = cursor.getLong(cursor.getColumnIndex("id_source"));
            names[index] = cursor.getString(cursor.getColumnIndex("name"));
            urls[index] = cursor.getString(cursor.getColumnIndex("url"));
            logos[index] = cursor.getString(cursor.getColumnIndex("logo"));
            typeApis[index] = cursor.getString(cursor.getColumnIndex("typeapi"));
            types[index] = cursor.getString(cursor.getColumnIndex("type"));
        }
        cursor.close();
    }

    /**
     * Only non-null parameters become arguments, so the containsKey checks elsewhere fall back to
     * their defaults.
     */
    public static SourceGuidanceFragment newInstance(String overtitle, String title, String titleDesc, String guideDesc, Integer icon, Integer value, String sql) {
        SourceGuidanceFragment guidanceFragment = new SourceGuidanceFragment();

        Bundle args = new Bundle();
        if (overtitle != null)
            args.putString("overtitle", overtitle);
        if (title != null)
            args.putString("title", title);
        if (titleDesc != null)
            args.putString("title_desc", titleDesc);
        if (guideDesc != null)
            args.putString("content_desc", guideDesc);
        if (icon != null)
            args.putInt("icon", icon);
        if (value != null)
            args.putInt("value", value);
        if (sql != null)
            args.putString("sql", sql);
        guidanceFragment.setArguments(args);
        return guidanceFragment;
    }

    public static Drawable getTypeIcon(Context context, String typeApi, String type) {
        int resId = 0;
        // Matching is case-sensitive, unlike getDescription; any other type gets no icon.
        if (type.equals("PB"))
            resId = R.drawable.ic_guideaction_source_channels_build;
        else if (type.equals("PO"))
            resId = R.drawable.ic_guideaction_source_channels_cloud;
        else if (type.equals("P"))
            resId = R.drawable.ic_guideaction_source_channels_manual;
        return resId == 0 ? null : AppCompatResources.getDrawable(context, resId);
    }

    public interface SourceSelectListener {
        void onSourceSelected(long id, String name, String url, int playerType);
    }
}
