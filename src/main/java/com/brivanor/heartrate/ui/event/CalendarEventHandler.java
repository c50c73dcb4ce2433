/*
 * Turns a tap on a calendar row into the result tab. It stores the row's index and the result at
 * that index in the shared Variables, then asks the hosting MainActivity to switch tabs.
 */
package com.brivanor.heartrate.ui.event;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView;

/**
 * Opens the tapped calendar row on the result tab; row N is result N.
 */
public class CalendarEventHandler implements AdapterView.OnItemClickListener {
	
	private Context context;
	
	public CalendarEventHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Variables.selectedResult = position;
		// The index throws if it is past the end of measureResults. The cast below needs the
		// context given to the constructor to be the MainActivity.
		Variables.currentResult = Variables.measureResults.get(position);
		((MainActivity)context).setTab(MainView.MainTab.TAB_RESULT);
	}
}
