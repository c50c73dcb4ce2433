/*
 * Drives a camera-based pulse measurement and its screen. The back camera is opened on its own
 * looper thread, with the torch on when the device has a flash and at the smallest supported
 * preview size. Each preview frame goes to HeartBeatProcessor, which was built with this
 * controller. Finger, filtered-signal and BPM updates arrive through the public methods, which
 * feed HeartRateDataAggregator and the progress bar, start a 15-second HeartMeasure once a nonzero
 * BPM arrives with a finger on the lens, and post label, dialog and progress changes through
 * MainActivity.run. When the measure finishes, the result is stored in Variables, the result tab
 * is shown and the camera is released.
 */
package com.brivanor.heartrate.heartmeasure;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.brivanor.heartrate.HeartRateApp;
import com.brivanor.heartrate.R;
import com.brivanor.heartrate.bean.HeartMeasureResult;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView;
import com.brivanor.heartrate.ui.components.MeasureTab;
import com.brivanor.heartrate.ui.controls.CustomizeDialog;
import com.brivanor.heartrate.ui.controls.MeasureProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HeartMonitorController implements Camera.PreviewCallback{
	/**
	 * Last finger state from didChangeProcessingStatus; updateBPM starts a measure only while it
	 * is true and a camera session exists.
	 */
	private boolean mIsFingerOnCamera			= false;
	private HeartBeatProcessor mHeartBeatProcessor  = null;
	private HeartRateDataAggregator mHeartBeatAggregator = null;

	private HeartMeasure mMeasure				= null;
	private MeasureTab mParentUI						= null;
	private MeasureProgressBar progressBar;

	private Camera mCameraSession						= null;
	private SurfaceHolder mCameraSurfaceHolder   = null;

	//video preview
	private   int 	mPreviewWidth = 0;
	/**
	 * Chosen on the first startCamera and kept for later starts, since the selection loop runs
	 * only while both are 0.
	 */
	private   int 	mPreviewHeight = 0;
	/**
	 * Static, so the hint dialog and its handler are shared by every controller instance.
	 */
	private static CustomizeDialog dialog;
	private static Handler popupFingerPositionHandler;
	private View mParentWrapper;
	/**
	 * True from the moment the 7-second hint is scheduled until a finger with motion or a zero BPM
	 * cancels it. It keeps the no-finger path from rescheduling on every status change, and it
	 * gates whether a dismissed hint is shown again.
	 */
	private boolean popupThreadRunning = false;

	public HeartMonitorController( MeasureTab parentUI, SurfaceHolder cameraSurfaceHolder, MeasureProgressBar progressBar, View parentWrapper ) {
		mCameraSurfaceHolder   = cameraSurfaceHolder;
		mParentUI			   = parentUI;
		this.progressBar = progressBar;
		mParentWrapper   = parentWrapper;
		boolean torchIsSupported = false;
		if (HeartRateApp.mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			torchIsSupported = true;
		}

		if( mMeasure == null )
			mMeasure = new HeartMeasure( this );

		if( mHeartBeatAggregator== null )
			mHeartBeatAggregator = new HeartRateDataAggregator();

		if( mHeartBeatProcessor == null )
			mHeartBeatProcessor = new HeartBeatProcessor( this, torchIsSupported );

		// Shows the finger position hint dialog, and schedules it again after it is dismissed
		popupFingerPositionRunnable = new Runnable() {
			@Override
			public void run() {
				// Shows a fresh dialog only if the previous one was dismissed and the hint is
				// still wanted; a showing dialog is left alone. Dismissing re-posts this runnable
				// after 7000 ms, so the hint returns every 7 seconds until the handler's callbacks
				// are removed.
				if(dialog!=null&&!dialog.isShowing()&& popupThreadRunning) {
					dialog = new CustomizeDialog(mParentUI.getContext(), MeasureTab.class);
					dialog.setCancelable(true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (dialog != null) dialog.dismiss();
							popupFingerPositionHandler.postDelayed(popupFingerPositionRunnable, 7000);
						}
					});
					dialog.show();
				}else{
					// The very first hint creates the dialog whatever popupThreadRunning holds.
					if(dialog==null){
						dialog = new CustomizeDialog(mParentUI.getContext(), MeasureTab.class);
						dialog.setCancelable(true);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (dialog != null) dialog.dismiss();
								popupFingerPositionHandler.postDelayed(popupFingerPositionRunnable, 7000);
							}
						});
						dialog.show();
					}
				}
			}
		};
	}



	private Runnable popupFingerPositionRunnable;

	public void startMeasuring(){
		// Called on every nonzero BPM, so this guard keeps a running 15-second measure from being
		// restarted.
		if(mMeasure.isMeasuring())
			return;
		//Reset progress bar
		progressBar.setBpm(0);
		//Update the state label on the UI thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				((TextView)mParentWrapper.findViewById(R.id.current_state)).setText("MEASURING");
			}
		};
		MainActivity.run( r );
		//Start measuring
		mMeasure.startMeasureWithTime( 15000L );
	}

	public void stopMeasuring(){
		//Reset progress bar
		progressBar.setBpm(0);
		//Stop measuring
		mMeasure.stopMeasure();
		//Reset the UI on the UI thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				mParentWrapper.findViewById(R.id.seconds_left).setVisibility(View.INVISIBLE);
				((TextView)mParentWrapper.findViewById(R.id.seconds)).setText("15s");
				progressBar.reset();
				if(dialog!=null&& dialog.isShowing()){
					dialog.dismiss();
				}
                if(popupFingerPositionHandler!=null){
                    popupFingerPositionHandler.removeCallbacksAndMessages(null);
                }
			}
		};
		MainActivity.run( r );
	}

	//Opens the camera on its own looper thread
	static class CameraHandlerThread extends HandlerThread {
		Handler mHandler = null;
		HeartMonitorController mController = null;
		int	mCameraIndex   = 0;

		/**
		 * Starting the thread here lets getLooper return a live looper, so mHandler posts onto
		 * this thread.
		 */
		CameraHandlerThread( HeartMonitorController controller, int cameraIndex ) {
			super( "CameraHandlerThread" );
			start();
			mHandler = new Handler( getLooper() );
			mController = controller;
			mCameraIndex = cameraIndex;
		}

		synchronized void notifyCameraStarted() {
			notify();
		}

		/**
		 * Posts the camera open to this thread and blocks the caller in wait until it is notified.
		 * The caller must hold this object's monitor, as startCamera does. Because
		 * notifyCameraStarted is synchronized, notify cannot run before wait releases the monitor,
		 * so the wakeup is not lost. An interrupt is swallowed and returns early.
		 */
		void startCamera() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mController.startCameraOnCurrentThread( mCameraIndex );
					notifyCameraStarted();
				}
			});
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
	}

	private CameraHandlerThread mCameraThread = null;

	/**
	 * Any earlier session is released first so the camera can be reopened. The first back-facing
	 * camera is chosen, or index 0 if none faces back. With no cameras, it returns without opening
	 * anything or notifying the tab.
	 */
	public void startCamera() {
		if( mCameraSession != null ) {
			mCameraSession.stopPreview();
			mCameraSession.release();
			mCameraSession = null;
		}

		// Check whether the device has a camera flash.
		boolean torchIsSupported = false;
		if (HeartRateApp.mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			torchIsSupported = true;
		}

		int numCameras = Camera.getNumberOfCameras();
		if( numCameras == 0 )
			return;

		int cameraIndex = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for( int i = 0; i < numCameras; i++ ) {
			Camera.getCameraInfo( i, cameraInfo );
			if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
				cameraIndex = i;
				break;
			}
		}

		// A new thread is built on every call; mCameraSession is set on that thread and read here
		// only after the wait returns.
		mCameraThread = new CameraHandlerThread( this, cameraIndex );
		synchronized( mCameraThread ) {
			mCameraThread.startCamera();
		}

		mCameraSession.setDisplayOrientation( 90 );

		try {
			mCameraSession.setPreviewDisplay( mCameraSurfaceHolder );
		} catch (IOException e) {
			e.printStackTrace();
		}
		// From here on, every preview frame reaches onPreviewFrame.
		mCameraSession.setPreviewCallback(this);

		Camera.Parameters parameters = mCameraSession.getParameters();
		if ( torchIsSupported ) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}

		// Use the smallest supported preview size.
		if( mPreviewWidth == 0 && mPreviewHeight == 0 ){
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			// Keeps the size with the smallest pixel area. For 640x480, 320x240 and 176x144 the
			// areas are 307200, 76800 and 25344, so 176x144 wins; ties keep the earlier size.
			for( int i = 0; i < sizes.size(); ++i ){
				Camera.Size cs = sizes.get(i);
				if( mPreviewWidth == 0 && mPreviewHeight == 0 ){
					mPreviewWidth = cs.width;
					mPreviewHeight = cs.height;
				}
				else if( cs.width * cs.height < mPreviewWidth * mPreviewHeight ){
					mPreviewWidth = cs.width;
					mPreviewHeight = cs.height;
				}
			}
		}

		parameters.setPreviewSize( mPreviewWidth, mPreviewHeight );
		mCameraSession.setParameters(parameters);
		mCameraSession.startPreview();

		// The tab is notified only after the preview has started.
		mParentUI.onCameraStarted();
	}

	public void stopCamera() {
		if( mCameraSession != null ) {
			mCameraSession.stopPreview();
			mCameraSession.release();
			mCameraSession = null;
		}

		// Quitting ends the looper thread; it is not reused, since startCamera builds a new one.
		if( mCameraThread != null ) {
			mCameraThread.quit();
		}
	}

	public void resetData() {
		// Does nothing unless a session is open and a measure is in progress.
		if (mCameraSession != null && mMeasure.isMeasuring())
			stopMeasuring();
	}

	public void addLowPassValue( double value, int motionAvg ) {
		// Plots the filtered value against the current wall-clock time only while motion is
		// reported.
		if( motionAvg > 0 ) {
			progressBar.drawPlot(value,System.currentTimeMillis());
		}
	}


	public void updateBPM( int bpm, float accuracy ) {
		// Every reading, including 0, goes to the aggregator.
		mHeartBeatAggregator.addBPM( bpm, accuracy );

		progressBar.setBpm(bpm);
		if( mIsFingerOnCamera && mCameraSession != null )
		{
			// A nonzero BPM with a finger present starts the measure. Zero sets the label back to
			// detecting and cancels the hint.
			if( bpm > 0 ){
				startMeasuring();
			}
			else{
				//Update the state label on the UI thread
				Runnable r = new Runnable() {
					@Override
					public void run() {
						((TextView) mParentWrapper.findViewById(R.id.current_state)).setText("DETECTING PULSE");
                        if(popupFingerPositionHandler!=null) {
                            popupFingerPositionHandler.removeCallbacksAndMessages(null);
                        }
						if(dialog!=null){
							dialog.dismiss();
						}

		                popupThreadRunning = false;
					}
				};
				MainActivity.run( r );
			}
		}
	}

	public void didChangeProcessingStatus( boolean finger, int motionAvg ){
		// No finger sets the prompt and schedules the hint once. A finger with positive motion
		// cancels it. A finger with no motion changes nothing on screen.
		if( !finger )
		{
			//Ask for the finger and schedule the hint dialog on the UI thread
			Runnable r = new Runnable() {
				@Override
				public void run() {
					((TextView) mParentWrapper.findViewById(R.id.current_state)).setText("Place finger on Camera Lens");
					if(!popupThreadRunning) {
						if (popupFingerPositionHandler != null) {
							popupFingerPositionHandler.removeCallbacksAndMessages(null);
						}
						// new Handler() binds to the looper of the thread running this block, so
						// the hint and its re-posts run there.
						popupFingerPositionHandler = new Handler();
						popupFingerPositionHandler.postDelayed(popupFingerPositionRunnable, 7000);
						popupThreadRunning = true;
					}
				}
			};
			MainActivity.run( r );
		}else if(motionAvg>0) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					((TextView) mParentWrapper.findViewById(R.id.current_state)).setText("DETECTING PULSE");
					if(popupFingerPositionHandler!=null) {
						popupFingerPositionHandler.removeCallbacksAndMessages(null);
					}
					if(dialog!=null){
						dialog.dismiss();
					}
					popupThreadRunning = false;
				}
			};
			MainActivity.run( r );
		}
		// Updated after the UI work is posted, so updateBPM sees the new finger state on its next
		// call.
		mIsFingerOnCamera = finger;
	}


	//Measure Slot
	public void measureDidMadeProgress( HeartMeasure.MeasureProgress progressInfo ) {
		// Progress is ignored once measuring has stopped.
		if (mMeasure.isMeasuring()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					mParentWrapper.findViewById(R.id.seconds_left).setVisibility(View.VISIBLE);
					// Maps elapsed milliseconds onto a 0 to 100 scale over the 15000 ms measure;
					// at 6000 ms the bar and marker sit at 40.
					progressBar.drawProgress(progressInfo.time * 100.0f / 15000.0f, 100);
					progressBar.positionPoint(progressInfo.time * 100.0f / 15000.0f, 100);
					((TextView) mParentWrapper.findViewById(R.id.seconds)).setText(String.valueOf(15L - progressInfo.time / 1000L) + "s");
				}
			};
			MainActivity.run(r);
		}
	}

	public void measureDidFinish() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(popupFingerPositionHandler!=null){
					popupFingerPositionHandler.removeCallbacksAndMessages(null);
				}
                // The result is built from the processor's BPM and the bar's plot and time before
                // stopMeasuring resets the progress bar.
                final HeartMeasureResult newResult = new HeartMeasureResult(mHeartBeatProcessor.getBpm(),progressBar.getPlot(),progressBar.getTime());
                Variables.currentResult = newResult;
                if(Variables.measureResults==null){
                    Variables.measureResults = new ArrayList<>();
                }
                Variables.measureResults.add(newResult);
                Variables.selectedResult = -1;
                ((MainActivity) progressBar.getContext()).setTab(MainView.MainTab.TAB_RESULT);
                // Stops the measure and then the camera after the tab switch; stopMeasuring posts
                // its own UI reset.
                stopMeasuring();
                stopCamera();
			}
		};
		MainActivity.run( r );
	}

	//Callback
	final void startCameraOnCurrentThread( int cameraIndex ) {
		// Runs on CameraHandlerThread. Camera delivers callbacks such as onPreviewFrame on the
		// looper of the thread that opened it, so frame processing stays on that thread.
		mCameraSession =  Camera.open( cameraIndex );
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Passes each raw frame with the preview size chosen in startCamera.
		mHeartBeatProcessor.addFrame( data, mPreviewWidth, mPreviewHeight );
	}
}
