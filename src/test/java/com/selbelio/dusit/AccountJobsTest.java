package com.selbelio.dusit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.Register;

/**
 * Issue 5, the account jobs, from the app's start against the stand-in server: log in, log out,
 * register, view and edit the profile; and issue 4's test of the Register service class.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void logInFromWakeUpOnMain() throws Exception {
		Main main = App.startToMain();
		mainButton(main, "wakeup").performClick();
		AlertDialog login = loginDialog(null);
		type(login, R.id.editText1, "alice");
		type(login, R.id.editText2, "alice123");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final AlertDialog welcome = loginDialog(login);
		App.settle();
		assertEquals("Welcome Alice Martin, room 101.", shadowOf(welcome).getMessage().toString());
		assertEquals("alice", main.getSharedPreferences("dusit", 0).getString(Loader.USERNAME, ""));
		assertEquals("alice123", main.getSharedPreferences("dusit", 0).getString(Loader.PASSWORD, ""));
		assertEquals("Welcome", ((TextView) main.findViewById(R.id.welcome_text)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout_text).getVisibility());
	}

	@Test
	public void logOutFromTheRightDrawer() throws Exception {
		App.savedLogin("alice", "alice123");
		Main main = App.startToMain();
		App.settle();
		main.findViewById(R.id.btn_prof).performClick();
		main.findViewById(R.id.logout_text).performClick();
		App.waitUntil("the logged-out toast", new Callable<Boolean>() {
			public Boolean call() {
				return "You have been logged out".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("Please log in to see your account",
				((TextView) main.findViewById(R.id.welcome_text)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.logout_text).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.settings_text).getVisibility());
		assertEquals("", main.getSharedPreferences("dusit", 0).getString(Loader.USERNAME, "x"));
		assertEquals("the server ended the session", "0", LoginTest.runLoginTest().nor);
	}

	@Test
	public void registerFromTheLoginDialogThenLogIn() throws Exception {
		final String email = "dana" + System.nanoTime() + "@mail.example";
		Main main = App.startToMain();
		main.findViewById(R.id.btn_prof).performClick();
		AlertDialog login = loginDialog(null);
		login.findViewById(R.id.register_text).performClick();
		SingleService form = App.follow(main, SingleService.class);
		fill(form, R.id.editText1, "Dana");
		fill(form, R.id.editText2, "Lee");
		fill(form, R.id.editText3, email);
		fill(form, R.id.editText5, "Late arrival");
		fill(form, R.id.editText7, "3");
		fill(form, R.id.editText8, "301");
		((Spinner) form.findViewById(R.id.spinner)).setSelection(4);
		// the picker's calendar reads Robolectric's clock, the app's bound the JVM's: align them
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
		form.findViewById(R.id.textView2).requestFocus();
		App.settle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getFragmentManager()
				.findFragmentByTag("checkin")).getDialog();
		picker.updateDate(2030, 5, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		System.out.println("DBG before=" + ShadowAlertDialog.getLatestAlertDialog() + " " + picker + " " + ShadowToast.getTextOfLatestToast());
		shadowOf(form).clickMenuItem(R.id.action_send);
		System.out.println("DBG after=" + ShadowAlertDialog.getLatestAlertDialog() + " " + ShadowToast.getTextOfLatestToast());
		App.settle();
		Fragment fr = form.getFragmentManager().findFragmentById(R.id.content_frame);
		for (String f : new String[] {"et1","et2","et3","et7","tv2","tv1"}) { java.lang.reflect.Field fd = fr.getClass().getDeclaredField(f); fd.setAccessible(true); System.out.println("DBG " + f + "=" + ((TextView) fd.get(fr)).getText() + " same=" + (fd.get(fr) == form.findViewById(R.id.editText1))); }
		System.out.println("DBG tv2=" + text(form, R.id.textView2) + " toast=" + ShadowToast.getTextOfLatestToast() + " dlg=" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " guests=" + App.server().guests.size());
		App.waitUntil("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Log in as " + email);
			}
		});
		String answer = ShadowToast.getTextOfLatestToast();
		assertTrue(answer, answer.contains("your check-in for 2030-6-1"));
		assertTrue(form.isFinishing());
		Map<String, Object> guest = App.server().guests.get(App.server().guests.size() - 1);
		assertEquals("Dana Lee 301 American", guest.get("name") + " " + guest.get("surname") + " "
				+ guest.get("room") + " " + guest.get("nationality"));

		// the new guest logs in with the password that the answer gives
		main.findViewById(R.id.btn_prof).performClick();
		login = loginDialog(login);
		type(login, R.id.editText1, email);
		type(login, R.id.editText2, answer.replaceAll(".* the password (\\w+)\\.$", "$1"));
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog welcome = loginDialog(login);
		assertEquals("Welcome Dana Lee, room 301.", shadowOf(welcome).getMessage().toString());
	}

	@Test
	public void viewTheProfileFromTheDrawerSettingsRow() throws Exception {
		App.savedLogin("bob", "bob123");
		final SingleService profile = openProfile();
		assertEquals("bob", text(profile, R.id.nickname));
		assertEquals("Novak", text(profile, R.id.surname));
		assertEquals("bob@mail.example", text(profile, R.id.email));
		assertEquals("CZ", text(profile, R.id.nationality));
		assertEquals("Yes", text(profile, R.id.social));
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1975),
				text(profile, R.id.dob));
	}

	@Test
	public void editTheProfile() throws Exception {
		App.savedLogin("chen", "chen123");
		Map<String, Object> chen = App.server().guests.get(2), before = new HashMap<String, Object>(chen);
		try {
			final ActivityController<SingleService> shown = open(App.startToMain(), true);
			shadowOf(shown.get()).clickMenuItem(R.id.action_edit);
			final SingleService edit = App.follow(shown.get(), SingleService.class);
			App.waitUntil("the form filled", new Callable<Boolean>() {
				public Boolean call() {
					return text(edit, R.id.nickname).equals("chen");
				}
			});
			fill(edit, R.id.name, "Mei");
			fill(edit, R.id.dob, "1990");
			((android.widget.CheckBox) edit.findViewById(R.id.social)).setChecked(true);
			shadowOf(edit).clickMenuItem(R.id.action_send);
			App.waitUntil("the edit screen closed", new Callable<Boolean>() {
				public Boolean call() {
					return edit.isFinishing();
				}
			});
			assertEquals("Your profile has been saved.", ShadowToast.getTextOfLatestToast());
			assertEquals("Mei 1990 true", chen.get("name") + " " + chen.get("dob") + " " + chen.get("social"));
			shown.pause().resume();
			App.waitUntil("the profile shows the new values", new Callable<Boolean>() {
				public Boolean call() {
					return text(shown.get(), R.id.name).equals("Mei") && text(shown.get(), R.id.social).equals("Yes");
				}
			});
		} finally {
			chen.putAll(before);
		}
	}

	/** The dialog that shows after the given one (null: the first one). */
	static AlertDialog loginDialog(final AlertDialog after) {
		App.waitUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != after && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static View mainButton(Main main, String title) throws Exception {
		RawJsonObjects.ROOT root = RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId).ROOT;
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.ll);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (root.buttons.get((Integer) strip.getChildAt(i).getTag()).title.equals(title))
				return strip.getChildAt(i);
		throw new AssertionError("no " + title + " button on Main");
	}
	/** Main, the right drawer, its settings row, then the profile with the server's data. */
	static SingleService openProfile() throws Exception {
		return open(App.startToMain(), true).get();
	}

	static ActivityController<SingleService> open(Main main, boolean waitForData) {
		App.settle();
		main.findViewById(R.id.btn_prof).performClick();
		main.findViewById(R.id.settings_text).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("profile", next.getStringExtra("flag"));
		final ActivityController<SingleService> c = Robolectric.buildActivity(SingleService.class, next).setup();
		App.waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(c.get(), R.id.name).length() > 0;
			}
		});
		return c;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void fill(android.app.Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
