/*
 * Tests moving between tabs with the bar buttons and Back. After each step it checks the tab
 * MainView reports, that the tab's layout is shown, and which one bar button is selected.
 * Robolectric never creates Measure's camera surface, so assertTab creates it each time Measure
 * comes back on screen.
 */
package com.brivanor.heartrate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the bar's buttons and Back move between the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public HostRule host = new HostRule();

    private MainActivity activity;

    @Before
    public void startOnMeasure() {
        activity = host.start();
    }

    /** Checks the tab shown after a frame has been drawn, as one is before a user's next tap. */
    private void assertTab(MainTab tab, int tabId, int selectedButton) {
        // Idling lays out and draws, so isShown reflects the tab just opened.
        HostRule.idle(100);
        assertEquals(tab, activity.mainView.getActiveTab());
        assertTrue(activity.findViewById(tabId).isShown());
        // Exactly one bar button, the one passed in, is selected.
        for (int button : new int[] {R.id.button_measure, R.id.button_calendar, R.id.button_settings}) {
            assertEquals(button == selectedButton, activity.findViewById(button).isSelected());
        }
        if (tab == MainTab.TAB_MEASURE) {
            // Only on Measure, since createSurface skips a screen with no measure_surface.
            host.createSurface();
        }
    }

    @Test
    public void theBarOpensEachTabWithItsButtonSelected() {
        activity.findViewById(R.id.button_settings).performClick();
        assertTab(MainTab.TAB_SETTINGS, R.id.layout_settings_tab, R.id.button_settings);
        activity.findViewById(R.id.button_calendar).performClick();
        assertTab(MainTab.TAB_CALENDAR, R.id.layout_calendar_tab, R.id.button_calendar);
        activity.findViewById(R.id.button_measure).performClick();
        assertTab(MainTab.TAB_MEASURE, R.id.layout_measure_tab, R.id.button_measure);
    }

    @Test
    public void theBarLeavesMeasureBeforeItsCameraSurfaceIsCreated() {
        // Built without HostRule.start, so its surface is never created, yet the bar must still
        // leave Measure.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        fresh.findViewById(R.id.button_settings).performClick();
        assertEquals(MainTab.TAB_SETTINGS, fresh.mainView.getActiveTab());
    }

    @Test
    public void backGoesToMeasureFromSettingsAndCalendarToCalendarFromAResultAndLeavesFromMeasure() {
        activity.findViewById(R.id.button_settings).performClick();
        activity.onBackPressed();
        assertTab(MainTab.TAB_MEASURE, R.id.layout_measure_tab, R.id.button_measure);

        // One result gives the calendar a row 0 to open.
        Variables.measureResults.add(new HeartMeasureResult(72, new Double[] {1.0, 2.0},
                new ArrayList<>(Arrays.asList(1000L, 1500L))));
        activity.findViewById(R.id.button_calendar).performClick();
        HostRule.idle(100);
        shadowOf((ListView) activity.findViewById(R.id.calendar_list)).performItemClick(0);
        // The result tab shows while the calendar button stays selected.
        assertTab(MainTab.TAB_RESULT, R.id.layout_result, R.id.button_calendar);
        // Back steps up one level: result to calendar, then calendar to Measure, as settings went
        // to Measure above.
        activity.onBackPressed();
        assertTab(MainTab.TAB_CALENDAR, R.id.layout_calendar_tab, R.id.button_calendar);
        activity.onBackPressed();
        assertTab(MainTab.TAB_MEASURE, R.id.layout_measure_tab, R.id.button_measure);

        assertFalse(activity.isFinishing());
        // Back on Measure finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
