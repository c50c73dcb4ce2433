package com.brivanor.heartrate.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.ui.components.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom layout element consisting of a circular milestone bar, a monitor for the real-time heart rate data readings relative to the time
 * and the average heart rate value reached.
 */
public class MeasureProgressBar extends RelativeLayout {

	// background spinner
	private ImageView progress;
	// red array to be displayed in the middle
	private ImageView plot;
	// spinner point
	private ImageView point;
	// layout wrapper
	private RelativeLayout progressWrapper;

	// total bitmap progress width and height in pixels

	private int progressWidth;
	private int progressHeight;
	private Integer plotWidth;
	private Integer plotHeight;
	private Integer totalWidth;
	private Integer totalHeight;
	private Integer pointWidth;
	private Integer pointHeight;
	// red data array
	private List<Double> redArray;
	private double redMax;
	private double redMin;
	// with the red x axe time time array
	private List<Long> timeArray;
	// y axe offset for drawing (in pixels)
	private float yRedOffset;
	// x axe time offset in pixels, per millisecond point
	private float xMillisecOffset;

	// bpm text
	private TextView bpmText;
	// dummy zero text
	private TextView dummyZero;

	// average heart rate value
	private int bpm;

	// default constructor
	public MeasureProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.progress_bar, this);
		setupViewItems();
	}

	/**
	 * Sets all of the custom view items in the layout.
	 */
	private void setupViewItems() {

		progressWrapper = (RelativeLayout)findViewById(R.id.progressWrapper);
		dummyZero = (TextView)findViewById(R.id.bpm_zero_text);
		bpmText = (TextView)findViewById(R.id.bpm_text);
		progress = (ImageView)findViewById(R.id.spinner_image);
		point = (ImageView)findViewById(R.id.point);
		plot = (ImageView)findViewById(R.id.plot);

		bpmText.setText("00");
		bpmText.setTextColor(Color.WHITE);

		redArray = new ArrayList<Double>();
		timeArray = new ArrayList<Long>();
		redMax = 0;
		// min value saved as maximum int32 value
		redMin = Integer.MAX_VALUE;

		// observers used for confirming the state of the drawn items for positioning

		ViewTreeObserver vtoPoint = point.getViewTreeObserver();

		if(vtoPoint.isAlive()) {
			vtoPoint.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener( ) {

				@Override
				public boolean onPreDraw() {
					pointWidth = point.getMeasuredWidth();
					pointHeight = point.getMeasuredHeight();
					point.getViewTreeObserver().removeOnPreDrawListener(this);
					positionPoint();
					return true;
				}
			});
		}

		ViewTreeObserver vtoPlot = plot.getViewTreeObserver();

		if(vtoPlot.isAlive()) {
			vtoPlot.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener( ) {

				@Override
				public boolean onPreDraw() {
					plotWidth = plot.getMeasuredWidth();
					plotHeight = plot.getMeasuredHeight();
					// set only once here!
					xMillisecOffset = plotWidth/15000.0f;
					plot.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}

		ViewTreeObserver vtoWrapper = progressWrapper.getViewTreeObserver();

		if(vtoWrapper.isAlive()) {
			vtoWrapper.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener( ) {

				@Override
				public boolean onPreDraw() {
					totalWidth = progressWrapper.getMeasuredWidth();
					totalHeight = progressWrapper.getMeasuredHeight();
					progressWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
					positionPoint();
					return true;
				}
			});
		}

		ViewTreeObserver vtoProgress = progress.getViewTreeObserver();

		if(vtoProgress.isAlive()) {
			vtoProgress.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener( ) {

				@Override
				public boolean onPreDraw() {
					progressWidth = progress.getMeasuredWidth();
					progressHeight= progress.getMeasuredHeight();
					positionPoint();
					progress.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
	}

	/**
	 * Positions the ball in the circular progress bar before any result is produced.
	 */
	private void positionPoint() {
		// Layout sizes arrive from separate pre-draw listeners in no fixed order, so positioning
		// waits until the wrapper, the point and the progress image are all measured.
		if(totalWidth != null && totalHeight != null && pointWidth != null && pointHeight != null && progressWidth > 0 && progressHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point.getLayoutParams();
			// The ring stroke is about 4% of the bitmap width, halved; e.g. for 500 px,
			// (int)(20.08)/2 gives 10.
			int stroke = ((int)(0.04016 * progressWidth))/2;
			// place the ball at the right end of the ring
			params.leftMargin = ((totalWidth - progressWidth)/2 + progressWidth  - pointWidth/2 - stroke/2);
			params.topMargin = ((totalHeight - progressHeight)/2 + progressHeight/2 - pointHeight/2);
			point.setLayoutParams(params);
			// call progress by default
			drawProgress(0.0f,100);
		}

	}

	/**
	 * Animates the ball in the circular progress bar, according to the given amount of progress.
	 * @param progressAmount
	 * @param total 
	 */
	public void positionPoint(float progressAmount,final int total) {
		int stroke = ((int)(0.04016 * progressWidth))/2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point.getLayoutParams();
		// intermediate points
		if(progressAmount > 0.0f && progressAmount < 100.0f) {
			// Converts progress to an arc angle; e.g. 25 of 100 gives 360/(100/25) = 90 degrees.
			// Angle 0 is the right end of the ring, and larger angles go clockwise because screen
			// y grows downward.
			float degrees = (360.0f/ (total/progressAmount));
			// convert degrees to radians
			float degreesRad = (float) (degrees * Math.PI) / 180;
			// put the vertex in the middle "+" position
			params.leftMargin = (int) ((totalWidth - progressWidth)/2 + progressWidth/2 - pointWidth/2 + Math.cos(degreesRad)* ((progressWidth - stroke)/2));
			params.topMargin = (int)((totalHeight - progressHeight)/2 + progressHeight/2 - pointHeight/2 + Math.sin(degreesRad)* ((progressWidth - stroke)/2));
			point.setLayoutParams(params);
		}
		// 100% position
		else if(progressAmount == 100.0f) {
			params.leftMargin = ((totalWidth - progressWidth)/2 + progressWidth  - pointWidth/2 - stroke/2);
			params.topMargin = ((totalHeight - progressHeight)/2 + progressHeight/2 - pointHeight/2);
			point.setLayoutParams(params);
		}
	}


	/**
	 * Resets the bpm rate, as well as the positioning of the ball in the progress bar.
	 * Also resets the red array and time array values.
	 */
	public void reset() {
		// New lists are made rather than cleared, so lists handed out earlier by getTime keep
		// their old contents.
		redArray = new ArrayList<Double>();
		timeArray = new ArrayList<Long>();
		redMax = 0;
		// min value saved as maximum int32 value
		redMin = Integer.MAX_VALUE;
		
		// View changes are passed to MainActivity.run, while the data reset above happens on the
		// calling thread at once.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				setBpm(0);
				positionPoint();
				plot.setImageBitmap(null);
			}
		};
		MainActivity.run(r);
	}


	/**
	 * Draws the bitmap of the progress bar, with the given amount of progress.
	 * @param progressAmount
	 * @param total
	 */
	public void drawProgress(float progressAmount, int total) {

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap progressBitmap = Bitmap.createBitmap(progressWidth, progressHeight, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(progressBitmap);
		canvas.drawColor(Color.argb(255, 180, 207, 239));
		paint.setStyle(Paint.Style.FILL);

		int stroke = ((int)(0.04016 * progressWidth))/2;

		paint.setColor(Color.WHITE);
		// Layers are drawn in order: a white disc, the progress wedge over it, then a
		// background-coloured inner disc that leaves only a ring of width stroke visible.
		canvas.drawCircle((progressWidth)/2,(progressHeight)/2, progressWidth /2, paint);

		// draw the arc animation of the circular progress bar
		if(progressAmount > 0.0f && progressAmount < 100.0f) {
			paint.setColor(Color.argb(255,167,144,226));
			// The wedge is drawn with useCenter true; the inner disc drawn next hides its middle.
			canvas.drawArc(new RectF(0, 0, progressWidth, progressHeight), 0, (360.0f/ (total/progressAmount)), true, paint);
		}
		else if(progressAmount == 100.0f) {
			paint.setColor(Color.argb(255,167,144,226));
			canvas.drawCircle((progressWidth)/2,(progressHeight)/2, progressWidth /2, paint);
		}

		paint.setColor(Color.argb(255,180, 207, 239));
		canvas.drawCircle((progressWidth)/2,(progressHeight)/2, progressWidth /2 - stroke, paint);

		progress.setImageBitmap(progressBitmap);
	}

	/**
	 * Returns the red values array. 
	 * @return The red values detected by the camera since the last reset.
	 */
	public Double[] getPlot() {
		return redArray != null ? redArray.toArray(new Double[redArray.size()]) : null;
	}

	/**
	 * Draws the camera plot data.
	 * @param red
	 * @param currentTime
	 */
	public void drawPlot(double red, long currentTime) {

		// add data to collection
		redArray.add(red);
		timeArray.add(currentTime);
		// calculate the maximum in the set
		if(red > redMax) {
			redMax = red;
		}
		// calculate the minimum in the set
		if(red < redMin) {
			redMin = red;
		}

		// The +1 keeps the divisor at least 1, so a flat signal (max equal to min) or a single
		// sample never divides by zero; e.g. with plotHeight 300, max 120 and min 100, each red
		// unit is 300/21, about 14.3 pixels.
		yRedOffset = plotHeight/((float)(redMax - redMin + 1));
		// get the array length
		int n = redArray.size();
		// line segments, four coordinates each

		final float[] points = new float[(n-1) * 4];

		for(int i = n - 1; i > 0; i--) {
			// current point
			points[(n-1-i)*4] = plotWidth - (currentTime - timeArray.get(i)) * xMillisecOffset;
			// The y axis is inverted so the highest red value is drawn at the top (y 0) and the
			// lowest at the bottom.
			points[(n-1-i)*4+1] = (float) ((redMax - redArray.get(i))*yRedOffset);
			// get the next point
			points[(n-1-i)*4+2] = plotWidth - (currentTime - timeArray.get(i-1)) * xMillisecOffset;
			points[(n-1-i)*4+3] = (float) ((redMax - redArray.get(i-1))*yRedOffset);
		}
		// draw the plot
		Runnable r = new Runnable() {

			@Override
			public void run() {

				final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Bitmap creation and drawing happen inside the runnable; the points array is
				// filled before it is posted and is not changed afterwards.
				Bitmap plotBitmap = Bitmap.createBitmap(plotWidth, plotHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(plotBitmap);
				canvas.drawColor(Color.argb(255, 180, 207, 239));
				paint.setColor(Color.argb(255,55,103,157));
				paint.setStrokeWidth(3f);
				// real plot line drawing
				canvas.drawLines(points,paint);
				plot.setImageBitmap(plotBitmap);
			}
		};
		MainActivity.run(r);
	}

	/**
	 * Returns the time values array to be drawn.
	 * @return
	 */
	public List<Long> getTime() {
		// Returns the live list, not a copy.
		return timeArray;
	}

	/**
	 * Sets the average heart rate value.
	 * @param bpm
	 */
	public void setBpm(final int bpm) {
		this.bpm = bpm;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// no dummy zero when the value is at least 100
				if(bpm >= 100) {
					dummyZero.setVisibility(View.GONE);
				}
				else {
					dummyZero.setVisibility(View.VISIBLE);
				}
				if(bpm >= 10) {
					bpmText.setText (String.valueOf(bpm));
				}
				else {
					bpmText.setText("0" + String.valueOf(bpm));
				}
				if(bpm == 0) {
					// reset bpm
					bpmText.setTextColor(Color.WHITE);
				}
				else {
					bpmText.setTextColor(getResources().getColor(R.color.heart_rate_pink_color));
				}

			}
		};
		MainActivity.run(r);
	}

	/**
	 * Returns the average heart rate value.
	 * @return 
	 */
	public int getBpm() {
		return bpm;
	}

}
