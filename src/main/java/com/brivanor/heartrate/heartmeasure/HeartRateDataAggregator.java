package com.brivanor.heartrate.heartmeasure;

import java.util.ArrayList;

/**
 * Smooths BPM readings. It first collects 9 readings at the current accuracy level, then keeps a
 * rolling pool of the most recent 31 values taken only at that locked accuracy.
 */
public class HeartRateDataAggregator {
	/**
	 * There are 31 slots: valuesIndex can reach MAX_VALUES_FOR_KEY+1 before the shift brings it
	 * back to 30.
	 */
	private ArrayList<Integer>	 values   = new ArrayList	   <Integer>( MAX_VALUES_FOR_KEY+1 );
	private ArrayList<Integer>	 buffer   = new ArrayList	   <Integer> ( MIN_VALUES_FOR_KEY );

	private int			  	 bufferIndex;
	private int			  	 valuesIndex;
	private int			  	 accuracy;
	private int			  	 lastAccuracy;

	private static int		 MIDDLE_ACCURACY = 3;
	private static int		 MAX_VALUES_FOR_KEY = 30;
	private static int		 MIN_VALUES_FOR_KEY = 9;

	public HeartRateDataAggregator(){
		for (int i=0; i<(MAX_VALUES_FOR_KEY+1); i++) {
			values.add(0);
		}
		for (int i=0; i<MIN_VALUES_FOR_KEY; i++) {
			buffer.add(0);
		}
		clearData();
	}

	public void clearData(){
		accuracy	   = MIDDLE_ACCURACY;
		valuesIndex	 =	0;
		bufferIndex	 =	0;
		lastAccuracy   =	0;
	}

	public int getAverageBPM(){
		int avgBPM = 0;
		// Returns 0 until the first 9 readings are copied in. After that, it averages the
		// valuesIndex slots filled in this session.
		if( lastAccuracy > 0 ){
			for (int n = 0; n < valuesIndex; n++) {
				avgBPM += values.get(n);
			}
			avgBPM = avgBPM/valuesIndex;
		}
		return avgBPM;
	}

	public void addBPM( int bpm, float currentAccuracy ){
		if( bpm == 0 ){
			clearData();
			return;
		}

		// Accuracy is scaled to 0..7, e.g. 0.6 gives round(4.2)=4, which is above the middle level
		// of 3.
		int relAccuracy = Math.round( 7.0f * currentAccuracy );

		//Check high accuracy
		if( relAccuracy > MIDDLE_ACCURACY && relAccuracy > accuracy ){
			//Higher accuracy reached, restart buffering
			accuracy	=	relAccuracy;
			// Restarting the buffer drops readings taken at the lower accuracy. lastAccuracy stays
			// unchanged until the buffer refills.
			bufferIndex	=	0;
		}

		//Accumulate the first MIN_VALUES_FOR_KEY
		if( bufferIndex < MIN_VALUES_FOR_KEY ){
			//Accumulate data into a buffer
			buffer.set(bufferIndex++,bpm);
		}
		else if( bufferIndex == MIN_VALUES_FOR_KEY ){
			//Put the values as initial buffer
			for (int n=0; n<bufferIndex; n++) {
				values.set(n, buffer.get(n));
			}

			// bufferIndex moves past 9 so this copy happens only once per accuracy level. The same
			// reading is then also added below if its accuracy matches.
			valuesIndex = bufferIndex;
			bufferIndex++;
			lastAccuracy = accuracy;
		}

		//Add value if the accuracy is same level, and we have some data in the buffer
		if( bufferIndex > MIN_VALUES_FOR_KEY && relAccuracy == lastAccuracy ) {
			//Add bpm to the values pool
			values.set(valuesIndex++,bpm);

			//Shift a value if we are already full
			if( valuesIndex > MAX_VALUES_FOR_KEY ){
				for (int n=0; n<MAX_VALUES_FOR_KEY; n++) {
					values.set(n, values.get(n+1));
				}

				valuesIndex--;
			}

		}
	}
}
