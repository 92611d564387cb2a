/*
 * Tests vouchers, news, newspapers, dream services and events by starting Main after a saved login
 * and tapping through buttons whose tags index into the parsed screen data. All data comes from
 * App.server(), whose vouchers, requests and closed set every test shares. aliceVouchersAsSeeded
 * resets the used flags, and tests that add entries or close a service undo that in finally. Lists
 * are read only after listed() sees an adapter, and popup choices are made by calling the latest
 * PopupMenu's listener directly.
 */
package com.selbelio.mHospitality.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.dusit.App;
import com.selbelio.dusit.Main;
import com.selbelio.dusit.ScrollView;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.Events;

import stubserver.HotelServer;

/** Vouchers, news, newspapers and dream services, from Main as a guest reaches them. */
@RunWith(RobolectricTestRunner.class)
public class VoucherNewsJobsTest {

	static Main main(String user, String pass) {
		// An empty user and password, as the logged-out tests pass, leave Main without a guest.
		App.savedLogin(user, pass);
		Main main = App.startToMain();
		App.settle();
		return main;
	}

	/** Main, its Explore button (ScrollView "2"), then that screen's button for the service. */
	static SingleService service(String service) throws Exception {
		Main main = main("alice", "alice123");
		// Explore is the root node's button titled "2"; the service's button is then looked for in
		// node "2".
		tap((LinearLayout) main.findViewById(com.selbelio.dusit.R.id.ll), Loader.globals.rootId, "2");
		ScrollView explore = App.follow(main, ScrollView.class);
		tap((LinearLayout) explore.findViewById(com.selbelio.dusit.R.id.ll), "2", service);
		return App.follow(explore, SingleService.class);
	}

	static void tap(LinearLayout strip, String node, String title) throws Exception {
		RawJsonObjects.ScreensDataReturnObject o = RawJsonParser.getItemFromScreenData(Loader.json, node);
		// A node has either a ROOT or a SCROLLVIEW part; the buttons of whichever one is present
		// give the titles that the strip's tags index.
		List<RawJsonObjects.Btn> buttons = o.ROOT != null ? o.ROOT.buttons : o.SCROLLVIEW.buttons;
		for (int i = 0; i < strip.getChildCount(); i++)
			if (buttons.get((Integer) strip.getChildAt(i).getTag()).title.equals(title)) {
				strip.getChildAt(i).performClick();
				return;
			}
		// Failing with the node and title, instead of a null result, shows exactly which button
		// the screen data lacked.
		throw new AssertionError("no button " + title + " in node " + node);
	}

	static SingleService myVouchers() {
		return myVouchersScreen().get();
	}

	/** As myVouchers, with the controller of the vouchers' screen. */
	static ActivityController<SingleService> myVouchersScreen() {
		Main main = main("alice", "alice123");
		// The vouchers screen opens from Main's drawer row, not from the button strip.
		main.findViewById(com.selbelio.dusit.R.id.vouch_text).performClick();
		return App.controller(main, SingleService.class);
	}

	static ListView listed(final ListView list) {
		App.waitUntil("a list from the server", new Callable<Boolean>() {
			public Boolean call() {
				// Only the adapter's presence is awaited, not its row count; callers that need
				// particular rows wait for them themselves.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	static VoucherList page(SingleService s, int section) {
		// Each tab is its own VoucherList fragment, told apart by POSITION. null is returned while
		// that tab's fragment does not exist yet.
		for (Fragment f : s.getFragmentManager().getFragments())
			if (f instanceof VoucherList && ((VoucherList) f).POSITION == section)
				return (VoucherList) f;
		return null;
	}

	/** The voucher titles and codes that the used (0) or unused (1) tab shows. */
	static String tab(SingleService s, int section) {
		ListView list = listed(page(s, section).list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title_voucher) + " " + text(row, R.id.voucher_id));
		}
		// Each row becomes "title code", so the list's toString reads like "[Late checkout
		// LATECO]".
		return rows.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tapRow(ListView list, int row) {
		// A fresh view is built for the row, and the row index serves as both position and id for
		// the click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	static void choose(int id) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	/**
	 * Marks every voucher of this guest unused except LATECO, so each test starts with two unused
	 * and one used voucher whatever earlier tests changed.
	 */
	static void aliceVouchersAsSeeded() {
		for (Map<String, Object> v : App.server().vouchers)
			if ("alice".equals(v.get("guest")))
				v.put("used", "LATECO".equals(v.get("code")));
	}

	@Test
	public void myVouchersListsTheUnusedAndUsedTabs() throws Exception {
		aliceVouchersAsSeeded();
		SingleService s = myVouchers();
		assertTrue(s.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MyVouchers);
		// Section 1 is the unused tab and section 0 the used one.
		assertEquals("[20% off at the spa SPA20, Welcome drink WELCOMEDRINK]", tab(s, 1));
		assertEquals("[Late checkout LATECO]", tab(s, 0));
	}

	@Test
	public void usingAVoucherMovesItToTheUsedTab() throws Exception {
		aliceVouchersAsSeeded();
		final SingleService s = myVouchers();
		s.getActionBar().selectTab(s.getActionBar().getTabAt(1));
		tab(s, 1);
		// Row 1 of the unused tab is the welcome drink voucher, as the code shown in its dialog
		// confirms.
		tapRow(page(s, 1).list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WELCOMEDRINK", text(dialog.getWindow().getDecorView(), R.id.code));
		dialog.findViewById(R.id.actions).performClick();
		choose(R.id.action_use);
		// Using the voucher reloads the unused tab; the wait ends once only the spa voucher is
		// left.
		App.waitUntil("the unused tab reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return tab(s, 1).equals("[20% off at the spa SPA20]");
			}
		});
		assertEquals("Voucher used", ShadowToast.getTextOfLatestToast());
		s.getActionBar().selectTab(s.getActionBar().getTabAt(0));
		App.waitUntil("the used tab reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return tab(s, 0).equals("[Welcome drink WELCOMEDRINK, Late checkout LATECO]");
			}
		});
		// The server's own record now has used set to Boolean.TRUE, not just the list on screen.
		for (Map<String, Object> v : App.server().vouchers)
			if ("WELCOMEDRINK".equals(v.get("code")))
				assertEquals(Boolean.TRUE, v.get("used"));
	}

