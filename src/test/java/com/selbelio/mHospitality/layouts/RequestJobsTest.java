/*
 * Drives each guest request screen end to end under Robolectric. A test logs in with saved
 * credentials, starts Main, and reaches the service's SingleService through a Main button or,
 * failing that, through the Explore scroll view. It fills the fields and the date/time pickers,
 * taps the send menu item, then uses App.waitUntil to wait for a toast or dialog and reads the
 * request map that App.server() recorded. The helpers run in a fixed order: open/openScreen or
 * drawer/drawerScreen, then ready, then timed or listed, which both finish in sent. Tests that
 * alter the server's seed list or closed set put them back in finally, because every test shares
 * that server.
 */
package com.selbelio.mHospitality.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.dusit.App;
import com.selbelio.dusit.Main;
import com.selbelio.dusit.R;
import com.selbelio.dusit.ScrollView;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;

/**
 * The guest's requests, each from Main (or the Explore ScrollView) to SingleService, sent
 * to the stand-in server as alice (room 101).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

	/**
	 * Built once when the class loads, from the same tomorrow() that setDate feeds to the date
	 * picker, so the expected toast text and the picked day agree in year-month-day form.
	 */
	static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow().getTime());

	@Test
	public void wakeupAsksForTheTimeThenSends() throws Exception {
		SingleService s = open("wakeup");
		send(s);
		// The first send has no time picked, so the screen answers with the missing-time message
		// instead of a toast.
		assertEquals(s.getString(R.string.wakeup_missing_time), dialog());
		// Hour 7 with the fixed minute 30 from pickDateTime gives the 07:30 in the expected toast;
		// the returned map is the request the server stored last.
		Map<String, Object> r = timed(s, 7, "Two knocks please");
		assertEquals("Your wake-up call request for " + TOMORROW + " 07:30 has been received, room 101.", toast());
		assertEquals("wakeup", r.get("clas"));
		assertEquals("Two knocks please", r.get("comments"));
	}

	@Test
	public void aRequestScreenOpenedAgainHasNoTimePicked() throws Exception {
		// The first screen picks 06:30 and sends. The freshly opened second screen must then
		// report a missing time, so a picked time must not carry over from one screen instance to
		// the next.
		timed(open("wakeup"), 6, "Gently");
		SingleService again = open("wakeup");
		send(again);
		assertEquals(again.getString(R.string.wakeup_missing_time), dialog());
	}

	@Test
	public void amenityFromTheServersList() throws Exception {
		// listed taps the second row (position 1) of the server's amenityTypes and checks the
		// stored title before returning the request.
		Map<String, Object> r = listed("amenity", "amenityTypes", "Before 6 pm");
		assertEquals("Your amenity request has been received, room 101.", toast());
		assertEquals("Before 6 pm", r.get("comments"));
	}

	@Test
	public void turndown() throws Exception {
		// Hour 21 becomes 21:30 in the toast, because pickDateTime always sets minute 30.
		assertEquals("Extra pillows", timed(open("turndown"), 21, "Extra pillows").get("comments"));
		assertEquals("Your turndown request for " + TOMORROW + " 21:30 has been received, room 101.", toast());
	}

	@Test
	public void cleaning() throws Exception {
		assertEquals("cleaning", timed(open("cleaning"), 10, "Change the towels").get("clas"));
		assertEquals("Your room cleaning request for " + TOMORROW + " 10:30 has been received, room 101.", toast());
	}

	@Test
	public void laundry() throws Exception {
		assertEquals("Two shirts", timed(open("laundry"), 9, "Two shirts").get("comments"));
		assertEquals("Your laundry request for " + TOMORROW + " 09:30 has been received, room 101.", toast());
	}

	@Test
	public void maintenanceFromTheServersList() throws Exception {
		Map<String, Object> r = listed("maintenance", "maintenanceTypes", "It drips");
		assertEquals("Your maintenance request has been received, room 101.", toast());
		assertEquals("It drips", r.get("comments"));
	}

	@Test
	public void earlyCheckout() throws Exception {
		assertEquals("Taxi at the door", timed(open("earlyco"), 6, "Taxi at the door").get("comments"));
		assertEquals("Your early checkout request for " + TOMORROW + " 06:30 has been received, room 101.", toast());
	}

	@Test
	public void checkinMailGoesToTheHotelsCheckinAddress() throws Exception {
		SingleService s = open("checkin");
		type(s, R.id.editText1, "Alice");
		send(s);
		// Only the first name is filled in, so the screen reports missing items rather than
		// opening the mail chooser.
		assertEquals(s.getString(R.string.auto_register_missing_items), dialog());
		type(s, R.id.editText2, "Smith");
		type(s, R.id.editText3, "alice@example.com");
		type(s, R.id.editText7, "3");
		type(s, R.id.editText5, "Late arrival");
		// Check-in needs only a date, so setDate is used without the time picker that pickDateTime
		// would also open.
		setDate(s);
		send(s);
		// The started intent is a chooser; the mail intent itself travels inside it under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(App.server().hotel.get("checkinEmail"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The whole mail body is passed as the assertion message, so a failure shows what was
		// actually written.
		assertTrue(text, text.contains("Surname: Smith") && text.contains("Nights: 3") && text.endsWith("Late arrival"));
	}

	@Test
	public void transportationWithTypeAndPickUpPoint() throws Exception {
		SingleService s = open("transportation");
		final Transportation f = (Transportation) fragment(s);
		// Waits until the adapter holds exactly as many types as the server's seed list, so
		// setSelection(1) below has a second entry to select.
		App.waitUntil("the types", new Callable<Boolean>() {
			public Boolean call() {
				return f.list.getAdapter().getCount() == ((java.util.List) App.server().seed.get("transportationTypes")).size();
			}
		});
		f.list.setSelection(1);
		// Lets the selection settle before sending, so the title below is built from the type at
		// position 1.
		App.settle();
		type(s, R.id.editText2, "Terminal 2");
		Map<String, Object> r = timed(s, 14, "Two suitcases");
		assertEquals("Your transportation request for " + TOMORROW + " 14:30 has been received, room 101.", toast());
		// The title joins "Transportation: " with the selected type's name field, which is read by
		// reflection in name().
		assertEquals("Transportation: " + name(f.list.getSelectedItem()), r.get("title"));
		assertEquals("Terminal 2", r.get("point"));
		assertEquals("Two suitcases", r.get("comments"));
	}

	@Test
	public void transportationWithoutAPointIsNotSent() throws Exception {
		// The seed list is cleared in place, which is the same list object the server answers
		// from, so no types load; served keeps a copy that finally adds back.
		java.util.List<Object> types = (java.util.List<Object>) App.server().seed.get("transportationTypes");
		java.util.List<Object> served = new java.util.ArrayList<Object>(types);
		types.clear();
		try {
			SingleService s = open("transportation");
			int before = App.server().requests.size();
			pickDateTime(s, 14);
			send(s);
			assertEquals(s.getString(R.string.transportation_missing_comment), dialog());
			// Confirming the empty comment moves on to the next check, which stops the send
			// because no pick-up point is set.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.settle();
			assertEquals(s.getString(R.string.transportation_missing_point), dialog());
			// Neither dialog led to a stored request, so the server's count is unchanged.
			assertEquals(before, App.server().requests.size());
		} finally {
			types.addAll(served);
		}
	}

	@Test
	public void valetParkingSendsTheCodeAndTheComment() throws Exception {
		SingleService s = open("valetparking");
		type(s, R.id.editText1, "Black sedan");
		// The ticket code is still empty, so this send ends at a dialog; sent then returns null,
		// because no request was added, and the result is ignored.
		timed(s, 18, "Black sedan");
		assertEquals("Please fill in the valet ticket code.", dialog());
		type(s, R.id.editText2, "V-4821");
		// A second send after the code is typed is the one that reaches the server.
		Map<String, Object> r = sent(s);
		assertEquals("Your valet parking request for " + TOMORROW + " 18:30 has been received, room 101.", toast());
		assertEquals("V-4821", r.get("code"));
		assertEquals("Black sedan", r.get("comments"));
	}

	@Test
	public void lostLuggageFromExplore() throws Exception {
		SingleService s = open("lost");
		type(s, R.id.editText1, "Alice Smith");
		type(s, R.id.editText2, "Blue hard case");
		type(s, R.id.editText3, "TG 621");
		// A null comment makes timed skip typing, because editText1 on this screen already holds
		// the name.
		Map<String, Object> r = timed(s, 16, null);
		assertEquals("Your lost luggage request for " + TOMORROW + " 16:30 has been received, room 101.", toast());
		assertEquals("Blue hard case", r.get("baggage"));
		assertEquals("TG 621", r.get("flight"));
	}

	@Test
	public void findAFlightFromExplore() throws Exception {
		SingleService s = open("findaflight");
		type(s, R.id.editText1, "Alice Smith");
		type(s, R.id.editText2, "Manila");
		type(s, R.id.editText3, "Bangkok");
		s.findViewById(R.id.togglebutton).performClick();
		Map<String, Object> r = timed(s, 12, null);
		assertEquals("Your find a flight request for " + TOMORROW + " 12:30 has been received, room 101.", toast());
		assertEquals("Bangkok", r.get("to"));
		// The toggle's state reaches the server as the string "true", not as a boolean.
		assertEquals("true", r.get("loose"));
	}

	@Test
	public void myRequestsCancelAcceptAndRefuse() throws Exception {
		App.server();
		// The cancel row has no new time and an empty statusName, so it is stored with status "0"
		// and executedAt 09:00. The other two have status "8", an old time of 07:00 and new times
		// of 07:45 and 22:00.
		String cancel = proposal("Room cleaning", "", ""), accept = proposal("Wake-up call", "07:45", "New time proposed"),
				refuse = proposal("Turndown", "22:00", "New time proposed");
		final MyRequests f = (MyRequests) fragment(drawer(R.id.req_text));
		// After each action, status waits until the reloaded row no longer shows either pre-action
		// label.
		act(f, cancel, R.id.action_cancel);
		assertEquals("Your request \"Room cleaning\" has been cancelled.", toast());
		assertEquals("Canceled", status(f, cancel));
		act(f, accept, R.id.action_accept);
		assertEquals("You accepted the new time " + TOMORROW + " 07:45.", toast());
		assertEquals("Accepted", status(f, accept));
		act(f, refuse, R.id.action_reject);
		assertEquals("You refused the new time; the request is closed.", toast());
		assertEquals("Rejected", status(f, refuse));
	}

	@Test
	public void myRoomReservationsShowTheGuestsStays() throws Exception {
		final MyRoomReservations f = (MyRoomReservations) fragment(drawer(R.id.res_text));
		// Waits until exactly two stays are listed before reading the first row.
		App.waitUntil("the stays", new Callable<Boolean>() {
			public Boolean call() {
				return f.listView.getAdapter().getCount() == 2;
			}
		});
		View row = f.listView.getAdapter().getView(0, null, f.listView);
		assertEquals(App.server().hotel.get("name"), text(row, R.id.title));
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DAY_OF_MONTH, -2);
		// The test expects the first stay's check-in to be two days before today, in the row's
		// "EEE dd MMM yyyy" format.
		assertEquals(new SimpleDateFormat("EEE dd MMM yyyy").format(in.getTime()), text(row, R.id.checkin));
	}

	@Test
	public void leavingTheStaysWhileTheyLoadIsQuiet() throws Exception {
		ActivityController<SingleService> c = drawerScreen(R.id.res_text);
		MyRoomReservations f = (MyRoomReservations) fragment(c.get());
		// Settling first lets the screen's own load finish, so shown is the adapter that a late
		// answer must not replace.
		App.settle();
		ListAdapter shown = f.listView.getAdapter();
		// the hotel answers only once the guest has left
		synchronized (App.server()) {
			// The load task is started and the screen destroyed while the server's monitor is
			// held, so its answer arrives only after the destroy.
			f.new GetMyRoomReservations().execute();
			c.pause().stop().destroy();
		}
		App.settle();
		// The adapter is still the same object, so the answer that arrived after leaving did not
		// rebuild the list.
		assertEquals(shown, f.listView.getAdapter());
	}

	// ---- rules the jobs share

	@Test
	public void closedServiceOffersTheHotelsPhoneAndEmail() throws Exception {
		// Adding the service to the closed set makes the send fail with the unavailable message;
		// finally removes it so other cleaning tests still go through.
		App.server().closed.add("cleaning");
		try {
			SingleService s = open("cleaning");
			timed(s, 11, "Now please");
			assertEquals("Room cleaning is not available at the moment. Please call or e-mail the reception.", dialog());
			// The negative button offers e-mail: it starts a chooser whose inner mail goes to the
			// hotel's address with a service subject.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			App.settle();
			Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(App.server().hotel.get("email"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals("Cleaning service", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		} finally {
			App.server().closed.remove("cleaning");
		}
	}

	@Test
	public void emptyCommentIsConfirmedThenSent() throws Exception {
		SingleService s = open("turndown");
		pickDateTime(s, 20);
		send(s);
		assertEquals(s.getString(R.string.turndown_missing_comment), dialog());
		// Confirming the empty-comment dialog sends anyway, and the stored comment is the empty
		// string, not null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast().startsWith("Your turndown request for " + TOMORROW + " 20:30"));
		assertEquals("", last().get("comments"));
	}

	@Test
	public void loggedOutGuestIsAskedToLogIn() throws Exception {
		// Empty saved credentials leave the guest logged out.
		App.savedLogin("", "");
		Main main = App.startToMain();
		App.settle();
		button(main, "wakeup").performClick();
		App.waitUntil("the login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register_text) != null;
			}
		});
		// Tapping the service opened only the login dialog, which contains the register_text view,
		// and started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- the user's path

	/** Logged in as alice: Main's button for the service, or Explore's when Main has none. */
	static SingleService open(String service) throws Exception {
		// ready settles the new screen and clears toasts left over from loading it.
		return ready(openScreen(service).get());
	}

	/** As open, with the controller of the service's screen. */
	static ActivityController<SingleService> openScreen(String service) throws Exception {
		// Each open saves the same login before starting Main, so every test begins logged in
		// regardless of earlier tests.
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		// button returns null when Main's root node has no button with this title, which sends the
		// path through Explore (node "2").
		View b = button(main, service);
		if (b != null) {
			b.performClick();
			return App.controller(main, SingleService.class);
		}
		button(main, "2").performClick();
		ScrollView explore = App.follow(main, ScrollView.class);
		// Each child's tag is an index into the node's button list, so a child's title is found by
		// looking up its tag in the parsed screen data.
		RawJsonObjects.SV sv = RawJsonParser.getItemFromScreenData(Loader.json, "2").SCROLLVIEW;
		LinearLayout ll = (LinearLayout) explore.findViewById(R.id.ll);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (sv.buttons.get((Integer) ll.getChildAt(i).getTag()).title.equals(service))
				ll.getChildAt(i).performClick();
		return App.controller(explore, SingleService.class);
	}

	static View button(Main main, String title) throws Exception {
		// Main's strip is built from the root node named by Loader.globals.rootId; each child's
		// tag indexes that node's buttons.
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT;
		LinearLayout ll = (LinearLayout) main.findViewById(R.id.ll);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (root.buttons.get((Integer) ll.getChildAt(i).getTag()).title.equals(title))
				return ll.getChildAt(i);
		// Returning null instead of failing lets openScreen fall back to Explore.
		return null;
	}

	/** A row of Main's right drawer. */
	static SingleService drawer(int row) throws Exception {
		return ready(drawerScreen(row).get());
	}

	/** As drawer, with the controller of the row's screen. */
	static ActivityController<SingleService> drawerScreen(int row) {
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		// The drawer rows are views in Main's layout, so a click on the row's id opens its
		// SingleService.
		main.findViewById(row).performClick();
		return App.controller(main, SingleService.class);
	}

	static SingleService ready(SingleService s) {
		App.settle();
		// Resetting here keeps a toast raised while the screen loaded from satisfying a later
		// toast() or sent() wait.
		ShadowToast.reset();
		return s;
	}

	static android.app.Fragment fragment(SingleService s) {
		// Each service screen places its content as a fragment in content_frame; callers cast it
		// to the expected type.
		return s.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void type(Activity s, int id, String text) {
		((EditText) s.findViewById(id)).setText(text);
	}

	static void send(Activity s) {
		// The send button is a menu item, so it is clicked through the activity's shadow rather
		// than as a view.
		shadowOf(s).clickMenuItem(R.id.action_send);
	}

	/** Picks tomorrow at hour:30, types the comment (if any) and sends. */
	static Map<String, Object> timed(SingleService s, int hour, String comment) {
		// The date and time are picked before the comment is typed; the comment always goes into
		// editText1.
		pickDateTime(s, hour);
		if (comment != null)
			type(s, R.id.editText1, comment);
		return sent(s);
	}

	static Map<String, Object> sent(SingleService s) {
		int before = App.server().requests.size();
		// Remembering the dialog already on screen keeps that old dialog from counting as the
		// answer to this send.
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		ShadowToast.reset();
		send(s);
		App.waitUntil("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Either a toast (request accepted) or a new, showing dialog (refused or
				// validation) ends the wait.
				return ShadowToast.getTextOfLatestToast() != null || (d != null && d != shown && d.isShowing());
			}
		});
		// A request is returned only when the server's list grew; a send stopped by a dialog gives
		// null.
		return App.server().requests.size() > before ? last() : null;
	}

	/** A list screen: waits for the server's types, taps the second, types the comment, sends. */
	static Map<String, Object> listed(String service, String seedList, String comment) throws Exception {
		SingleService s = open(service);
		final AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.listView);
		final int n = ((java.util.List) App.server().seed.get(seedList)).size();
		App.waitUntil("the types", new Callable<Boolean>() {
			public Boolean call() {
				// The extra childCount check makes sure a row view exists at position 1 before
				// performItemClick(1) runs.
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 1;
			}
		});
		shadowOf(list).performItemClick(1);
		type(s, R.id.editText1, comment);
		Map<String, Object> r = sent(s);
		String name = name(list.getItemAtPosition(1));
		// The expected title capitalizes the service's first letter, so "amenity" becomes
		// "Amenity: " followed by the type's name.
		assertEquals(service.substring(0, 1).toUpperCase() + service.substring(1) + ": " + name, r.get("title"));
		return r;
	}

	static String name(Object typeId) throws Exception {
		// Reads a public field called name by reflection, so any list item class with such a field
		// works; it throws if the field is missing.
		return (String) typeId.getClass().getField("name").get(typeId);
	}

	/** The menu's picker: tomorrow, then hour:30. */
	static void pickDateTime(Activity s, int hour) {
		setDate(s);
		// Confirming the date leaves the time picker's fragment transaction pending, and without
		// executing it findFragmentByTag would return null.
		s.getFragmentManager().executePendingTransactions();
		TimePickerDialog t = (TimePickerDialog) ((DialogFragment) s.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
		t.updateTime(hour, 30);
		// Calling onClick with the positive button delivers the chosen time as the user's OK
		// would.
		t.onClick(t, DialogInterface.BUTTON_POSITIVE);
	}

	static void setDate(Activity s) {
		App.phoneClock();
		shadowOf(s).clickMenuItem(R.id.action_date_time);
		// The menu click only queues the date picker fragment, so pending transactions must run
		// before it can be looked up.
		s.getFragmentManager().executePendingTransactions();
		DatePickerDialog d = (DatePickerDialog) ((DialogFragment) s.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		Calendar c = tomorrow();
		// Calendar's month is zero-based, and DatePickerDialog takes it in the same form, so it is
		// passed through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
	}

	static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	static String toast() {
		App.waitUntil("a toast", new Callable<Boolean>() {
			public Boolean call() {
				// Any toast ends the wait, so callers reset toasts beforehand when an older one
				// could still be the latest.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialog() {
		App.waitUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		// The message is read from the latest alert dialog, the one the wait just saw showing.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Map<String, Object> last() {
		// Throws if the server holds no requests; callers use it only after a send has been
		// stored.
		return App.server().requests.get(App.server().requests.size() - 1);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// ---- my requests

	/** A request of alice's that the hotel has answered with a new time (or not yet read). */
	static String proposal(String title, String newTime, String statusName) {
		// nanoTime makes each seeded id distinct, so row() can find this exact request among the
		// guest's others.
		String id = "t" + System.nanoTime();
		Map<String, Object> r = new java.util.HashMap<String, Object>();
		r.put("id", id);
		r.put("guest", "alice");
		r.put("room", "101");
		r.put("clas", "wakeup");
		r.put("title", title);
		// A proposal's new time becomes the execution time with seconds appended; for example
		// "07:45" gives TOMORROW + " 07:45:00". With no new time, 09:00 is used.
		r.put("executedAt", TOMORROW + " " + (newTime.length() > 0 ? newTime : "09:00") + ":00");
		r.put("oldtime", newTime.length() > 0 ? TOMORROW + " 07:00:00" : "");
		r.put("receivedAt", TOMORROW + " 06:00:00");
		// Status "8" pairs with a non-empty statusName; an empty one gives "0".
		r.put("status", statusName.length() > 0 ? "8" : "0");
		r.put("statusName", statusName);
		r.put("comments", "");
		r.put("price", "");
		App.server().requests.add(r);
		return id;
	}

	/** Taps the row's actions button and chooses the popup's item. */
	static void act(final MyRequests f, String id, int item) {
		final int pos = row(f, id);
		ShadowToast.reset();
		// A fresh row view is built from the adapter; its actions button opens the PopupMenu that
		// is then read back from the shadow.
		View row = f.listView.getAdapter().getView(pos, null, f.listView);
		row.findViewById(R.id.actions).performClick();
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the chosen item, standing in for a tap on
		// that entry.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	static int row(final MyRequests f, final String id) {
		// A one-element array lets the anonymous Callable hand the found position back to this
		// method.
		final int[] pos = { -1 };
		App.waitUntil("the request in the list", new Callable<Boolean>() {
			public Boolean call() {
				// Scans itemList by id for as many rows as the adapter holds; a null adapter
				// simply means the next poll tries again.
				for (int i = 0; f.listView.getAdapter() != null && i < f.listView.getAdapter().getCount(); i++)
					if (id.equals(f.itemList.get(i).id))
						pos[0] = i;
				return pos[0] >= 0;
			}
		});
		return pos[0];
	}

	static String status(final MyRequests f, final String id) {
		final String[] shown = new String[1];
		App.waitUntil("the reloaded list", new Callable<Boolean>() {
			public Boolean call() {
				// The row is looked up again on each poll because the action reloads the list and
				// the request's position can change.
				View row = f.listView.getAdapter().getView(row(f, id), null, f.listView);
				shown[0] = text(row, R.id.status_value);
				return !shown[0].equals("Unread") && !shown[0].equals("New time proposed");
			}
		});
		return shown[0];
	}
}
