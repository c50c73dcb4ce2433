/*
 * Shows a splash layout for two seconds, then closes itself and opens MainActivity unless the user
 * pressed back first. On creation it also assigns the global Variables.sharedPrefs and resets the
 * stored active tab to the measure tab, so screens that read those preferences depend on this
 * activity having run.
 */
package com.brivanor.heartrate.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;

public class SplashScreenActivity extends Activity {
	/**
	 * The wait, in milliseconds, before the posted runnable runs.
	 */
	private long delay = 2000;
	/**
	 * Set on back press so the delayed runnable does not start MainActivity after the user has
	 * left.
	 */
	private boolean dismissed = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
        Variables.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = Variables.sharedPrefs.edit();
        editor.putString("activeTab", MainView.MainTab.TAB_MEASURE.toString());
        editor.commit();

	    final Handler handler = new Handler();
	    // The runnable finishes this activity in every case, and starts MainActivity only when
	    // back was not pressed.
	    handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	finish();
	        	if(!dismissed){
	        		Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
	        		startActivity(intent);
	        	}
	        }
	    }, delay);
	}
    
    @Override
    public void onBackPressed(){
    	dismissed = true;
    	super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
