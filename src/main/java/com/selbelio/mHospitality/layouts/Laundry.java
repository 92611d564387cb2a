/*
 * Runs a laundry request screen. A menu item opens a date dialog, whose callback fills the shared
 * static date fields and then opens a time dialog. The time callback rejects times already past
 * and otherwise builds selectedDateTime and shows it in tv. The send item checks selectedDateTime
 * and the comment. SendLaundry then builds a service object on the UI thread, runs it off the UI
 * thread and reports the outcome through a Toast or a Loader dialog. When a username is stored,
 * onResume runs LoginTask, which on a nor of "0" chains into LoginTask1 to log in again with the
 * saved credentials.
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

/**
 * Laundry request screen: the guest picks a date, then a time, adds an optional comment in et and
 * sends it with SendLaundry. Date and time are held in static fields, which onCreateView clears, so
 * each instance of this fragment starts with no selection.
 */
public class Laundry extends Fragment {

	EditText et;
	com.selbelio.mHospitality.services.Laundry laundry;
	ProgressBar loader;
	Objects.Generic status;
	Dialog overlayDialog;
	
	/**
	 * Shared by both picker fragments: onDateSet writes the day into it and onTimeSet adds hour
	 * and minute before comparing with now. Seconds and milliseconds keep whatever getInstance
	 * gave when the class was loaded.
	 */
	static Calendar cal = Calendar.getInstance();
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * Lets onDateSet act only once per picker instance, so each date dialog opens at most one
		 * time picker.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker dp = d.getDatePicker();
			// The minimum is one second before now, so today stays the earliest selectable day and
			// earlier days are blocked.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
			return d;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			if(mFirst==true)
			{
				mFirst  = false;
				cal.set(year, month, day);
				// Calendar months are zero-based, so month+1 gives the calendar month, and no
				// value is zero-padded: year Y, month 2, day 5 becomes "Y-3-5".
				selectedDate = year+"-"+(month+1)+"-"+day; 

				Calendar c = Calendar.getInstance(); 
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);

				// Day and month names come from SimpleDateFormat in the default locale, so
				// displayDate reads like "dayName 5 monthName Y" for the label.
				String dayName = new SimpleDateFormat("EEEE").format(c.getTime());
				String monthName = new SimpleDateFormat("MMMM").format(c.getTime());
				displayDate = dayName+" "+day+" "+monthName+" "+year; 

