/*
 * Builds a Leanback guided step that lists choices as checkable actions sharing one check set. The
 * static factories copy the caller's bundle and add the title, labels, optional descriptions and
 * icons, and the selected index under fixed keys. onCreateActions, onCreateGuidance and onStart
 * read those keys back when the fragment is shown. A blank action and a header come before the
 * choices, so positions run two ahead of choice indices. A click pops the step off the back stack
 * and reports the choice index and the arguments to the listener.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Single-choice guided step. Everything it shows is read from the arguments bundle written by
 * newInstance.
 */
public class ChoiceStepFragment extends SettingsGuidanceFragment {
    /**
     * Stays null until one of the set methods runs; onGuidedActionClicked calls it without a null
     * check.
     */
    public ActionListener listener;

    /**
     * Two-choice variant. true checks index 0 and false checks index 1. value must be non-null,
     * because !value unboxes it.
     */
    static public ChoiceStepFragment newInstance(
            String title,
            String breadcrumb,
            String description,
            String contentDescription,
            Integer icon, Integer style,
            Boolean value,
            Bundle arguments
    ) {

        // The labels come from R.string.on and R.string.off, and descriptions and icons are null,
        // so neither "descriptions" nor "arricon" is written. The index is stored under "value",
        // so onStart also focuses position 2 for true and 3 for false.
        ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(title, breadcrumb, description,
                contentDescription,
                icon, style,
                new String[]{ApplicationBase.getAppContext().getString(R.string.on), ApplicationBase.getAppContext().getString(R.string.off)},
                (String[]) null,
                (int[]) null,
                Integer.valueOf(!value ?
                        1 : 0), arguments);
        return fragment;
    }


    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        // Holds the bundle built by newInstance; getArguments returns null for a fragment made
        // without one, and the next line would then throw.
        Bundle rationalArgs = getArguments();

        // "titles" is required; a null array throws in the loops below.
        titles = rationalArgs.getStringArray("titles");

        // Reassigned for each choice; stays null when no icon array was given.
        Drawable drawable;
        // When present, icons and descriptions must be at least as long as titles, because they
        // are indexed by the same i.
        int[] icons = rationalArgs.containsKey("arricon") ?
                rationalArgs.getIntArray("arricon") : null;

