package com.brivanor.heartrate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivanor.heartrate.ui.components.MainActivity;

import java.time.Duration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Runs the main screen under Robolectric as Android would, and puts back the default uncaught
 * exception handler that MainActivity replaces, whose System.exit would end the test JVM.
 */
public class HostRule extends ExternalResource {

    private Thread.UncaughtExceptionHandler previousHandler;
    private ActivityController<MainActivity> controller;

    /**
     * Saved before each test, because starting MainActivity installs its own default handler.
     */
    @Override
    protected void before() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    protected void after() {
        // ExternalResource runs after() even when the test fails, so the saved handler always
        // comes back.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** Starts a MainActivity on the tab stored last. */
    public MainActivity start() {
        // setup() takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The views exist only after setup, so the surface callbacks can run only now.
        createSurface();
        // 100 ms runs what the start posted, such as the first layout.
        idle(100);
        return controller.get();
    }

    /** Pauses and ends the running MainActivity, then starts a new one. */
    public MainActivity restart() {
        // A full pause, stop and destroy, so the new activity starts from what the old one stored.
        controller.pause().stop().destroy();
        return start();
    }

    /** Pauses the running MainActivity and resumes it, as a user leaving the app for a while does. */
    public MainActivity pauseAndResume() {
        controller.pause().resume();
        // Resuming shows Measure's surface view again, and its callbacks need another
        // surfaceCreated.
        createSurface();
        idle(100);
        return controller.get();
    }

    /** Robolectric never creates a SurfaceView's surface: this does Android's part when Measure shows. */
    public void createSurface() {
        SurfaceView surface = controller.get().findViewById(R.id.measure_surface);
        // Null when the Measure tab isn't shown. Nothing is created then.
        if (surface != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            // Every registered callback is told, as Android tells each one.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /** Moves Robolectric's clock, running what falls due on the main thread. */
    public static void idle(long millis) {
        // Only tasks due within the window run. Later ones wait for the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