				// Chaining straight into the time picker means selectedDate and displayDate are
				// set before onTimeSet runs in this flow.
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}

	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


			// Only hour and minute are changed, so cal keeps the day chosen in onDateSet. If the
			// result is before now, only a Toast is shown and selectedDateTime keeps its previous
			// value.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			Calendar currentTime = Calendar.getInstance();

			if(cal.before(currentTime)){
				Toast.makeText(getActivity(), getString(R.string.valid_date) , Toast.LENGTH_LONG).show();
			}
			else
			{

				// Both parts are zero-padded to two digits: hour 9 and minute 5 give "09:05", and
				// with the date above the result is "Y-3-5 09:05".
				selectedTime = String.format("%02d", hourOfDay)+":"+String.format("%02d", minute); 

				selectedDateTime = selectedDate+" "+selectedTime; 

				// tv is static and may be nulled in onDestroyView, so this check skips the label
				// when the dialog outlives the fragment's view.
				if (tv != null)
					tv.setText(displayDate+" at "+selectedTime);
			}

		}
	}

	RelativeLayout layout_2;
	/**
	 * Static so that the nested static picker fragments can update the label without holding a
	 * reference to this fragment.
	 */
	static TextView tv;
	
	/**
	 * Empty strings mean nothing has been picked yet; the send check tests selectedDateTime
	 * against "".
	 */
	static String selectedDate = "";
	static String selectedTime= "";
	static String selectedDateTime = "";
	static String displayDate;
	
	public Laundry() {
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.receive_data_time, container, false);
		// Resets the shared static selection so that a new instance cannot send a time picked on
		// an earlier screen.
		selectedDate = selectedTime = selectedDateTime = "";
		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		// Views, strings and drawables are looked up by name through getIdentifier in the app's
		// own package.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()  ));
		tv.setText(getResources().getText(getResources().getIdentifier("laundry_text", "string", getActivity().getPackageName()))); 
		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));


		ActionBar actionBar = getActivity().getActionBar();
	    actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getString(getResources().getIdentifier("laundry_title", "string", getActivity().getPackageName())) + "</font>"));
	    
		// Hides the keyboard when a touch goes down on the background. Returning true consumes
		// every touch event that reaches the root view.
		rootView.setOnTouchListener(new View.OnTouchListener()  {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//Hide the Keyboard
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					hideSoftKeyboard();
				}
				return true;
			}

		});
		
		getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getString(getResources().getIdentifier("laundry_title", "string", getActivity().getPackageName())) + "</font>"));
		return rootView; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	Objects.LoginAttempt object;
	Objects.LoginAttempt log;
	Login loginObject;
	@Override
	public void onResume() {

		// Puts the shared action bar back into standard mode when it is still in tabs mode.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
    	{
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	}
		
		// An empty username skips the login check; otherwise LoginTask runs on every resume.
		if(!Loader.username.equalsIgnoreCase(""))
		{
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
		// Clears the static tv only while it still belongs to this view tree, so a label set by a
		// newer instance is left alone.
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
		// Detaching this fragment also finishes the hosting activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * true shows a Theme_Panel dialog over the screen that takes input until it closes; false
	 * dismisses the dialog created by the last true call, so calls must come in that order.
	 */
	public void disableAnyInput(boolean status)
	{
		if(status)
		{
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);

			overlayDialog.setCancelable(true);
			overlayDialog.show();
			
		}
		else
		{
			overlayDialog.dismiss();
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);

		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier(
				"btn_send", "drawable", getActivity().getPackageName()));
		MenuItem item1 = menu.findItem(R.id.action_date_time);
		item1.setIcon(getResources().getIdentifier(
				"btn_time", "drawable", getActivity().getPackageName()));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;

		int cat_select = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
		int cat_select1  =getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());
		// Send needs a date and time first. An empty comment only asks for confirmation in
		// missingData, whose send button still submits the request.
		if (id == cat_select) 
		{
			if(selectedDateTime.equalsIgnoreCase(""))
			{
				missingMandatoryData();
			}
			else if(et.getText().toString().equalsIgnoreCase(""))
			{
				missingData();
			}
			else
			{
				new SendLaundry().execute();
			}
		}
		else if (id == cat_select1) 
		{
			createDatePicker();
		}
		else
			result =  super.onOptionsItemSelected(item);

		return result;
	}

	public void createDatePicker()
	{
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}
	private void missingMandatoryData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("laundry_missing_time", "string", getActivity().getPackageName())))
		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}
	private void missingData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("laundry_missing_comment", "string", getActivity().getPackageName())))
		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				new SendLaundry().execute();
			}
		})
		.setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * onPreExecute copies selectedDateTime and the et text into a new service object on the UI
	 * thread. doInBackground then runs runLaundry off the UI thread, and onPostExecute handles the
	 * result on the UI thread.
	 */
	public class SendLaundry extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A JSONException is only printed, and status keeps whatever value it had before.
				status =laundry.runLaundry();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			// When the fragment is detached, the shared error text is cleared so that a later task
			// does not report it.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			
			// A non-empty Loader.exeption means the request failed; it is shown and then reset.
			// Otherwise nor "1" shows the message and finishes the activity, "3" shows a DOWN
			// dialog and any other value an ERROR dialog.
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(),Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else if(status.nor.equalsIgnoreCase("1"))
			{
				Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
			else  if(status.nor.equalsIgnoreCase("3"))
		       {
				Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Laundry");
		       }
			else
			{
				Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Laundry");
			}
		}
		@Override
		protected void onPreExecute() {
			laundry = new com.selbelio.mHospitality.services.Laundry(
					selectedDateTime, et.getText().toString());
			loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}
	}
	
	/**
	 * Fetches a login test result. An error is shown and cleared; nor "0" starts a new login
	 * through LoginTask1, and any other value only shows the welcome message when SCREEN_ON is
	 * set.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			object = LoginTest.runLoginTest();
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(),Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else if(object.nor.equalsIgnoreCase("0"))
			{
				// Uses the stored username and password together with the csrf value from the test
				// result, the hotel id and regID.
				loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), 
						Loader.settings.getString(Loader.PASSWORD, ""),
						object.csrf, Loader.globals.hotelId, "android",Loader.regID);
				new LoginTask1().execute();
			}
			else
			{
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON)
				{
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}	
			}
			
		}
		@Override
		protected void onPreExecute() {}
	}
	
	/**
	 * Runs the login prepared by LoginTask. When no error was recorded, it shows the welcome
	 * message if SCREEN_ON is set.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			log = loginObject.runLogin();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(),Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else
			{
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON)
				{
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}	
			}	
		}
		@Override
		protected void onPreExecute() {}
	}
	private void hideSoftKeyboard()
	{
		// Acts only while an EditText has focus. The window token comes from et, the only text
		// field on this screen.
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
}
