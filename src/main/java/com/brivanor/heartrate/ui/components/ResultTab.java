/*
 * Shows Variables.currentResult: its bpm, date and time, a heart-rate zone derived from the user's
 * minimum and maximum settings, its tags and notes, and a line plot of its samples. The view is
 * refilled each time the tab is shown. For an unselected result that has no tags, a tags dialog
 * opens first. Hiding the tab writes the edited notes back into the result and dismisses the
 * dialog. The plot waits until layout has measured the image view, then is rendered into a bitmap
 * through MainActivity.run.
 */
package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.controls.CustomizeDialog;
import com.brivanor.heartrate.ui.event.ResultEventHandler;

public class ResultTab extends TabLayoutBase{
	
	private CustomizeDialog dialog;
	private Context context;
	private ImageView plot;
	private int plotWidth;
	private int plotHeight;
	/**
	 * Vertical scale in pixels per unit of sample value, set in drawPlot.
	 */
	private float yRedOffset;
	/**
	 * Horizontal scale in pixels per millisecond, set once the plot view is measured.
	 */
	private float xMillisecOffset;
	/**
	 * Static reference to the tags text view, reassigned by every generateView.
	 */
	public static TextView tags;
	
	public ResultTab(Context context){
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.result_tab, this, true);
		
		ResultEventHandler resultHandler = new ResultEventHandler(context);
		
