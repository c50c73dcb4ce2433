/*
 * Tests the settings tab through its fields, date picker and sex buttons, checking what reaches
 * Variables.sharedPrefs and what the views show. A heart rate is checked when its field loses
 * focus or when the bar leaves the tab. A value out of range brings a toast, puts the field back
 * to a default and stores nothing. The birth date goes through a DatePickerDialog, and a future
 * day is refused with an alert.
 */
package com.brivanor.heartrate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanor.heartrate.HostRule;
import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: the heart rates, the date of birth and the sex, checked and stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public HostRule host = new HostRule();

    private MainActivity activity;

    @Before
    public void openSettings() {
        activity = host.start();
        // Every test starts on the settings tab.
        activity.findViewById(R.id.button_settings).performClick();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Types into the field, then moves the focus away. */
    private void edit(int id, String value) {
        EditText field = field(id);
        field.requestFocus();
        field.setText(value);
        // Losing focus runs the field's check. setText alone stores nothing, as the second test
        // shows.
        field.clearFocus();
    }

    @Test
    public void heartRatesOutOfRangeAreRefusedWithAToastAndPutBack() {
        // 49 is one below the resting minimum of 50. The field goes back to 80, not to the typed
        // value.
        edit(R.id.min_heart_rate, "49");
        assertEquals("Resting heart rate values can be between 50 and 100.", ShadowToast.getTextOfLatestToast());
        assertEquals("80", field(R.id.min_heart_rate).getText().toString());
        // 211 is one above the maximum of 210, and the field goes back to 180.
        edit(R.id.max_heart_rate, "211");
        assertEquals("Max heart rate values can be between 110 and 210.", ShadowToast.getTextOfLatestToast());
        assertEquals("180", field(R.id.max_heart_rate).getText().toString());
        // A refused value writes no key at all, not even its default.
        assertFalse(Variables.sharedPrefs.contains("minHeartRate"));
        assertFalse(Variables.sharedPrefs.contains("maxHeartRate"));
    }

    @Test
    public void heartRatesInRangeAreStoredOnFocusLossAndOnLeaving() {
        // 50 and 210 are the inclusive ends of the ranges, so both are kept.
        edit(R.id.min_heart_rate, "50");
        assertEquals(50, Variables.sharedPrefs.getInt("minHeartRate", 0));
        // Text set without a focus change stays unstored until the bar moves to another tab.
        field(R.id.max_heart_rate).setText("210");
        assertFalse(Variables.sharedPrefs.contains("maxHeartRate"));
        activity.findViewById(R.id.button_calendar).performClick();
        assertEquals(210, Variables.sharedPrefs.getInt("maxHeartRate", 0));
        // No toast at all, because neither edge value is refused.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void pickBirthDate(int year, int month, int day) {
        activity.findViewById(R.id.date_of_birth_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in Calendar.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostRule.idle(100);
    }

    @Test
    public void aFutureBirthDateIsRefusedAndAPastOneStoredAndShown() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow, by the test's own clock, must be refused with an alert, leaving birthDate
        // unset.
        pickBirthDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You cannot select a future date", shadowOf(alert).getMessage().toString());
        assertNull(Variables.sharedPrefs.getString("birthDate", null));

        pickBirthDate(1990, Calendar.MARCH, 5);
        // Stored and shown in the same form: short month, day, year.
        assertEquals("Mar 5, 1990", Variables.sharedPrefs.getString("birthDate", null));
        assertEquals("Mar 5, 1990",
                ((TextView) activity.findViewById(R.id.date_of_birth_calendar)).getText().toString());
    }

    private void assertSexArt(int male, int female, int neutral) {
        assertEquals(male, art(R.id.male_radio));
        assertEquals(female, art(R.id.female_radio));
        assertEquals(neutral, art(R.id.neutral_radio));
    }

    private int art(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSexIsStoredAndItsArtSwapped() {
        // Before any tap, the neutral art is the active one.
        assertSexArt(R.drawable.male_radio_button, R.drawable.female_radio_button, R.drawable.neutral_radio_button_active);
        // A tap on the label or on the radio image selects. The choice is stored as FEMALE or
        // NONE, and the art of the one left goes back to inactive.
        activity.findViewById(R.id.female_text).performClick();
        assertEquals("FEMALE", Variables.sharedPrefs.getString("sex", null));
        assertSexArt(R.drawable.male_radio_button, R.drawable.female_radio_button_active, R.drawable.neutral_radio_button);
        activity.findViewById(R.id.neutral_radio).performClick();
        assertEquals("NONE", Variables.sharedPrefs.getString("sex", null));
        assertSexArt(R.drawable.male_radio_button, R.drawable.female_radio_button, R.drawable.neutral_radio_button_active);
    }
}
