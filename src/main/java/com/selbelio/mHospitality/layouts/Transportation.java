/*
 * Shows a form for booking transportation: the user picks a date and then a time, types text into
 * two fields and picks a type from a spinner, and the data is sent to a service. On each creation
 * and resume, a login check runs in the background. It may log in again with stored credentials,
 * then it loads the transportation types into the spinner. The date picker writes static fields
 * that the time picker completes, and the send action reads them. Errors from any background step
 * come back through the shared Loader.exeption string, which each task shows as a toast and then
 * clears.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.ReceiveData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class Transportation extends Fragment {

	/**
	 * Built in SendTransportation.onPreExecute from the current inputs and then run by that task's
	 * background step.
	 */
	com.selbelio.mHospitality.services.Transportation transportation;
	/**
	 * Result of the last send; its nor value picks between a success toast and one of two result
	 * dialogs.
	 */
	Objects.Generic status;
	Objects.LoginAttempt log;
	Login loginObject;	
	/**
	 * Result of LoginTest, set in the background and read in LoginTask.onPostExecute to decide
	 * whether a full login is needed.
	 */
	Objects.LoginAttempt object;
	ProgressBar loading;
	Dialog overlayDialog;
	static TextView tv;
	EditText et,et2;
	RelativeLayout layout_2;
	Spinner list;
	ReceiveData receiveTransportation; 
	/**
	 * Starts empty and is replaced as a whole by getType; the spinner listener and MyAdapter both
	 * index into it by position, so it must stay the same list the adapter was built with.
	 */
	ArrayList<Objects.ReceiveTypeId> transportation_list = new ArrayList<Objects.ReceiveTypeId>();
	/**
	 * Id of the chosen transportation type; an empty string means nothing is selected and blocks
	 * sending.
	 */
	String selectedPoint = "";
	/**
	 * These fields are static so the static DatePickerFragment and TimePickerFragment can write
	 * them. onCreateView clears them, so each instance of this fragment starts with no selection.
	 */
	static String selectedDate = "";
	static String selectedTime = "";
	static String selectedDateTime = "";
	static String displayDate;
	/**
	 * Shared by both picker dialogs: DatePickerFragment sets year, month and day, and
	 * TimePickerFragment then sets hour and minute on the same instance before comparing it with
	 * now.
	 */
	static Calendar cal = Calendar.getInstance();

	@Override
	public void onAttach (Activity activity) {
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

		View rootView = inflater.inflate(R.layout.transportation, container, false);
		// Clears any date and time left from an earlier instance, because these fields are static
		// and outlive the fragment.
		selectedDate = selectedTime = selectedDateTime = "";

		// Every view, string and drawable here is looked up by resource name through getIdentifier
		// rather than through R constants.
		layout_2 = (RelativeLayout) rootView
				.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

		tv = (TextView) rootView
				.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
		tv.setText(getResources().getText(
				getResources().getIdentifier("transportation_text", "string", getActivity().getPackageName())));

		et = (EditText) rootView
				.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));

		et2 = (EditText) rootView
				.findViewById(getResources().getIdentifier("editText2", "id", getActivity().getPackageName()));

		list = (Spinner) rootView.findViewById(getResources()
				.getIdentifier("list", "id", getActivity().getPackageName()));

		loading = (ProgressBar) rootView
				.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));      
		loading.setVisibility(View.GONE);  
		// Starts the chain LoginTask, then LoginTask1 if needed, then getType, which ends by
		// filling the spinner.
		new LoginTask().execute();

		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
				selectedPoint = transportation_list.get(position).id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectedPoint = "";
			}
		});  

		ActionBar actionBar = getActivity().getActionBar();
		// The title is wrapped in a font tag so it takes the color from Loader.actionBarColorText;
		// the same text is set again on the activity title below.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("transportation_title", "string", getActivity().getPackageName())) + "</font>"));

		rootView.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping anywhere on the background hides the keyboard; returning true consumes
				// every touch on the root view.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					hideSoftKeyboard();
					hideSoftKeyboard2();
				}
				return true;
			}      
		});

		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("transportation_title", "string", getActivity().getPackageName())) + "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); //turns off list view nav

		// Runs the login check and type load again on each resume, but only when a username is
		// stored.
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
		// Clears the static tv only if it still points at this view's TextView, so a newer
		// instance's TextView is not dropped; the time picker skips its update when tv is null.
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
		// Leaving this fragment also closes its host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * Passing true shows a panel-themed dialog over the screen so the form can't be touched while
	 * a send is running; false dismisses the dialog that the true call stored.
	 */
	public void disableAnyInput(boolean status) {
		if(status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);     
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu has a send item and a date-and-time item, and both get their icons from
		// drawables looked up by name.
		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);

		MenuItem send = menu.findItem(R.id.action_send);
		send.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));

		MenuItem dateTime = menu.findItem(R.id.action_date_time);
		dateTime.setIcon(getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		int res = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());	

		int dateTime = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());	
		// Checks run in a fixed order: date and time first, then the first text field, then the
		// spinner type, and only the first failing check shows its dialog.
		if (id == res) {
			if(selectedDateTime.equalsIgnoreCase(""))
			{
				missingMandatoryDataDate();
			} else if (et.getText().toString().equalsIgnoreCase(""))
			{
				missingData();
			}
			else if (selectedPoint.equalsIgnoreCase(""))
			{
				missingMandatoryDataPoint();
			}
			else {
				
				new SendTransportation().execute();
			}
		} else if (id == dateTime) {
			// Opens the date picker, which opens the time picker once a date is set.
			createDatePicker();
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}   

		return ret;    
	}

	public void createDatePicker(){
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}        

	/**
	 * First step of picking: stores the chosen date in the static fields and then opens
	 * TimePickerFragment.
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
		/**
		 * Ensures the time picker is opened at most once per dialog, even if onDateSet is called
		 * more than once.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {        
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);            

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker dp = d.getDatePicker();
			// Makes today the earliest day that can be picked; the one-second offset puts the
			// minimum just before the current instant.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);
			return d;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {                  
			if (mFirst) {
				mFirst = false;
				// Sets only the date fields on the shared calendar; the time of day is set later
				// in onTimeSet.
				cal.set(year, month, day);
				// Calendar months count from zero, so one is added. Month index 0 and day 5 end
				// the string as "-1-5", with no zero padding.
				selectedDate = String.valueOf(year) + "-" + String.valueOf(month+1) + "-" +  String.valueOf(day);

				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				SimpleDateFormat df = new SimpleDateFormat("EEEE");
				String dayName = df.format(c.getTime());    
				SimpleDateFormat df2 = new SimpleDateFormat("MMMM");
				String monthName = df2.format(c.getTime());    
				// Builds the readable form shown in tv, such as a weekday name, day number, month
				// name and year, using the default locale.
				displayDate = String.valueOf(dayName) + " " +  String.valueOf(day) + " " + String.valueOf(monthName) + " " + String.valueOf(year);

				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");

			}
		}   
	}

	/**
	 * Second step of picking: completes the shared calendar with a time and accepts it only if it
	 * is not in the past.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hour, int minute) {
			cal.set(Calendar.HOUR_OF_DAY, hour);	
			cal.set(Calendar.MINUTE, minute);

			// A past date and time shows a warning and stores nothing, so selectedDateTime keeps
			// its earlier value. If no time was accepted before, it stays empty and sending is
			// refused.
			if(cal.before(Calendar.getInstance())) {		   		
				Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
			} else {


				// Pads both parts to two digits, so hour 9 and minute 5 become "09:05", and
				// selectedDateTime becomes selectedDate, a space, then this time.
				selectedTime = ( String.format("%02d", hour))  + ":" + String.format("%02d", minute);
				selectedDateTime = selectedDate + " " + selectedTime;

				if (tv != null)
					tv.setText(String.valueOf(displayDate + " at " + selectedTime));
			}
		}
	}

	/**
	 * Shown when no transportation type is selected; its only button closes it.
	 */
	private void missingMandatoryDataPoint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(
				getResources().getIdentifier("transportation_missing_point", "string", getActivity().getPackageName())))
				.setPositiveButton(getResources().getText(
						getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {			           	
								dialog.cancel();
							}
						});  

		AlertDialog alert = builder.create(); 
		alert.show();
	}

	/**
	 * Shown when no date and time has been accepted yet.
	 */
	private void missingMandatoryDataDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(
				getResources().getIdentifier("transportation_missing_time", "string", getActivity().getPackageName())))
				.setPositiveButton(getResources().getText(
						getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {			           	
								dialog.cancel();
							}
						});  

		AlertDialog alert = builder.create(); 
		alert.show();
	}

	/**
	 * Shown when the first text field is empty. Unlike the other checks, it lets the user send
	 * anyway or cancel.
	 */
	private void missingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(
				getResources().getIdentifier("transportation_missing_comment", "string", getActivity().getPackageName())))
				.setPositiveButton(getResources().getText(
						getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
							// The send button here checks selectedPoint itself before starting
							// SendTransportation, because the check in onOptionsItemSelected is not
							// reached on this path.
							public void onClick(DialogInterface dialog, int id) {			           	
								dialog.cancel();
								if (selectedPoint.equalsIgnoreCase(""))
									missingMandatoryDataPoint();
								else
									new SendTransportation().execute();
							}
						})

						.setNegativeButton(getResources().getText(
								getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
		AlertDialog alert = builder.create(); 
		alert.show();
	}

	private void hideSoftKeyboard() {
		// Does nothing unless a text field has focus; the window token of et is used, and et2 sits
		// in the same window.
		if(getActivity().getCurrentFocus()==null || !(getActivity().getCurrentFocus() instanceof EditText)) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	private void hideSoftKeyboard2() {
		if(getActivity().getCurrentFocus()==null || !(getActivity().getCurrentFocus() instanceof EditText)) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
	}		    	

	/**
	 * Checks the login state in the background. A nor of "0" leads to a full login through
	 * LoginTask1, and any other value goes straight to loading the types.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {  
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					// The fragment may be detached by the time the task finishes, so the toast is
					// shown only while an activity is present.
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = ""; 
			}
			else
			{       		
				if (getActivity() == null)
					return;
				// Builds the login from the stored username and password, the CSRF value returned
				// by the check, the hotel id and the registration id.
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""),
							Loader.settings.getString(Loader.PASSWORD, ""),							
							object.csrf,Loader.globals.hotelId,"android", Loader.regID);

					new LoginTask1().execute();
				} else
				{
					// The welcome message is shown only when Loader.SCREEN_ON is set.
					if(Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
					new getType().execute();
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Runs the full login built in LoginTask. Once it succeeds with no error, it goes on to load
	 * the types, just as LoginTask does when no login is needed.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			log = loginObject.runLogin();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {  
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				Loader.exeption = ""; 
			}
			else
			{       		
				if (getActivity() == null)
					return;
				if(Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);
				new getType().execute();
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Fetches the "transportationtype" list in the background and binds it to the spinner.
	 */
	public class getType extends AsyncTask<Void, Void, Void> {
		ArrayList<Objects.ReceiveTypeId> types;

		@Override
		protected Void doInBackground(Void... arg0) {
			receiveTransportation = new ReceiveData("transportationtype");
			types = receiveTransportation.runReceiveData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {  

			
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				Loader.exeption = ""; 
			}
			else
			{
				// The list and adapter are replaced only while the fragment is attached, since
				// building the adapter needs the activity.
				if(isAdded()) {
					transportation_list = types;
					list.setAdapter(new MyAdapter(getActivity(), android.R.layout.simple_spinner_item, 0, transportation_list));
				} 
			}
			// The progress bar is hidden whether or not the fetch failed.
			loading.setVisibility(View.GONE); 

		}

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE); 
		}
	}

	/**
	 * Sends the booking and reacts to the nor value returned by the service.
	 */
	public class SendTransportation extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				status = transportation.runTransportation();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {   
			// The overlay and progress bar are removed before the activity check, so they are
			// taken down even when there is nothing left to show results on.
			loading.setVisibility(View.GONE); 
			disableAnyInput(false);
			if (getActivity() == null) {
				// With no activity there is nowhere to show an error, so a pending one is dropped
				// to stop it from showing up in a later task.
				Loader.exeption = "";
				return;
			}

			
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				Loader.exeption = ""; 
			}
			else
			{
				// A nor of "1" shows the message and closes the screen; "3" shows the DOWN-style
				// dialog, and any other value shows the ERROR dialog.
				if(status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					(getActivity()).finish();					
				} else {
					if(status.nor.equalsIgnoreCase("3"))
						Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Transportation");
					else
						Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Transportation");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The input values are read here on the UI thread and put into the request, so the
			// background step never touches the views.
			transportation = new com.selbelio.mHospitality.services.Transportation(selectedDateTime, et.getText().toString(), et2.getText().toString(), selectedPoint);
			loading.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}
	}

	/**
	 * Spinner adapter that shows each type's name. Each call inflates a new row, and the text
	 * comes from transportation_list, which is the list the adapter was built with.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.ReceiveTypeId> {

		public MyAdapter(Context ctx, int txtViewResourceId, int textViewResourceId, ArrayList<Objects.ReceiveTypeId> categories) {
			super(ctx, txtViewResourceId, textViewResourceId, categories);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(android.R.layout.simple_dropdown_item_1line, prnt, false);
			TextView selection = (TextView) mySpinner.findViewById(android.R.id.text1);
			selection.setText(transportation_list.get(position).name);
			return mySpinner;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(android.R.layout.simple_spinner_item, prnt, false);
			TextView selection = (TextView) mySpinner.findViewById(android.R.id.text1);
			selection.setText(transportation_list.get(pos).name);
			return mySpinner;
		}
	}
}
