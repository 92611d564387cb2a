package com.selbelio.dusit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HotelServer;

/**
 * Test helper: drives the app as the phone would under Robolectric (the looper, the
 * AsyncTasks, the activities one screen starts), against the stand-in hotel server.
 */
public final class App {

	private App() {
	}

	public static HotelServer server() {
		return HotelServer.ensureStarted();
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets the background tasks started so far finish and their results reach the screen. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Saves a guest's login the way the login dialog does, so the screens log in by themselves. */
	public static void savedLogin(String user, String pass) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("dusit", 0).edit().putString(Splash.USERNAME, user)
				.putString(Splash.PASSWORD, pass).commit();
	}

	/**
	 * Robolectric's clock starts near 1970 and stands still, while the app's own Calendar reads the
	 * real time: a DatePicker with setMinDate(now) then throws. Call this just before opening one.
	 */
	public static void phoneClock() {
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
	}

	/** Splash, its 3 s delay, the hotel settings and the registration, then Main. */
	public static Main startToMain() {
		server();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return follow(splash, Main.class);
	}

	/** Waits for the activity that the given screen starts next, and starts it as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return controller(from, type).get();
	}

	/** As follow, and returns the controller that takes the activity on through its life. */
	public static <T extends Activity> ActivityController<T> controller(final Activity from, Class<T> type) {
		final Intent[] next = new Intent[1];
		waitUntil("an activity started by " + from.getClass().getSimpleName(),
				new Callable<Boolean>() {
					public Boolean call() {
						next[0] = shadowOf(from).getNextStartedActivity();
						return next[0] != null;
					}
				});
		ComponentName component = next[0].getComponent();
		assertNotNull("an explicit intent", component);
		if (!component.getClassName().equals(type.getName()))
			fail("started " + component.getClassName() + ", expected " + type.getName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
		return controller.setup();
	}
}
