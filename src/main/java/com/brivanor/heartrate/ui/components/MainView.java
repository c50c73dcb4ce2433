/*
 * Holds the tab container and three buttons, and swaps tab views in and out. setTab tears down the
 * current tab by calling onTabHidden, removing it from the container and unselecting its button.
 * It then constructs a fresh instance of the requested tab, adds it, calls onTabShown and selects
 * its button, recording the choice in mCurrentTab. hideTab performs only the teardown half and
 * leaves mCurrentTab unchanged. The result and calendar tabs share the calendar button.
 */
package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.ui.event.MainViewEventHandler;

public class MainView extends RelativeLayout{    
    
    public enum MainTab
    {
        TAB_UNKNOWN,
        TAB_MEASURE,
        TAB_RESULT,
        TAB_CALENDAR,
        TAB_SETTINGS,
    }
    
    
	private Context context;
	private RelativeLayout mTabLayout;
	
	private MeasureTab mMeasureTab; 
	private CalendarTab mCalendarTab;
	private ResultTab mResultTab;
	private SettingsTab mSettingsTab;
	/**
	 * Starts as TAB_UNKNOWN, which matches no case in the teardown switches, so the first setTab
	 * has nothing to remove.
	 */
	private MainTab mCurrentTab=MainTab.TAB_UNKNOWN;
	
 	private ImageButton mButtonMeasure;
	private ImageButton mButtonCalendar;
	private ImageButton mButtonSettings;
	
	public MainView(Context context) 
	{
		super(context);
		
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.main_view, this, true);
		
		mTabLayout = (RelativeLayout)findViewById(R.id.layout_tabs);
		
		mButtonMeasure = (ImageButton)findViewById(R.id.button_measure);
		mButtonCalendar = (ImageButton)findViewById(R.id.button_calendar);
		mButtonSettings = (ImageButton)findViewById(R.id.button_settings);
		
		// A single handler serves all three buttons.
		MainViewEventHandler mainViewHandler = new MainViewEventHandler(this);
		mButtonMeasure.setOnClickListener(mainViewHandler);
		mButtonCalendar.setOnClickListener(mainViewHandler);
		mButtonSettings.setOnClickListener(mainViewHandler);
	}
	
	public void setTab(MainTab selectTab)
	{
		TabLayoutBase currentTabLayout=null;
		ImageButton currentSelectedButton=null;
		// mCurrentTab still names the outgoing tab here, because it is updated only at the end of
		// this method.
		switch(mCurrentTab)
		{
		case TAB_MEASURE:
			currentTabLayout=mMeasureTab;
			currentSelectedButton=mButtonMeasure;
			break;
			
		case TAB_RESULT:
			currentTabLayout=mResultTab;
			currentSelectedButton=mButtonCalendar;
			break;
			
		case TAB_CALENDAR:
			currentTabLayout=mCalendarTab;
			currentSelectedButton=mButtonCalendar;
			break;
			
		case TAB_SETTINGS:
			currentTabLayout=mSettingsTab;
			currentSelectedButton=mButtonSettings;
			break;
		}
		
		if(currentTabLayout!=null){
			currentTabLayout.onTabHidden();
			mTabLayout.removeView(currentTabLayout);
		}
	
		if(currentSelectedButton!=null)
		{
			currentSelectedButton.setSelected(false);
		}		
		
		TabLayoutBase selectedTabLayout=null;
		ImageButton selectedButton=null;
		
		// Any tab without its own layout falls back to the measure tab
		switch(selectTab)
		{
		default:
			// A new tab object is built on every switch and overwrites the field, so nothing held
			// by the previous instance carries over.
			mMeasureTab = new MeasureTab(context);
			selectedTabLayout=mMeasureTab;
			// MeasureTab looks itself up by this id in surfaceCreated, so the id has to be set
			// before the tab is added and its surface is created.
			mMeasureTab.setId(R.id.layout_measure_tab);
			selectedButton=mButtonMeasure;
			break;
			
		case TAB_RESULT:
			mResultTab = new ResultTab(context);
			selectedTabLayout=mResultTab;
			mResultTab.setId(R.id.layout_result);
			selectedButton=mButtonCalendar;
			break;
			
		case TAB_CALENDAR:
			mCalendarTab = new CalendarTab(context);
			selectedTabLayout=mCalendarTab;
			mCalendarTab.setId(R.id.layout_calendar_tab);
			selectedButton=mButtonCalendar;
			break;
			
		case TAB_SETTINGS:
			mSettingsTab = new SettingsTab(context);
			selectedTabLayout=mSettingsTab;
			mSettingsTab.setId(R.id.layout_settings_tab);
			selectedButton=mButtonSettings;
			break;
		}
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTabLayout.addView(selectedTabLayout, relativeLayoutParams);
		selectedTabLayout.onTabShown();
		// Result highlights the calendar button too, matching the teardown mapping above.
		selectedButton.setSelected(true);
		mCurrentTab=selectTab;
	}
	
	/**
	 * After hideTab this still returns the hidden tab, which is what MainActivity.onPause saves.
	 */
	public MainTab getActiveTab()
    {
	    return mCurrentTab;
    }
	
	/**
	 * Returns the MeasureTab created most recently; it is null until the measure tab has been
	 * shown once, and may already be detached.
	 */
	public TabLayoutBase getMeasure() {
		
		return mMeasureTab;
	}
	
	/**
	 * Keeps mCurrentTab unchanged, so the activity can still read and save which tab was open
	 * after the view is emptied.
	 */
	public void hideTab()
	{
	    TabLayoutBase currentTabLayout=null;
        ImageButton currentSelectedButton=null;
        switch(mCurrentTab)
        {
        case TAB_MEASURE:
            currentTabLayout=mMeasureTab;
            currentSelectedButton=mButtonMeasure;
            break;
            
        case TAB_RESULT:
            currentTabLayout=mResultTab;
            currentSelectedButton=mButtonCalendar;
            break;
            
        case TAB_CALENDAR:
            currentTabLayout=mCalendarTab;
            currentSelectedButton=mButtonCalendar;
            break;
            
        case TAB_SETTINGS:
            currentTabLayout=mSettingsTab;
            currentSelectedButton=mButtonSettings;
            break;
        }
        
        if(currentTabLayout!=null){
            currentTabLayout.onTabHidden();
            mTabLayout.removeView(currentTabLayout);
        }
    
        if(currentSelectedButton!=null)
        {
            currentSelectedButton.setSelected(false);
        }  
	}
	
	
}
