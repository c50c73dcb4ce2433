/*
 * Holds one heart-rate measurement: the bpm, the recorded sample values with their timestamps,
 * tags, notes, a category, a plot file path and display strings for date and time. The
 * three-argument constructor stamps the date and time from the device clock at creation. The
 * no-argument constructor leaves the declared defaults, for callers that fill the fields through
 * setters.
 */
package com.brivanor.heartrate.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeartMeasureResult {
	private int bpm = 0;
	private String date = "";
	private String time = "";
	/**
	 * Stays -1 until setCategory is called.
	 */
	private int category = -1;
	private Double[] plot = null;
	private String plotPath = null;
	private String tags = null;
	private String notes = null;
	private List<Long> timeArray;
	
	/**
	 * Leaves tags and notes null, unlike the three-argument constructor, which sets them to empty
	 * strings.
	 */
	public HeartMeasureResult(){
		
	}
	
	/**
	 * The array and list are stored as given, so later changes made through the caller's
	 * references show through this object.
	 */
	public HeartMeasureResult(int bpm, Double[] values, List<Long> timeArray){
		this.bpm = bpm;
		this.plot = values;
		tags = "";
		notes = "";
		this.timeArray = timeArray;
		
		// Calendar.getInstance uses the default time zone, so the label reflects local time at
		// construction.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		// The date is built as weekday, comma, month and day, e.g. a Wednesday on 7 March gives
		// "WED, MAR 7"; the day is appended as an unpadded int.
		date = "";
		switch (weekDay) {
            case Calendar.SUNDAY:
            	date = "SUN, ";
                break;
            case Calendar.MONDAY:
            	date = "MON, ";
                break;
            case Calendar.TUESDAY:
            	date = "TUE, ";
                break;
            case Calendar.WEDNESDAY:
            	date = "WED, ";
                break;
            case Calendar.THURSDAY:
            	date = "THU, ";
                break;
            case Calendar.FRIDAY:
            	date = "FRI, ";
                break;
            case Calendar.SATURDAY:
            	date = "SAT, ";
                break;
        } 
		switch (month) {
            case Calendar.JANUARY:
            	date += "JAN ";
                break;
            case Calendar.FEBRUARY:
            	date += "FEB ";
                break;
            case Calendar.MARCH:
            	date += "MAR ";
                break;
            case Calendar.APRIL:
            	date += "APR ";
                break;
            case Calendar.MAY:
            	date += "MAY ";
                break;
            case Calendar.JUNE:
            	date += "JUN ";
                break;
            case Calendar.JULY:
            	date += "JUL ";
                break;
            case Calendar.AUGUST:
            	date += "AUG ";
                break;
            case Calendar.SEPTEMBER:
            	date += "SEP ";
                break;
            case Calendar.OCTOBER:
            	date += "OCT ";
                break;
            case Calendar.NOVEMBER:
            	date += "NOV ";
                break;
            case Calendar.DECEMBER:
            	date += "DEC ";
                break;
        } 
		date += day;
		
		Date dt = new Date(System.currentTimeMillis());
		// "hh:mm aa" gives 12-hour time with an AM/PM marker, e.g. "03:45 PM"; the default locale
		// decides the marker text.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
		time = sdf.format(dt);
	}
	
	public List<Long> getTimeArray() {
		return timeArray;
	}

	public void setTimeArray(List<Long> timeArray) {
		this.timeArray = timeArray;
	}

	public int getBpm() {
		return bpm;
	}
	
	public void setBpm(int bpm) {
		this.bpm = bpm;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public int getCategory() {
		return category;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Double[] getPlot() {
		return plot;
	}
	
	public void setPlot(Double[] plot) {
		this.plot = plot;
	}
	
	public String getPlotPath() {
		return plotPath;
	}
	
	public void setPlotPath(String plot_path) {
		this.plotPath = plot_path;
	}
	
	public String getTags() {
		return tags;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
}
