package com.brivanor.heartrate;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivanor.heartrate.ui.components.MainActivity;
import com.brivanor.heartrate.ui.components.SplashScreenActivity;

public class HeartRateApp extends Application {
	
	private static Thread.UncaughtExceptionHandler _unCaughtExceptionHandler;
	private static Thread.UncaughtExceptionHandler defaultUEH;
	public static MainActivity mainActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static void initApplication(final Context self) {

		// self must be a MainActivity; any other Context throws ClassCastException here.
		mainActivity = (MainActivity) self;

		// On a crash, schedule a restart through the splash screen and exit
		_unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

				// FLAG_ONE_SHOT lets this pending intent launch the splash screen only once.
				PendingIntent myActivity = PendingIntent.getActivity(self,
						/* request code */0,
						new Intent(self, SplashScreenActivity.class),
						PendingIntent.FLAG_ONE_SHOT);

				AlarmManager alarmManager = (AlarmManager) self
						.getSystemService(Context.ALARM_SERVICE);

				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000L,
						myActivity);

				// The alarm set above is held by the system, so it can still fire after this
				// process exits. The previous handler reports the crash first.
				defaultUEH.uncaughtException(thread, ex);

				System.exit(2);
			}
		};

		// The previous handler is read once, before ours is first installed, so defaultUEH never
		// points back at one of our own handlers.
		if(defaultUEH == null) {
			defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}
}