		findViewById(R.id.result_back_arrow).setOnClickListener(resultHandler);
		findViewById(R.id.header_calendar_text).setOnClickListener(resultHandler);
		findViewById(R.id.delete_btn).setOnClickListener(resultHandler);
	}
	
	@Override
	public void onTabShown() {
		super.onTabShown();
		// A selection of -1 marks a result that was not opened from the list; currentResult must
		// be non-null here, because getTags is called before generateView's null check.
		if (Variables.selectedResult == -1 && Variables.currentResult.getTags().length() == 0) {
	
			showTagsDialog();
		}
		generateView();
	}
	
	@Override
	public void onTabHidden() {
		super.onTabHidden();
		String notes = ((EditText)findViewById(R.id.notes)).getText().toString();
		// MainActivity.onPause calls hideTab before saveResults, so the notes written here get
		// persisted.
		Variables.currentResult.setNotes(notes);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void showTagsDialog() {
		dialog = new CustomizeDialog(context, ResultTab.class);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void generateView() {
		if (Variables.currentResult != null) {
		
			((TextView)findViewById(R.id.result_heart_rate)).setText(Variables.currentResult.getBpm()+"");
			((TextView)findViewById(R.id.result_date)).setText(Variables.currentResult.getDate());
			((TextView)findViewById(R.id.result_time)).setText(Variables.currentResult.getTime());
			
			int minHeartRate = Variables.sharedPrefs.getInt("minHeartRate", 80);
			int maxHeartRate = Variables.sharedPrefs.getInt("maxHeartRate", 180);
			// The range is split into six zones with integer division. Example: the defaults 80
			// and 180 give offset 16 and thresholds 96, 112, 128, 144 and 160, so a bpm of 130
			// fails the first three tests and lands in cardio.
			int offset = (maxHeartRate - minHeartRate) / 6;
			
			if (Variables.currentResult.getBpm() < minHeartRate + offset) {
				setCategoryViewColor(R.id.result_resting_text);
				setCategoryIcon(R.id.result_line1);
				
			}
			else if (Variables.currentResult.getBpm() < minHeartRate + offset * 2) {
				setCategoryViewColor(R.id.result_warm_up_text);
				setCategoryIcon(R.id.result_line2);
			}
			else if (Variables.currentResult.getBpm() < minHeartRate + offset * 3) {
				setCategoryViewColor(R.id.result_fat_burn_text);
				setCategoryIcon(R.id.result_line3);
			}
			else if (Variables.currentResult.getBpm() < minHeartRate + offset * 4) {
				setCategoryViewColor(R.id.result_cardio_text);
				setCategoryIcon(R.id.result_line4);
			}
			else if (Variables.currentResult.getBpm() < minHeartRate + offset * 5) {
				setCategoryViewColor(R.id.result_extreme_cardio_text);
				setCategoryIcon(R.id.result_line5);
			}
			else {
				setCategoryViewColor(R.id.result_max_text);
				setCategoryIcon(R.id.result_line6);
			}
			
			setPlot();
		
			tags = (TextView)findViewById(R.id.tags);
			tags.setText(Variables.currentResult.getTags());
			((EditText)findViewById(R.id.notes)).setText(Variables.currentResult.getNotes());
			
		}
	}
	
	/**
	 * All six segments are reset to inactive first; the two ends use their own left and right
	 * drawables, and any middle segment uses the shared middle one.
	 */
	private void setCategoryIcon(int id) {
		((ImageView)findViewById(R.id.result_line1)).setImageResource(R.drawable.result_line_left);
		((ImageView)findViewById(R.id.result_line2)).setImageResource(R.drawable.result_line_middle);
		((ImageView)findViewById(R.id.result_line3)).setImageResource(R.drawable.result_line_middle);
		((ImageView)findViewById(R.id.result_line4)).setImageResource(R.drawable.result_line_middle);
		((ImageView)findViewById(R.id.result_line5)).setImageResource(R.drawable.result_line_middle);
		((ImageView)findViewById(R.id.result_line6)).setImageResource(R.drawable.result_line_right);
		
		
		if (id == R.id.result_line1) {
			((ImageView)findViewById(R.id.result_line1)).setImageResource(R.drawable.result_line_left_active);
		}
		else if (id == R.id.result_line6) {
			((ImageView)findViewById(R.id.result_line6)).setImageResource(R.drawable.result_line_right_active);
		}
		else {
			((ImageView)findViewById(id)).setImageResource(R.drawable.result_line_middle_active);
		}
	}
	
	/**
	 * All six labels are reset to black, then only the given one is highlighted.
	 */
	private void setCategoryViewColor(int id) {
		
		((TextView)findViewById(R.id.result_resting_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.result_warm_up_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.result_fat_burn_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.result_cardio_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.result_extreme_cardio_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.result_max_text)).setTextColor(Color.BLACK);
		
		((TextView)findViewById(id)).setTextColor(Color.rgb(55, 103, 157));
	}
	
	private void setPlot() {
		plot = (ImageView)findViewById(R.id.graph);
		ViewTreeObserver vtoPlot = plot.getViewTreeObserver();
		// The listener is added only while the observer is still alive, because a dead observer
		// throws when listeners are added.
		if (vtoPlot.isAlive()) {
			
			vtoPlot.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		    	public boolean onPreDraw() {
		    		plotWidth = plot.getMeasuredWidth();
		    		plotHeight = plot.getMeasuredHeight();
		    		// The full width spans 15000 ms. Example: a width of 1080 px gives 0.072 px
		    		// per ms.
		    		xMillisecOffset = ((float)plotWidth)/15000;
		    		
		    		// The listener removes itself, so the plot is drawn once, on the first
		    		// pre-draw after measurement.
		    		plot.getViewTreeObserver().removeOnPreDrawListener(this);
		    		drawPlot();
		    		return true;
		    	}
			});
		}
	}
	
	private void drawPlot() {
		double redMax = 0;
		double redMin = Integer.MAX_VALUE;
		for (double redValue : Variables.currentResult.getPlot()) {
			if (redValue > redMax) {
				redMax = redValue;
			}
			if (redValue < redMin) {
				redMin = redValue;
			}
		}
		// The +1 keeps the divisor non-zero when all samples are equal. Example: max 200, min 150
		// and height 300 give 300/51, about 5.88 px per unit.
		yRedOffset = plotHeight / (float)(redMax - redMin + 1);
		
		int n = Variables.currentResult.getPlot().length;
		// n samples give n-1 segments, each stored as four floats (x0, y0, x1, y1) in the order
		// Canvas.drawLines expects.
		final float[] points = new float[(n - 1) * 4];
		
		// Walks from the newest sample backwards. Each x is the right edge minus the sample's age
		// relative to the newest sample, so the newest sample sits at plotWidth and anything older
		// than 15 s falls left of zero. Example: newest at 20000 ms and a sample at 17000 ms gives
		// x = width - 3000 * xMillisecOffset.
		for (int i = n - 1; i > 0; i--) {
			points[(n - 1 - i) * 4] = plotWidth - (Variables.currentResult.getTimeArray().get(n - 1) - Variables.currentResult.getTimeArray().get(i)) * xMillisecOffset;
			// y is measured down from redMax, so the largest sample sits at the top edge (y = 0).
			points[(n - 1 - i) * 4 + 1] = (float)((redMax - Variables.currentResult.getPlot()[i]) * yRedOffset);
			points[(n - 1 - i) * 4 + 2] = plotWidth - (Variables.currentResult.getTimeArray().get(n - 1) - Variables.currentResult.getTimeArray().get(i - 1)) * xMillisecOffset;
			points[(n - 1 - i) * 4 + 3] = (float)((redMax - Variables.currentResult.getPlot()[i - 1]) * yRedOffset);
		
		}
		
		Runnable r = new Runnable() {
			public void run() {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				// The bitmap matches the measured view size, and its background colour has zero
				// alpha, so it is fully transparent.
				Bitmap plotBitmap = Bitmap.createBitmap(plotWidth, plotHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(plotBitmap);
				
				canvas.drawColor(Color.argb(0, 180, 207, 239));
				paint.setColor(Color.argb(255, 55, 103, 157));
				paint.setStrokeWidth(3);
				canvas.drawLines(points, paint);
				
				plot.setImageBitmap(plotBitmap);
			}
		};
		// The drawing and setImageBitmap are posted to the UI thread through MainActivity's static
		// context.
		MainActivity.run(r);
		
	}

	
}
