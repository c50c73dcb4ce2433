/*
 * Static fields shared across the app: preferences, the current result, the result list that
 * CalendarAdapter shows, and a selection index.
 */
package com.brivanor.heartrate.common;

import android.content.SharedPreferences;

import com.brivanor.heartrate.bean.HeartMeasureResult;

import java.util.List;

public class Variables {
	public static SharedPreferences sharedPrefs;
	public static HeartMeasureResult currentResult;
	public static List<HeartMeasureResult> measureResults;
	public static int selectedResult;
}
