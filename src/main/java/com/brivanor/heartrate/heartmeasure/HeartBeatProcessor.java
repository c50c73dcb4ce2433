/*
 * Estimates heart rate from camera frames made of a brightness plane followed by an interleaved
 * two-byte colour plane. Each addFrame call averages brightness over edge and centre lines and
 * colour over nine points, then decides whether a red-tinted finger covers the lens. After enough
 * covered frames it treats dips in the brightness series as beats and timestamps them.
 * updateBpmAndDeviation turns their spacing into bpm, a deviation score and the smoothed avrBpm.
 * Controller callbacks report finger changes, low-pass values and bpm with accuracy.
 */
package com.brivanor.heartrate.heartmeasure;

import java.util.ArrayList;

/**
 * Analyze photo to detect heartbeats. Updates managed HeartMonitorController about current progress and current heart rate
 */
public class HeartBeatProcessor {
	static float NON_TORCH_MODE_DIFFERENCE = 0.03f;
	static float TORCH_MODE_DIFFERENCE = 0.1f;
	static int EDGE_U = -8;
	static int EDGE_V = 40;
	static int MIN_BEATS = 4;
	static float MIN_CHROMA = 1.1f;
	static int MIN_FRAMES_WITH_FINGER = 20;
	static int RECOMMENDED_BEATS = 20; 
	
	/**
	 * Adaptive peak threshold, recomputed from recent peak depths and clamped to the range
	 * DIFFERENCE to 1.0.
	 */
	float difference;
	int totalFramesReceived;
	float prevLastChroma, lastChroma;
	int bpm;
	int avrBpm;
	float deviation;
	int framesWithFinger;
	int framesWithoutFinger;
	int peaksIndex;
	int peaksDiffIndex;
	float DIFFERENCE;
	boolean fingerOnCamera;
	
	ArrayList<Double> peaksChroma = null;
	ArrayList<Double> peaksDiff = null;
	ArrayList<Double> peaksTime = null;
	
	HeartMonitorController mController = null;
	
	public HeartBeatProcessor(HeartMonitorController controller, boolean isTorchMode) {
		DIFFERENCE = isTorchMode ? TORCH_MODE_DIFFERENCE : NON_TORCH_MODE_DIFFERENCE;
		fingerOnCamera = false;
		
		peaksChroma = new ArrayList<Double>(RECOMMENDED_BEATS+1);
		for(int i=0; i<RECOMMENDED_BEATS+1; i++) {
			peaksChroma.add(0.0);
		}
		peaksDiff = new ArrayList<Double>(MIN_BEATS+1);
		for(int i=0; i<MIN_BEATS+1; i++) {
			peaksDiff.add(0.0);
		}
		
		peaksTime = new ArrayList<Double>(RECOMMENDED_BEATS+1);
		for(int i=0; i<RECOMMENDED_BEATS+1; i++) {
			peaksTime.add(0.0);
		}
		
		mController = controller;
		clearData();
	}
	
	/**
	 * Resets the counters and the adaptive threshold, but not fingerOnCamera or the list contents;
	 * old entries are overwritten as the indices restart at zero. Because framesWithFinger drops
	 * to 0, analysis pauses for another MIN_FRAMES_WITH_FINGER covered frames.
	 */
	private void clearData() {
		difference = DIFFERENCE;
		totalFramesReceived = 0;
		prevLastChroma = 0;
		lastChroma = 0;
		bpm = 0;
		avrBpm = 0;
		deviation = 0;
		framesWithFinger = 0;
		framesWithoutFinger = 0;
		peaksIndex= 0;
		peaksDiffIndex = 0;
		
		if(mController != null) {
			mController.resetData();
		}
	}
	
	private boolean isRed(int u, int v) {
	    u -= 128;
	    v -= 128;
	    return (u < EDGE_U && v > EDGE_V) || (u < -110 && v > -90) || (u < 0 && v > 40) || (u > -10 && v > -10);
	}
	
