/*
 * Robolectric tests that drive the app's account screens from start-up against the server that
 * App.server() exposes. They cover logging in from Main's wake-up button and the profile icon,
 * logging out from the drawer, registering from the login dialog, and viewing and editing the
 * profile in SingleService. The rule tests check what is refused: missing fields, a wrong
 * password, a bad birth year, and Back on the login dialog. The helpers wait rather than assume
 * timing: nextDialog polls for a newly shown dialog, and openProfile and editForm wait until
 * server data has filled the screen.
 */
package com.selbelio.dusit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.Register;

/**
 * The account jobs from the app's start against the stand-in server: log in, log out, register,
 * view and edit the profile, then the rules they rest on; and a test of the Register service
 * class, which no screen calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void logInFromWakeUpOnMain() throws Exception {
		Main main = App.startToMain();
		// mainButton finds the strip button whose root screen entry is titled "wakeup"; with no
		// saved login, tapping it opens the login dialog.
		mainButton(main, "wakeup").performClick();
		// null means any showing dialog counts, because none was open before.
		AlertDialog login = nextDialog(null);
		type(login, R.id.editText1, "alice");
		type(login, R.id.editText2, "alice123");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Passing login makes nextDialog wait for a different dialog, here the welcome message.
		AlertDialog welcome = nextDialog(login);
		assertEquals("Welcome Alice Martin, room 101.", shadowOf(welcome).getMessage().toString());
		// A successful login stores both credentials in the "dusit" preferences.
		assertEquals("alice", main.getSharedPreferences("dusit", 0).getString(Loader.USERNAME, ""));
		assertEquals("alice123", main.getSharedPreferences("dusit", 0).getString(Loader.PASSWORD, ""));
		assertEquals("Welcome", text(main, R.id.welcome_text));
		// The logout row shows only in the logged-in state.
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout_text).getVisibility());
	}

	@Test
	public void logOutFromTheRightDrawer() throws Exception {
		// Main starts with credentials already stored, and settle lets its own login finish before
		// the drawer is opened.
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		main.findViewById(R.id.btn_prof).performClick();
		main.findViewById(R.id.logout_text).performClick();
		waitForToast("You have been logged out");
		assertEquals("Please log in to see your account", text(main, R.id.welcome_text));
		assertEquals(View.GONE, main.findViewById(R.id.logout_text).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.settings_text).getVisibility());
		// The default "x" proves the key was written as "" rather than left unset.
		assertEquals("", main.getSharedPreferences("dusit", 0).getString(Loader.USERNAME, "x"));
		// A new session check answering "0" shows the server no longer holds the session.
		assertEquals("the server ended the session", "0", LoginTest.runLoginTest().nor);
	}

	@Test
	public void registerFromTheLoginDialogThenLogIn() throws Exception {
		// nanoTime gives each run a new address, so repeated runs against the same server never
		// reuse one.
		final String email = "dana" + System.nanoTime() + "@mail.example";
		Main main = App.startToMain();
		SingleService form = registerForm(main);
		fill(form, R.id.editText1, "Dana");
		fill(form, R.id.editText2, "Lee");
		fill(form, R.id.editText3, email);
		fill(form, R.id.editText5, "Late arrival");
		fill(form, R.id.editText7, "3");
		fill(form, R.id.editText8, "301");
		((Spinner) form.findViewById(R.id.spinner)).setSelection(4);
		// the picker's calendar reads Robolectric's clock, the app's lower bound the JVM's: align them
		App.phoneClock();
		// Focusing the check-in field opens the date picker fragment tagged "checkin".
		form.findViewById(R.id.textView2).requestFocus();
		App.settle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getFragmentManager()
				.findFragmentByTag("checkin")).getDialog();
		// DatePicker months count from 0, so month 5 appears as 6 in the answer.
		picker.updateDate(2030, 5, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		shadowOf(form).clickMenuItem(R.id.action_send);
		// The register answer arrives as a toast naming the new login, so waiting for it also
		// waits out the request.
		App.waitUntil("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Log in as " + email);
			}
		});
		String answer = ShadowToast.getTextOfLatestToast();
		assertTrue(answer, answer.contains("your check-in for 2030-6-1"));
		assertTrue(form.isFinishing());
		// The newest guest on the server is the one just registered; spinner position 4 comes back
		// as nationality "American".
		Map<String, Object> guest = App.server().guests.get(App.server().guests.size() - 1);
		assertEquals("Dana Lee 301 American", guest.get("name") + " " + guest.get("surname") + " "
				+ guest.get("room") + " " + guest.get("nationality"));

		// back on Main, the new guest logs in with the password that the answer gives
		assertTrue(main.findViewById(R.id.btn_prof).isClickable());
		main.findViewById(R.id.btn_prof).performClick();
		// The picker is passed only so it does not count as the next dialog.
		AlertDialog login = nextDialog(picker);
		type(login, R.id.editText1, email);
		// Takes the last word of the answer; for example, an answer ending "the password abc123."
		// gives "abc123". An answer that does not match is left whole, and the login then fails.
		type(login, R.id.editText2, answer.replaceAll(".* the password (\\w+)\\.$", "$1"));
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Welcome Dana Lee, room 301.", shadowOf(nextDialog(login)).getMessage().toString());
	}

	@Test
	public void viewTheProfileFromTheDrawerSettingsRow() throws Exception {
		App.savedLogin("bob", "bob123");
		SingleService profile = openProfile(App.startToMain()).get();
		assertEquals("Bob", text(profile, R.id.name));
		assertEquals("bob", text(profile, R.id.nickname));
		assertEquals("Novak", text(profile, R.id.surname));
		assertEquals("bob@mail.example", text(profile, R.id.email));
		assertEquals("CZ", text(profile, R.id.nationality));
		assertEquals("Yes", text(profile, R.id.social));
		// The profile shows an age, which is the current year minus bob's stored birth year of
		// 1975.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1975), text(profile, R.id.dob));
	}

	@Test
	public void editTheProfile() throws Exception {
		App.savedLogin("chen", "chen123");
		// Index 2 is chen's record. The copy lets finally put the old values back so other tests
		// see the original data.
		Map<String, Object> chen = App.server().guests.get(2), before = new HashMap<String, Object>(chen);
		try {
			final ActivityController<SingleService> shown = openProfile(App.startToMain());
			final SingleService edit = editForm(shown.get(), "chen");
			fill(edit, R.id.name, "Mei");
			fill(edit, R.id.dob, "1990");
			((CheckBox) edit.findViewById(R.id.social)).setChecked(true);
			shadowOf(edit).clickMenuItem(R.id.action_send);
			waitForToast("Your profile has been saved.");
			assertTrue(edit.isFinishing());
			// The server's stored record itself has changed, not just the form.
			assertEquals("Mei 1990 true", chen.get("name") + " " + chen.get("dob") + " " + chen.get("social"));
			// back on the profile, which loads again as it resumes
			shown.pause().resume();
			App.waitUntil("the profile shows the new values", new Callable<Boolean>() {
				public Boolean call() {
					return text(shown.get(), R.id.name).equals("Mei") && text(shown.get(), R.id.social).equals("Yes");
				}
			});
			assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(shown.get(), R.id.dob));
		} finally {
			chen.putAll(before);
		}
	}

	// ---------------------------------------------------------------- the rules the jobs rest on

	@Test
	public void logInNeedsBothFieldsAndTheRightPassword() throws Exception {
		Main main = App.startToMain();
		main.findViewById(R.id.btn_prof).performClick();
		AlertDialog login = nextDialog(null);
		type(login, R.id.editText1, "alice");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the password empty, the dialog refuses before any request and gives Main its
		// buttons back.
		waitForToast("Please fill in your username and password");
		assertTrue("Main's buttons are back", main.findViewById(R.id.btn_prof).isClickable());

		main.findViewById(R.id.btn_prof).performClick();
		AlertDialog again = nextDialog(login);
		type(again, R.id.editText1, "alice");
		type(again, R.id.editText2, "bob123");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Wrong nickname or password.");
		// A refused login leaves Loader.username empty, so Main stays logged out.
		assertEquals("", Loader.username);
		assertEquals(View.GONE, main.findViewById(R.id.logout_text).getVisibility());
	}

	@Test
	public void backOnTheLoginDialogGivesMainItsButtonsBack() throws Exception {
		Main main = App.startToMain();
		main.findViewById(R.id.btn_prof).performClick();
		AlertDialog login = nextDialog(null);
		// While the login dialog shows, Main hides btn1; Back on the dialog must bring it back.
		assertEquals(View.GONE, main.findViewById(R.id.btn1).getVisibility());
		login.onBackPressed();
		App.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn1).getVisibility());
		assertTrue(main.findViewById(R.id.btn_prof).isClickable());
	}

	@Test
	public void registerNeedsTheMarkedFields() throws Exception {
		// The counts are taken first so the asserts below prove nothing reached the server.
		int checkins = App.server().checkins.size(), guests = App.server().guests.size();
		SingleService form = registerForm(App.startToMain());
		fill(form, R.id.editText1, "Eve");
		fill(form, R.id.editText3, "eve@mail.example");
		shadowOf(form).clickMenuItem(R.id.action_send);
		App.settle();
		assertEquals("Please fill in all fields marked with (*)", latestDialogMessage());
		assertFalse(form.isFinishing());
		assertEquals(checkins, App.server().checkins.size());
		assertEquals(guests, App.server().guests.size());
	}

	@Test
	public void profileEditNeedsANameAndShowsTheServersRefusal() throws Exception {
		App.savedLogin("alice", "alice123");
		SingleService edit = editForm(openProfile(App.startToMain()).get(), "alice");
		// An empty surname is refused on the device with a dialog, before any request.
		fill(edit, R.id.surname, "");
		shadowOf(edit).clickMenuItem(R.id.action_send);
		App.settle();
		assertEquals("Please fill in your name and surname.", latestDialogMessage());

		fill(edit, R.id.surname, "Dubois");
		// The two-digit year passes the device's check, but the server refuses it, so alice's
		// record keeps surname Martin and year 1984.
		fill(edit, R.id.dob, "84");
		shadowOf(edit).clickMenuItem(R.id.action_send);
		App.waitUntil("the server's refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "Please give the year you were born, e.g. 1980.".equals(latestDialogMessage());
			}
		});
		assertEquals("Martin 1984", App.server().guests.get(0).get("surname") + " " + App.server().guests.get(0).get("dob"));
	}

	// the Register service class, which no screen calls
	@Test
	public void registerServiceCreatesAGuestWhoCanLogIn() throws Exception {
		// The services are called without starting the app, so the test sets Loader's server URL
		// and HTTP client itself.
		Loader.serverUrl = App.server().base;
		Loader.client = new DefaultHttpClient();
		String nickname = "ravi" + System.nanoTime();
		Objects.Generic answer = new Register("Ravi", "Shah", nickname, "pw123", nickname + "@mail.example").runRegister();
		assertEquals(answer.msg, "1", answer.nor);
		// Login needs a fresh csrf token, which comes from the session check.
		String csrf = LoginTest.runLoginTest().csrf;
		Objects.LoginAttempt login = new Login(nickname, "pw123", csrf, "1", "android", "").runLogin();
		assertEquals("1", login.nor);
		assertEquals("Welcome Ravi Shah.", login.msg);
	}

	// ---------------------------------------------------------------- helpers

	/** The login dialog from the profile icon, then its register link. */
	static SingleService registerForm(Main main) {
		main.findViewById(R.id.btn_prof).performClick();
		nextDialog(null).findViewById(R.id.register_text).performClick();
		// App.follow returns the SingleService that the register link started.
		return App.follow(main, SingleService.class);
	}

	/** Main's right drawer, its settings row, then the profile once it shows the server's data. */
	static ActivityController<SingleService> openProfile(Main main) {
		App.settle();
		main.findViewById(R.id.btn_prof).performClick();
		main.findViewById(R.id.settings_text).performClick();
		// Robolectric only records the started intent, so the profile activity is built from that
		// intent by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("profile", next.getStringExtra("flag"));
		final ActivityController<SingleService> c = Robolectric.buildActivity(SingleService.class, next).setup();
		App.waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty name means the server's data has arrived.
				return text(c.get(), R.id.name).length() > 0;
			}
		});
		return c;
	}

	/** The profile's edit item, then the form once it is filled from the server. */
	static SingleService editForm(SingleService profile, final String nickname) {
		shadowOf(profile).clickMenuItem(R.id.action_edit);
		final SingleService edit = App.follow(profile, SingleService.class);
		App.waitUntil("the form filled", new Callable<Boolean>() {
			public Boolean call() {
				// A matching nickname shows the edit form has been filled for this guest.
				return text(edit, R.id.nickname).equals(nickname);
			}
		});
		return edit;
	}

	static View mainButton(Main main, String title) throws Exception {
		// Each strip child's tag is the index of its entry in the root screen's buttons, which
		// gives the title to match.
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT;
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.ll);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (root.buttons.get((Integer) strip.getChildAt(i).getTag()).title.equals(title))
				return strip.getChildAt(i);
		throw new AssertionError("no " + title + " button on Main");
	}

	/** The dialog that shows after the given one (null: any). */
	static AlertDialog nextDialog(final AlertDialog after) {
		App.waitUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The dialog must be showing and differ from after, so an old dialog that is still
				// the latest does not count.
				return d != null && d != after && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String latestDialogMessage() {
		// String.valueOf gives "null" for a dialog with no message instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void waitForToast(final String text) {
		App.waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a match that a later toast replaced keeps
				// the wait going.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Types into a field inside a dialog; fill does the same for a field in an activity.
	 */
	static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
