/*
 * Checks HeartBeatProcessor and HeartRateDataAggregator directly, with no activity, by feeding
 * frames or readings and reading their state after each one. The frames come from
 * MeasureTest.frame.
 */
package com.brivanor.heartrate.heartmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules beneath J4: the finger check on each frame and the smoothing of BPM readings. */
public class HeartBeatRulesTest {

    /**
     * DARK has no luma and neutral chroma. RED pairs a bright luma with V above 128 and U below
     * it.
     */
    private static final byte[] DARK = MeasureTest.frame(64, 48, 0, 128, 128);
    private static final byte[] RED = MeasureTest.frame(64, 48, 150, 200, 100);

    @Test
    public void aFingerIsARedFrameAndIsLostOnlyAfterMoreThanThreeFramesWithout() {
        HeartBeatProcessor processor = new HeartBeatProcessor(null, false);
        processor.addFrame(DARK, 64, 48);
        assertFalse(processor.fingerOnCamera);
        processor.addFrame(RED, 64, 48);
        assertTrue(processor.fingerOnCamera);
        // Four dark frames in a row still leave the finger on. The fifth, checked below, loses it.
        for (int i = 0; i < 4; i++) {
            processor.addFrame(DARK, 64, 48);
        }
        assertTrue(processor.fingerOnCamera);
        processor.addFrame(DARK, 64, 48);
        assertFalse(processor.fingerOnCamera);
    }

    @Test
    public void nothingIsAveragedBeforeNineReadingsAndAZeroStartsOver() {
        HeartRateDataAggregator aggregator = new HeartRateDataAggregator();
        // Each of the first nine readings leaves the average at 0.
        for (int i = 0; i < 9; i++) {
            aggregator.addBPM(62, 0.5f);
            assertEquals(0, aggregator.getAverageBPM());
        }
        // The tenth reading moves the nine into the pool and joins them; empty slots don't count.
        aggregator.addBPM(62, 0.5f);
        assertEquals(62, aggregator.getAverageBPM());
        aggregator.addBPM(0, 0.5f);
        assertEquals(0, aggregator.getAverageBPM());
    }

    @Test
    public void onlyReadingsAtTheLockedAccuracyJoinThePool() {
        HeartRateDataAggregator aggregator = new HeartRateDataAggregator();
        for (int i = 0; i < 10; i++) {
            aggregator.addBPM(62, 0.5f);
        }
        // A reading at 0.43 accuracy is left out, so the average stays 62. The same 93 at the 0.5
        // of the first readings joins: (620 + 93) / 11 = 713 / 11 = 64 by integer division.
        aggregator.addBPM(93, 0.43f);
        assertEquals(62, aggregator.getAverageBPM());
        aggregator.addBPM(93, 0.5f);
        assertEquals((10 * 62 + 93) / 11, aggregator.getAverageBPM());
    }
}
