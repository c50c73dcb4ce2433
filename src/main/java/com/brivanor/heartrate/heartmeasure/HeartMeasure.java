/*
 * Runs a progress timer on a Handler bound to the creating thread's Looper. startMeasureWithTime
 * posts a tick every hundredth of the total time, and each tick reports progress to the
 * controller. Once progress exceeds the total, the timer stops and measureDidFinish is called.
 */
package com.brivanor.heartrate.heartmeasure;

import android.os.Handler;

public class HeartMeasure {
	public class MeasureProgress {
		public long time;
		public long timeLeft;
	}
	
	private Handler measureHandler;
	private Runnable measureRunnable;
	private HeartMonitorController mController = null;
	
	private long mTime;
	private long mTimeInterval;
	private long mProgress;
	
	private boolean mIsMeasuring;
	
	public HeartMeasure(HeartMonitorController controller) {
		mController = controller;
		mIsMeasuring = false;
	}
	
	public boolean isMeasuring() {
		return mIsMeasuring;
	}
	
	public void startMeasureWithTime(long time) {
		mIsMeasuring = true;
		mTime = time;
		// postDelayed takes milliseconds, e.g. 30000 ms gives a tick every 300 ms.
		mTimeInterval = time/100;
		measureHandler = new Handler();
		measureRunnable = new Runnable() {
		    public void run() {
		    	updateMeasure();
		    }
		};
		measureHandler.postDelayed(measureRunnable, mTimeInterval);
		mProgress = 0;
	}
	
	void updateMeasure() {
		mProgress += mTimeInterval;
		MeasureProgress progressInfo = new MeasureProgress();
		progressInfo.time = mProgress;
		progressInfo.timeLeft = mTime - mProgress;
		// The comparison is strict, so progress equal to mTime is still reported with timeLeft 0
		// and the finish comes one tick later.
		if(mProgress > mTime) {
			stopMeasure();
			if(mController != null) { 
				mController.measureDidFinish();
			}
		} else {
			if(mController != null) {
				mController.measureDidMadeProgress(progressInfo);
				// Ticks are rescheduled only when a controller is set.
				measureHandler.postDelayed(measureRunnable, mTimeInterval);
			}
		}
	}
	
	void stopMeasure() {
		mIsMeasuring = false;
		if(measureHandler != null) {
			measureHandler.removeCallbacksAndMessages(null);
		}
	}
}
