/*
 * Shows a form for reporting a lost item, with three text fields and a date and time chosen
 * through chained picker dialogs, and sends it to the server in the background. On resume, if a
 * username is stored, LoginTask checks the session and, when the check returns "0", LoginTask1
 * logs in again with the saved credentials. The picked date and time live in static fields that
 * the static picker fragments write and SendLost reads. Every task reports failure through the
 * shared Loader.exeption string, which onPostExecute shows as a toast and then resets to empty.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class Lost extends Fragment {

	ProgressBar loader;
	RelativeLayout layout_2;
	/**
	 * object receives the login-test result in LoginTask, and log receives the result of the full
	 * login run by LoginTask1.
	 */
	Objects.LoginAttempt object, log;
	/**
	 * Built in LoginTask.onPostExecute from the saved credentials and the test's csrf token, so it
	 * must be set before LoginTask1 runs.
	 */
	Login loginObject;
	/**
	 * These fields are static so the static picker fragments can reach them. onCreateView clears
	 * the selection, so a later instance starts with none.
	 */
	static TextView tv;
	/**
	 * Holds year, one-based month and day joined by "-" with no zero padding, for example month
	 * index 2 and day 5 give "...-3-5".
	 */
	static String selectedDate = "";
	/**
	 * Human-readable form of the picked date, shown in tv once a valid time is chosen.
	 */
	static String displayDate;
	/**
	 * Hour and minute padded to two digits, for example 9 and 5 give "09:05"; it is set only when
	 * the full date and time is not in the past.
	 */
	static String selectedTime = "";
	/**
	 * Date and time joined by a space; SendLost sends it, and the send button refuses to proceed
	 * while it is empty.
	 */
	static String selectedDateTime = "";
	/**
	 * Receives the picked date first and then the picked hour and minute, so the full moment can
	 * be compared with the current time.
	 */
	static Calendar cal = Calendar.getInstance();
	EditText et, et2, et3;
	ImageView info;
	boolean infoFlag = false;
	private AtomicBoolean running = null;
	com.selbelio.mHospitality.services.Lost lost;
	/**
	 * Result of the send request; its nor value selects success, the DOWN dialog or the ERROR
	 * dialog.
	 */
	Objects.Generic status;
	/**
	 * Full-screen panel dialog shown while sending; disableAnyInput(false) dismisses the instance
	 * created by the earlier true call.
	 */
	Dialog overlayDialog;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Without this flag, onCreateOptionsMenu is not called and the send and date/time buttons
		// do not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lost, container, false);
		Lost.selectedDate = Lost.selectedTime = Lost.selectedDateTime = "";
		this.loader = (ProgressBar) rootView.findViewById(R.id.loader);
		this.loader.setVisibility(View.GONE);
		// Views and resources are resolved by name at runtime through getIdentifier, so renaming a
		// resource is not caught at compile time.
		this.layout_2 = (RelativeLayout) rootView.findViewById(this.getResources().getIdentifier("layout", "id", this.getActivity().getPackageName()));
		this.layout_2.setBackgroundResource(this.getResources().getIdentifier("bg_service", "drawable", this.getActivity().getPackageName()));
		// tv is the static view that TimePickerFragment later overwrites with the chosen date and
		// time; it starts with the prompt text.
		tv = (TextView) rootView.findViewById(this.getResources().getIdentifier("textView1", "id", this.getActivity().getPackageName()));
		tv.setText(this.getResources().getText(this.getResources().getIdentifier("lost_text", "string", this.getActivity().getPackageName())));
		this.et = (EditText) rootView.findViewById(this.getResources().getIdentifier("editText1", "id", this.getActivity().getPackageName()));
		this.et2 = (EditText) rootView.findViewById(this.getResources().getIdentifier("editText2", "id", this.getActivity().getPackageName()));
		this.et3 = (EditText) rootView.findViewById(this.getResources().getIdentifier("editText3", "id", this.getActivity().getPackageName()));
		this.info = (ImageView) rootView.findViewById(this.getResources().getIdentifier("info1", "id", this.getActivity().getPackageName()));
		this.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				descriptionInfo(v);
			}
		});
		final ActionBar actionBar = this.getActivity().getActionBar();
		// Loader.actionBarColorText is inserted after a '#', so it must be a bare hex colour.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + this.getString(this.getResources().getIdentifier("lost_title", "string", this.getActivity().getPackageName())) + "</font>"));

		/* Handle touch events */
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				// A tap on the background hides the keyboard; returning true consumes every touch
				// on the root view.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (infoFlag) {
						running.set(false);
					}
					hideSoftKeyboard();
					hideSoftKeyboard2();
					hideSoftKeyboard3();
					break;
				}
				return true;
			}

		});
		this.getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + this.getString(this.getResources().getIdentifier("lost_title", "string", this.getActivity().getPackageName())) + "</font>"));
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		// Tab navigation is switched back to standard so this screen shows no tabs.
		if (this.getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			this.getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// An empty username means no stored login, so the session check is skipped.
		if (!Loader.username.equalsIgnoreCase("")) {
			new LoginTask().execute();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// tv is cleared only if it still belongs to this fragment's view, so a newer instance's
		// view is left in place and the time picker does not write into a destroyed view.
		if (getView() != null && tv != null && getView().findViewById(tv.getId()) == tv)
			tv = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Detaching the fragment finishes the host activity as well.
		this.getActivity().finish();
		super.onDetach();
	}

	/**
	 * Passing true covers the screen with a cancelable panel dialog that takes touches while a
	 * request runs; passing false dismisses it, so calls must come in true-then-false pairs.
	 */
	public void disableAnyInput(boolean status) {

		if (status) {
			this.overlayDialog = new Dialog(this.getActivity(), android.R.style.Theme_Panel);
			this.overlayDialog.setCancelable(true);
			this.overlayDialog.show();
		}
		else {
			this.overlayDialog.dismiss();
		}
	}

	/**
	 * Checks the session off the UI thread; the outcome is read from object and Loader.exeption in
	 * onPostExecute.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(final Void... params) {
			Lost.this.object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// Loader.exeption being non-empty marks the call as failed. It is reset to empty after
			// the toast, if any, so the next task does not report the same error.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (Lost.this.getActivity() != null)
						Toast.makeText(Lost.this.getActivity(), Loader.handleException(Lost.this.getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else {
				// The fragment may have been detached while the task ran; in that case nothing
				// more is done.
				if (Lost.this.getActivity() == null)
					return;
				// A nor of "0" starts a fresh login with the saved username and password and the
				// test's csrf token; any other value shows the welcome message only when
				// Loader.SCREEN_ON is set.
				if (Lost.this.object.nor.equalsIgnoreCase("0")) {
					Lost.this.loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), Lost.this.object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}
				else {
					if (Loader.SCREEN_ON) {
						Loader.showWelcomeMsg(Lost.this.getActivity(), Lost.this.layout_2);
					}
				}
			}
		}
	}

	/**
	 * Runs the login prepared by LoginTask and shows the welcome message on success, using the
	 * same error handling as LoginTask.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(final Void... params) {
			Lost.this.log = Lost.this.loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (Lost.this.getActivity() != null)
						Toast.makeText(Lost.this.getActivity(), Loader.handleException(Lost.this.getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else {
				if (Lost.this.getActivity() == null)
					return;
				if (Loader.SCREEN_ON) {
					Loader.showWelcomeMsg(Lost.this.getActivity(), Lost.this.layout_2);
				}
			}
		}
	}
	
	/**
	 * Sends the report, shows the progress bar and input overlay while it runs, and reacts to the
	 * server's status code.
	 */
	public class SendLost extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The request is built here on the UI thread because it reads the EditText contents
			// and the static selectedDateTime.
			Lost.this.lost = new com.selbelio.mHospitality.services.Lost(Lost.this.et.getText().toString(), Lost.this.et2.getText().toString(), Lost.this.et3.getText().toString(), Lost.selectedDateTime);
			Lost.this.loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				Lost.this.status = Lost.this.lost.runLost();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// The progress bar and overlay are removed before the activity check, so they are
			// cleared even when the fragment is gone.
			Lost.this.loader.setVisibility(View.GONE);
			disableAnyInput(false);
			if (Lost.this.getActivity() == null) {
				// With no activity left to show it, any error is dropped and reset so a later task
				// does not report it.
				Loader.exeption = "";
				return;
			}
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(Lost.this.getActivity(), Loader.handleException(Lost.this.getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else {
				// "1" shows the server message and closes the activity, "3" is shown with the DOWN
				// dialog type, and any other code with the ERROR type.
				if (Lost.this.status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(Lost.this.getActivity(), Lost.this.status.msg, Toast.LENGTH_LONG).show();
					Lost.this.getActivity().finish();
				}
				else if (Lost.this.status.nor.equalsIgnoreCase("3")) {
					Loader.showResult(Lost.this.getActivity(), Lost.this.status, Loader.DialogType.DOWN, "Lost");
				}
				else {
					Loader.showResult(Lost.this.getActivity(), Lost.this.status, Loader.DialogType.ERROR, "Lost");
				}
			}
		}
	}

	/**
	 * Picks the date and then opens TimePickerFragment, so both values are always chosen in that
	 * order.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * Makes onDateSet act only once per instance, so a repeated callback cannot open a second
		 * time picker.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			final int year = c.get(Calendar.YEAR);
			final int month = c.get(Calendar.MONTH);
			final int day = c.get(Calendar.DAY_OF_MONTH);
			final DatePickerDialog d = new DatePickerDialog(this.getActivity(), this, year, month, day);
			final DatePicker dp = d.getDatePicker();
			// The minimum is one second before now, so today stays selectable while earlier days
			// are blocked.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
			return d;
		}

		@Override
		public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
			if (this.mFirst) {
				this.mFirst = false;
				Lost.cal.set(year, month, day);
				// The picker's month is zero-based, hence month + 1.
				Lost.selectedDate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
				final Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				// Day and month names come from SimpleDateFormat in the default locale, giving
				// "<day name> <day> <month name> <year>".
				final String dayName = new SimpleDateFormat("EEEE").format(c.getTime());
				final String monthName = new SimpleDateFormat("MMMM").format(c.getTime());
				Lost.displayDate = dayName + " " + String.valueOf(day) + " " + monthName + " " + String.valueOf(year);
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}

	/**
	 * Opens at the current time and follows the device's 12- or 24-hour setting.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			final int hour = c.get(Calendar.HOUR_OF_DAY);
			final int minute = c.get(Calendar.MINUTE);
			return new TimePickerDialog(this.getActivity(), this, hour, minute, DateFormat.is24HourFormat(this.getActivity()));
		}

		@Override
		public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
			Lost.cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			Lost.cal.set(Calendar.MINUTE, minute);
			// When today is picked with a time already passed, the toast is shown and the previous
			// selectedTime and selectedDateTime are kept.
			if (Lost.cal.before(Calendar.getInstance())) {
				Toast.makeText(this.getActivity(), this.getString(R.string.valid_date), Toast.LENGTH_LONG).show();
			}
			else {
				Lost.selectedTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
				Lost.selectedDateTime = Lost.selectedDate + " " + Lost.selectedTime;
				// tv is null once the form's view has been destroyed, and the text is then not
				// updated.
				if (tv != null)
					tv.setText(Lost.displayDate + " at " + Lost.selectedTime);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Menu items and icons are looked up by name, while the items are found through R.id
		// constants.
		inflater.inflate(this.getResources().getIdentifier("date_time", "menu", this.getActivity().getPackageName()), menu);
		final MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(this.getResources().getIdentifier("btn_send", "drawable", this.getActivity().getPackageName()));
		final MenuItem item11 = menu.findItem(R.id.action_date_time);
		item11.setIcon(this.getResources().getIdentifier("btn_time", "drawable", this.getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();

		final int menuBtnId1 = this.getResources().getIdentifier("action_send", "id", this.getActivity().getPackageName());
		final int menuBtnId2 = this.getResources().getIdentifier("action_date_time", "id", this.getActivity().getPackageName());

		if (itemId == menuBtnId1) {
			// The date and time and the first field are mandatory and block sending. An empty
			// second or third field only brings up a warning from which the user can still send.
			if (selectedDateTime.equalsIgnoreCase("") || et.getText().toString().equalsIgnoreCase("")) {
				missingMandatoryData();
			}
			else {
				if (et2.getText().toString().equalsIgnoreCase("") || et3.getText().toString().equalsIgnoreCase("")) {
					missingData();
				}
				else {
					new SendLost().execute();
				}
			}
		}
		else if (itemId == menuBtnId2) {
			this.createDatePicker();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void createDatePicker() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(this.getFragmentManager(), "datePicker");
	}

	/**
	 * Explains that the date and time or the first field is missing; OK only closes the dialog.
	 */
	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(this.getResources().getText(this.getResources().getIdentifier("lost_missing_time", "string", this.getActivity().getPackageName())))
				.setPositiveButton(this.getResources().getText(this.getResources().getIdentifier("btn_ok", "string", this.getActivity().getPackageName())), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Warns that an optional field is empty; the send button closes the dialog and starts
	 * SendLost, and cancel only closes it.
	 */
	private void missingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(this.getResources().getText(this.getResources().getIdentifier("lost_missing_comment", "string", this.getActivity().getPackageName())))
				.setPositiveButton(this.getResources().getText(this.getResources().getIdentifier("btn_send", "string", this.getActivity().getPackageName())), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
						new SendLost().execute();
					}
				})
				.setNegativeButton(this.getResources().getText(this.getResources().getIdentifier("btn_cancel", "string", this.getActivity().getPackageName())), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Acts only when the focused view is an EditText; the three variants differ only in which
	 * field's window token they pass.
	 */
	private void hideSoftKeyboard() {
		if (this.getActivity().getCurrentFocus() != null && this.getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.et.getWindowToken(), 0);
		}
	}

	private void hideSoftKeyboard2() {
		if (this.getActivity().getCurrentFocus() != null && this.getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.et2.getWindowToken(), 0);
		}
	}
	
	private void hideSoftKeyboard3() {
		if (this.getActivity().getCurrentFocus() != null && this.getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.et3.getWindowToken(), 0);
		}
	}

	/**
	 * Runs when the info icon is tapped and shows the description help text through createToast.
	 */
	public void descriptionInfo(View v) {
		createToast(this.getActivity(), this.getResources().getString(R.string.descriptionInfo), v);
	}

	/**
	 * Shows a centred long toast, then a 5000 ms CountDownTimer ticking every 1000 ms shows it
	 * again, which keeps it on screen longer than one toast duration.
	 */
	public void createToast(final Context context, final String s, View v) {
		final int duration = Toast.LENGTH_LONG;
		final Toast toast = Toast.makeText(context, s, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(final long millisUntilFinished) {
				// A null window token means the toast's view is no longer shown, so the timer
				// stops instead of bringing it back.
				if (toast.getView().getWindowToken() != null) {
					toast.show();
				}
				else {
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
				if (toast.getView().getWindowToken() != null) {
					toast.show();
				}
				else {
					this.cancel();
				}
			}
		}.start();
	}
}
