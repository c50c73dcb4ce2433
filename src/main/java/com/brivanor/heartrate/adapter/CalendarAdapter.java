/*
 * Supplies one list row per stored heart measurement, reading the static Variables.measureResults
 * list on every call instead of keeping its own copy. Each row shows the bpm, the trimmed tags, a
 * shortened date and the time.
 */
package com.brivanor.heartrate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.bean.HeartMeasureResult;
import com.brivanor.heartrate.common.Variables;

public class CalendarAdapter extends BaseAdapter{
	
	private Context mContext;
	
	public CalendarAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null shared list is treated as empty, so no rows appear before results are loaded.
		return (Variables.measureResults == null) ? 0 : Variables.measureResults.size();
	}

	@Override
	public Object getItem(int position) {
		return Variables.measureResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row view is reused as it is; a new row is inflated only when the list has
		// none to offer.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext
				      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.calendar_row, null);
		}
		
		HeartMeasureResult result = (HeartMeasureResult)getItem(position);

		TextView bpmText = (TextView)vi.findViewById(R.id.calendar_heart_rate);
		bpmText.setText(result.getBpm()+"");
		
		TextView tagsText = (TextView)vi.findViewById(R.id.calendar_tags_text);
		tagsText.setText(result.getTags().trim());
		
		// Dropping five characters removes the weekday prefix that HeartMeasureResult builds, e.g.
		// "WED, MAR 7" becomes "MAR 7".
		String dateString = result.getDate().substring(5);
		TextView dateTextView = (TextView)vi.findViewById(R.id.date);
		dateTextView.setText(dateString);
		TextView timeTextView = (TextView)vi.findViewById(R.id.time);
		timeTextView.setText(result.getTime());
		
		return vi;
	}

}
