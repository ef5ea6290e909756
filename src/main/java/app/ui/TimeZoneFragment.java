/*
 * Builds a settings list for choosing a time zone. Zone rows come from the timezones XML resource,
 * each shown with its current GMT offset, and follow a blank row, an auto row and a system-default
 * row. The id saved in AppSettings decides which row starts checked and which is selected on
 * start. A click passes the chosen zone id to the listener, or an empty string for the default
 * row, then pops the back stack; the fragment does not store the choice itself.
 */
package app.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class TimeZoneFragment extends SettingsGuidanceFragment {
    /**
     * Filled in onCreateActions; zone rows use their index in this list as their action id, so
     * onGuidedActionClicked maps ids back through it.
     */
    public ArrayList<TimeZoneEntry> timeZones;
    /**
     * May stay null, in which case a click only closes the screen.
     */
    public OnTimeZoneSelectedListener listener;

    /**
     * Receives the id of the chosen time zone, or an empty string for the system default.
     */
    public interface OnTimeZoneSelectedListener {
        void onTimeZoneSelected(String timeZoneId);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        timeZones = loadTimeZones(context);
        String selectedZoneId = AppSettings.getTimeZoneId(context);

        // Two leading rows come from ApplicationBase, which is why start-up selection adds 2 to
        // the found index.
        actions.add(ApplicationBase.buildBlankAction(context));

        actions.add(ApplicationBase.buildAutoAction(context));

        // The default row uses id 10000, apart from zone ids, which are list indexes from 0.
        // checkSetId 1 puts these rows in one single-choice group, and this row is checked when
        // the saved id is empty.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(10000)
                .checkSetId(1)
                .title(getString(R.string.def))
                .description(getString(R.string.system_value))
                .checked(TextUtils.isEmpty(selectedZoneId))
                .build());


        // Each description reads as the display name, a comma and the formatted offset.
        // selectedZoneId is dereferenced here without a check, so getTimeZoneId must not return
        // null.
        for (int i = 0; i < timeZones.size(); i++) {
            final String id = timeZones.get(i).id;
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(i)
                    .checkSetId(1)
                    .title(timeZones.get(i).title)
                    .description(timeZones.get(i).displayName + ", " +
                            DateTimeUtils.formatGmtOffset(timeZones.get(i).offset))
                    .checked(selectedZoneId.equals(id))
                    .build());
        }

    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        getArguments();
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_region_timezone_title),
                getResources().getString(R.string.setting_region_timezone_title_description),
                getResources().getString(R.string.setting_region_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_timezone));
        return guidance;
    }

    public static TimeZoneFragment newInstance() {
        return new TimeZoneFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        showDescription(R.string.setting_region_timezone_content_description);

        // findSelectedIndex is 1-based and returns 0 when nothing matches, which is the default row
        // after the two leading rows. Zone index 4 gives 4 + 1 + 2 = position 7.
        setSelectedActionPosition(findSelectedIndex(timeZones, AppSettings.getTimeZoneId(getActivity())) + 2);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (listener != null) {
            if (action.getId() == 10000)
                listener.onTimeZoneSelected("");
            else
                listener.onTimeZoneSelected(timeZones.get((int) action.getId()).id);
        }
        // Runs whether or not a listener is set, so any click closes the screen.
        getFragmentManager().popBackStack();
    }

    public void setListener(final OnTimeZoneSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * compareTo orders entries by offset, smallest first.
     */
    public class TimeZoneEntry implements Comparable<TimeZoneEntry> {
        public String id;
        public String title;
        public String displayName;
        public long offset;

        public TimeZoneEntry(String id, String title, String displayName, long offset) {
            this.id = id;
            this.title = title;
            this.displayName = displayName;
            this.offset = offset;
        }

        @Override
        public int compareTo(TimeZoneEntry another) {
            return (int) (this.offset - another.offset);
        }
    };

    /**
     * A null id also falls through to 0 because equals(null) is false, which lands on the default
     * row.
     */
    public int findSelectedIndex(final ArrayList<TimeZoneEntry> timeZones, final String timeZoneId) {
        for (int i = 0; i < timeZones.size(); i++) {
            if (timeZones.get(i).id.equals(timeZoneId))
                return i + 1;
        }
        return 0;
    }

    /**
     * Offsets are taken at the current instant, so a zone that observes daylight saving shows its
     * summer or winter offset depending on when the list is built.
     */
    public final ArrayList<TimeZoneEntry> loadTimeZones(final Context context) {
        final ArrayList<TimeZoneEntry> results = new ArrayList<TimeZoneEntry>();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.timezones);

            while (parser.next() != XmlPullParser.START_TAG);  // Find the first tag
            parser.next();    // Move after the first tag

            // Parse time zones
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                // Move until a tag is found (we assume they are all name/value tag pairs)
                while (parser.getEventType() != XmlPullParser.START_TAG &&
                        parser.getEventType() != XmlPullParser.END_DOCUMENT)
                    parser.next();

                if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                    break;

                // Parse timezone
                if (parser.getName().equals("timezone")) {
                    // Takes the first attribute as the zone id whatever its name, and the
                    // element's text as the title. nextText leaves the parser on this element's
                    // end tag, so the skip loop below ends at once.
                    String id = parser.getAttributeValue(0);
                    String title = parser.nextText();
                    TimeZone timezone = TimeZone.getTimeZone(id);
                    if (timezone == null)
                        continue;
                    long offset = timezone.getOffset(currentTime);
                    results.add(new TimeZoneEntry(id, title, timezone.getDisplayName(), offset));
                }

                // Read until end of tag
                while (parser.getEventType() != XmlPullParser.END_TAG)
                    parser.next();
                // Steps past the end tag before the outer loop checks for the enclosing end tag.
                parser.next();
            }

            parser.close();
        } catch (XmlPullParserException e) {
            Log.e("FragmentWizardTimeZone", "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Log.e("FragmentWizardTimeZone", "Unable to read timezones.xml file");
        }

        return results;
    }

}
