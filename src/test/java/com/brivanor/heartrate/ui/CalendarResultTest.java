/*
 * Tests the calendar and result tabs by filling Variables.measureResults directly, opening tabs
 * through the bar and the list, and reading back views, the shared results and stored preferences.
 * Each test expects the list to start empty. Results are built with one fixed three-point plot, so
 * each test sets only bpm, date, time and tags. The selection and the current result also live in
 * Variables, which is why the restart test can check them after the activity is rebuilt.
 */
package com.brivanor.heartrate.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanor.heartrate.HostRule;
import com.brivanor.heartrate.R;
import com.brivanor.heartrate.bean.HeartMeasureResult;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView.MainTab;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5, J6, J7 and J9: results listed, shown, tagged, deleted and kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class CalendarResultTest {

    @Rule
    public HostRule host = new HostRule();

    private MainActivity activity;

    @Before
    public void startOnMeasure() {
        activity = host.start();
    }

    /**
     * Three plot values with three timestamps 500 ms apart, so the lengths match, as MeasureTest
     * requires of a measured result.
     */
    private static HeartMeasureResult result(int bpm, String date, String time, String tags) {
        HeartMeasureResult result = new HeartMeasureResult(bpm, new Double[] {1.0, 3.0, 2.0},
                new ArrayList<>(Arrays.asList(1000L, 1500L, 2000L)));
        result.setDate(date);
        result.setTime(time);
        result.setTags(tags);
        return result;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView openCalendar() {
        activity.findViewById(R.id.button_calendar).performClick();
        // Idling runs the pending layout, so the list has child rows to read.
        HostRule.idle(100);
        return activity.findViewById(R.id.calendar_list);
    }

    private void openRow(int row) {
        // Clicks the row by position as a tap would, then idles so the result tab lays out.
        shadowOf(openCalendar()).performItemClick(row);
        HostRule.idle(100);
    }

    private static int drawable(ImageView view) {
        // Compares drawables by the resource Robolectric records they were loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyResultIsARowAndATapOpensIt() {
        Variables.measureResults.add(result(72, "MON, MAR 2", "07:15 AM", "JUST WOKE UP"));
        Variables.measureResults.add(result(118, "TUE, MAR 3", "06:40 PM", "EXERCISING, WORK"));
        ListView list = openCalendar();
        // Two results give two rows, in list order.
        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.calendar_heart_rate);
        assertEquals("118", second.getText().toString());
        assertEquals("EXERCISING, WORK",
                ((TextView) list.getChildAt(1).findViewById(R.id.calendar_tags_text)).getText().toString());
        // The row's date drops the weekday: "TUE, MAR 3" shows as "MAR 3", while the result tab
        // below shows it whole.
        assertEquals("MAR 3", ((TextView) list.getChildAt(1).findViewById(R.id.date)).getText().toString());
        assertEquals("06:40 PM", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());

        shadowOf(list).performItemClick(1);
        assertEquals(MainTab.TAB_RESULT, activity.mainView.getActiveTab());
        // The result tab keeps the calendar button selected.
        assertTrue(activity.findViewById(R.id.button_calendar).isSelected());
        // The selected index is the tapped row.
        assertEquals(1, Variables.selectedResult);
        assertEquals("118", text(R.id.result_heart_rate));
        assertEquals("TUE, MAR 3", text(R.id.result_date));
        assertEquals("06:40 PM", text(R.id.result_time));
        assertEquals("EXERCISING, WORK", text(R.id.tags));
        // The graph is checked only after the main looper has run, not the moment the tab opens.
        HostRule.idle(100);
        assertTrue(((ImageView) activity.findViewById(R.id.graph)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theZoneFollowsTheStoredRestingAndMaxRatesUpToEachEdge() {
        // 60 to 180 gives six zones of 20: resting below 80, warm up from 80, ..., max from 160.
        Variables.sharedPrefs.edit().putInt("minHeartRate", 60).putInt("maxHeartRate", 180).commit();
        // Each row holds a bpm, the label that must turn blue, its line, and that line's active
        // art. The bpms sit just either side of the edges: 79 and 80, 119 and 120, 159 and 160.
        int[][] cases = {
            {79, R.id.result_resting_text, R.id.result_line1, R.drawable.result_line_left_active},
            {80, R.id.result_warm_up_text, R.id.result_line2, R.drawable.result_line_middle_active},
            {119, R.id.result_fat_burn_text, R.id.result_line3, R.drawable.result_line_middle_active},
            {120, R.id.result_cardio_text, R.id.result_line4, R.drawable.result_line_middle_active},
            {159, R.id.result_extreme_cardio_text, R.id.result_line5, R.drawable.result_line_middle_active},
            {160, R.id.result_max_text, R.id.result_line6, R.drawable.result_line_right_active},
        };
        int[] labels = {R.id.result_resting_text, R.id.result_warm_up_text, R.id.result_fat_burn_text,
                R.id.result_cardio_text, R.id.result_extreme_cardio_text, R.id.result_max_text};
        int[] lines = {R.id.result_line1, R.id.result_line2, R.id.result_line3, R.id.result_line4,
                R.id.result_line5, R.id.result_line6};
        // The two end lines have their own left and right art, and the four between share the
        // middle art.
        int[] inactive = {R.drawable.result_line_left, R.drawable.result_line_middle, R.drawable.result_line_middle,
                R.drawable.result_line_middle, R.drawable.result_line_middle, R.drawable.result_line_right};
        for (int[] zone : cases) {
            // Only one result at a time, so row 0 is always the case being checked.
            Variables.measureResults.clear();
            Variables.measureResults.add(result(zone[0], "MON, MAR 2", "07:15 AM", ""));
            openRow(0);
            for (int i = 0; i < 6; i++) {
                boolean shown = labels[i] == zone[1];
                // Only the zone's label is rgb(55, 103, 157), and every other label is black.
                // Likewise only its line uses the active art.
                assertEquals(zone[0] + " bpm", shown ? Color.rgb(55, 103, 157) : Color.BLACK,
                        ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
                assertEquals(zone[0] + " bpm", shown ? zone[3] : inactive[i],
                        drawable((ImageView) activity.findViewById(lines[i])));
            }
        }
    }

    @Test
    public void deleteRemovesTheShownResultAndTheBackArrowReturns() {
        Variables.measureResults.add(result(72, "MON, MAR 2", "07:15 AM", ""));
        Variables.measureResults.add(result(118, "TUE, MAR 3", "06:40 PM", ""));
        openRow(1);
        // The back arrow returns to the calendar and leaves the list as it was.
        activity.findViewById(R.id.result_back_arrow).performClick();
        assertEquals(MainTab.TAB_CALENDAR, activity.mainView.getActiveTab());
        assertEquals(2, Variables.measureResults.size());

        openRow(0);
        // Row 0 (72) is deleted, so 118 moves to row 0, and after idling the list shows a single
        // row.
        activity.findViewById(R.id.delete_btn).performClick();
        HostRule.idle(100);
        assertEquals(MainTab.TAB_CALENDAR, activity.mainView.getActiveTab());
        assertEquals(1, Variables.measureResults.size());
        assertEquals(118, Variables.measureResults.get(0).getBpm());
        assertEquals(1, ((ListView) activity.findViewById(R.id.calendar_list)).getChildCount());
    }

    /** As the measure's end leaves it: a new result, selected by none of the stored indexes. */
    private HeartMeasureResult showNewResult() {
        // No stored index points at this result. In this state, opening the result tab pops up the
        // tags dialog that the next two tests use.
        HeartMeasureResult result = result(70, "MON, MAR 2", "07:15 AM", "");
        Variables.measureResults.add(result);
        Variables.currentResult = result;
        Variables.selectedResult = -1;
        activity.setTab(MainTab.TAB_RESULT);
        HostRule.idle(100);
        return result;
    }

    @Test
    public void checkedTagsAreWrittenOnDone() {
        HeartMeasureResult result = showNewResult();
        Dialog tags = ShadowDialog.getLatestDialog();
        assertTrue(tags.isShowing());
        // Tags one, two and five are clicked, then two again. A second click unchecks, as the art
        // checks confirm.
        tags.findViewById(R.id.first_tag).performClick();
        tags.findViewById(R.id.second_tag).performClick();
        tags.findViewById(R.id.fifth_tag).performClick();
        tags.findViewById(R.id.second_tag).performClick();
        assertEquals(R.drawable.tag_checkbox_checked, drawable((ImageView) tags.findViewById(R.id.tag_checked1)));
        assertEquals(R.drawable.tag_checkbox, drawable((ImageView) tags.findViewById(R.id.tag_checked2)));
        tags.findViewById(R.id.done_btn).performClick();
        assertFalse(tags.isShowing());
        // Checked tags are joined with ", " in tag order: the first tag then the fifth.
        assertEquals("JUST WOKE UP, TIRED", result.getTags());
        assertEquals("JUST WOKE UP, TIRED", text(R.id.tags));
    }

    @Test
    public void skipLeavesTheTagsEmpty() {
        HeartMeasureResult result = showNewResult();
        Dialog tags = ShadowDialog.getLatestDialog();
        tags.findViewById(R.id.first_tag).performClick();
        // Skip drops the checked first tag and writes an empty string, not null.
        tags.findViewById(R.id.skip_btn).performClick();
        assertFalse(tags.isShowing());
        assertEquals("", result.getTags());
    }

    @Test
    public void resultsTheTabAndTheSelectionSurviveARestart() {
        Variables.measureResults.add(result(72, "MON, MAR 2", "07:15 AM", "JUST WOKE UP"));
        Variables.measureResults.add(result(118, "TUE, MAR 3", "06:40 PM", "EXERCISING"));
        // The notes are only typed, never saved by hand, so the restart itself must carry them
        // into the result.
        openRow(1);
        ((EditText) activity.findViewById(R.id.notes)).setText("after the stairs");

        // Pauses and destroys the activity, then starts a new one, which must read the results,
        // tab and selection back.
        activity = host.restart();
        assertEquals(MainTab.TAB_RESULT, activity.mainView.getActiveTab());
        assertEquals(2, Variables.measureResults.size());
        HeartMeasureResult kept = Variables.measureResults.get(1);
        // The current result must be the very object at the stored index 1.
        assertSame(kept, Variables.currentResult);
        assertEquals(118, kept.getBpm());
        assertEquals("TUE, MAR 3", kept.getDate());
        assertEquals("06:40 PM", kept.getTime());
        assertEquals("EXERCISING", kept.getTags());
        assertEquals("after the stairs", kept.getNotes());
        // The plot and its timestamps come back value for value.
        assertArrayEquals(new Double[] {1.0, 3.0, 2.0}, kept.getPlot());
        assertEquals(Arrays.asList(1000L, 1500L, 2000L), kept.getTimeArray());
        assertEquals("after the stairs", text(R.id.notes));
        // The other result's tags are left alone.
        assertEquals("JUST WOKE UP", Variables.measureResults.get(0).getTags());
    }
}
