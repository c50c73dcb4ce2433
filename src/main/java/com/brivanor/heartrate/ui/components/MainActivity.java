/*
 * Hosts the app's single MainView and keeps measurement results across pauses. On every resume it
 * rebuilds the view, reloads results from the default shared preferences into the shared Variables
 * state, and restores the selected result and the last active tab. On pause it hides the tab,
 * serialises all results to JSON, and saves the tab and the selection. Back presses step back
 * through the tabs before leaving the activity.
 */
package com.brivanor.heartrate.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.brivanor.heartrate.HeartRateApp;
import com.brivanor.heartrate.bean.HeartMeasureResult;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainView.MainTab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public MainView mainView;
	/**
	 * Static so that run() can reach the UI thread without an activity reference; it holds
	 * whichever instance resumed most recently.
	 */
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
        super.onResume();
	    HeartRateApp.initApplication(this);
	    // Must be set before anything calls run(), which casts this field to an Activity.
	    MainActivity.context=this;
		buildMainView();
		// The list is replaced before loading, so repeated resumes do not append a second copy of
		// the stored results.
		Variables.measureResults = new ArrayList<HeartMeasureResult>(); 
		Variables.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadResults();
		// A value of -1 means no result was selected.
		Variables.selectedResult = Variables.sharedPrefs.getInt("currentResult",-1);
		
		// A stored index is used only if it still lies inside the loaded list; with no selection
		// the last entry is taken instead. Example: 3 results and -1 gives index 2; a stored 5
		// with 3 results matches neither branch and leaves currentResult unchanged.
		if(Variables.selectedResult!=-1 && Variables.selectedResult<Variables.measureResults.size())
		{
			Variables.currentResult = Variables.measureResults.get(Variables.selectedResult);
		}
		else if(Variables.selectedResult==-1 && Variables.measureResults.size()>0)
		{
			Variables.currentResult = Variables.measureResults.get(Variables.measureResults.size()-1);
		}
		
		// The tab is stored as its enum constant name and defaults to TAB_MEASURE on the first
		// run; valueOf throws IllegalArgumentException for a name that is not a MainTab constant.
		MainTab activeTab = MainTab.valueOf(Variables.sharedPrefs.getString("activeTab",MainTab.TAB_MEASURE.toString()));
		mainView.setTab(activeTab);
		
	}
	
	public static void run(Runnable runnable)
	{
		((Activity)context).runOnUiThread(runnable);
		
	}
	
	public void setTab(MainTab tab)
	{
		mainView.setTab(tab);
	}
		
	/**
	 * A fresh MainView replaces the previous one on every resume, filling the window.
	 */
	public void buildMainView()
	{
		ViewGroup.LayoutParams mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(mainView != null)
		{
			((ViewGroup)mainView.getParent()).removeView(mainView);
		}
		mainView = new MainView(this);
		addContentView(mainView, mainViewParams);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Hiding first runs the active tab's onTabHidden before saving; ResultTab writes the
		// edited notes into currentResult there, so they are included in the saved JSON.
		mainView.hideTab();
		
		saveResults();
		
		Editor editor = Variables.sharedPrefs.edit();
		editor.putString("activeTab", mainView.getActiveTab().toString());
		// The selection is stored as is, so -1 still means no selection on the next resume.
		editor.putInt("currentResult", Variables.selectedResult);
		editor.commit();
	}
	
	@Override
	public void onBackPressed()
	{
		// Result steps back to calendar, and settings and calendar step back to measure; any other
		// tab, including measure, falls through to the default back behaviour.
		if(mainView.getActiveTab()==MainTab.TAB_SETTINGS)
		{
			mainView.setTab(MainTab.TAB_MEASURE);
		}
		else if(mainView.getActiveTab()==MainTab.TAB_RESULT)
		{
			mainView.setTab(MainTab.TAB_CALENDAR);
		}
		else if(mainView.getActiveTab()==MainTab.TAB_CALENDAR)
		{
			mainView.setTab(MainTab.TAB_MEASURE);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Each result becomes one JSON object holding bpm, date, time, tags, notes, and its plot and
	 * time arrays as nested arrays; a JSONException ends the loop, yet the array built so far is
	 * still committed below.
	 */
	private void saveResults()
	{
		JSONArray resultsArray=new JSONArray();
		try
		{
			if(Variables.measureResults!=null)
			{
				for(HeartMeasureResult result : Variables.measureResults)
				{
					JSONObject resultObject = new JSONObject();
					resultObject.put("result_bpm", result.getBpm());
					resultObject.put("result_date", result.getDate());
					resultObject.put("result_time", result.getTime());
					resultObject.put("result_tags", result.getTags());
					resultObject.put("result_notes", result.getNotes());
					JSONArray plotValues = new JSONArray();
					for(Double redValue : result.getPlot())
					{
						plotValues.put(redValue);
					}
					resultObject.put("result_plot", plotValues);
					JSONArray timeValues = new JSONArray();
					for(Long time : result.getTimeArray())
					{
						timeValues.put(time);
					}
					resultObject.put("result_time_array", timeValues);
					resultsArray.put(resultObject);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Editor editor = Variables.sharedPrefs.edit();
		// This is written even when measureResults is null, in which case the stored value is an
		// empty array.
		editor.putString("results", resultsArray.toString());
		editor.commit();
	
	}
	
	private void loadResults()
	{
		// Null when nothing has been saved yet, which leaves the result list empty.
		String resultsString = Variables.sharedPrefs.getString("results", null);
		try
		{
			if(resultsString!=null)
			{
				JSONArray resultsArray = new JSONArray(resultsString);
				
				for(int i=0;i<resultsArray.length();i++)
				{
					JSONObject result = resultsArray.getJSONObject(i);
					
					HeartMeasureResult measureResult = new HeartMeasureResult();
					measureResult.setBpm(result.getInt("result_bpm"));
					measureResult.setDate(result.getString("result_date"));
					measureResult.setTime(result.getString("result_time"));
					measureResult.setTags(result.getString("result_tags"));
					measureResult.setNotes(result.getString("result_notes"));
					JSONArray plotValues = result.getJSONArray("result_plot");
					// The plot and time arrays are rebuilt separately, each with the length that
					// was stored.
					Double[] plot = new Double[plotValues.length()];
					for(int j=0;j<plotValues.length();j++)
					{
						plot[j]=plotValues.getDouble(j);
					}
					measureResult.setPlot(plot);
					
					List<Long> time = new ArrayList<Long>();
					JSONArray timeArray = result.getJSONArray("result_time_array");
					for(int j=0;j<timeArray.length();j++)
					{
						time.add(timeArray.getLong(j));
					}
					measureResult.setTimeArray(time);
					
					Variables.measureResults.add(measureResult);
				}
			}
		}
		catch (JSONException e)
		{
			// A parse error ends loading; results added before the failing entry stay in the list.
			e.printStackTrace();
		}
	}

	
}