        // two leading actions come before the choices, hence the +2 offset in onStart
        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildHeaderAction(context));

        // Without "value" the first choice is checked.
        int value = getArguments().containsKey("value") ?
                getArguments().getInt("value") : 0;

        // This loop differs from the else loop only in the description call; description entries
        // beyond titles.length are ignored.
        if (getArguments().containsKey("descriptions")) {
            String descriptions[] = getArguments().getStringArray("descriptions");
            for (int i = 0; i < titles.length; i++) {
                drawable = icons == null ? null :
                        AppCompatResources.getDrawable(context, icons[i]);
                // The id is the choice index, which onGuidedActionClicked casts back to int and
                // hands to the listener. checkSetId 1 groups every choice, so checking one
                // unchecks the rest. A value outside 0 to titles.length - 1 leaves no choice
                // checked.
                actions.add(
                        new GuidedAction.Builder(context)
                                .id(i)
                                .checkSetId(1)
                                .checked(i == value)
                                .icon(drawable)
                                .title(titles[i])
                                .description(descriptions[i])
                                .build()
                );
            }
        } else {
            // Same actions without a description; an empty titles array adds no choices and leaves
            // only the blank and header actions.
            for (int i = 0; i < titles.length; i++) {
                drawable = icons == null ? null :
                        AppCompatResources.getDrawable(context, icons[i]);
                actions.add(
                        new GuidedAction.Builder(context)
                                .id(i)
                                .checkSetId(1)
                                .checked(i == value)
                                .icon(drawable)
                                .title(titles[i])
                                .build()
                );

            }
        }
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Every key is optional here, and a missing one becomes null in the guidance.
        Bundle arguments = getArguments();
        // The "icon" value is a drawable resource id.
        Drawable icon = arguments.containsKey("icon") ?
                AppCompatResources.getDrawable(getActivity(),
                        arguments.getInt("icon", -1)) : null;
        String overtitle = arguments.containsKey("overtitle") ?
                arguments.getString("overtitle") : null;
        String title = arguments.containsKey("title") ?
                arguments.getString("title") : null;
        String description = arguments.containsKey("title_desc") ?
                arguments.getString("title_desc") : null;

        // Leanback's Guidance takes title, description, breadcrumb and icon in that order, so the
        // "title" key (the breadcrumb parameter) becomes the guidance title and "overtitle"
        // becomes its breadcrumb.
        return new GuidanceStylist.Guidance(
                title, description, overtitle, icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // focusOnStart is inherited from SettingsGuidanceFragment and is set before
        // super.onCreateView runs; onStart picks the selected position itself.
        focusOnStart = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Pops this step before notifying. listener must already be set, or this throws.
        getFragmentManager().popBackStack();
        // The listener gets the whole arguments bundle, with any keys the caller passed to
        // newInstance next to the keys this step reads.
        listener.onAction((int) action.getId(), getArguments());
    }

    /**
     * Null until onCreateActions runs; after that it holds the labels read from the "titles"
     * argument.
     */
    public String[] titles;

    @Override
    public void onStart() {
        super.onStart();
        int value;
        Bundle bundle = getArguments();
        if (bundle.containsKey("value")) {
            value = bundle.getInt("value");
            // Example: value 1 selects position 3, the second choice.
            setSelectedActionPosition(value + 2);
        } else {
            // Position 2 is the first choice, matching the checked default of 0 that
            // onCreateActions uses when "value" is absent.
            setSelectedActionPosition(2);
        }

        // Present only when newInstance got a non-null contentDescription or the caller's bundle
        // already had the key.
        if (bundle.containsKey("content_desc")) {
            setDescription(bundle.getString("content_desc"));
        }
    }

    /**
     * Variant without per-choice descriptions or icons.
     */
    static public ChoiceStepFragment newInstance(
            String title,
            String breadcrumb,
            String description,
            String contentDescription,
            Integer icon,
            Integer style,
            String[] titles,
            Integer value,
            Bundle arguments) {
        // With null descriptions and icons neither key is written, so onCreateActions takes the
        // branch without descriptions and loads no icons, unless the caller's bundle already
        // carries those keys.
        return ChoiceStepFragment.newInstance(
                title,
                breadcrumb,
                description,
                contentDescription,
                icon,
                style,
                titles,
                (String[]) null,
                (int[]) null,
                value,
                arguments);
    }

    /**
     * The caller's arguments are copied first, so the named keys below overwrite same-named
     * entries. Null parameters are skipped, leaving any same-named entry from arguments in place.
     * Mapping: title goes to "overtitle", breadcrumb to "title", description to "title_desc".
     * "titles" is always written, even when null.
     */
    static public ChoiceStepFragment newInstance(
            String title,
            String breadcrumb,
            String description,
            String contentDescription,
            Integer icon,
            Integer style,
            String[] titles,
            String[] descriptions,
            int icons[],
            Integer value,
            Bundle arguments
    ) {
        ChoiceStepFragment fragment = new ChoiceStepFragment();
        // A new bundle receives the caller's entries, so the puts below leave the caller's Bundle
        // object unchanged.
        Bundle rationalArgs = new Bundle();
        if (arguments != null) {
            rationalArgs.putAll(arguments);
        }
        if (title != null) rationalArgs.putString("overtitle", title);
        if (breadcrumb != null) rationalArgs.putString("title", breadcrumb);
        if (description != null) rationalArgs.putString("title_desc", description);
        if (contentDescription != null) rationalArgs.putString("content_desc", contentDescription);
        if (icon != null) rationalArgs.putInt("icon", icon);
        if (style != null) rationalArgs.putInt("style", style);
        // With a null value, a "value" from the caller's bundle survives; if there is none, the
        // first choice is checked and focused.
        if (value != null) rationalArgs.putInt("value", value);
        if (descriptions != null) rationalArgs.putStringArray("descriptions", descriptions);
        // Because this put is unconditional, a "titles" entry in the caller's bundle is always
        // replaced, even by null.
        rationalArgs.putStringArray("titles", titles);
        // Stored under "arricon", the key onCreateActions checks for the per-choice icon resource
        // ids.
        if (icons != null) rationalArgs.putIntArray("arricon", icons);

        fragment.setArguments(rationalArgs);

        return fragment;
    }

    /**
     * create and newToggleInstance are plain aliases of the Boolean overload, so value must be
     * non-null here too.
     */
    static public ChoiceStepFragment create(String title, String breadcrumb, String description, String contentDescription,
                                          Integer icon, Integer style, Boolean value, Bundle arguments) {
        return newInstance(title, breadcrumb, description, contentDescription, icon, style, value, arguments);
    }

    static public ChoiceStepFragment newToggleInstance(String title, String breadcrumb, String description, String contentDescription,
                                                     Integer icon, Integer style, Boolean value, Bundle arguments) {
        return newInstance(title, breadcrumb, description, contentDescription, icon, style, value, arguments);
    }

    /**
     * newSingleChoiceInstance forwards to the titles-only overload and newIconChoiceInstance to
     * the full one, argument for argument.
     */
    static public ChoiceStepFragment newSingleChoiceInstance(String title, String breadcrumb, String description, String contentDescription,
                                                           Integer icon, Integer style, String[] titles, Integer value, Bundle arguments) {
        return newInstance(title, breadcrumb, description, contentDescription, icon, style, titles, value, arguments);
    }

    static public ChoiceStepFragment newIconChoiceInstance(String title, String breadcrumb, String description, String contentDescription,
                                                         Integer icon, Integer style, String[] titles, String[] descriptions,
                                                         int[] icons, Integer value, Bundle arguments) {
        return newInstance(title, breadcrumb, description, contentDescription, icon, style, titles, descriptions, icons, value, arguments);
    }

    /**
     * Must be called before any action can be clicked.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * setActionListener, setResultListener and setOnOptionSelected all store through setListener,
     * so the last call wins.
     */
    public void setActionListener(ActionListener listener) {
        setListener(listener);
    }

    public void setResultListener(ActionListener listener) {
        setListener(listener);
    }

    public void setOnOptionSelected(ActionListener listener) {
        setListener(listener);
    }

    /**
     * position is the clicked action's id, which for a choice is its index in titles; options is
     * this fragment's arguments bundle.
     */
    public interface ActionListener {
        void onAction(int position, Bundle options);
    }

}
