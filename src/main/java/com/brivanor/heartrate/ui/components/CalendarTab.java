/*
 * Builds the calendar tab by inflating its layout into itself, then wiring the list to a
 * CalendarAdapter for its rows and to a CalendarEventHandler for item clicks.
 */
package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.adapter.CalendarAdapter;
import com.brivanor.heartrate.ui.event.CalendarEventHandler;

public class CalendarTab extends TabLayoutBase{
	
	public CalendarTab(Context context)
	{
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the attached root makes the layout's children reachable through
		// findViewById below.
		layoutInflater.inflate(R.layout.calendar_tab, this, true);
		
		CalendarEventHandler calendarEventHandler = new CalendarEventHandler(context);
		
		ListView listView = (ListView)findViewById(R.id.calendar_list);
		CalendarAdapter adapter = new CalendarAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(calendarEventHandler);
	}	
}
