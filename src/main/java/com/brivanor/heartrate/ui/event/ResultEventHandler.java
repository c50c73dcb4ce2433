package com.brivanor.heartrate.ui.event;

import android.content.Context;
import android.view.View;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView;

/**
 * The back arrow and the calendar header go back to the calendar; Delete removes the shown
 * result first.
 */
public class ResultEventHandler implements View.OnClickListener {
	
	private Context context;
	
	/**
	 * context must be the MainActivity, because onClick casts it to one.
	 */
	public ResultEventHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below are ignored.
		switch(v.getId()) {
			// remove takes the object, not an index, so the first element equal to currentResult
			// is removed. There is no break here, so Delete runs on into the cases below.
			case R.id.delete_btn:
				// currentResult stays set, since hiding the result tab still writes its notes
				// into it. Then back to the calendar, as the arrow goes.
				Variables.measureResults.remove(Variables.currentResult);
			case R.id.result_back_arrow:
			case R.id.header_calendar_text:
				((MainActivity)context).setTab(MainView.MainTab.TAB_CALENDAR);
				break;
		}
	}
}