	@Test
	public void aVoucherUseThatCannotReachTheHotelSaysSo() throws Exception {
		aliceVouchersAsSeeded();
		SingleService s = myVouchers();
		s.getActionBar().selectTab(s.getActionBar().getTabAt(1));
		tab(s, 1);
		App.settle();
		tapRow(page(s, 1).list, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.actions).performClick();
		String hotel = Loader.serverUrl;
		// The server URL is pointed at a port where nothing answers, and finally puts the hotel's
		// URL back for the other tests.
		Loader.serverUrl = "http://127.0.0.1:1/";
		try {
			choose(R.id.action_use);
			App.waitUntil("the toast", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
		} finally {
			Loader.serverUrl = hotel;
		}
		assertEquals(s.getString(R.string.issue1), ShadowToast.getTextOfLatestToast());
		// The failed call is shown only as the issue1 toast and leaves Loader.exeption empty.
		assertEquals("", Loader.exeption);
	}

	@Test
	public void aVoucherExpiryInAnotherFormIsShownAsItCame() throws Exception {
		aliceVouchersAsSeeded();
		// A copy of an existing voucher gets a new code and a day/month/year expiry; as the third
		// unused entry it sits at row 2.
		Map<String, Object> odd = new HashMap<String, Object>(App.server().vouchers.get(0));
		odd.put("code", "SUNSET");
		odd.put("expiry", "31/12/2027");
		App.server().vouchers.add(odd);
		try {
			SingleService s = myVouchers();
			s.getActionBar().selectTab(s.getActionBar().getTabAt(1));
			ListView list = listed(page(s, 1).list);
			assertEquals("31/12/2027", text(list.getAdapter().getView(2, null, list), R.id.date));
			tapRow(list, 2);
			// The expiry is shown unchanged both in the row and in the voucher's dialog.
			assertEquals("31/12/2027", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.expire));
		} finally {
			App.server().vouchers.remove(odd);
		}
	}

	@Test
	public void leavingTheVouchersWhileTheyLoadIsQuiet() throws Exception {
		ActivityController<SingleService> c = myVouchersScreen();
		// Loading the used tab first makes the list fragments exist, so the unused page can be
		// captured before leaving.
		tab(c.get(), 0);
		VoucherList unused = page(c.get(), 1);
		// the hotel answers only once the guest has left
		synchronized (App.server()) {
			// Selecting the unused tab starts its load while the server's monitor is held, and the
			// screen is destroyed before any answer comes.
			c.get().getActionBar().selectTab(c.get().getActionBar().getTabAt(1));
			c.pause().stop().destroy();
		}
		App.settle();
		// After the late answer is processed, the captured page is no longer attached to any
		// activity.
		assertFalse(unused.isAdded());
	}

