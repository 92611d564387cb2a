/*
 * Lets a guest pick a checkout date and time, add an optional comment, and send both through
 * FastCheckout on a background task. The date-time menu item opens DatePickerFragment, whose date
 * choice opens TimePickerFragment. That fragment rejects past moments and writes the static
 * selectedDateTime and the tv label. The send item checks the selection and comment, then runs
 * SendCheckout. Each resume runs LoginTask when a username is stored, and LoginTask can chain
 * LoginTask1. Every task reads Loader.exeption as its error signal and resets it once handled.
 */
package com.selbelio.mHospitality.layouts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.FastCheckout;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public class Checkout extends Fragment{


	/**
	 * checkout is built in SendCheckout.onPreExecute from the selection and comment, and status
	 * receives its background result, which onPostExecute reads.
	 */
	FastCheckout checkout;
	Objects.Generic status;
	EditText et;
	/**
	 * Static so TimePickerFragment can update the label; onDestroyView nulls it and the picker
	 * checks for null before writing.
	 */
	static TextView tv;
	ProgressBar loader;
	/**
	 * Static so the static picker fragments can write them. onCreateView clears the selection, so
	 * each instance of this fragment starts with none.
	 */
	static String selectedDate = "", selectedTime = "", selectedDateTime = "", displayDate;
	/**
	 * Shared by both pickers: onDateSet sets year, month and day, onTimeSet adds hour and minute
	 * and compares the result with now; seconds and milliseconds keep whatever the calendar
	 * already held.
	 */
	static Calendar cal = Calendar.getInstance();
	RelativeLayout layout_2;
	/**
	 * object holds the LoginTest result, and loginObject is built from it in LoginTask before
	 * LoginTask1 runs it into log.
	 */
	Objects.LoginAttempt object, log;
	Login loginObject;
	/**
	 * Created by disableAnyInput(true) and dismissed by disableAnyInput(false), so the calls must
	 * come in pairs: false dismisses only the most recently created dialog.
	 */
	Dialog overlayDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called and the send and date-time items never
		// appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.receive_data_time, container, false);
		// Resetting the selection means a send shows the missing-time dialog until a date and time
		// are picked again.
		selectedDate = selectedTime = selectedDateTime = "";

		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		
		// The id and drawable are looked up by name in the activity's package at runtime rather
		// than through R constants.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
		tv.setText((CharSequence) getResources().getText(getResources().getIdentifier("checkout_text", "string", getActivity().getPackageName())));

		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" +
				getString(getResources().getIdentifier("checkout_title", "string", getActivity().getPackageName())) + "</font>"));

		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background hides the keyboard, and returning true consumes the
				// event.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					hideSoftKeyboard();
				return true;
			}
		});

		getActivity().setTitle (Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("checkout_title", "string", getActivity().getPackageName())) + "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// If the action bar is in tab mode, it is switched to standard navigation so this screen
		// shows no tabs.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// The login check runs on each resume, and only when a username is stored.
		if(!Loader.username.equalsIgnoreCase(""))
			new LoginTask().execute();

		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		// The static tv is cleared only when it belongs to this fragment's own view, so a label
		// owned by another instance is kept.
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
		// Detaching finishes the host activity, so leaving this fragment closes the whole screen.
		getActivity().finish();
		super.onDetach();
	}

	public void disableAnyInput(boolean status){
		if(status) {
			// A panel-themed dialog covers the screen to absorb input while the request runs; it
			// stays cancelable, so back can still close it.
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else
			overlayDialog.dismiss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);

		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));

		MenuItem item11 = menu.findItem(R.id.action_date_time);
		item11.setIcon(getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName()));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		boolean result;
		int menuBtnId1 = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
		int menuBtnId2 = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());

		// Send with no date-time stops at a dialog, and an empty comment asks before sending.
		// Otherwise the request goes out. Both handled items return true.
		if (itemId == menuBtnId1) {
			if(selectedDateTime.equalsIgnoreCase(""))
				missingMandatoryData();
			else  if(et.getText().toString().equalsIgnoreCase(""))
				missingData();
			else
				new SendCheckout().execute();
			result = true;
		} else if(itemId == menuBtnId2) {
			// Starts the chain of date picker, then time picker.
			createDatePicker();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void createDatePicker() {

		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// The dialog opens at the current time, in 24-hour or 12-hour style per the device
			// setting.
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));

		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// cal already holds the date from onDateSet. If that date plus this time is before
			// now, a toast is shown and the previous selection is kept.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			if (cal.before(Calendar.getInstance())) {
				Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
			} else {
				// Hour 9 and minute 5 become "09:05", which is appended to selectedDate after a
				// space to form selectedDateTime.
				selectedTime = String.format("%02d", hourOfDay)+":"+String.format("%02d", minute); 
				selectedDateTime = selectedDate + " " + selectedTime;
				if (tv != null)
					tv.setText(displayDate + " at " + selectedTime);
			}
		}
	}

	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * Only the first onDateSet call on this fragment instance stores the date and opens the
		 * time picker; later calls do nothing.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);

			DatePicker dp = d.getDatePicker();
			// The minimum is one second before now, so today stays selectable while earlier days
			// are blocked.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);
			return d;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(mFirst){
				mFirst = false;
				cal.set(year, month, day);
				// The month is zero-based, so it is shifted by one and written without padding:
				// month 2, day 5 gives the segments "3" and "5".
				selectedDate = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day);
				Calendar c = Calendar.getInstance(); 
				c.set(year, month, day);
				SimpleDateFormat format1 = new SimpleDateFormat("EEEE"); 
				String currentDayName = format1.format(c.getTime());
				// Day name, day number, month name and year, formatted in the default locale;
				// onTimeSet shows it as displayDate followed by " at " and the time.
				displayDate = currentDayName + " " + String.valueOf(day) + " " + new SimpleDateFormat("MMMM").format(c.getTime()) + " " + String.valueOf(year);

				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread, and object is read only in onPostExecute.
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-empty Loader.exeption marks a failed call. It is shown as a toast when
			// attached, then reset so the next task starts clean.
			if(!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else {
				if(getActivity()==null)
					return;
				// A "0" in nor starts a full login with the stored credentials and the returned
				// csrf. Any other value shows the welcome message when Loader.SCREEN_ON is set.
				if(object.nor.equalsIgnoreCase("0")){
					loginObject = new Login (Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}
				else
					if(Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
			}
		}
	}

	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage((CharSequence) getResources().getText(getResources().getIdentifier("checkout_missing_time", "string", getActivity().getPackageName())))
		.setPositiveButton((CharSequence) getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void missingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// An empty comment is allowed: the positive button sends anyway, and the negative one only
		// closes the dialog.
		builder.setMessage((CharSequence) getResources().getText(getResources().getIdentifier("checkout_missing_comment", "string", getActivity().getPackageName())))
		.setPositiveButton((CharSequence) getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				new SendCheckout().execute();
			}
		}).setNegativeButton((CharSequence) getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Needs loginObject, which LoginTask sets before starting this task.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else {
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);
			}
		}
	}

	public class SendCheckout extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so the comment and static selection are read
			// here before the background call.
			checkout = new FastCheckout(selectedDateTime, et.getText().toString());
			loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// On a JSONException the error is only printed and status is not assigned.
			try {
				status = checkout.runFastCheckout();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The loader and overlay are cleared before the attachment check, so the overlay is
			// dismissed even when the fragment has left.
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			// When detached, any pending error is discarded and nothing is shown.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}

			if(!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else{
				// A "1" toasts the message and closes the activity, a "3" shows a DOWN result
				// dialog, and any other value shows an ERROR dialog.
				if(status.nor.equalsIgnoreCase("1")){
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
				else if(status.nor.equalsIgnoreCase("3"))
					Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Checkout");
				else
					Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Checkout");
			}
		}
	}

	private void hideSoftKeyboard() {
		// The keyboard is hidden only when an EditText holds focus, using the comment field's
		// window token.
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText)
		{
			InputMethodManager in=(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}

	}
}
