/*
 * Drives the guest messaging and feedback screens end to end under Robolectric. Each test logs in
 * through App and opens a SingleService screen from Main's drawer or feedback button. It then acts
 * on the screen's current fragment and checks both the widgets and what the HotelServer recorded
 * in its messages, answers and feedbackTexts lists. seed resets the shared server before every
 * test, so the fixed inbox data the assertions expect holds each time. Results arrive after the
 * clicks that start them, so tests wait through shownList, openCategory, questions, waitForDialog
 * and waitForToast rather than reading views at once. The instance helpers last, count and unread
 * read server.messages directly to check what the app sent or changed.
 */
package com.selbelio.mHospitality.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.selbelio.dusit.App;
import com.selbelio.dusit.Main;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.MessageUpdateStatus;

import stubserver.HotelServer;

/** Messages and feedback, from the app's start, against the stand-in hotel server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Set per test by seed; the instance helpers below read its messages, answers and
	 * feedbackTexts lists.
	 */
	HotelServer server;

	@Before
	public void seed() {
		server = App.server();
		// Runs before each test so that sends, deletions and closed services from an earlier test
		// do not shift the counts asserted here.
		server.reset();
	}

	@Test
	public void inboxListsCategoriesAndPullReloads() {
		// alice's inbox has one row per category; the first, Reception, still holds an unread
		// message and so is drawn bold.
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		ListView list = shownList(screen, 2);
		assertEquals("Reception", text(list.getChildAt(0), R.id.title));
		assertEquals("The pool is open until 21:00.", text(list.getChildAt(0), R.id.text));
		assertTrue("unread in bold", bold(list.getChildAt(0)));
		assertEquals("Concierge", text(list.getChildAt(1), R.id.title));

		// Adds a server message under a third category, so the reload must grow the inbox from 2
		// rows to 3.
		hotelSends("alice", "Housekeeping", "Fresh towels are on their way.");
		// The pull-to-refresh listener sits in the layout's private mListener field; it is read by
		// reflection and called directly, as a pull gesture would.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) current(screen).getView().findViewById(R.id.container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Runs the main looper's queued work for up to five seconds of its clock, so the reload's
		// result reaches the list.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		list = shownList(screen, 3);
		assertEquals("Fresh towels are on their way.", text(list.getChildAt(2), R.id.text));
	}

	@Test
	public void openingACategoryShowsItsThreadAndMarksItRead() {
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		// Row 0 is the Reception thread with three messages; opening it sets every Reception
		// message of alice to read on the server, while Concierge keeps its one unread message.
		ListView thread = openCategory(screen, 0);
		assertEquals(3, thread.getChildCount());
		assertEquals("Thank you! Is the pool open late?", text(thread.getChildAt(1), R.id.text));
		assertEquals(0, unread("alice", "Reception"));
		assertEquals(1, unread("alice", "Concierge"));

		// back pops the thread fragment, so the inbox is rebuilt and the Reception row is drawn in
		// normal weight.
		back(screen);
		ListView list = shownList(screen, 2);
		assertFalse("read now", bold(list.getChildAt(0)));
		assertTrue(bold(list.getChildAt(1)));
	}

	@Test
	public void replyShowsInTheThread() {
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		ListView thread = openCategory(screen, 1);
		Fragment f = current(screen);
		// An empty reply is refused with a dialog, and nothing is sent to the server.
		f.getView().findViewById(R.id.send).performClick();
		assertEquals("Please write a message", dialogMessage());

		((EditText) f.getView().findViewById(R.id.editText1)).setText("Can we leave at 9:30 instead?");
		f.getView().findViewById(R.id.send).performClick();
		// The Concierge thread grows from one row to two; the reply is the second row, and it is
		// also alice's latest server message.
		thread = shownList(screen, 2);
		assertEquals("Your reply has been sent.", ShadowToast.getTextOfLatestToast());
		assertEquals("Can we leave at 9:30 instead?", text(thread.getChildAt(1), R.id.text));
		assertEquals("Can we leave at 9:30 instead?", last("alice").get("message"));
	}

	@Test
	public void deleteFromTheThreadAndFromTheInbox() {
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		ListView thread = openCategory(screen, 0);
		// The delete sequence is action_delete, a tap on row 1, then action_menu_delete; the
		// thread drops from three rows to two, and the toast counts one message.
		shadowOf(screen).clickMenuItem(R.id.action_delete);
		thread.performItemClick(thread.getChildAt(1), 1, 1);
		shadowOf(screen).clickMenuItem(R.id.action_menu_delete);
		thread = shownList(screen, 2);
		assertEquals("1 message deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals("The pool is open until 21:00.", text(thread.getChildAt(1), R.id.text));

		back(screen);
		ListView list = shownList(screen, 2);
		// The same sequence in the inbox removes the whole Concierge category, leaving alice with
		// the two Reception messages that remain after the thread deletion.
		shadowOf(screen).clickMenuItem(R.id.action_delete);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(screen).clickMenuItem(R.id.action_menu_delete);
		list = shownList(screen, 1);
		assertEquals("Reception", text(list.getChildAt(0), R.id.title));
		assertEquals(2, count("alice"));
	}

	@Test
	public void sendToTheHotelUnderAChosenCategory() {
		SingleService screen = openFromDrawer("bob", "bob123", R.id.messages_text);
		// bob's inbox has a single category row.
		shownList(screen, 1);
		shadowOf(screen).clickMenuItem(R.id.action_send_to_hotel);
		final Fragment f = current(screen);
		assertTrue(f instanceof SendToHotel);
		final Spinner spinner = (Spinner) f.getView().findViewById(R.id.list);
		// The category spinner is filled by a load; the test waits for all three entries before
		// choosing one.
		App.waitUntil("the categories", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3;
			}
		});
		App.settle(); // the second load, which onResume starts
		// Index 2 is Housekeeping, as the toast and the stored category below confirm.
		spinner.setSelection(2);
		// Without this frame the spinner would not yet have reported its selection when the send
		// reads it.
		frame();
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("Please write a message", dialogMessage());

		((EditText) f.getView().findViewById(R.id.editText1)).setText("Two extra pillows, please.");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		waitForToast("Your message to Housekeeping has been sent.");
		// A successful send finishes the SingleService activity.
		assertTrue(screen.isFinishing());
		assertEquals("Housekeeping", last("bob").get("category"));
		assertEquals("Two extra pillows, please.", last("bob").get("message"));
	}

	@Test
	public void sendToAnotherRoomLandsInThatGuestsInbox() {
		// alice writes to room 205; the server files the message among chen's messages, under the
		// sender's room, Room 101, as its category.
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		shownList(screen, 2);
		shadowOf(screen).clickMenuItem(R.id.action_send_to_room);
		Fragment f = current(screen);
		assertTrue(f instanceof SendToRoom);
		((EditText) f.getView().findViewById(R.id.editText2)).setText("Dinner at eight?");
		// Text without a room number is refused on the app side.
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("Please enter a room number", dialogMessage());

		((EditText) f.getView().findViewById(R.id.editText1)).setText("205");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		waitForToast("Your message to room 205 has been sent.");
		assertEquals("Room 101", last("chen").get("category"));
		assertEquals("Dinner at eight?", last("chen").get("message"));
	}

	// The server's "not done" answers: a message to an empty room (ERROR) and the service closed (DOWN).
	@Test
	public void refusedAndClosedSendsShowTheServersAnswer() {
		// Room 999 has no guest, so the server refuses the send, and the screen stays open to show
		// that answer.
		SingleService screen = openFromDrawer("alice", "alice123", R.id.messages_text);
		shownList(screen, 2);
		shadowOf(screen).clickMenuItem(R.id.action_send_to_room);
		Fragment f = current(screen);
		((EditText) f.getView().findViewById(R.id.editText1)).setText("999");
		((EditText) f.getView().findViewById(R.id.editText2)).setText("Hello?");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("There is no guest in room 999.", waitForDialog());
		assertFalse(screen.isFinishing());

		back(screen);
		// From here on the server answers every message send with its not-available reply.
		server.closed.add("message");
		shadowOf(screen).clickMenuItem(R.id.action_send_to_hotel);
		f = current(screen);
		final Spinner spinner = (Spinner) f.getView().findViewById(R.id.list);
		// Only the adapter's presence is awaited; the category count does not matter for a send
		// that will be refused.
		App.waitUntil("the categories", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null;
			}
		});
		App.settle();
		frame();
		((EditText) f.getView().findViewById(R.id.editText1)).setText("Is the spa open?");
		// Comparing the message count before and after shows the refused send stored nothing.
		int before = server.messages.size();
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertTrue(waitForDialog().startsWith("Messages is not available"));
		assertEquals(before, server.messages.size());
	}

	@Test
	public void questionnaireFromTheDrawerSendsTheAnswers() {
		// The feedback row opens the questionnaire with two question groups, the first titled Your
		// room.
		SingleService screen = openFromDrawer("alice", "alice123", R.id.feedback_text);
		ExpandableListView list = questions(screen, 2);
		assertEquals("Your room", text(list.getChildAt(0), R.id.textView_category_title));
		// Sending with nothing answered is refused.
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("Please answer all the questions", dialogMessage());

		rate(list, "How clean was your room? (required)", 4);
		rate(list, "How friendly was the reception? (required)", 5);
		// The fragment's summary stars equal the mean of the two ratings given: (4 + 5) / 2 = 4.5.
		assertEquals(4.5f, ((FeedbackQuestions) current(screen)).stars.getRating(), 0.01f);
		((RadioGroup) row(list, "Would you stay with us again? (required)").findViewById(R.id.group)).check(R.id.yes);
		((RadioGroup) row(list, "Did the air conditioning work well?").findViewById(R.id.group)).check(R.id.no);
		write(list, "Anything we could do better?", "A later breakfast.");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		// Five answers reach the server, keyed by question id: the cleanliness rating is id 1, the
		// air conditioning No is id 2 and the free text is id 5.
		waitForToast("Thank you, Alice, we received your 5 answers.");
		assertEquals(5, server.answers.size());
		assertEquals("A later breakfast.", answer("5"));
		assertEquals("No", answer("2"));
		assertEquals("4", answer("1"));
	}

	@Test
	public void generalFeedbackScanOpensTheNamedQuestionGroup() throws Exception {
		SingleService screen = openFeedbackGen("bob", "bob123");
		assertTrue(current(screen) instanceof FeedbackGen);

		shadowOf(screen).clickMenuItem(R.id.action_scan);
		// The scan action starts the zxing SCAN intent for a result; the test answers it directly
		// with receiveResult, first as cancelled, then with a code.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("Scan cancelled.", ShadowToast.getTextOfLatestToast());
		// The scan result hotel:1,gid:2 opens a single question group titled Restaurant.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hotel:1,gid:2"));
		ExpandableListView list = questions(screen, 1);
		assertEquals("Restaurant", text(list.getChildAt(0), R.id.textView_category_title));

		rate(list, "How was your dinner? (required)", 3);
		write(list, "Tell us about the service.", "Friendly but slow.");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		// Two answers are sent; the free-text answer has question id 7.
		waitForToast("Thank you, Bob, we received your 2 answers.");
		assertEquals("Friendly but slow.", answer("7"));
	}

	@Test
	public void commentFromGeneralFeedback() throws Exception {
		SingleService screen = openFeedbackGen("chen", "chen123");
		shadowOf(screen).clickMenuItem(R.id.action_send_comment);
		Fragment f = current(screen);
		assertTrue(f instanceof FeedbackComment);
		shadowOf(screen).clickMenuItem(R.id.action_send);
		// An empty comment is refused with a dialog.
		assertEquals("Please write a comment", dialogMessage());

		((EditText) f.getView().findViewById(R.id.editText1)).setText("The view from 205 is wonderful.");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		waitForToast("Thank you for your comments, Chen.");
		// A sent comment finishes the activity, and its text is the first stored feedback text.
		assertTrue(screen.isFinishing());
		assertEquals("The view from 205 is wonderful.", server.feedbackTexts.get(0).get("text"));
	}

	// A comment while feedback is closed (DOWN, the screen stays), then FeedbackGen's questionnaire
	// with a required question left out.
	@Test
	public void closedFeedbackAndMissingRequiredAnswer() throws Exception {
		SingleService screen = openFeedbackGen("alice", "alice123");
		// With feedback closed the comment is refused with the server's message, the screen stays
		// open and no text is stored.
		server.closed.add("feedback");
		shadowOf(screen).clickMenuItem(R.id.action_send_comment);
		((EditText) current(screen).getView().findViewById(R.id.editText1)).setText("Noisy corridor.");
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("Feedback is not available at the moment. Please call or e-mail the reception.", waitForDialog());
		assertFalse(screen.isFinishing());
		assertEquals(0, server.feedbackTexts.size());

		back(screen);
		// back returns to FeedbackGen, whose send action opens the questionnaire; rating only one
		// of the required questions is refused on the app side, so no answers reach the server.
		shadowOf(screen).clickMenuItem(R.id.action_send);
		ExpandableListView list = questions(screen, 2);
		rate(list, "How clean was your room? (required)", 2);
		shadowOf(screen).clickMenuItem(R.id.action_send);
		assertEquals("Please answer all the questions", dialogMessage());
		assertEquals(0, server.answers.size());
	}

	// MessageUpdateStatus, which no screen calls, through the class against the server.
	@Test
	public void messageUpdateStatusChangesTheStoredStatus() throws Exception {
		// Login and Main only set up the session here; bob's latest message is then changed
		// through MessageUpdateStatus itself.
		App.savedLogin("bob", "bob123");
		App.startToMain();
		App.settle();
		Map<String, Object> m = last("bob");
		assertEquals("0", m.get("statusOnReceiver"));
		// An existing id with status 1 returns nor "1" and updates statusOnReceiver in the very
		// map the server holds; an unknown id returns nor "0".
		Objects.Generic gen = new MessageUpdateStatus("1", (String) m.get("id")).runMessageUpdateStatus();
		assertEquals("1", gen.nor);
		assertEquals("1", m.get("statusOnReceiver"));
		gen = new MessageUpdateStatus("1", "99999").runMessageUpdateStatus();
		assertEquals("0", gen.nor);
	}

	// ---------------------------------------------------------------- helpers

	static SingleService openFromDrawer(String user, String pass, int row) {
		// Logs in with saved credentials, starts Main, taps the drawer row with that id and
		// returns the SingleService activity that App.follow yields.
		App.savedLogin(user, pass);
		Main main = App.startToMain();
		App.settle();
		main.findViewById(row).performClick();
		return App.follow(main, SingleService.class);
	}

	/** The back key as Activity.onBackPressed handles it (Robolectric's shadow only finishes). */
	static void back(SingleService screen) {
		// popBackStackImmediate returns false when no fragment is on the back stack; only then is
		// the activity finished.
		if (!screen.getFragmentManager().popBackStackImmediate())
			screen.finish();
	}

	/** Main's feedback button. */
	static SingleService openFeedbackGen(String user, String pass) throws Exception {
		App.savedLogin(user, pass);
		Main main = App.startToMain();
		App.settle();
		// Each child of Main's button strip is tagged with an Integer index into the root screen's
		// buttons; every child whose button title is feedback is clicked.
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT;
		LinearLayout strip = (LinearLayout) main.findViewById(com.selbelio.dusit.R.id.ll);
		for (int i = 0; i < strip.getChildCount(); i++)
			if ("feedback".equals(root.buttons.get((Integer) strip.getChildAt(i).getTag()).title))
				strip.getChildAt(i).performClick();
		return App.follow(main, SingleService.class);
	}

	/** Waits for the questionnaire's groups and opens them all. */
	static ExpandableListView questions(final SingleService screen, final int groups) {
		// A one-element array lets the anonymous Callable hand back the list it found.
		final ExpandableListView[] list = new ExpandableListView[1];
		App.waitUntil(groups + " question groups", new Callable<Boolean>() {
			public Boolean call() {
				list[0] = (ExpandableListView) current(screen).getView().findViewById(R.id.listView);
				return list[0].getExpandableListAdapter() != null
						&& list[0].getExpandableListAdapter().getGroupCount() == groups;
			}
		});
		// All groups are expanded, then the list is measured and laid out at 480 by 2400 pixels so
		// the question rows exist as children; row searches only those children, so a question
		// laid out beyond that height would not be found.
		for (int i = 0; i < groups; i++)
			list[0].expandGroup(i);
		list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		list[0].layout(0, 0, 480, 2400);
		return list[0];
	}

	/** The question row whose title reads so. */
	static View row(ExpandableListView list, String question) {
		// A question title may sit in textView1, textView2 or textView3; the first child whose
		// title equals the question wins, and no match fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			for (int id : new int[] { R.id.textView1, R.id.textView2, R.id.textView3 })
				if (r.findViewById(id) != null && question.equals(text(r, id)))
					return r;
		}
		throw new AssertionError("no question " + question);
	}

	static void rate(ExpandableListView list, String question, int stars) {
		((RatingBar) row(list, question).findViewById(R.id.rating1)).setRating(stars);
	}

	/** Types an answer as a guest does: the field takes the focus and keeps it until the send. */
	static void write(ExpandableListView list, String question, String answer) {
		EditText field = (EditText) row(list, question).findViewById(R.id.editText3);
		field.requestFocus();
		// Robolectric keeps the activity's focused view apart from the views' own focus
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(answer);
	}

	String answer(String id) {
		// Returns the answer of the first stored entry with that question id, or null when none
		// has it.
		for (Map<String, Object> a : server.answers)
			if (id.equals(a.get("id")))
				return (String) a.get("answer");
		return null;
	}

	static Fragment current(SingleService screen) {
		// The fragment now in content_frame, which back, send and open actions replace.
		return screen.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A frame: the window lays out (and a spinner reports its selection). */
	static void frame() {
		// Advances the main looper by 20 ms of its clock.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Waits until the current screen's list shows the given number of rows. */
	static ListView shownList(final SingleService screen, final int rows) {
		final ListView[] list = new ListView[1];
		// Each check runs a frame first and requires both the adapter count and the laid-out child
		// count to equal rows, so callers can then read getChildAt for every row.
		App.waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				frame();
				list[0] = (ListView) current(screen).getView().findViewById(R.id.listView);
				return list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows
						&& list[0].getChildCount() == rows;
			}
		});
		return list[0];
	}

	/** Taps an inbox row and waits for the thread the app opens. */
	static ListView openCategory(final SingleService screen, int row) {
		// Waits for the inbox adapter, then uses its count so that every row is laid out before
		// the tap.
		App.waitUntil("the inbox", new Callable<Boolean>() {
			public Boolean call() {
				return list(screen).getAdapter() != null;
			}
		});
		ListView list = shownList(screen, list(screen).getAdapter().getCount());
		list.performItemClick(list.getChildAt(row), row, row);
		// The thread is ready once the current fragment is a SelectedMessageCategory with an
		// adapter; the adapter's count then sets how many rows shownList waits for.
		App.waitUntil("the thread", new Callable<Boolean>() {
			public Boolean call() {
				return current(screen) instanceof SelectedMessageCategory
						&& list(screen).getAdapter() != null;
			}
		});
		return shownList(screen, list(screen).getAdapter().getCount());
	}

	static ListView list(SingleService screen) {
		return (ListView) current(screen).getView().findViewById(R.id.listView);
	}

	void hotelSends(String guest, String category, String text) {
		// Copies the guest's latest message so the guest and remaining fields match, then replaces
		// id, category, direction and text; the id is "9" followed by the current message count,
		// for example 94 when four messages are stored.
		Map<String, Object> m = new HashMap<String, Object>(last(guest));
		m.put("id", "9" + server.messages.size());
		m.put("category", category);
		m.put("incoming", true);
		m.put("message", text);
		server.messages.add(m);
	}

	Map<String, Object> last(String guest) {
		// found is overwritten on every match, so the result is the guest's last message in list
		// order, or null when the guest has none.
		Map<String, Object> found = null;
		for (Map<String, Object> m : server.messages)
			if (guest.equals(m.get("guest")))
				found = m;
		return found;
	}

	int count(String guest) {
		int n = 0;
		for (Map<String, Object> m : server.messages)
			if (guest.equals(m.get("guest")))
				n++;
		return n;
	}

	int unread(String guest, String category) {
		int n = 0;
		// A message counts as unread when its statusOnReceiver is the string "0".
		for (Map<String, Object> m : server.messages)
			if (guest.equals(m.get("guest")) && category.equals(m.get("category")) && "0".equals(m.get("statusOnReceiver")))
				n++;
		return n;
	}

	static String dialogMessage() {
		// Reads the latest dialog at once, without waiting; use it only where the dialog appears
		// on the click itself.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String waitForDialog() {
		// The wait compares by identity against the dialog that was latest before the call, so an
		// older dialog with the same text cannot end it.
		final android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		App.waitUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return dialogMessage();
	}

	static void waitForToast(final String text) {
		App.waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only an exact match with the latest toast ends the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean bold(View row) {
		Typeface t = ((TextView) row.findViewById(R.id.title)).getTypeface();
		// A null typeface counts as not bold; otherwise the BOLD bit of the style decides.
		return t != null && (t.getStyle() & Typeface.BOLD) != 0;
	}
}