	@Test
	public void newsShowsTheHotelsNewsAndATapOpensTheItem() throws Exception {
		SingleService s = service("news");
		assertTrue(s.getFragmentManager().findFragmentById(R.id.content_frame) instanceof News);
		ListView list = listed((ListView) s.findViewById(R.id.listView));
		// Three news items are listed; tapping the third opens its title and description in a
		// dialog.
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 2);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertEquals("Sunset cruise", text(dialog, R.id.title_news));
		assertEquals("Book at the concierge: daily at 18:30 from the marina.", text(dialog, R.id.description));
	}

	@Test
	public void newspapersOpenThePapersLink() throws Exception {
		SingleService s = service("newspaper");
		assertTrue(s.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Newspapers);
		ListView list = listed((ListView) s.findViewById(R.id.listView));
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, 1);
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping a paper starts a view intent on the server's base URL plus the paper's path.
		assertEquals(App.server().base + "papers/athens-morning", view.getDataString());
	}

	/** Dream services, its first category, and there the items of the given rows in the cart. */
	static SingleService dreams(int... rows) throws Exception {
		// The cart is a static list that outlives screens and tests, so it is emptied before each
		// pass.
		DreamsServiceCategory.selectedTailorItems.clear();
		SingleService s = service("dreamservice");
		ListView categories = listed((ListView) s.findViewById(R.id.listView));
		View first = categories.getAdapter().getView(0, null, categories);
		// The first category row shows its title with the item count in brackets.
		assertEquals("Romantic evening (3)", text(first, R.id.title) + " " + text(first, R.id.items));
		tapRow(categories, 0);
		App.settle();
		assertTrue(s.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DreamsCategoryHolder);
		DreamsSelectedCategory page = null;
		for (Fragment f : s.getFragmentManager().getFragments())
			if (f instanceof DreamsSelectedCategory && ((DreamsSelectedCategory) f).category_pos == 0)
				page = (DreamsSelectedCategory) f;
		for (int row : rows) {
			// Each requested grid row is added to the cart through its actions popup; page stays
			// null if category 0's fragment was not found.
			page.grid.getAdapter().getView(row, null, page.grid).findViewById(R.id.actions).performClick();
			choose(R.id.action_add);
		}
		return s;
	}

	/** The send action, the cart preview with a comment, checkout, then Yes under the total. */
	static void order(SingleService s, String comment) {
		shadowOf(s).clickMenuItem(R.id.action_send);
		Dialog preview = ShadowDialog.getLatestDialog();
		((EditText) preview.findViewById(R.id.editText1)).setText(comment);
		preview.findViewById(R.id.checkout).performClick();
		AlertDialog total = ShadowAlertDialog.getLatestAlertDialog();
		// The total for grid rows 0 and 2 is shown as 253.0 here, while the toast later writes
		// 253.00.
		assertEquals("Total: 253.0 EUR", shadowOf(total).getMessage().toString());
		total.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void dreamServiceOrdersTheChosenItems() throws Exception {
		HotelServer server = App.server();
		// Removing the service from the closed set guards against a closed state left by another
		// test.
		server.closed.remove("dreamservice");
		int requests = server.requests.size();
		SingleService s = dreams();
		// ordering nothing
		shadowOf(s).clickMenuItem(R.id.action_send);
		assertEquals("Your selection is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		s = dreams(0, 2);
		order(s, "For our anniversary");
		// The cart is cleared once the order is accepted, which is what the wait watches for.
		App.waitUntil("the order's answer", new Callable<Boolean>() {
			public Boolean call() {
				return DreamsServiceCategory.selectedTailorItems.isEmpty();
			}
		});
		assertEquals("Your tailor-made request (1 x Champagne on ice, 1 x Private beach dinner, 253.00 EUR) has been "
				+ "received. We will contact you shortly.", ShadowToast.getTextOfLatestToast());
		assertEquals(requests + 1, server.requests.size());
		// The new request is the one at the old count's index, and it carries the typed comment.
		assertTrue(server.requests.get(requests).toString().contains("For our anniversary"));
	}

	@Test
	public void aClosedDreamServiceOffersTheHotelsPhone() throws Exception {
		HotelServer server = App.server();
		server.closed.add("dreamservice");
		try {
			SingleService s = dreams(0, 2);
			order(s, "");
			App.waitUntil("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tailor-made");
				}
			});
			AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Tailor-made is not available at the moment. Please call or e-mail the reception.",
					shadowOf(down).getMessage().toString());
			// The positive button of the unavailable dialog dials the hotel's number, and the cart
			// keeps both items for a later try.
			down.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.settle();
			assertEquals("tel:+302100000000", shadowOf(s).getNextStartedActivity().getDataString());
			assertEquals(2, DreamsServiceCategory.selectedTailorItems.size());
		} finally {
			server.closed.remove("dreamservice");
		}
	}

	@Test
	public void dreamServiceAsksALoggedOutGuestToLogIn() throws Exception {
		App.server();
		Main main = main("", "");
		tap((LinearLayout) main.findViewById(com.selbelio.dusit.R.id.ll), Loader.globals.rootId, "2");
		ScrollView explore = App.follow(main, ScrollView.class);
		tap((LinearLayout) explore.findViewById(com.selbelio.dusit.R.id.ll), "2", "dreamservice");
		App.waitUntil("the login dialog", new Callable<Boolean>() {
			public Boolean call() {
				// The login dialog appears instead of the service screen, and no activity is
				// started.
				return ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertEquals(explore.getString(R.string.login_register_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, shadowOf(explore).getNextStartedActivity());
	}

	/** Events, which no screen calls, through its class against the server. */
	@Test
	public void eventsListsTheHotelsEventCategories() throws Exception {
		App.server();
		main("", "");
		// Events is built and run directly with the hotel id and the default locale string; the
		// call returns the parsed categories, and Loader.exeption stays empty on success.
		ArrayList<Objects.CategoryEvents> events = new Events(Loader.globals.hotelId, Locale.getDefault().toString()).runEvents();
		assertEquals("", Loader.exeption);
		assertEquals(2, events.size());
		assertEquals("Entertainment #1e88e5 2", events.get(0).title + " " + events.get(0).color + " " + events.get(0).events.size());
		assertEquals("Beach volley tournament", events.get(1).events.get(0).title);
	}
}