	private boolean updateBpmAndDeviation() {
		int rangeBeats;
		double lastTime;
		double prevlTime, timeAccumulatorPrev, timeAccumulatorCurr;
		float tempDeviation;
		int itr;
		int diff;

		rangeBeats = peaksIndex;

		if(peaksIndex>MIN_BEATS) {
			
			if (peaksIndex>RECOMMENDED_BEATS) {
				rangeBeats = RECOMMENDED_BEATS;
			}
			// count bpm and deviation only from last rangeBeats peaks
			double prevLastTime = peaksTime.get((peaksIndex-rangeBeats));
			// Divides 60 by the time span of the window, multiplies by the rangeBeats-1 intervals
			// in it, then adds 1, e.g. 6 peaks spanning 5 s give 60/5*5 + 1 = 61.
			bpm = (int) (1+60/(peaksTime.get(peaksIndex-1) - prevLastTime)*(rangeBeats - 1));
			tempDeviation = 0.0f;
			timeAccumulatorCurr = 0.0f;
			lastTime = 0.0f;
			// Walks the peaks from newest to oldest, taking each interval and adding its relative
			// change from the newer interval before it; the newest interval has nothing to compare
			// against.
			for(itr=peaksIndex-1; itr>=peaksIndex-rangeBeats; itr--) {
				prevlTime = lastTime;
				lastTime = peaksTime.get(itr);
				if (itr!=peaksIndex-1){
					timeAccumulatorPrev = timeAccumulatorCurr;
					timeAccumulatorCurr = prevlTime - lastTime;
					if(itr != peaksIndex-2) { // don't count this deviation
						tempDeviation += Math.abs((timeAccumulatorPrev-timeAccumulatorCurr)/timeAccumulatorPrev);
					}
				}
			}
			deviation = tempDeviation/(rangeBeats-1);
			if(bpm != 0) {
				diff = bpm - avrBpm;
				// avrBpm jumps straight to bpm when the deviation is low, the change is under 2 or
				// no average exists yet. Otherwise it moves 2 or 1 toward bpm for moderate
				// deviation, and stays put at a deviation of 0.65 or more.
				if(deviation < 0.2 || Math.abs(diff) < 2 || avrBpm == 0) {
					avrBpm = bpm;
				} else if(deviation < 0.4) {
					if(diff > 0) {
						avrBpm += 2;
					} else {
						avrBpm -= 2;
					}
				} else if(deviation < 0.65) {
					if(diff > 0) {
						avrBpm += 1;
					} else {
						avrBpm -= 1;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Maps deviation linearly onto 0..1: 0.15 or less gives 1, 0.4 gives 0.5 and 0.65 or more
	 * gives 0; a deviation of exactly 0 also gives 0.
	 */
	private float getAccuracy() {
		float accuracy = 0.0f;
		float deviationLimit = 0.65f;
		if(deviation != 0 ) {
			if(deviation < deviationLimit) {
				accuracy = 2 * (deviationLimit - deviation);
			} else {
				accuracy = 0;
			}
		}
		if (accuracy > 1) {
			accuracy = 1;
		}
		return accuracy;
	}
	
	public int getBpm() {
		return avrBpm;
	}
	
	public int getTotalFrames() {
		return totalFramesReceived;
	}
	
	public int getTotalPeaks() {
		return peaksIndex;
	}
	
	public void addFrame(byte[] buf, int width, int height) {
		int itr, j, i;
		
		double currentTimeInterval;
		double  delta;
		float borderValue;
		int borderReached;
		float totalPixels;
		float avgChroma;
		int uChannel;
		int vChannel;
		int offsetUV;
		float totalPixelsColor;
		int u, v;
		float temp;
		int heightColor, halfWidthColor, halfHeightColor;
		
		delta = 0;
		
		totalFramesReceived++;
		
		int addHeight = height/4;
		int lastHeight = height - 1;
		int lastWidth = width - 1;
		int addWidth = width/4;
		int lastNormalWidth = addWidth*3;
		int addLastWidth = addWidth - 1;
		
		totalPixels = ((width + height) *5 - 25);  /* 4 lines on edge and 1 in center - 5*N pixels in total */
		avgChroma = 0.0f;
		// Full rows are read at j = 0, h/4, h/2, 3h/4 and the last row; other rows read only
		// columns 0, w/4, w/2, 3w/4 and w-1. With sizes divisible by 4 this matches totalPixels,
		// e.g. 640x480 gives 5575.
		for(j=0; j<height; j++) {
			i = 0;
			while(i<width) {
				temp = buf[j*width+i] & 0xFF;
				avgChroma += temp;
				if(j % addHeight == 0 || j == lastHeight || i == lastWidth) {
					i++;
				} else if(i == lastNormalWidth) {
					i += addLastWidth;
				} else {
					i += addWidth;
				}
			}
		}
		avgChroma = avgChroma/totalPixels;

		uChannel = 0;
		vChannel = 0;
		offsetUV = height * width;
		heightColor = height/2;
		halfWidthColor = width/2;
		halfHeightColor = heightColor/2;
		// sample the interleaved chroma plane at edges and center only
		i = 0;
		// Rows 0, heightColor/2 and heightColor-2, crossed with the pairs at columns 0, width/2
		// and width-2, give the nine samples averaged below.
		while(i<heightColor) {
			j = 0;
			while(j<width) {
				uChannel += buf[j+offsetUV+i*width];
				vChannel += buf[j+1+offsetUV+i*width];
				if(j == 0) {
					j += halfWidthColor;
				} else if(j == halfWidthColor) {
					j += halfWidthColor - 2;
				} else {
					j += 2;
				}
			}
			if(i == 0) {
				i += halfHeightColor;
			} else if(i == halfHeightColor) {
				i += halfHeightColor-2;
			} else {
				i += 2;
			}
		}
		totalPixelsColor = 9;
		u = (int) (uChannel/totalPixelsColor);
		v = (int) (vChannel/totalPixelsColor);		
		if (avgChroma > MIN_CHROMA && isRed(u,v)) {
			if(!fingerOnCamera) {
				fingerOnCamera = true;
				if(mController != null) {
					mController.didChangeProcessingStatus(fingerOnCamera, getBpm());
				}
			}
			framesWithFinger++;
			framesWithoutFinger = 0;
		} else {
			// The finger is dropped only on the fifth consecutive miss, because the counter is
			// checked before it is incremented.
			if(fingerOnCamera) {
				if(framesWithoutFinger>3) {
					fingerOnCamera = false;
					clearData();
					if(mController != null) {
						mController.didChangeProcessingStatus(fingerOnCamera, 0);
					}
				}
				framesWithoutFinger++;
			}
		}		
		// begin algorithm
		if(fingerOnCamera && framesWithFinger >= MIN_FRAMES_WITH_FINGER && Math.abs(avgChroma - lastChroma) >= DIFFERENCE) {
			// A dip found with the fixed DIFFERENCE records its depth, the smaller rise on either
			// side, in a window of the last MIN_BEATS depths; a depth over 1.2 is replaced by the
			// current threshold.
			if((double)prevLastChroma - DIFFERENCE > lastChroma && lastChroma < (double)avgChroma - DIFFERENCE) {
				// may be peak
				float minDiff = Math.min(prevLastChroma - lastChroma, avgChroma - lastChroma);
				if(minDiff > 1.2f) {
					// doesn't seems to be peak -- hardcoded
					minDiff = difference;
				}
				if(peaksDiffIndex >= MIN_BEATS) {
					for(itr=0; itr<peaksDiffIndex - 1; itr++) {
						peaksDiff.set(itr, peaksDiff.get(itr+1));
					}
					peaksDiff.set(peaksDiffIndex - 1, (double)minDiff);
				} else {
					peaksDiff.set(peaksDiffIndex++, (double)minDiff);
				}
			}
			// The threshold becomes half the mean of six values: difference plus the five
			// peaksDiff slots, the last of which is never written and stays 0. E.g. difference 0.1
			// and four depths of 0.5 give 0.5*2.1/6 = 0.175. With no depth above 0.2, it falls
			// back to DIFFERENCE.
			if(peaksDiffIndex == MIN_BEATS) {
				borderReached = 0;
				borderValue = difference;
				for(itr=0; itr<peaksDiff.size(); itr++) {
					if (peaksDiff.get(itr) > 0.2) {
						borderReached = 1;
					}
					borderValue += peaksDiff.get(itr);
				}
				if(borderReached == 0) {
					difference = DIFFERENCE;
				} else {
					difference = 0.5f*(borderValue/6);
				}
			}
			if(difference > 1.0f) {
				difference = 1.0f;
			} else if(difference < DIFFERENCE) {
				difference = DIFFERENCE;
			}
			if(prevLastChroma - difference > lastChroma && lastChroma < avgChroma - difference) {
				currentTimeInterval = System.currentTimeMillis()*0.001;
				delta = 0;
				if(peaksIndex>0) {
					delta = currentTimeInterval - peaksTime.get(peaksIndex-1);
					// After clearData the peak is still stored at index 0 when delta is at least
					// 0.4 s, which starts a fresh series.
					if(peaksIndex>2 && delta>2) { // then clean peaks
						clearData();
					}
				}
				if(delta==0 || delta >= 0.4) {
					// if distance between two peaks is less then 150 bpm -- we ignore this peak
					peaksTime.set(peaksIndex, currentTimeInterval);
					peaksChroma.set(peaksIndex, (double)lastChroma);
					peaksIndex++;
					if(peaksIndex >= RECOMMENDED_BEATS) {
						for(itr=0; itr<peaksIndex-1; itr++) {
							peaksTime.set(itr, peaksTime.get(itr+1));
							peaksChroma.set(itr, peaksChroma.get(itr+1));
						}
						peaksIndex--;
					}

					updateBpmAndDeviation();
				}
				
			}
			if(lastChroma>0 && avgChroma>0) {
				float lowPassValue = (avgChroma - lastChroma)/2;
				if(mController != null) {
					mController.addLowPassValue(lowPassValue, getBpm());
				}
			}
			prevLastChroma = lastChroma;
			lastChroma = avgChroma;
			if(mController != null) {
				mController.updateBPM(getBpm(), getAccuracy());
			}
		} 
	}
}
