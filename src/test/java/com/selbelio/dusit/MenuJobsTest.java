/*
 * Drives the main menu, the scroll menus, the content pages, the gallery and the links from a
 * fresh start, and holds the helpers that ContentJobsTest imports. start saves a login and runs
 * Splash into Main; node looks up a node's screen data in Loader.json, and button maps a title to
 * the strip view whose tag indexes that node's button list. click drains intents started before,
 * performs the click and polls through started until a new intent appears, leaving it in the
 * static last for the caller to read. lastLocation, corner and pinch feed a GPS fix, sample a
 * drawable's colour and send a two-finger gesture.
 */
package com.selbelio.dusit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.mHospitality.GCMIntentService;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.gallery.GalleryViewPager;
import com.selbelio.mHospitality.gallery.TouchImageView;
import com.selbelio.mHospitality.layouts.ImgView;
import com.selbelio.mHospitality.layouts.PhotoAlbum;
import com.selbelio.mHospitality.layouts.PostCard;
import com.selbelio.mHospitality.layouts.SuperMap;
import com.selbelio.mHospitality.parsers.RawJsonParser;

/**
 * The main menu, the scroll menus, the content pages, the gallery and the links, each
 * from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@Test
	public void mainMenuOpensEachNodeScreenAndTheDrawers() throws Exception {
		Main main = start("alice", "alice123");
		StartTest.screenshot(main, "menu-main");
		// Backgrounds and logo come from the hotel settings loaded while Splash ran.
		assertNotNull(main.findViewById(R.id.drawer_layout).getBackground());
		assertNotNull(main.findViewById(R.id.ll).getBackground());
		assertNotNull(((ImageView) main.findViewById(R.id.logo_image)).getDrawable());
		// Each target pairs a root button title with the activity class its tap must start.
		List<RawJsonObjects.Btn> buttons = node(Loader.globals.rootId).ROOT.buttons;
		String[][] targets = { { "2", ScrollView.class.getName() }, { "34", FinalView.class.getName() },
				{ "32", ImgView.class.getName() }, { "40", SuperMap.class.getName() }, { "60", PostCard.class.getName() } };
		for (String[] t : targets) {
			Intent next = click(main, button(main, buttons, t[0]));
			assertEquals(t[1], next.getComponent().getClassName());
			// Node buttons pass their node id as the title extra.
			assertEquals(t[0], next.getStringExtra("title"));
		}
		// Service buttons pass their name as the flag extra instead.
		assertEquals("amenity", click(main, button(main, buttons, "amenity")).getStringExtra("flag"));

		main.findViewById(R.id.btn_main_menu).performClick();
		// A one-second idle lets the drawer animation end before the screenshot and the checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StartTest.screenshot(main, "menu-left-drawer");
		assertEquals(View.GONE, main.findViewById(R.id.btn1).getVisibility());
		main.findViewById(R.id.btn_prof).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StartTest.screenshot(main, "menu-right-drawer");
		// The right drawer shows the vouchers row for the logged-in guest; its text starts the
		// vouchers flag.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_vouchers).getVisibility());
		Intent vouchers = click(main, main.findViewById(R.id.vouch_text));
		assertEquals("vouchers", vouchers.getStringExtra("flag"));
	}

	@Test
	public void rightDrawerRowsFollowTheGlobalsAndTheLogin() throws Exception {
		// Logged out, the welcome text asks to log in and the messages row is hidden.
		Main main = start("", "");
		assertEquals(main.getString(R.string.have_to_login), ((TextView) main.findViewById(R.id.welcome_text)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.messages_text).getVisibility());
		// Saves bob's login; the Main built below reads it.
		start("bob", "bob123");
		// voucherBool is shared static state, so its value is kept and restored in finally for
		// later tests.
		String was = Loader.globals.voucherBool;
		Loader.globals.voucherBool = "0";
		try {
			// Built directly, so setup reads the changed flag and the saved login.
			main = Robolectric.buildActivity(Main.class).setup().get();
			assertEquals(View.VISIBLE, main.findViewById(R.id.layout_messages).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.layout_vouchers).getVisibility());
		} finally {
			Loader.globals.voucherBool = was;
		}
	}

	@Test
	public void scrollMenuLeadsOnWithItsSlidePanelAndBanner() throws Exception {
		Main main = start("alice", "alice123");
		button(main, node(Loader.globals.rootId).ROOT.buttons, "2").performClick();
		ScrollView sv = App.follow(main, ScrollView.class);
		App.settle();
		StartTest.screenshot(sv, "menu-scrollview");
		// The title comes from node "2"'s screen data.
		assertEquals("Explore", sv.getActionBar().getTitle().toString());
		List<RawJsonObjects.Btn> buttons = node("2").SCROLLVIEW.buttons;
		assertEquals(ScrollView.class.getName(), click(sv, button(sv, buttons, "3")).getComponent().getClassName());
		assertEquals(FinalView.class.getName(), click(sv, button(sv, buttons, "35")).getComponent().getClassName());
		assertEquals(SuperMap.class.getName(), click(sv, button(sv, buttons, "41")).getComponent().getClassName());
		assertEquals(PostCard.class.getName(), click(sv, button(sv, buttons, "60")).getComponent().getClassName());
		// Button "50" is a link and opens its address as a view intent.
		assertEquals("http://127.0.0.1:18461/offer", click(sv, button(sv, buttons, "50")).getDataString());
		assertEquals("laundry", click(sv, button(sv, buttons, "laundry")).getStringExtra("flag"));
		assertEquals("71", click(sv, button(sv, buttons, "weather")).getStringExtra("flag"));

		// Closing the slide panel hides reservation and shows open; two seconds of idle let the
		// slide end.
		sv.findViewById(R.id.close).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, sv.findViewById(R.id.open).getVisibility());
		assertEquals(View.GONE, sv.findViewById(R.id.reservation).getVisibility());
		sv.findViewById(R.id.open).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, sv.findViewById(R.id.reservation).getVisibility());
		assertEquals("reservation", click(sv, sv.findViewById(R.id.reservation)).getStringExtra("flag"));

		final ImageView banner = (ImageView) sv.findViewById(R.id.banner);
		// The banner image loads in the background; once shown, the server has logged a view for
		// node "2".
		App.waitUntil("the banner", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() != null;
			}
		});
		assertEquals("2", App.server().bannerViews.get(App.server().bannerViews.size() - 1).get("node"));
	}

	@Test
	public void pushWithCode10OpensTheAppsScrollMenu() throws Exception {
		Main main = start("alice", "alice123");
		// A registration intent gives the service its id; the receive intent with b "10" and id
		// "2" then posts a notification.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "menu-phone")).create().handleIntent();
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("b", "10").putExtra("id", "2").putExtra("message", "Explore the hotel")).create().handleIntent();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent inside the notification's PendingIntent is what a tap would start, and
		// Splash is launched with it.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Splash splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
		// Three seconds covers the Splash delay, as in App.startToMain.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ScrollView sv = App.follow(splash, ScrollView.class);
		App.settle();
		// Opening from the push reports message id "2" as opened.
		assertEquals("2", App.server().openedMessages.get(App.server().openedMessages.size() - 1).get("id"));
		assertEquals("Explore", sv.getActionBar().getTitle().toString());
		List<RawJsonObjects.Btn> buttons = node("2").SCROLLVIEW.buttons;
		assertEquals("transportation", click(sv, button(sv, buttons, "transportation")).getStringExtra("flag"));
		assertEquals("dreamservice", click(sv, button(sv, buttons, "dreamservice")).getStringExtra("flag"));
	}

	@Test
	public void contentPageSwipesAndOffersDirectionsAndBooking() throws Exception {
		Main main = start("alice", "alice123");
		// btn1 and btn_contact start pages titled "30" and "33".
		assertEquals("30", click(main, main.findViewById(R.id.btn1)).getStringExtra("title"));
		assertEquals("33", click(main, main.findViewById(R.id.btn_contact)).getStringExtra("title"));
		main.findViewById(R.id.btn2).performClick();
		FinalView page = App.follow(main, FinalView.class);
		App.settle();
		StartTest.screenshot(page, "menu-finalview-31");
		// Page 31's reservation opens the booking link for 31.
		assertEquals("http://127.0.0.1:18461/book/31", click(page, page.findViewById(R.id.reservation)).getDataString());

		// The intent is captured with click and the FinalView built from it, not through follow.
		Intent rooms = click(main, button(main, node(Loader.globals.rootId).ROOT.buttons, "34"));
		page = Robolectric.buildActivity(FinalView.class, rooms).setup().get();
		App.settle();
		StartTest.screenshot(page, "menu-finalview-34");
		// each page shows its own image, the Suites one of 640 px too
		for (Fragment f : page.getSupportFragmentManager().getFragments())
			if (f != null)
				assertEquals(corner(page.getResources().getDrawable(f.getArguments().getInt("resId") == 0 ? R.drawable.fv_rooms : R.drawable.fv_suites)),
						corner(((ImageView) f.getView().findViewById(R.id.imageView)).getDrawable()));
		TextView text = (TextView) page.findViewById(R.id.text);
		assertEquals("Rooms", page.getActionBar().getTitle().toString());
		assertEquals("Rooms", text.getText().toString().trim());
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
		// After swiping to page 1 both the action bar title and the text follow the page.
		App.settle();
		assertEquals("Suites", page.getActionBar().getTitle().toString());
		assertEquals("Suites", text.getText().toString().trim());
		page.findViewById(R.id.buttonup).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// buttonup reveals the scroller; one second of idle lets it finish.
		assertEquals(View.VISIBLE, page.findViewById(R.id.scroller).getVisibility());
	}

	@Test
	public void aWrongPasswordInTheMenusLoginIsNotKept() throws Exception {
		// No login is saved by this test; the checks below expect none to remain.
		Main main = App.startToMain();
		App.settle();
		Intent explore = click(main, button(main, node(Loader.globals.rootId).ROOT.buttons, "2"));
		Intent rooms = click(main, button(main, node(Loader.globals.rootId).ROOT.buttons, "34"));
		// Both screens are built from their intents and tried in turn.
		Activity[] screens = { Robolectric.buildActivity(ScrollView.class, explore).setup().get(),
				Robolectric.buildActivity(FinalView.class, rooms).setup().get() };
		AlertDialog login = null;
		for (Activity screen : screens) {
			App.settle();
			screen.findViewById(R.id.reservation).performClick();
			// Passing the previous dialog makes nextDialog wait for a new one.
			login = AccountJobsTest.nextDialog(login);
			AccountJobsTest.type(login, R.id.editText1, "alice");
			// alice's name with bob's password is rejected, and neither Loader.username nor the
			// saved preference may keep it.
			AccountJobsTest.type(login, R.id.editText2, "bob123");
			login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AccountJobsTest.waitForToast("Wrong nickname or password.");
			// Reset so the next screen's wait needs a new toast.
			ShadowToast.reset();
			assertEquals(screen.getClass().getSimpleName(), "", Loader.username);
			assertEquals("", main.getSharedPreferences("dusit", 0).getString(Loader.USERNAME, ""));
		}
	}

	@Test
	public void directionsRouteToThePlaceOfTheOpenPage() throws Exception {
		Main main = start("alice", "alice123");
		Intent rooms = click(main, button(main, node(Loader.globals.rootId).ROOT.buttons, "34"));
		// Rooms is opened on page 1 and finished first, so the route checked below must belong to
		// the page opened after it.
		FinalView page = Robolectric.buildActivity(FinalView.class, rooms).setup().get();
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
		App.settle();
		page.finish();
		main.findViewById(R.id.btn2).performClick();
		page = App.follow(main, FinalView.class);
		// no location fix yet: the route has no start point
		page.onOptionsItemSelected(new RoboMenuItem(R.id.action_directions));
		App.waitUntil("directions", started(page));
		// last is set by started; without a fix the route has only the page's destination.
		assertEquals("http://maps.google.com/maps?daddr=14.548496,121.026033", last.getDataString());
		lastLocation(14.5, 121.0);
		page.onOptionsItemSelected(new RoboMenuItem(R.id.action_directions));
		App.waitUntil("directions", started(page));
		// With a fix, saddr is the latitude and longitude as given.
		assertEquals("http://maps.google.com/maps?saddr=14.5,121.0&daddr=14.548496,121.026033", last.getDataString());
	}

	@Test
	public void galleryOpensTheTappedImageInTheAlbum() throws Exception {
		Main main = start("alice", "alice123");
		main.findViewById(R.id.btn3).performClick();
		ImgView gallery = App.follow(main, ImgView.class);
		App.settle();
		StartTest.screenshot(gallery, "menu-gallery");
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// Three images are served; tapping index 1 opens the album at page 1.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		PhotoAlbum album = App.follow(gallery, PhotoAlbum.class);
		App.settle();
		StartTest.screenshot(album, "menu-album");
		GalleryViewPager pager = (GalleryViewPager) album.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		TouchImageView image = pager.mCurrentView;
		assertNotNull(image.getDrawable());
		pinch(image);
		// Once zoomed by the pinch, the image no longer lets the pager scroll.
		assertFalse(image.pagerCanScroll());
		pager.setCurrentItem(2);
		App.settle();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void linksOpenInTheBrowser() throws Exception {
		Main main = start("alice", "alice123");
		Intent advert = click(main, button(main, node(Loader.globals.rootId).ROOT.buttons, "50"));
		assertEquals(Intent.ACTION_VIEW, advert.getAction());
		assertEquals("http://127.0.0.1:18461/offer", advert.getDataString());
		main.findViewById(R.id.open).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, main.findViewById(R.id.reservation).getVisibility());
		// The reservation view opens the booking address from the globals.
		assertEquals(Loader.globals.booking, click(main, main.findViewById(R.id.reservation)).getDataString());
	}

	// ------------------------------------------------------------------ helpers

	static Intent last;

	/**
	 * Saves the login, runs Splash into Main, then settles so Main's background loads end before
	 * the test looks.
	 */
	static Main start(String user, String pass) {
		App.savedLogin(user, pass);
		Main main = App.startToMain();
		App.settle();
		return main;
	}

	static RawJsonObjects.ScreensDataReturnObject node(String id) throws Exception {
		// Looks up the node's screen data in Loader.json on every call.
		return RawJsonParser.getItemFromScreenData(Loader.json, id);
	}

	/** The strip button that leads to the given node id or service name. */
	static View button(Activity screen, List<RawJsonObjects.Btn> buttons, String title) {
		// Each strip child's tag is its index in buttons; the first child whose button title
		// matches is returned.
		LinearLayout strip = (LinearLayout) screen.findViewById(R.id.ll);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (buttons.get((Integer) strip.getChildAt(i).getTag()).title.equals(title))
				return strip.getChildAt(i);
		// No strip view matched; the error names the missing title.
		throw new AssertionError(title);
	}

	static void drain(Activity screen) {
		// Pops every queued intent so the next poll sees only intents started afterwards.
		while (shadowOf(screen).getNextStartedActivity() != null)
			;
	}

	/** Clicks the view and returns the intent that the screen starts. */
	static Intent click(Activity screen, View view) {
		// Draining first keeps an older intent from being taken as this click's.
		drain(screen);
		view.performClick();
		App.waitUntil("an intent", started(screen));
		return last;
	}

	static Callable<Boolean> started(final Activity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Each poll consumes one intent and stores it in last, which the caller reads
				// after the wait.
				last = shadowOf(screen).getNextStartedActivity();
				return last != null;
			}
		};
	}

	/** The colour that the drawable shows near its top left corner. */
	static int corner(Drawable d) {
		// An 8×8 bitmap with bounds at least 8×8 keeps only the drawable's top-left corner, and
		// pixel (4,4) is sampled from it.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, Math.max(8, d.getIntrinsicWidth()), Math.max(8, d.getIntrinsicHeight()));
		d.draw(new Canvas(b));
		return b.getPixel(4, 4);
	}

	static void lastLocation(double lat, double lon) {
		// Enables the GPS provider and simulates a fix stamped now, which the screens read as the
		// latest GPS location.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Two fingers spread apart over the view. */
	static void pinch(View view) {
		// All events share the down time t; moves follow 20 ms apart.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[0].id = 0;
		p[1].id = 1;
		// The first finger goes down alone at (100,200).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 0; i <= 10; i++) {
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			// Across steps 0 to 10 pointer 0 moves from x 100 to 50 and pointer 1 from 150 to 250,
			// so the gap grows from 50 to 200 px.
			c[0].x = 100 - 5 * i;
			c[0].y = 200;
			c[1].x = 150 + 10 * i;
			c[1].y = 200;
			// Step 0 puts the second finger down, its pointer index 1 shifted into the action; the
			// later steps are moves.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// Two pointers with x and y precision 1; no up event is sent, so the fingers stay
			// down.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
