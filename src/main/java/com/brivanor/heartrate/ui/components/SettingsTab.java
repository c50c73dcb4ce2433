/*
 * Shows and stores the user's heart-rate limits, sex and birth date on a tab built from the
 * settings_tab layout. When the tab is shown, onTabShown reads the values from the shared
 * preferences held in Variables, fills the fields, attaches one SettingsEventHandler to the date,
 * sex and heart-rate views, and highlights the image for the stored sex. When the tab is hidden,
 * onTabHidden parses the two heart-rate fields and writes back only values inside their allowed
 * ranges. Variables.sharedPrefs must be assigned before the tab is shown, as SplashScreenActivity
 * does.
 */
package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.event.SettingsEventHandler;

import java.util.Calendar;

public class SettingsTab extends TabLayoutBase {

    /**
     * Kept so onTabShown can pass it to each event handler it creates.
     */
    private Context context;

    public SettingsTab(Context context){
        super(context);
        this.context = context;
        // Inflates the layout straight into this view, so every child id looked up with
        // findViewById below belongs to this tab.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.settings_tab, this, true);
    }

    public void onTabShown(){
        super.onTabShown();
        // The defaults of 80 and 180 apply until saveSettings has stored a value.
        int minHeartRate  = Variables.sharedPrefs.getInt("minHeartRate", 80);
        int maxHeartRate = Variables.sharedPrefs.getInt("maxHeartRate", 180);
        // The sex is stored as an enum name; a missing entry falls back to NONE, and a string that
        // names no constant makes valueOf throw IllegalArgumentException.
        Sex sex = Sex.valueOf(Variables.sharedPrefs.getString("sex", String.valueOf(Sex.NONE)));
        String birthDate = Variables.sharedPrefs.getString("birthDate", null);
        // With no stored birth date the field shows today's date as a three-letter month, the day
        // and a comma, then the year; for example, day 7 of March gives "Mar 7, " followed by the
        // year.
        if(birthDate == null){
            Calendar c = Calendar.getInstance();
            birthDate = "";

            // Calendar.MONTH is zero-based, so the cases compare against the Calendar constants
            // rather than the numbers 1 to 12.
            switch(c.get(Calendar.MONTH)){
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

            birthDate += " " +  c.get(Calendar.DAY_OF_MONTH) + ",";
            birthDate += " " + c.get(Calendar.YEAR);
        }
        ((EditText)this.findViewById(R.id.min_heart_rate)).setText(String.valueOf(minHeartRate));
        ((EditText)this.findViewById(R.id.max_heart_rate)).setText(String.valueOf(maxHeartRate));
        ((TextView)this.findViewById(R.id.date_of_birth_calendar)).setText(birthDate);
        // A new handler is created and attached on every showing; it receives the tab's root
        // layout so it can reach the other settings views.
        SettingsEventHandler eventHandler = new SettingsEventHandler(context, this.findViewById(R.id.layout_settings_tab));
        this.findViewById(R.id.date_of_birth_calendar).setOnClickListener(eventHandler);
        this.findViewById(R.id.male_radio).setOnClickListener(eventHandler);
        this.findViewById(R.id.female_radio).setOnClickListener(eventHandler);
        this.findViewById(R.id.neutral_radio).setOnClickListener(eventHandler);
        this.findViewById(R.id.min_heart_rate).setOnFocusChangeListener(eventHandler);
        this.findViewById(R.id.max_heart_rate).setOnFocusChangeListener(eventHandler);
        this.findViewById(R.id.female_text).setOnClickListener(eventHandler);
        this.findViewById(R.id.male_text).setOnClickListener(eventHandler);

        // Exactly one of the three radio images gets its active drawable; any value other than
        // MALE or FEMALE selects the neutral one.
        if(sex == Sex.MALE){
            ((ImageView)this.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button_active);
            ((ImageView)this.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button);
            ((ImageView)this.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button);
        }else if(sex == Sex.FEMALE){
            ((ImageView)this.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button);
            ((ImageView)this.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button_active);
            ((ImageView)this.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button);
        }else{
            ((ImageView)this.findViewById(R.id.male_radio)).setImageResource(R.drawable.male_radio_button);
            ((ImageView)this.findViewById(R.id.female_radio)).setImageResource(R.drawable.female_radio_button);
            ((ImageView)this.findViewById(R.id.neutral_radio)).setImageResource(R.drawable.neutral_radio_button_active);
        }

    }

    /**
     * Saves first, while the fields still hold what the user typed, and only then runs the base
     * hook.
     */
    public void onTabHidden(){
        saveSettings();
        super.onTabHidden();
    }

    /**
     * Text that is not an integer leaves the number at 0, which lies outside both ranges, so that
     * preference keeps its old value. For example, a min of "45" is dropped while a max of "120"
     * is stored; each limit is checked on its own and not against the other.
     */
    private void saveSettings(){
        EditText minField = (EditText)this.findViewById(R.id.min_heart_rate);
        String minText = minField.getText().toString();
        EditText maxField = (EditText)this.findViewById(R.id.max_heart_rate);
        String maxText = maxField.getText().toString();

        int minNumber = 0;
        try {
            minNumber = Integer.parseInt(minText);
        }catch(NumberFormatException nfe){
        }
        int maxNumber = 0;
        try {
            maxNumber = Integer.parseInt(maxText);
        }catch(NumberFormatException nfe){
        }
        SharedPreferences.Editor editor = Variables.sharedPrefs.edit();
        if(minNumber >= 50 && minNumber <= 100) editor.putInt("minHeartRate", minNumber);
        if(maxNumber >= 110 && maxNumber <= 210) editor.putInt("maxHeartRate", maxNumber);
        // commit writes synchronously, so the next onTabShown reads the new values.
        editor.commit();

    }

    /**
     * The names are stored as strings and read back with valueOf in onTabShown, so renaming a
     * constant breaks values that are already stored.
     */
    public enum Sex{
        MALE, FEMALE, NONE
    }

}
