/*
 * Exercises the map, weather, postcard, banner and app-rating screens under Robolectric, each test
 * starting from a saved login that runs Splash into Main through MenuJobsTest.start. A test taps a
 * strip button picked by its title, follows the activity that tap starts with App.follow, and
 * checks the screen against what the test server served or received: its seeded banners, stored
 * postcards, banner clicks and closed services. Tests that change server state (a closed service,
 * an added banner) undo it in a finally block, so later tests see the seeded data again. markers
 * and tapMarker reach into GoogleMap's private fields by reflection to see and tap the markers a
 * screen placed.
 */
package com.selbelio.dusit;

import static com.selbelio.dusit.MenuJobsTest.button;
import static com.selbelio.dusit.MenuJobsTest.click;
import static com.selbelio.dusit.MenuJobsTest.lastLocation;
import static com.selbelio.dusit.MenuJobsTest.node;
import static com.selbelio.dusit.MenuJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.layouts.ListMap;
import com.selbelio.mHospitality.layouts.ListMapCategory;
import com.selbelio.mHospitality.layouts.PostCard;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.layouts.SubView;
import com.selbelio.mHospitality.layouts.SuperMap;

/** The map, the weather, the postcard, the banner and the app rating, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	@Test
	public void mapShowsCategoriesMarkersAndTheirLists() throws Exception {
		Main main = start("alice", "alice123");
		// The fix is set before the map opens, so the directions links below carry it as their
		// start point 14.5,121.0.
		lastLocation(14.5, 121.0);
		// node(...).ROOT.buttons is the root menu's button list; button returns the strip child
		// whose tag indexes the entry titled "40".
		button(main, node(Loader.globals.rootId).ROOT.buttons, "40").performClick();
		SuperMap map = App.follow(main, SuperMap.class);
		// settle lets the map's background loads deliver the categories and markers before the
		// strip is counted.
		App.settle();
		StartTest.screenshot(map, "content-map");
		LinearLayout strip = (LinearLayout) map.findViewById(R.id.ll);
		// One strip view per served category: two here, Restaurant first and Shopping second.
		assertEquals(2, strip.getChildCount());
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Restaurant", markers(g).get(0).getTitle());
		// Tapping the second category switches both the subtitle and the markers, so the first
		// marker becomes Mall.
		strip.getChildAt(1).performClick();
		assertEquals("Shopping", map.getActionBar().getSubtitle().toString());
		assertEquals("Mall", markers(g).get(0).getTitle());
		tapMarker(g, markers(g).get(0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mall", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
		// click drains older intents, presses directions and returns the new intent; the
		// destination is printed with six decimals (14.55 becomes 14.550000) while the start keeps
		// the fix as given.
		assertEquals("http://maps.google.com/maps?saddr=14.5,121.0&daddr=14.550000,121.027000",
				click(map, d.findViewById(R.id.directions)).getDataString());

		// The list action opens the categories as rows; follow fails if the started class is not
		// ListMap.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
		ListMap list = App.follow(map, ListMap.class);
		App.settle();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(2, rows.getCount());
		// Row 1 is Shopping, so the category list opened next has Mall as its row 0.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ListMapCategory pois = App.follow(list, ListMapCategory.class);
		App.settle();
		StartTest.screenshot(pois, "content-map-list");
		rows = (ListView) pois.findViewById(R.id.list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mall", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
		assertEquals("http://maps.google.com/maps?saddr=14.5,121.0&daddr=14.550000,121.027000",
				click(pois, d.findViewById(R.id.directions)).getDataString());
		// action_show switches the category screen to its own map, whose first marker is again
		// Mall.
		pois.onOptionsItemSelected(new RoboMenuItem(R.id.action_show));
		g = ((MapFragment) pois.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Mall", markers(g).get(0).getTitle());
	}

	@Test
	public void hotelMapDialogBooksAndShowsMore() throws Exception {
		Main main = start("alice", "alice123");
		// Button "41" of the scroll menu for node "2" opens a map whose only checked marker is the
		// hotel itself.
		button(main, node(Loader.globals.rootId).ROOT.buttons, "2").performClick();
		ScrollView sv = App.follow(main, ScrollView.class);
		button(sv, node("2").SCROLLVIEW.buttons, "41").performClick();
		SuperMap map = App.follow(sv, SuperMap.class);
		App.settle();
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		tapMarker(g, markers(g).get(0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Test Hotel", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
		// For the hotel marker the directions button opens the booking link of node 41 instead of
		// a route.
		assertEquals("http://127.0.0.1:18461/book/41", click(map, d.findViewById(R.id.directions)).getDataString());
		assertEquals("http://127.0.0.1:18461/app", click(map, d.findViewById(R.id.play_store)).getDataString());
		// The more button starts a page whose title extra is "33".
		assertEquals("33", click(map, d.findViewById(R.id.more)).getStringExtra("title"));
	}

	@Test
	public void weatherShowsTheServedForecastAndCountsTheVisit() throws Exception {
		Main main = start("alice", "alice123");
		button(main, node(Loader.globals.rootId).ROOT.buttons, "weather").performClick();
		final SubView w = App.follow(main, SubView.class);
		// Polls until the third day's low and icon are both set, so every field asserted below has
		// been filled.
		App.waitUntil("the forecast", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) w.findViewById(R.id.textDay3Low)).getText().length() > 0
						&& ((ImageView) w.findViewById(R.id.imageDay3)).getDrawable() != null;
			}
		});
		App.settle();
		StartTest.screenshot(w, "content-weather");
		assertEquals("Partly Cloudy", text(w, R.id.textCondition));
		assertEquals("24\u2103", text(w, R.id.textTemp));
		assertEquals("27\u2103", text(w, R.id.text1));
		assertEquals("29\u2103", text(w, R.id.textDay1High));
		assertEquals("18\u2103", text(w, R.id.textDay2Low));
		// Opening the weather adds an analytics event; the newest entry in Loader.analytics must
		// carry n "71".
		JSONArray events = Loader.analytics.getJSONArray("events");
		assertEquals("71", events.getJSONObject(events.length() - 1).getString("n"));
	}

	@Test
	public void postcardIsSentWithTheChosenImage() throws Exception {
		Main main = start("alice", "alice123");
		button(main, node(Loader.globals.rootId).ROOT.buttons, "60").performClick();
		PostCard card = App.follow(main, PostCard.class);
		App.settle();
		StartTest.screenshot(card, "content-postcard");
		((EditText) card.findViewById(R.id.editText2)).setText("Alice");
		((EditText) card.findViewById(R.id.editText3)).setText("Lovely pool");
		// Without a recipient the screen shows the missing-items message and sends nothing; the
		// dialog is dismissed before the recipient is filled in.
		shadowOf(card).clickMenuItem(R.id.action_send);
		assertEquals(card.getString(R.string.postcard_missing_items), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) card.findViewById(R.id.editText1)).setText("Grandma");
		((ViewPager) card.findViewById(R.id.pager)).setCurrentItem(1);
		// The server's postcard count before sending, so the new card is found at index before.
		int before = App.server().postcards.size();
		shadowOf(card).clickMenuItem(R.id.action_send);
		// toast() resets ShadowToast first, so the wait only ends on a toast raised by this send.
		App.waitUntil("the postcard", toast());
		assertEquals("Your postcard to Grandma is on its way.", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = App.server().postcards.get(before);
		assertEquals("Alice", sent.get("from"));
		// Pager page 1 chose the image whose postid is postcard_2.jpg.
		assertEquals("postcard_2.jpg", sent.get("postid"));
		assertEquals("Lovely pool", sent.get("text"));
		// A successful send finishes the screen.
		assertTrue(card.isFinishing());
	}

	@Test
	public void postcardWithoutMessageIsAskedAboutAndAClosedServiceSaysSo() throws Exception {
		Main main = start("chen", "chen123");
		// An empty message makes the screen ask for confirmation instead of sending.
		PostCard card = postcard(main, "Dad", "Chen", "");
		assertEquals(card.getString(R.string.postcard_missing_comment), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		int before = App.server().postcards.size();
		// The callable is made before the confirmation is pressed, so its reset of ShadowToast
		// cannot wipe the toast that send raises.
		Callable<Boolean> sent = toast();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitUntil("the postcard", sent);
		assertEquals("Dad", App.server().postcards.get(before).get("to"));
		assertEquals("", App.server().postcards.get(before).get("text"));

		// With "postcard" in closed the server refuses the card; the finally block reopens it for
		// other tests.
		App.server().closed.add("postcard");
		try {
			// open holds the current latest dialog, so the wait below ends only when a newer
			// dialog appears.
			final AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
			postcard(main, "Mum", "Chen", "Hello");
			App.waitUntil("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != open;
				}
			});
			assertEquals("Postcards is not available at the moment. Please call or e-mail the reception.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Only the first card was stored; the refused one added nothing.
			assertEquals(before + 1, App.server().postcards.size());
		} finally {
			App.server().closed.remove("postcard");
		}
	}

	@Test
	public void loggedOutGuestIsAskedToLogInAndTheServerRefusesHisCard() throws Exception {
		// Empty credentials are saved, so Main starts with no guest logged in.
		final Main main = start("", "");
		// The wakeup button needs a login and so raises the login dialog.
		button(main, node(Loader.globals.rootId).ROOT.buttons, "wakeup").performClick();
		App.waitUntil("the login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(main.getString(R.string.login_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// After dismiss this dialog is still the latest one, and serves as the marker that a new
		// dialog must replace.
		final AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		int before = App.server().postcards.size();
		// A send with no login is refused with the server's message and stores no card.
		postcard(main, "Mum", "Nobody", "Hi");
		App.waitUntil("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != login;
			}
		});
		assertEquals("Please log in first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, App.server().postcards.size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bannerShowsTheServersAdAndFollowsItsRedirect() throws Exception {
		// A banner for node "1" with redirect "10" is added to the server's seed; the finally
		// block removes it again.
		Map<String, Object> checkin = new LinkedHashMap<String, Object>();
		checkin.put("forNode", "1");
		checkin.put("image_pad", App.server().base + "img/banner-checkin.png");
		checkin.put("redirect", "10");
		checkin.put("node", "72");
		// The cast relies on the seed holding a List under "banners".
		List<Object> banners = (List<Object>) App.server().seed.get("banners");
		banners.add(checkin);
		try {
			final Main main = start("alice", "alice123");
			App.waitUntil("the banner", new Callable<Boolean>() {
				public Boolean call() {
					return ((ImageView) main.findViewById(R.id.banner)).getDrawable() != null;
				}
			});
			// The count before the tap, so this tap's record is at index clicks.
			int clicks = App.server().bannerClicks.size();
			Intent next = click(main, main.findViewById(R.id.banner));
			assertEquals(SingleService.class.getName(), next.getComponent().getClassName());
			// Redirect "10" opens SingleService with the checkin flag.
			assertEquals("checkin", next.getStringExtra("flag"));
			// The click is logged with the node the banner was shown on, "1".
			assertEquals("1", App.server().bannerClicks.get(clicks).get("node"));

			// The same map is changed in place, so the next banner request for node "2" gets
			// redirect "6" and a url.
			checkin.put("forNode", "2");
			checkin.put("redirect", "6");
			checkin.put("url", App.server().base + "spa-offer");
			button(main, node(Loader.globals.rootId).ROOT.buttons, "2").performClick();
			final ScrollView sv = App.follow(main, ScrollView.class);
			App.waitUntil("the banner", new Callable<Boolean>() {
				public Boolean call() {
					return ((ImageView) sv.findViewById(R.id.banner)).getDrawable() != null;
				}
			});
			// Redirect "6" opens the banner's url as a view intent.
			assertEquals(App.server().base + "spa-offer", click(sv, sv.findViewById(R.id.banner)).getDataString());
			assertEquals("2", App.server().bannerClicks.get(clicks + 1).get("node"));
		} finally {
			banners.remove(checkin);
		}
	}

	@Test
	public void appRaterAsksAfterItsLaunchesAndOpensTheStore() throws Exception {
		// The rater's own file is cleared and set to 6 launches with a first launch 4 days back (4
		// × 86400000 ms), and the start below must then show its dialog.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		prefs.edit().clear().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
		Main main = start("alice", "alice123");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Dusit Test Hotel", shadowOf(d).getTitle().toString());
		// The positive button opens the store page for the app's package and sets dontshowagain.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("market://details?id=com.selbelio.dusit", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the postcard from Main's menu, fills it and presses send. */
	static PostCard postcard(Main main, String to, String from, String message) throws Exception {
		// Clears intents left over from earlier taps so follow picks up the PostCard start.
		MenuJobsTest.drain(main);
		button(main, node(Loader.globals.rootId).ROOT.buttons, "60").performClick();
		PostCard card = App.follow(main, PostCard.class);
		((EditText) card.findViewById(R.id.editText1)).setText(to);
		((EditText) card.findViewById(R.id.editText2)).setText(from);
		((EditText) card.findViewById(R.id.editText3)).setText(message);
		// Returns without waiting; callers wait for the toast or dialog that answers the send.
		shadowOf(card).clickMenuItem(R.id.action_send);
		return card;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The reset runs when toast() is called, not when the callable polls, so call it before the
	 * action that raises the toast.
	 */
	static Callable<Boolean> toast() {
		ShadowToast.reset();
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		};
	}

	@SuppressWarnings("unchecked")
	static List<Marker> markers(GoogleMap map) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the GoogleMap on the classpath has no
		// field named markers.
		Field f = GoogleMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		return (List<Marker>) f.get(map);
	}

	/** A tap on a marker, as the map hands it to the listener that the screen set. */
	static void tapMarker(GoogleMap map, Marker marker) throws Exception {
		// Calls the screen's listener directly as a tap would; it throws NullPointerException if
		// the screen set none.
		Field f = GoogleMap.class.getDeclaredField("onMarkerClickListener");
		f.setAccessible(true);
		((GoogleMap.OnMarkerClickListener) f.get(map)).onMarkerClick(marker);
	}
}
