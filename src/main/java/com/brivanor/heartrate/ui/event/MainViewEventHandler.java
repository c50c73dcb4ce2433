/*
 * Sends clicks from the three main navigation buttons to the matching tab of the shared MainView;
 * a click from any other view matches no case and changes nothing.
 */
package com.brivanor.heartrate.ui.event;

import android.view.View;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.ui.components.MainView;

public class MainViewEventHandler implements View.OnClickListener {
	
	private MainView contentView;
	
	public MainViewEventHandler(MainView contentView) {
		this.contentView = contentView;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so one instance can serve every button.
		switch(v.getId()) {
			case R.id.button_settings:
				contentView.setTab(MainView.MainTab.TAB_SETTINGS);
				break;
			case R.id.button_measure:
				contentView.setTab(MainView.MainTab.TAB_MEASURE);
				break;
			case R.id.button_calendar:
				contentView.setTab(MainView.MainTab.TAB_CALENDAR);
				break;
		}
	}
}
