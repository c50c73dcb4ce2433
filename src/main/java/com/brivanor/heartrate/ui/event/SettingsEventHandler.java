/*
 * Handles input on the settings screen and stores the choices in the shared preferences held by
 * Variables.sharedPrefs. A click first hides the soft keyboard and clears focus. It then either
 * records the sex choice and queues a swap of the radio images through MainActivity.run, or opens
 * a date picker that starts on today. A picked date in the future is rejected; any other date is
 * formatted and saved under "birthDate". When a heart rate field loses focus, its text is
 * range-checked and then either saved or restored from the stored value.
 */
package com.brivanor.heartrate.ui.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.SettingsTab;

import java.util.Calendar;

public class SettingsEventHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener{
	
	private final View contentView;
	private final Context context;
	/**
	 * Set to false in onClick just before the picker opens, and set to true at the end of every
	 * onDateSet call, whether or not the date was accepted.
	 */
	private boolean fired;
	
	public SettingsEventHandler(Context context, View contentView) {
		this.context = context;
		this.contentView = contentView;
		fired = false;
	}

	@Override
	public void onClick(View v) {
		Runnable runnable = null;
		// Read before the keyboard is hidden so that the focused field can be cleared afterwards.
		// If that field uses this handler as its focus listener, clearing it runs onFocusChange,
		// which validates and saves its text.
		View focusedView = ((Activity)context).getCurrentFocus();
		// hide the keyboard if it is active
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		if(focusedView != null) {
			focusedView.clearFocus();
		}
		// An editor is made on every click, but only the three sex cases write through it; commit
		// writes the value before the image swap is queued.
		SharedPreferences.Editor editor = Variables.sharedPrefs.edit();
		switch(v.getId()) {
			case R.id.male_radio:
			case R.id.male_text:
				editor.putString("sex", String.valueOf(SettingsTab.Sex.MALE));
				editor.commit();
				// Each sex branch marks one radio image active and the other two inactive, and the
				// swap runs through MainActivity.run after the switch.
				runnable = new Runnable() {
					
					@Override
					public void run() {
						((ImageView)contentView.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button_active);
						((ImageView)contentView.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button);
						((ImageView)contentView.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button);
					}
				};
				break;
			case R.id.female_radio:
			case R.id.female_text:
				editor.putString("sex", String.valueOf(SettingsTab.Sex.FEMALE));
				editor.commit();
				runnable = new Runnable() {
					
					@Override
					public void run() {
						((ImageView)contentView.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button);
						((ImageView)contentView.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button_active);
						((ImageView)contentView.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button);
					}
				};
				break;
			// Only the radio image selects NONE here; it has no matching text id as the other two
			// options do.
			case R.id.neutral_radio:
				editor.putString("sex", String.valueOf(SettingsTab.Sex.NONE));
				editor.commit();
				runnable = new Runnable() {
					
					@Override
					public void run() {
						((ImageView)contentView.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button);
						((ImageView)contentView.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button);
						((ImageView)contentView.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button_active);
					}
				};
				break;
			case R.id.date_of_birth_calendar:
				// The picker opens on today's date, with the month zero-based as Calendar uses it,
				// which is also the form onDateSet receives.
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				fired = false;
				Dialog dialog = new DatePickerDialog(context ,this, year, month, day);
				dialog.show();
				break;
		}
		if(runnable != null) {
			MainActivity.run(runnable);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// the flag keeps a picked date from being handled more than once per opened dialog
		if(!fired) {
			// compare against the current date
			final Calendar c = Calendar.getInstance();
			int current_year = c.get(Calendar.YEAR);
			int current_month = c.get(Calendar.MONTH);
			int current_day = c.get(Calendar.DAY_OF_MONTH);
			// compare date
			if(year > current_year  || (year==current_year && month > current_month) || (year==current_year && month==current_month && day > current_day)) {
				// show alert message
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("You cannot select a future date")
				.setTitle("Error");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The alert can only be closed with its OK button.
				builder.setCancelable(false);
				builder.create().show();
			}
			else {
				String birthDate = "";
				// The month is zero-based, so Calendar.JANUARY is 0; each case appends a
				// three-letter English abbreviation.
				switch(month) {
					case Calendar.JANUARY:
						birthDate += "Jan";
						break;
					case Calendar.FEBRUARY:
						birthDate += "Feb";
						break;
					case Calendar.MARCH:
						birthDate += "Mar";
						break;
					case Calendar.APRIL:
						birthDate += "Apr";
						break;
					case Calendar.MAY:
						birthDate += "May";
						break;
					case Calendar.JUNE:
						birthDate += "Jun";
						break;
					case Calendar.JULY:
						birthDate += "Jul";
						break;
					case Calendar.AUGUST:
						birthDate += "Aug";
						break;
					case Calendar.SEPTEMBER:
						birthDate += "Sep";
						break;
					case Calendar.OCTOBER:
						birthDate += "Oct";
						break;
					case Calendar.NOVEMBER:
						birthDate += "Nov";
						break;
					case Calendar.DECEMBER:
						birthDate += "Dec";
						break;
				}
				// The day is not zero-padded, so the fifth of March in year Y becomes "Mar 5, Y".
				birthDate += " " + String.valueOf(day) + ", " + year;
				SharedPreferences.Editor editor = Variables.sharedPrefs.edit();
				editor.putString("birthDate", birthDate);
				editor.commit();
				((TextView) contentView.findViewById(R.id.date_of_birth_calendar)).setText(birthDate);
			}
		}
		fired = true;
	}
	
	/**
	 * Restores the field to its stored value, falling back to 80 for the minimum and 180 for the
	 * maximum when nothing has been saved.
	 */
	private void resetView(EditText editedText) {
		if(editedText.getId() == R.id.min_heart_rate) {
			editedText.setText(String.valueOf(Variables.sharedPrefs.getInt("minHeartRate",80)));
		}
		else if(editedText.getId() == R.id.max_heart_rate) {
			editedText.setText(String.valueOf(Variables.sharedPrefs.getInt("maxHeartRate",180)));
		}
	}

	@Override
	public void onFocusChange(View editText, boolean hasFocus) {
		if(!hasFocus) {
			String newValue = ((EditText)editText).getText().toString();
			int number;
			// Text that is not an integer, including empty text, becomes 0, which fails both range
			// checks below, so it is never saved.
			try {
				number = Integer.parseInt(newValue);
			} catch(NumberFormatException e) {
				number = 0;
				e.printStackTrace();
			}
			EditText editedText = (EditText)editText;
			// The bounds are inclusive: 50 and 100 are accepted, while 49 or 101 shows the message
			// and restores the saved value. The maximum field works the same way with 110 to 210.
			if(editedText.getId() == R.id.min_heart_rate && (newValue.length() == 0 || number < 50 || number > 100)) {
				Toast.makeText(context, "Resting heart rate values can be between 50 and 100.", Toast.LENGTH_SHORT).show();
				resetView(editedText);
			}
			else if(editedText.getId() == R.id.max_heart_rate && (newValue.length() == 0 || number < 110 || number > 210)) {
				Toast.makeText(context, "Max heart rate values can be between 110 and 210.", Toast.LENGTH_SHORT).show();
				resetView(editedText);
			}
			else {
				// Only in-range values reach this branch; a field with neither id commits an empty
				// edit.
				SharedPreferences.Editor editor = Variables.sharedPrefs.edit();
				if(editedText.getId() == R.id.min_heart_rate) {
					editor.putInt("minHeartRate", number);
				}
				else if(editedText.getId() == R.id.max_heart_rate) {
					editor.putInt("maxHeartRate", number);
				}
				editor.commit();
			}
		}
	}
}
