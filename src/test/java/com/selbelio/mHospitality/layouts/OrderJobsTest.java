/*
 * Tests room service ordering and facility reservations from Main's button strip under
 * Robolectric, checking both the screens and what the HotelServer records in its orders and
 * reservations lists. open logs in as alice and taps a Main button; dishes and facilities walk on
 * from there to a dish grid or a facility page. choose, pick and press then drive the popup menus
 * and dialogs. No server reset runs here, so tests compare list sizes before and after, and tests
 * that close a service reopen it in a finally block. The cart,
 * RoomServiceParentCategory.orderedFoods, is static and shared between activities; dishes clears
 * it before each use.
 */
package com.selbelio.mHospitality.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.dusit.App;
import com.selbelio.dusit.Main;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import stubserver.HotelServer;

/** Room service ordering and facility reservations, from Main as a guest reaches them. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	// ---------------------------------------------------------------- room service

	@Test
	public void roomServiceOrderGoesToTheServer() throws Exception {
		final HotelServer server = App.server();
		// The order count is taken first; the wait below ends only when it grows.
		final int orders = server.orders.size();
		RoomServiceSelectedCategory grid = dishes(1);
		Activity dishes = grid.getActivity();
		assertEquals("Main courses", dishes.getActionBar().getSubtitle().toString());
		// an empty cart
		shadowOf(dishes).clickMenuItem(R.id.action_checkout);
		assertEquals("Your order is empty", message());
		// add the club sandwich and the moussaka, then take the moussaka out again
		add(grid, 0, "action_add");
		add(grid, 2, "action_add");
		add(grid, 2, "action_remove");
		// The cart icon marks dishes in the cart: row 0 was added, and row 2 was added and then
		// removed.
		assertEquals(View.VISIBLE, row(grid.grid, 0).findViewById(R.id.image_cart).getVisibility());
		assertEquals(View.GONE, row(grid.grid, 2).findViewById(R.id.image_cart).getVisibility());
		// the beef fillet's page: price, the chef's and gluten-free icons, a related drink; add it there
		grid.grid.performItemClick(row(grid.grid, 1), 1, 1);
		App.settle();
		assertTrue(shown(dishes) instanceof RoomServiceFoodHolder);
		// The food holder keeps a page for each dish; the loop picks the page whose POSITION is 1,
		// the dish just tapped.
		RoomServiceSelectedFood page = null;
		for (Fragment f : dishes.getFragmentManager().getFragments())
			if (f instanceof RoomServiceSelectedFood && ((RoomServiceSelectedFood) f).POSITION == 1)
				page = (RoomServiceSelectedFood) f;
		View food = page.getView();
		assertEquals("Beef fillet", text(food, R.id.name));
		assertEquals("28.00 EUR", text(food, R.id.price));
		// types1 holds one icon view per dish property, two for the fillet.
		assertEquals(2, ((LinearLayout) food.findViewById(R.id.types1)).getChildCount());
		assertEquals("Agiorgitiko, bottle", text(page.related.getChildAt(0), R.id.title_food));
		food.findViewById(R.id.actions).performClick();
		choose("action_add");
		// the cart: two club sandwiches and the beef fillet, with the hotel's 10% surcharge
		shadowOf(dishes).clickMenuItem(R.id.action_checkout);
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		ListView cart = (ListView) preview.findViewById(R.id.listView);
		// Two cart rows: the sandwich line and the fillet line.
		assertEquals(2, cart.getAdapter().getCount());
		// Row 0's quantity is set to 2 through its action menu and the number picker dialog.
		row(cart, 0).findViewById(R.id.actions).performClick();
		choose("action_qty");
		pick(2);
		cart = (ListView) preview.findViewById(R.id.listView);
		assertEquals("2", text(row(cart, 0), R.id.qty_food));
		assertEquals("1", text(row(cart, 1), R.id.qty_food));
		((EditText) preview.findViewById(R.id.editText1)).setText("No onions please");
		preview.findViewById(R.id.checkout).performClick();
		// Worked through: 61.6 / 1.1 = 56 before the 10% surcharge; the fillet is 28, so the two
		// sandwiches make up the other 28.
		assertEquals("Total: 61.6 EUR", message());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		App.waitUntil("the order", new Callable<Boolean>() {
			public Boolean call() {
				return server.orders.size() > orders;
			}
		});
		App.settle();
		Map<String, Object> order = server.orders.get(server.orders.size() - 1);
		assertEquals("No onions please", order.get("comments"));
		// The server receives the total with two decimals, 61.60, while the dialog showed 61.6.
		assertEquals("61.60", order.get("total"));
		String said = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(said, said.startsWith("Your order (2 x Club sandwich, 1 x Beef fillet) will be brought to room 101"));
		// A completed order empties the static cart, and the screen returns to the dish grid.
		assertEquals(0, RoomServiceParentCategory.orderedFoods.size());
		assertTrue("back at the dishes", shown(dishes) instanceof RoomServiceSelectedCategory);
	}

	@Test
	public void roomServiceClosedKeepsTheCartAndShowsTheHotelsAnswer() throws Exception {
		HotelServer server = App.server();
		int orders = server.orders.size();
		// The finally block removes the closure, so later tests in this class can still order.
		server.closed.add("roomservice");
		try {
			RoomServiceSelectedCategory grid = dishes(0);
			add(grid, 0, "action_add");
			shadowOf(grid.getActivity()).clickMenuItem(R.id.action_checkout);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkout).performClick();
			// One unit of this category's first dish with the 10% surcharge: 10.45 / 1.1 = 9.50.
			assertEquals("Total: 10.45 EUR", message());
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			App.waitUntil("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return message().startsWith("Room service is not available");
				}
			});
			assertEquals(orders, server.orders.size());
			// The refused order leaves its one dish in the cart.
			assertEquals(1, RoomServiceParentCategory.orderedFoods.size());
		} finally {
			server.closed.remove("roomservice");
		}
	}

	@Test
	public void loggedOutGuestIsAskedToLogInFirst() throws Exception {
		// Empty saved credentials start the app logged out.
		App.savedLogin("", "");
		Main main = App.startToMain();
		App.settle();
		// The events array in Loader.analytics is counted before and after the tap; a logged-out
		// tap adds none.
		int events = Loader.analytics.getJSONArray("events").length();
		tap(main, "roomservice");
		assertEquals("no visit is counted", events, Loader.analytics.getJSONArray("events").length());
		// The login dialog is recognised as the latest dialog, showing, with an editText2 field.
		App.waitUntil("the login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.editText2) != null;
			}
		});
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void roomServiceVisitIsCountedOnce() throws Exception {
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		// A logged-in tap adds exactly one event.
		int events = Loader.analytics.getJSONArray("events").length();
		tap(main, "roomservice");
		assertEquals(events + 1, Loader.analytics.getJSONArray("events").length());
	}

	/** Opens room service, the Food tab's category at row, and returns its dish grid. */
	static RoomServiceSelectedCategory dishes(int row) throws Exception {
		// Clearing the static cart first makes every dish test start with an empty order.
		RoomServiceParentCategory.orderedFoods.clear();
		final SingleService single = open("roomservice");
		App.waitUntil("the menu", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) single.findViewById(R.id.listView)).getAdapter() != null;
			}
		});
		ListView parents = (ListView) single.findViewById(R.id.listView);
		assertEquals("Food", text(row(parents, 0), R.id.title));
		assertEquals("Drinks", text(row(parents, 1), R.id.title));
		// The Food row opens the category holder, whose pages are told apart by POSITION; page 0
		// is the one picked below.
		tapRow(parents, 0);
		App.settle();
		assertTrue(shown(single) instanceof RoomServiceCategoryHolder);
		assertEquals("Room service", single.getTitle().toString());
		RoomServiceCategory page = null;
		for (Fragment f : single.getFragmentManager().getFragments())
			if (f instanceof RoomServiceCategory && ((RoomServiceCategory) f).POSITION == 0)
				page = (RoomServiceCategory) f;
		tapRow(page.list, row);
		// The tapped category opens a RoomServiceSelectedCategoryContainer activity, whose shown
		// fragment is the dish grid.
		Activity dishes = App.follow(single, RoomServiceSelectedCategoryContainer.class);
		App.settle();
		return (RoomServiceSelectedCategory) shown(dishes);
	}

	static void add(RoomServiceSelectedCategory grid, int dish, String action) {
		row(grid.grid, dish).findViewById(R.id.actions).performClick();
		choose(action);
	}

	// ---------------------------------------------------------------- facilities

	@Test
	public void facilityReservationTakesTheSlot() throws Exception {
		final HotelServer server = App.server();
		final int before = server.reservations.size();
		FacilitySelectedCategory page = facilities("reservationrestaurant", "Restaurants");
		assertEquals("Restaurants", page.getActivity().getActionBar().getSubtitle().toString());
		assertEquals("Olive Tree", text(row(page.list, 1), R.id.title_facility));
		// Books Olive Tree, row 1, for tomorrow; the booking dialog offers four time slots.
		AlertDialog preview = day(page, 1);
		assertEquals("Olive Tree", text(preview.getWindow().getDecorView(), R.id.title_facility));
		Spinner time = (Spinner) preview.findViewById(R.id.time);
		assertEquals(4, time.getAdapter().getCount());
		// OK before a quantity is chosen
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please pick a date, a time and a quantity", message());
		// Index 2 is 19:30, as the toast below shows.
		time.setSelection(2);
		App.settle();
		preview.findViewById(R.id.actions).performClick();
		choose("action_qty");
		pick(3);
		assertEquals("3", ((TextView) preview.findViewById(R.id.qty)).getText().toString());
		// With date, time and quantity chosen, OK opens a comment dialog, and its positive button
		// sends the reservation.
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) comment.findViewById(R.id.editText1)).setText("A table by the window");
		press(comment, DialogInterface.BUTTON_POSITIVE);
		App.waitUntil("the reservation", new Callable<Boolean>() {
			public Boolean call() {
				return server.reservations.size() > before;
			}
		});
		App.settle();
		Map<String, Object> r = server.reservations.get(server.reservations.size() - 1);
		// Name, party size and comment are joined with spaces so that one assertion checks all
		// three fields.
		assertEquals("Olive Tree 3 A table by the window", r.get("name") + " " + r.get("people") + " " + r.get("text"));
		String said = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(said, said.startsWith("Your reservation at Olive Tree for 3 on ") && said.endsWith(" at 19:30 is booked."));
		// the same day again: 19:30 is gone
		time = (Spinner) day(page, 1).findViewById(R.id.time);
		// The booked slot drops out of that day's list, leaving three of the four, none of them
		// 19:30.
		assertEquals(3, time.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertTrue(!"19:30".equals(time.getAdapter().getItem(i)));
	}

	@Test
	public void eachFlagListsItsOwnFacilityCategories() throws Exception {
		// Each Main flag is paired with its first tab's name; reservationall shows three tabs, the
		// other flags one.
		String[][] cases = { { "reservation", "Sports" }, { "reservationspa", "Spa" }, { "reservationall", "Restaurants" } };
		for (String[] c : cases) {
			FacilitySelectedCategory page = facilities(c[0], c[1]);
			assertEquals(c[0], c[0].equals("reservationall") ? 3 : 1, page.getActivity().getActionBar().getTabCount());
		}
	}

	@Test
	public void facilityClosedShowsTheHotelsAnswer() throws Exception {
		HotelServer server = App.server();
		int before = server.reservations.size();
		// The finally block reopens reservations for the tests that follow.
		server.closed.add("reservation");
		try {
			FacilitySelectedCategory page = facilities("reservationspa", "Spa");
			AlertDialog preview = day(page, 0);
			preview.findViewById(R.id.actions).performClick();
			choose("action_qty");
			pick(1);
			preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The comment dialog's negative button also sends the request, and the server answers
			// with its not-available message.
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			App.waitUntil("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return message().startsWith("Reservation is not available");
				}
			});
			assertEquals(before, server.reservations.size());
		} finally {
			server.closed.remove("reservation");
		}
	}

	@Test
	public void facilityDatePickerOpenWhenTheScreenIsRecreated() throws Exception {
		// The datePicker fragment exists after the tap; after recreate it is gone, so the picker
		// does not survive the activity being rebuilt.
		ActivityController<SingleService> c = RequestJobsTest.openScreen("reservationrestaurant");
		App.phoneClock();
		tapRow(page(c.get()).list, 1);
		App.settle();
		assertNotNull(c.get().getFragmentManager().findFragmentByTag("datePicker"));
		c.recreate();
		App.settle();
		assertNull(c.get().getFragmentManager().findFragmentByTag("datePicker"));
	}

	/** Opens a reservation button of Main and returns the page of its first tab, named tab. */
	static FacilitySelectedCategory facilities(String flag, String tab) throws Exception {
		SingleService single = open(flag);
		FacilitySelectedCategory page = page(single);
		assertEquals("Reservations", single.getActionBar().getTitle().toString());
		assertEquals(tab, single.getActionBar().getTabAt(0).getText().toString());
		return page;
	}

	/** The page of the first tab, once the facility tabs are in. */
	static FacilitySelectedCategory page(final SingleService single) {
		// Waits for the tabs, settles, then returns the page whose POSITION is 0; no such page
		// fails the test.
		App.waitUntil("the facility tabs", new Callable<Boolean>() {
			public Boolean call() {
				return single.getActionBar().getTabCount() > 0;
			}
		});
		App.settle();
		for (Fragment f : single.getFragmentManager().getFragments())
			if (f instanceof FacilitySelectedCategory && ((FacilitySelectedCategory) f).POSITION == 0)
				return (FacilitySelectedCategory) f;
		throw new AssertionError("no facility page");
	}

	/** Taps the facility at row and picks tomorrow; returns the booking dialog once its times are in. */
	static AlertDialog day(FacilitySelectedCategory page, int row) {
		// the picker reads Robolectric's clock, the app's bound the JVM's: align them
		App.phoneClock();
		tapRow(page.list, row);
		App.settle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add rolls over month and year, so on the last day of a month tomorrow is the
		// first of the next.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		press(date, DialogInterface.BUTTON_POSITIVE);
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		final Spinner time = (Spinner) preview.findViewById(R.id.time);
		// The time slots load after the date is confirmed; the dialog is returned only once the
		// spinner has its adapter.
		App.waitUntil("the time slots", new Callable<Boolean>() {
			public Boolean call() {
				return time.getAdapter() != null;
			}
		});
		App.settle();
		return preview;
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as alice, starts the app and taps Main's button for the given service. */
	static SingleService open(String service) throws Exception {
		// Every service is opened as alice.
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		tap(main, service);
		return App.follow(main, SingleService.class);
	}

	static void tap(Main main, String service) throws Exception {
		// Each child of the strip is tagged with an Integer index into root.buttons; every child
		// whose button title equals service is clicked, and no match clicks nothing.
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT;
		LinearLayout strip = (LinearLayout) main.findViewById(com.selbelio.dusit.R.id.ll);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (root.buttons.get((Integer) strip.getChildAt(i).getTag()).title.equals(service))
				strip.getChildAt(i).performClick();
	}

	static Fragment shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static View row(AdapterView<?> list, int i) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it also
		// works on lists that were never measured.
		return list.getAdapter().getView(i, null, list);
	}

	static void tapRow(ListView list, int i) {
		// Position and id are both passed as i.
		list.performItemClick(row(list, i), i, i);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String message() {
		// Reads the latest dialog's message at once, without waiting.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the caller reads the
		// result.
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the popup menu's item of that id name. */
	static void choose(String item) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Resolves the id name among the com.selbelio.dusit package's resources, asserts the
		// latest popup menu has that item, then calls the popup's click listener with it directly.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(item, "id", "com.selbelio.dusit");
		assertNotNull(item, popup.getMenu().findItem(id));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	/** Sets the quantity dialog's NumberPicker and presses OK. */
	static void pick(int n) {
		// The latest dialog must be the quantity dialog, whose whole view is the NumberPicker.
		AlertDialog qty = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(qty).getView()).setValue(n);
		press(qty, DialogInterface.BUTTON_POSITIVE);
	}
}
