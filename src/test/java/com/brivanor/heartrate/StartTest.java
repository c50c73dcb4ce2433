/*
 * Starts the app the way a user would, and checks the first screen and that a resumed main screen
 * keeps one view on its tab. The splash tests build their activities directly. They move
 * Robolectric's main looper by hand through HostRule.idle, so the splash delay runs only when that
 * clock moves. HostRule still wraps every test and puts the default uncaught exception handler
 * back afterwards.
 */
package com.brivanor.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.MainView.MainTab;
import com.brivanor.heartrate.ui.components.MeasureTab;
import com.brivanor.heartrate.ui.components.SplashScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1 and J2: the launcher's splash opens the main screen, which shows its bar and the Measure tab.
 * Run alone, it starts the app in its host.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public HostRule host = new HostRule();

    @Test
    public void splashOpensTheMainScreenOnItsMeasureTab() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // At 1.9 s the splash must still be open and must have started nothing. A further 0.2 s,
        // to 2.1 s, must finish it and start MainActivity, so its delay lies between those two
        // times.
        HostRule.idle(1900);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        HostRule.idle(200);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash sent is replayed into a new activity, because Robolectric only
        // records started activities and does not run them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(MainTab.TAB_MEASURE, main.mainView.getActiveTab());
        assertTrue(main.findViewById(R.id.layout_measure_tab) instanceof MeasureTab);
        assertTrue(main.findViewById(R.id.button_measure).isSelected());
        assertFalse(main.findViewById(R.id.button_calendar).isSelected());
        assertFalse(main.findViewById(R.id.button_settings).isSelected());
        assertTrue(main.findViewById(R.id.button_settings).isShown());
        // The running MainActivity sits in a static field, and the installed handler is a class
        // nested in HeartRateApp.
        assertSame(main, HeartRateApp.mainActivity);
        assertSame(HeartRateApp.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void eachResumeShowsOneMainViewOnTheTabLeft() {
        MainActivity main = host.start();
        main.findViewById(R.id.button_calendar).performClick();
        // Pausing and resuming must not add a second MainView to the content root, and must not
        // reset the tab to Measure.
        main = host.pauseAndResume();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertSame(main.mainView, content.getChildAt(0));
        assertEquals(MainTab.TAB_CALENDAR, main.mainView.getActiveTab());
    }

    @Test
    public void backDuringTheSplashKeepsTheMainScreenClosed() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Back is pressed before the delay, then 3 s are idled, well past the 2.1 s by which a
        // splash left alone has started the main screen.
        splash.onBackPressed();
        HostRule.idle(3000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
