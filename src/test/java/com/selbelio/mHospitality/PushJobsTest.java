/*
 * Simulates what reaches the app from outside: GCM registration and message broadcasts,
 * notification taps, screen-on broadcasts and fired alarms, each checked against the state of the
 * test server. The push helper carries a message from the broadcast through GCMIntentService to
 * notification 1, then launches Splash with that notification's tap intent and lets 3 seconds
 * pass. Tests then follow Splash to a screen, answer a dialog, or wait for it to finish. The
 * server is reset before each test, but Loader's static fields are not, so a test that needs a
 * device id calls register or startRegistered before pushing.
 */
package com.selbelio.mHospitality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;
import com.selbelio.dusit.App;
import com.selbelio.dusit.Main;
import com.selbelio.dusit.ScrollView;
import com.selbelio.dusit.Splash;
import com.selbelio.mHospitality.layouts.FeedbackQuestions;
import com.selbelio.mHospitality.layouts.ImgView;
import com.selbelio.mHospitality.layouts.Messages;
import com.selbelio.mHospitality.layouts.SingleService;

import stubserver.HotelServer;

/**
 * The jobs the system starts. GCM's broadcasts reach PushBroadcastReceiver, whose
 * GCMIntentService is run as Android runs a started service; a notification's tap opens Splash;
 * the alarms Splash sets are fired by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Before
	public void seededServer() {
		// Resets the server's lists (devices, guests, requests, vouchers, analytics, opened
		// messages) to the same seed so tests do not see each other's changes.
		App.server().reset();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void firstStartRegistersAndTheNextStartAdvertisesTheId() {
		HotelServer server = App.server();
		startRegistered();
		String id = GCMRegistrar.getRegistrationId(app());
		// The empty string is what GCMRegistrar reports while unregistered, so a non-empty id
		// proves the registration went through.
		assertFalse(id.equals(""));
		assertEquals(id, Loader.regID);

		// A second start to Main: the id must survive in Loader.regID, and the server's newest
		// device entry must carry it as devicetoken.
		App.startToMain();
		assertEquals("the id kept for the next start", id, Loader.regID);
		assertEquals(id, server.devices.get(server.devices.size() - 1).get("devicetoken"));
	}

	@Test
	public void pushNotifiesAndItsTapOpensTheFeedbackOfItsId() throws Exception {
		HotelServer server = App.server();
		// With a saved login no login dialog is answered; the test follows Splash straight to
		// SingleService.
		App.savedLogin("alice", "alice123");
		String id = register();
		// Code "3" with id "2" should open FeedbackQuestions for group 2 and report message "2" as
		// opened with the device token.
		Splash splash = push("Tell us about dinner", "3", "2");
		SingleService screen = App.follow(splash, SingleService.class);
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
		// The questions load after the screen opens, so the adapter is null until they arrive.
		App.waitUntil("the questions", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});
		assertTrue(screen.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FeedbackQuestions);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < groups.getGroupCount(); i++)
			shown.addAll(texts(groups.getGroupView(i, false, null, list)));
		assertEquals("the questions of group 2", "[Restaurant]", shown.toString());
		Map<String, Object> opened = server.openedMessages.get(server.openedMessages.size() - 1);
		assertEquals("2", opened.get("id"));
		assertEquals(id, opened.get("devicetoken"));
	}

	@Test
	public void reminderFromAPushWhenTheRequestKeepsItsTime() {
		App.server();
		register();
		Splash splash = push("Your room will be cleaned", "13", "101");
		// no saved login: the reminder asks for one (Splash's push login dialog)
		AlertDialog dialog = dialog("Log in to set a reminder");
		fill(dialog, "alice", "alice123");
		App.waitUntil("the reminder set", finished(splash));
		assertEquals("You will be reminded at the new time", ShadowToast.getTextOfLatestToast());

		// Interval 0 picks the one-shot reminder alarm; the pattern accepts any date but requires
		// the time 11:00:00.
		fire(alarm(splash, 0));
		Notification n = notification();
		assertTrue(shadowOf(n).getContentTitle().toString()
				.matches("This is a reminder for use Room cleaning at \\d{4}-\\d\\d-\\d\\d 11:00:00"));
	}

	@Test
	public void screensOpenedAreUploadedWithTheId() throws Exception {
		final HotelServer server = App.server();
		Main main = startRegistered();
		tap(main, "2");
		App.follow(main, ScrollView.class);
		// Upload count before the alarm fires, so the new upload is found at this index.
		final int uploads = server.analytics.size();

		// Firing the 300000 ms repeating alarm by hand triggers the upload that the test then
		// waits for.
		fire(alarm(main, 300000));
		App.waitUntil("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return server.analytics.size() > uploads;
			}
		});
		Map<String, Object> upload = server.analytics.get(uploads);
		assertEquals(GCMRegistrar.getRegistrationId(app()), upload.get("token"));
		List<Map> events = (List<Map>) upload.get("events");
		// The first event's n is "1" and the last is "2", the node tapped above.
		assertEquals("1", events.get(0).get("n"));
		assertEquals("2", events.get(events.size() - 1).get("n"));
	}

	@Test
	public void screenOnShowsTheWelcomeOnTheNextScreen() throws Exception {
		App.server();
		App.savedLogin("bob", "bob123");
		Main main = App.startToMain();
		// Main's start queued ScreenReceiverService; Robolectric does not run started services, so
		// the test builds and starts it itself with flags 0 and start id 1.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ScreenReceiverService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ScreenReceiverService.class, started).create().startCommand(0, 1);
		// ACTION_SCREEN_ON goes to whatever receiver the service registered; idling delivers it
		// and Loader.SCREEN_ON turns true.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(Loader.SCREEN_ON);

		tap(main, "2");
		ScrollView next = App.follow(main, ScrollView.class);
		// The welcome appears on the next screen opened, and the flag is cleared afterwards, so it
		// is shown once per screen-on.
		assertTrue(texts(next.getWindow().getDecorView()).contains("Welcome bob"));
		assertFalse(Loader.SCREEN_ON);
	}

	// ---------------------------------------------------------------- the redirect codes

	@Test
	public void codesWithoutLoginOpenMainALinkOrANode() {
		App.server();
		App.savedLogin("alice", "alice123");
		register();
		// Code "0" opens Main; codes "4" and "12" start intents carrying URLs, code "12" using the
		// push id as its URL; code "10" opens ImgView with the id as its title extra.
		App.follow(push("Hello", "0", ""), Main.class);
		assertEquals("http://127.0.0.1:18461/booking", next(push("Book now", "4", "")).getDataString());
		assertEquals("http://127.0.0.1:18461/offer",
				next(push("See our offer", "12", "http://127.0.0.1:18461/offer")).getDataString());
		Intent node = next(push("Our gallery", "10", "32"));
		assertEquals(ImgView.class.getName(), node.getComponent().getClassName());
		assertEquals("32", node.getStringExtra("title"));
	}

	@Test
	public void loggedOutCodeAsksForALoginAndAnEmptyFieldIsRefused() {
		HotelServer server = App.server();
		String id = register();
		Splash splash = push("You have a message", "5", "");
		// An empty username is refused with a toast, and Splash starts nothing.
		fill(dialog("Log in or register"), "", "alice123");
		assertEquals("Please fill in your username and password", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);

		// A second push brings up a fresh dialog for the valid login.
		splash = push("You have a message", "5", "");
		fill(dialog("Log in or register"), "alice", "alice123");
		// The first seeded guest is expected to be alice; her devicetoken must become the id that
		// register returned.
		final Map<String, Object> alice = server.guests.get(0);
		App.waitUntil("alice logged in with the id", new Callable<Boolean>() {
			public Boolean call() {
				return Loader.regID.equals(alice.get("devicetoken"));
			}
		});
		assertEquals(id, alice.get("devicetoken"));
	}

	@Test
	public void loginFromAPushIsKeptAndOpensItsScreen() {
		App.server();
		register();
		Splash splash = push("A table tonight?", "8", "");
		fill(dialog("Log in or register"), "chen", "chen123");
		// Code "8" after a login opens SingleService with flag "reservationrestaurant".
		assertEquals("reservationrestaurant", App.follow(splash, SingleService.class).getIntent().getStringExtra("flag"));
		// The login is kept both in the "dusit" shared preferences under Loader.USERNAME and in
		// Loader.username.
		assertEquals("chen", app().getSharedPreferences("dusit", 0).getString(Loader.USERNAME, ""));
		assertEquals("chen", Loader.username);
	}

	@Test
	public void messagesFromAPushListTheGuestsInbox() {
		App.server();
		App.savedLogin("bob", "bob123");
		register();
		SingleService screen = App.follow(push("You have a message", "5", ""), SingleService.class);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		App.waitUntil("bob's categories", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly one category; the first is expected to be named "Reception",
				// and the fragment to be Messages.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		assertTrue(screen.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Messages);
		assertEquals("Reception", ((Objects.MessageMyCategory) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void twoRemindersFireEachAtItsTimeWithItsText() {
		HotelServer server = App.server();
		App.savedLogin("chen", "chen123");
		register();
		// Two requests with status 0 are added, then a code "13" push for each id sets one
		// one-shot alarm per request.
		String turndown = request(server, "Turndown", "2030-01-02 19:45:00");
		String wakeup = request(server, "Wake-up call", "2030-01-03 06:15:00");
		App.waitUntil("the first reminder", finished(push("Your turndown", "13", turndown)));
		App.waitUntil("the second reminder", finished(push("Your wake-up call", "13", wakeup)));
		List<String> reminded = new ArrayList<String>();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
			if (s.interval == 0) {
				fire(s);
				// Each fire reposts notification 1, so the title is read straight after its own
				// alarm; the HH:mm of triggerAtTime uses the default time zone.
				reminded.add(new java.text.SimpleDateFormat("HH:mm").format(s.triggerAtTime) + " "
						+ shadowOf(notification()).getContentTitle());
			}
		// Sorting makes the result independent of the order in which the alarms were scheduled.
		java.util.Collections.sort(reminded);
		assertEquals("[06:15 This is a reminder for use Wake-up call at 2030-01-03 06:15:00, "
				+ "19:45 This is a reminder for use Turndown at 2030-01-02 19:45:00]", reminded.toString());
	}

	@Test
	public void loggedOutNewTimeCodeOffersMyRequests() {
		App.server();
		register();
		Splash splash = push("We propose a new time", "14", "100");
		// Logged out, code "14" offers My requests; accepting it leads to Main.
		dialog("Go to My requests?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.follow(splash, Main.class);
	}

	@Test
	public void voucherCodeUsesTheVoucher() {
		HotelServer server = App.server();
		register();
		Splash splash = push("A drink on us", "11", "WELCOMEDRINK");
		App.waitUntil("the voucher used", finished(splash));
		assertEquals("Voucher used", ShadowToast.getTextOfLatestToast());
		// Only vouchers whose code is WELCOMEDRINK are checked, and each must be marked used.
		for (Map<String, Object> v : server.vouchers)
			if (v.get("code").equals("WELCOMEDRINK"))
				assertEquals(Boolean.TRUE, v.get("used"));
	}

	@Test
	public void newTimeCodeAsksAndSendsTheAnswer() {
		HotelServer server = App.server();
		App.savedLogin("alice", "alice123");
		register();
		Splash splash = push("We propose a new time", "13", "100");
		AlertDialog dialog = dialog("New time:");
		// Code "13" with a saved login shows the proposed time; accepting sets the first request's
		// statusName to "Accepted".
		assertTrue(shadowOf(dialog).getMessage().toString().contains(" 07:30:00"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil("the answer sent", finished(splash));
		assertEquals("Accepted", server.requests.get(0).get("statusName"));
	}

	// ---------------------------------------------------------------- helpers

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Splash's first start to Main, then the GCM registration it asked for. */
	static Main startRegistered() {
		// Splash's first start asks GCM for an id; the GCM service is then run until that id is
		// non-empty.
		Main main = App.startToMain();
		runGcmService(registered());
		return main;
	}

	/** A registered device: GCM's REGISTRATION broadcast through the app's receiver and service. */
	static String register() {
		// Starts a registration and runs the service until GCMRegistrar holds an id, which is
		// returned.
		GCMRegistrar.register(app(), "YOUR_GCM_SENDER_ID");
		runGcmService(registered());
		return GCMRegistrar.getRegistrationId(app());
	}

	static Callable<Boolean> registered() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !GCMRegistrar.getRegistrationId(app()).equals("");
			}
		};
	}

	/** Delivers the broadcasts sent so far; runs the GCMIntentService they start, as Android would. */
	static void runGcmService(Callable<Boolean> done) {
		// Delivers queued broadcasts so PushBroadcastReceiver runs and starts GCMIntentService.
		ShadowLooper.idleMainLooper();
		Intent started;
		// Other started services, for example ScreenReceiverService, are skipped until
		// GCMIntentService is found; if the queue runs out, assertNotNull fails.
		do {
			started = shadowOf(app()).getNextStartedService();
			assertNotNull("GCMIntentService started", started);
		} while (!started.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		Robolectric.buildIntentService(GCMIntentService.class, started).create().startCommand(0, 1);
		// The service's work can end after startCommand returns, so the helper waits on done
		// instead of returning at once.
		App.waitUntil("GCMIntentService", done);
	}

	/** A push as GCM delivers it; checks its notification and opens what the tap opens. */
	static Splash push(String message, String code, String id) {
		// The RECEIVE action, with the package and category set to the app's package, matches a
		// GCM message; "b" holds the redirect code and "id" its argument.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.setPackage(app().getPackageName());
		gcm.addCategory(app().getPackageName());
		gcm.putExtra("message", message);
		gcm.putExtra("b", code);
		gcm.putExtra("id", id);
		// Cancelling id 1 first means the wait below can only be satisfied by the notification
		// this push posts.
		notificationManager().cancel(1);
		app().sendBroadcast(gcm);
		runGcmService(new Callable<Boolean>() {
			public Boolean call() {
				return notification() != null;
			}
		});
		Notification n = notification();
		assertEquals(message, shadowOf(n).getContentText().toString());
		// The notification's PendingIntent is unwrapped and resolved, so the test proves a tap
		// reaches Splash.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		Splash splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
		// Gives Splash's 3 second delay time to run before the caller inspects what it did.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return splash;
	}

	/** A request of the guest's that keeps its time (status 0), as the hotel holds it. */
	static String request(HotelServer server, String title, String at) {
		// Ids count up from 900 with the list's size; with two requests already held, the new id
		// is "902".
		String id = String.valueOf(900 + server.requests.size());
		Map<String, Object> r = new java.util.HashMap<String, Object>();
		r.put("id", id);
		r.put("guest", "chen");
		r.put("title", title);
		r.put("executedAt", at);
		r.put("status", "0");
		server.requests.add(r);
		return id;
	}

	static NotificationManager notificationManager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification notification() {
		return shadowOf(notificationManager()).getNotification(1);
	}

	/** The next intent a screen starts, explicit or not. */
	static Intent next(final Activity from) {
		// A one-element array carries the result out of the anonymous Callable, which can only
		// capture final locals; getNextStartedActivity also removes the intent from the shadow's
		// queue.
		final Intent[] next = new Intent[1];
		App.waitUntil("an intent", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** Waits for the alert dialog whose title or message has the text. */
	static AlertDialog dialog(final String text) {
		final AlertDialog[] found = new AlertDialog[1];
		App.waitUntil("a dialog with " + text, new Callable<Boolean>() {
			public Boolean call() {
				found[0] = ShadowAlertDialog.getLatestAlertDialog();
				ShadowAlertDialog d = shadowOf(found[0]);
				// String.valueOf turns a null title or message into "null", so a dialog without
				// one does not throw.
				return found[0].isShowing() && (String.valueOf(d.getTitle()).contains(text)
						|| String.valueOf(d.getMessage()).contains(text));
			}
		});
		return found[0];
	}

	/** Types into the login dialog and presses its login button. */
	static void fill(AlertDialog dialog, String user, String pass) {
		((EditText) dialog.findViewById(R.id.editText1)).setText(user);
		((EditText) dialog.findViewById(R.id.editText2)).setText(pass);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the login button posted to the main looper before the caller checks toasts
		// or intents.
		ShadowLooper.idleMainLooper();
	}

	/** The alarm a screen set, by its repeat interval (0 for one shot). */
	static ShadowAlarmManager.ScheduledAlarm alarm(Activity a, long interval) {
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// Returns the first scheduled alarm with the given interval; if there is none, an
		// AssertionError names the interval.
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
			if (s.interval == interval)
				return s;
		throw new AssertionError("no alarm every " + interval + " ms");
	}

	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		try {
			// send can throw PendingIntent.CanceledException; it is rethrown as an AssertionError
			// so the test fails rather than having to declare it.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Clicks Main's menu button for a node. */
	static void tap(Main main, String node) throws Exception {
		LinearLayout strip = (LinearLayout) main.findViewById(com.selbelio.dusit.R.id.ll);
		List<RawJsonObjects.Btn> buttons = com.selbelio.mHospitality.parsers.RawJsonParser
				.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT.buttons;
		for (int i = 0; i < strip.getChildCount(); i++)
			if (buttons.get((Integer) strip.getChildAt(i).getTag()).id.equals(node)) {
				strip.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no button for node " + node);
	}

	static List<String> texts(View v) {
		// Collects text depth first in child order, so a parent's own text, if it has one, comes
		// before its children's.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
