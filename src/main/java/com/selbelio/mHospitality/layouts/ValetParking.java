/*
 * Provides a screen where the user picks a future date and time, fills in two text fields and
 * submits a valet parking request on a background task. The action bar menu opens a date picker,
 * which chains into a time picker; both write static fields (cal, selectedDate, displayDate,
 * selectedDateTime, tv) that the fragment reads when sending. A request is sent only once
 * selectedDateTime is non-empty, and an empty first text field asks for confirmation first. On
 * resume, if a username is stored, a login check runs, may log in again with the saved
 * credentials, and can then show a welcome message.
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
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public class ValetParking extends Fragment
{
	/**
	 * Shared across all instances; onCreateView clears the selection, so each visit starts with
	 * no date and time selected.
	 */
	static String selectedDate = "", selectedTime = "", selectedDateTime = "", displayDate;
	/**
	 * Static and shared with the picker fragments: onDateSet sets its year, month and day, and
	 * onTimeSet sets hour and minute. Seconds and milliseconds are never set, so they keep the
	 * values from when cal was created.
	 */
	static Calendar cal = Calendar.getInstance();
	com.selbelio.mHospitality.services.ValetParking valet;
	/**
	 * Static so the static TimePickerFragment can write the chosen time into it; it is set to null
	 * in onDestroyView, so a late onTimeSet skips the update.
	 */
	static TextView tv;
	EditText et,et2;
	Objects.Generic status;
	ProgressBar loader;
	RelativeLayout layout_2;
	Login loginObject;
	Objects.LoginAttempt log,object;
	Dialog overlayDialog;

	public ValetParking()
	{
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.valet_parking, container, false);
		// The statics outlive earlier instances, so clearing them here blocks sending until a date
		// and a time are picked again on this visit.
		selectedDate = selectedTime = selectedDateTime = "";
		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		// Views, drawables and strings are looked up by name at runtime, so these resource names
		// must exist in the app package.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
		tv.setText(getResources().getText(getResources().getIdentifier("valet_parking_text", "string", getActivity().getPackageName())));
		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));
		et2 = (EditText) rootView.findViewById(getResources().getIdentifier("editText2", "id", getActivity().getPackageName()));
		ActionBar actionBar = getActivity().getActionBar();
		// Loader.actionBarColorText is placed after a '#' inside a font tag, so it must be a bare
		// hex colour.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("valet_parking_title", "string", getActivity().getPackageName())) + "</font>"));
		// Returning true consumes every touch on the background, and a press there hides the
		// keyboard.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	hideSoftKeyboard();
					hideSoftKeyboard2();
		        }
		        return true;
		    };});
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("valet_parking_title", "string", getActivity().getPackageName())) + "</font>"));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{ 
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		// Tab navigation left set by another screen is switched back to standard, so no tabs show
		// here.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// The login check runs only when a username is stored.
		if(!Loader.username.equalsIgnoreCase(""))
			new LoginTask().execute();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{ 
		tv = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		// Detaching finishes the host activity, so leaving this fragment closes the whole screen.
		getActivity().finish();
		super.onDetach();
	}
	
	/**
	 * Blocks touch input while a request is running (e.g. to avoid sending the same request twice)
	 * by showing a transparent overlay dialog. Call with true when the request starts and with
	 * false when it finishes.
	 * @param status
	 */
	public void disableAnyInput(boolean status) {
		// A Theme_Panel dialog sits over the window and takes touches while a request runs. A call
		// with false must follow a call with true, because only the true branch creates
		// overlayDialog. Being cancelable, it can be dismissed early with the back button.
		if (status) {
			overlayDialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
		MenuItem item1 = menu.findItem(R.id.action_date_time);
		item1.setIcon(getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean onoptionsselected = false;
		int id = item.getItemId();
		// Item ids are resolved by name and compared, matching the name-based lookups used for the
		// menu in onCreateOptionsMenu.
		int action_send = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
		int action_date_time = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());
		if (id == action_send)
		{
			// A missing date and time stops the send outright, while an empty first text field
			// only asks for confirmation. Any other input sends at once.
			if (selectedDateTime.equalsIgnoreCase(""))
			{
				missingMandatoryData();
			}
			else if (et.getText().toString().equalsIgnoreCase(""))
			{
				missingData();
			}
			else
			{
				new SendValet().execute();
			}
			onoptionsselected = true;
		}
		else if (id == action_date_time)
		{
			createDatePicker();
			onoptionsselected = true;
		}
		if (!onoptionsselected)
		{
			onoptionsselected = super.onOptionsItemSelected(item);
		}
		return onoptionsselected;
	}

	public void createDatePicker()
	{
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	private void missingMandatoryData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("valet_parking_missing_time", "string", getActivity().getPackageName()))).setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void missingData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The positive button sends the request anyway, and the negative one just closes the
		// dialog.
		builder.setMessage(getResources().getText(getResources().getIdentifier("valet_parking_missing_comment", "string", getActivity().getPackageName()))).setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				new SendValet().execute();
			}
		})
		.setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void hideSoftKeyboard()
	{
		// Runs only when an EditText has focus. It hides the keyboard through et's window token,
		// and hideSoftKeyboard2 does the same through et2's.
		if (getActivity().getCurrentFocus() != null && (getActivity().getCurrentFocus() instanceof EditText))
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
	
	private void hideSoftKeyboard2()
	{
		if (getActivity().getCurrentFocus() != null && (getActivity().getCurrentFocus() instanceof EditText))
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
		}
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		/**
		 * Only the first onDateSet call on this dialog instance acts, so a repeated callback
		 * cannot open a second time picker.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker dp = d.getDatePicker();
			// The minimum is one second before now, so today can still be picked but earlier days
			// cannot.
			dp.setMinDate((Calendar.getInstance().getTimeInMillis() - 1000));
			return (d);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{

			if (mFirst)
			{
				mFirst = false;
				cal.set(year, month, day);
				// Month is zero-based, hence +1, and nothing is zero-padded: month index 2, day 5
				// gives "year-3-5".
				selectedDate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				// EEEE and MMMM give the full weekday and month names in the default locale, e.g.
				// "Tuesday 5 March" followed by the year.
				String longName = new SimpleDateFormat("EEEE").format(c.getTime());
				String monthNameShort = new SimpleDateFormat("MMMM").format(c.getTime());

				displayDate = longName + " " + String.valueOf(day) + " " + monthNameShort + " " + String.valueOf(year);
				// The time picker opens only after a date is chosen, so cal already holds the new
				// date when onTimeSet runs.
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}

	}

	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// The hour and minute join the date already stored in cal, and the result is compared
			// with now. A past time only shows a toast, leaving selectedDateTime as it was, which
			// may be empty or an older choice.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			Calendar current = Calendar.getInstance();
			if (cal.before(current))
			{
				Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
			}
			else
			{
				// Zero-padded, so hour 9 and minute 5 give "09:05" and selectedDateTime becomes
				// "year-3-5 09:05".
				selectedTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
				selectedDateTime = selectedDate + " " + selectedTime;
				if (tv != null)
					tv.setText(displayDate + " at " + selectedTime);
			}
		}
	}

	/*
	 * Send Valet
	 */
	public class SendValet extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// If this throws, status keeps whatever value it held before; server and network
				// errors are reported through Loader.exeption instead.
				status = valet.runValetParking();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			// The service object is built in onPreExecute, which runs on the UI thread, so the
			// text fields are read there. The arguments are the date-time, then et2, then et.
			valet = new com.selbelio.mHospitality.services.ValetParking(selectedDateTime, et2.getText().toString(), et.getText().toString());
			loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			// If the fragment has no activity any more, the pending error is cleared so it does
			// not surface on another screen.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			// A pending exception takes precedence over status. Otherwise nor "1" shows the
			// message and closes the screen, "3" shows a DOWN dialog, and any other value shows an
			// ERROR dialog.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else if(status.nor.equalsIgnoreCase("1")){
				
				Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
				getActivity().finish();
				
			}else {
				if (status.nor.equalsIgnoreCase("3")) {
					Loader.showResult(getActivity(),status,Loader.DialogType.DOWN,"Valet Parking");
				} else {
					Loader.showResult(getActivity(),status,Loader.DialogType.ERROR,"Valet Parking");
				}
			}
				
		}
	}
	
	/*
	 * Login Task
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// The result is kept in object. Its csrf value is needed by the login that may follow.
			object = LoginTest.runLoginTest();
			return null;
		} 

		@Override
		protected void onPreExecute(){
		}
		@Override
		protected void onPostExecute(Void result){
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else {
				if (getActivity() == null)
					return;
				// When nor is "0", a full login is run with the stored username and password and
				// this csrf token. Any other value goes straight to the optional welcome message.
				if (object.nor.equalsIgnoreCase("0")){
						loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID); 
						new LoginTask1().execute();
				}else{
					if (Loader.SCREEN_ON){
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}
				}
			}
		}
	}
	
	/*
	 * Login Task
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Runs only after LoginTask has built loginObject. Its result is stored but not read
			// here; success only leads to the welcome message when Loader.SCREEN_ON is set.
			log = loginObject.runLogin();
			return null;
		} 

		@Override
		protected void onPreExecute(){
		}
		@Override
		protected void onPostExecute(Void result){
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else{
				if (getActivity() == null)
					return;
				if (Loader.SCREEN_ON){
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}
		} 
	}
}
