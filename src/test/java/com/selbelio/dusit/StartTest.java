/*
 * Starts the app from Splash under Robolectric against the server that App.server() returns, and
 * follows it to Main. It then checks three things: the hotel settings arrived, the server's device
 * count grew by exactly one, and Main's button strip has one view per button of the root screen.
 * The screenshot helper renders an activity's decor view into a PNG so each screen can be
 * inspected after the run.
 */
package com.selbelio.dusit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;

/**
 * The app's start, as README's start command runs it: Splash, its 3 s delay, the hotel settings,
 * the registration and the device's advertisement, then Main with the menu of theme_config.json.
 * It writes a screenshot of each screen to target/screens/ and prints Main's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashReachesMainWithTheConfiguredMenu() throws Exception {
		// The call comes before Splash is built, so whatever App.server() sets up is in place when
		// the start runs; its result is not needed here.
		App.server();
		// Baseline for the assertion below: the start should add exactly one device, so the count
		// after is this value plus one.
		int devices = App.server().devices.size();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		screenshot(splash, "1-splash");
		// Advances the main looper's clock by 3 seconds so Splash's delayed step runs instead of
		// staying queued.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Main main = App.follow(splash, Main.class);
		App.settle();
		screenshot(main, "2-main");

		// A non-empty checkinEmail shows the settings were filled from the server; a null field
		// would throw here rather than fail the assertion.
		assertFalse("hotel settings from the server", Loader.hotelSettings.checkinEmail.equals(""));
		assertEquals("the device advertised", devices + 1, App.server().devices.size());
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json,
				Loader.globals.rootId).ROOT;
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.ll);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each strip child's tag is an Integer index into root.buttons; this maps the view
			// back to the button it was built from.
			RawJsonObjects.Btn b = root.buttons.get((Integer) strip.getChildAt(i).getTag());
			shown.add(b.destination + " " + b.title);
		}
		System.out.println("Main shows " + shown.size() + " menu buttons: " + shown);
		// Only the counts are compared, so this proves every button got a view but not their order
		// or titles.
		assertEquals(root.buttons.size(), shown.size());
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// An activity that has not been laid out reports width or height 0, and createBitmap
		// refuses a zero size, so 480 by 800 is used instead.
		int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result of mkdirs is ignored because it also returns false when the directory already
		// exists.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
