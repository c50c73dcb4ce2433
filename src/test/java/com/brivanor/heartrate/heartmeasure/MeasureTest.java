/*
 * Drives the Measure tab end to end under Robolectric. A back camera is registered before the
 * activity starts. The camera the app opened is then pulled out by reflection, and synthetic NV21
 * preview frames are pushed through its preview callback. The pulse test mixes real time, which
 * spaces frames and beats, with Robolectric's clock, which runs the countdown, and it stops once a
 * result appears. The other tests check the ring drawn from the tab's layout, and the state text
 * and hint dialog after the finger is lifted.
 */
package com.brivanor.heartrate.heartmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanor.heartrate.HostRule;
import com.brivanor.heartrate.R;
import com.brivanor.heartrate.bean.HeartMeasureResult;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView.MainTab;
import com.brivanor.heartrate.ui.components.MeasureTab;
import com.brivanor.heartrate.ui.controls.CustomizeDialog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J4: a fingertip on the back camera measured for 15 s into a new result. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Rule
    public HostRule host = new HostRule();

    private MainActivity activity;
    private Camera camera;
    private int width;
    private int height;

    @Before
    public void openMeasureTab() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric lists no cameras until one is added here, before the activity starts.
        ShadowCamera.addCameraInfo(0, back);
        activity = host.start();
        // The camera that the app opened for the Measure tab shown.
        Object monitor = ReflectionHelpers.getField(activity.mainView.getMeasure(), "mHeartMonitor");
        camera = ReflectionHelpers.getField(monitor, "mCameraSession");
        // Frames are built at the preview size the camera parameters report, so each has that
        // preview's frame length.
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
    }

    /** An NV21 frame: a luma plane of one brightness, then chroma pairs V, U. */
    static byte[] frame(int width, int height, int luma, int v, int u) {
        // NV21 holds width*height luma bytes, then half as many chroma bytes, one V,U pair per 2x2
        // block. A 64x48 frame is 3072 + 1536 = 4608 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) luma);
        // The loop steps by two from the end of the luma plane. With even width and height the
        // chroma part has an even length, so i + 1 stays in range.
        for (int i = width * height; i < frame.length; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }

    private void feed(int luma, int v, int u) {
        shadowOf(camera).invokePreviewCallback(frame(width, height, luma, v, u));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String state() {
        return text(R.id.current_state);
    }

    @Test
    public void aPulseOf75IsMeasuredInto15SecondsAndAResult() throws InterruptedException {
        // Frames are spaced by a real 40 ms sleep, about 25 a second, and beats follow real
        // elapsed time. The countdown instead runs on Robolectric's clock, which is moved by hand
        // below.
        long start = System.currentTimeMillis();
        long beat = -1;
        boolean measuring = false;
        long clock = 0;
        while (Variables.measureResults.isEmpty()) {
            long now = System.currentTimeMillis() - start;
            // A fingertip over the lens: red, darker for one frame on each beat, 75 a minute.
            boolean onBeat = now / 800 > beat;
            beat = now / 800;
            // Luma is 150 and dips to 140 on a beat, while the chroma keeps the red values of
            // HeartBeatRulesTest.
            feed(onBeat ? 140 : 150, 200, 100);
            Thread.sleep(40);
            if (!measuring) {
                measuring = state().equals("MEASURING");
                // Pulse detection must reach MEASURING within 15 s of real time.
                assertTrue("no pulse found", now < 15000);
            } else {
                // Once measuring, each frame moves the app's clock 300 ms, so the 15 s take 50
                // frames. clock lands exactly on 7500 after 25 of them.
                HostRule.idle(300);
                clock += 300;
                assertTrue("no result", clock < 20000);
                if (clock == 7500) {
                    // Half way: the seconds left, the BPM and the live plot show.
                    assertEquals(View.VISIBLE, activity.findViewById(R.id.seconds_left).getVisibility());
                    assertNotEquals("15s", text(R.id.seconds));
                    assertNotEquals("00", text(R.id.bpm_text));
                    assertTrue(((ImageView) activity.findViewById(R.id.plot)).getDrawable() instanceof BitmapDrawable);
                }
            }
        }
        // The result may not appear before 15 s of the app's clock have passed.
        assertTrue(clock >= 15000);
        assertEquals(1, Variables.measureResults.size());
        HeartMeasureResult result = Variables.measureResults.get(0);
        // The BPM must be within 7 of 75, that is 68 to 82.
        assertTrue("bpm " + result.getBpm(), Math.abs(result.getBpm() - 75) <= 7);
        assertTrue(result.getPlot().length > 0);
        // Each plot value pairs with one timestamp.
        assertEquals(result.getPlot().length, result.getTimeArray().size());
        assertEquals(MainTab.TAB_RESULT, activity.mainView.getActiveTab());
        assertEquals(String.valueOf(result.getBpm()), text(R.id.result_heart_rate));
    }

    @Test
    public void theRingIsDrawnOnceItIsMeasuredWhateverOrderItsViewsAreMeasuredIn() {
        // A Measure tab not yet attached: each view keeps its own pre-draw listeners.
        MeasureTab tab = new MeasureTab(activity);
        tab.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        tab.layout(0, 0, 480, 800);
        tab.findViewById(R.id.point).getViewTreeObserver().dispatchOnPreDraw();
        tab.findViewById(R.id.progressWrapper).getViewTreeObserver().dispatchOnPreDraw();
        ImageView ring = tab.findViewById(R.id.spinner_image);
        ring.getViewTreeObserver().dispatchOnPreDraw();
        // The ring's bitmap must be as wide as the ring view was measured, whichever pre-draw came
        // first.
        assertEquals(ring.getMeasuredWidth(), ((BitmapDrawable) ring.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aLiftedFingerAsksForItAgainAndShowsTheHint7SecondsLater() {
        // Twenty red frames, then one darker frame, reach DETECTING PULSE.
        for (int i = 0; i < 20; i++) {
            feed(150, 200, 100);
        }
        feed(140, 200, 100);
        assertEquals("DETECTING PULSE", state());

        // Five dark frames are one more than the four the finger check tolerates in
        // HeartBeatRulesTest, so the finger is lost.
        for (int i = 0; i < 5; i++) {
            feed(0, 128, 128);
        }
        assertEquals("Place finger on Camera Lens", state());
        // The hint must not be showing at 6.9 s after the finger is lost, and must be showing at
        // 7.1 s.
        HostRule.idle(6900);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        HostRule.idle(200);
        CustomizeDialog hint = (CustomizeDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // The hint's layout has no done_btn, unlike the tags dialog.
        assertTrue(hint.findViewById(R.id.done_btn) == null);
    }
}
