/*
 * Measurement tab with a camera preview surface and a progress bar. Once the surface exists, a
 * HeartMonitorController is built from the surface holder, the progress bar and this tab, and the
 * camera starts. Hiding the tab stops measuring and the camera. While the tab is shown, the screen
 * stays on.
 */
package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.heartmeasure.HeartMonitorController;
import com.brivanor.heartrate.ui.controls.MeasureProgressBar;

public class MeasureTab extends TabLayoutBase implements SurfaceHolder.Callback 
{
	private HeartMonitorController mHeartMonitor = null;
	private MeasureProgressBar progressBar;
	private SurfaceView mCameraSurface = null;
	private SurfaceHolder mCameraSurfaceHolder = null;
	
	public MeasureTab(Context context)
	{
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.measure_tab, this, true);
		
		progressBar = (MeasureProgressBar)findViewById(R.id.progress);
		
		mCameraSurface = (SurfaceView)findViewById(R.id.measure_surface);
		// The surface is drawn above the window with a transparent pixel format.
		mCameraSurface.setZOrderOnTop(true);
		mCameraSurfaceHolder = mCameraSurface.getHolder();
		mCameraSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Older Android versions require the push-buffer type for a camera preview surface.
		mCameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCameraSurfaceHolder.addCallback(this);

		
	}
	
	public void onCameraStarted()
	{
	}
	
	@Override
	public void onTabShown()
	{
		super.onTabShown();
		mCameraSurface.setVisibility(VISIBLE);
		// Keeps the display awake for the length of a measurement.
		setKeepScreenOn(true);
	}
	
	/**
	 * Before surfaceCreated has run, mHeartMonitor is still null and there is no camera to stop.
	 */
	@Override
	public void onTabHidden() {	
		super.onTabHidden();
		
		if(mHeartMonitor != null) {
			mHeartMonitor.stopMeasuring();
			mHeartMonitor.stopCamera();
		}
		setKeepScreenOn(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// findViewById on a view also matches the view itself, so this passes this tab, which
		// MainView has given the layout_measure_tab id.
		mHeartMonitor = new HeartMonitorController(this, mCameraSurfaceHolder, progressBar, this.findViewById(R.id.layout_measure_tab));
		mHeartMonitor.startCamera();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
