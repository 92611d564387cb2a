/*
 * A form screen for sending a turndown request for a future date and time, with an optional
 * comment. The action bar's date-time button opens DatePickerFragment, which then opens
 * TimePickerFragment; together they fill the static selection fields and the label tv. The send
 * button checks the selection and the comment, then SendTurndown calls the turndown service off
 * the UI thread while an overlay dialog blocks input. On each resume, LoginTask checks the stored
 * login and may chain into LoginTask1. All three tasks report failure through the shared string
 * Loader.exeption, which each of them clears after showing it.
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

public class Turndown extends Fragment {

	/**
	 * These are static so the static picker fragments can write them. onCreateView clears them,
	 * so each instance of this fragment starts with no selection.
	 */
	static String selectedDate = "";
	static String selectedTime = "";
	static String selectedDateTime = "";
	static String displayDate;
	/**
	 * One calendar shared by both pickers: the date picker sets year, month and day, the time
	 * picker sets hour and minute, and fields neither sets keep their earlier values.
	 */
	static Calendar cal = Calendar.getInstance();
	
	/**
	 * Static so TimePickerFragment can write the chosen date and time into the label;
	 * onDestroyView sets it to null.
	 */
	static TextView tv;
	EditText et;
	ProgressBar loader; 
	Dialog overlayDialog;
	Login loginObject;
	Objects.LoginAttempt log;
	
	/**
	 * Login test result, written by LoginTask.doInBackground and read in its onPostExecute.
	 */
	Objects.LoginAttempt object;
	
	/**
	 * Built in SendTurndown.onPreExecute on the UI thread, then used by doInBackground.
	 */
	com.selbelio.mHospitality.services.Turndown turndown; 
	RelativeLayout layout_2;
	
	/**
	 * Written on the background thread by SendTurndown and read in its onPostExecute.
	 */
	Objects.Generic status; 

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.receive_data_time, container, false);
		// The send check treats an empty selectedDateTime as "nothing picked", so a selection left
		// by an earlier instance must not carry over.
		selectedDate = selectedTime = selectedDateTime = "";
		
		loader = (ProgressBar) rootView.findViewById(R.id.loader); 
		loader.setVisibility(View.GONE);
		
		// Views and resources are looked up by name at run time; getIdentifier returns 0 for a
		// name it cannot find.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));     
		
		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName())); 
		tv.setText(getResources().getText(getResources().getIdentifier("turndown_text", "string", getActivity().getPackageName())));

		et = (EditText)rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName())); 
		
		ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("turndown_title", "string", getActivity().getPackageName())) + "</font>"));
		
		// Returning true consumes the touch; a press anywhere on the background hides the
		// keyboard.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
				}
				return true;
			}
		});

		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("turndown_title", "string", getActivity().getPackageName())) + "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {    
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Tab navigation left by another screen would show tabs over this form, so it is switched
		// back to standard.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) { 
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);  
		}

		// The login check runs only once a username is stored.
		if (!Loader.username.equalsIgnoreCase("")){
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
		// tv is cleared only if it still belongs to this fragment's view, so a label set by a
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
		// Detaching this fragment also closes its host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * true shows a full-window panel dialog that takes all touches; false dismisses the dialog
	 * stored by the last true call, so calls must pair true before false. The dialog is
	 * cancelable, so Back can remove it early.
	 */
	public void disableAnyInput(boolean status){
		if (status){
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else { 
			overlayDialog.dismiss();
		}
	}

	/** action bar **/
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);

		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
		
		MenuItem itemDate = menu.findItem(R.id.action_date_time);
		itemDate.setIcon(getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName()));
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		int id = item.getItemId();
		// Menu ids are resolved by name and compared with the tapped item's id.
		final int menuBtnId1 = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());  
		final int menuBtnId2 = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());
		
		if (id == menuBtnId1) {
			
			// Date and time are mandatory and checked first; an empty comment only asks for
			// confirmation, and the user may still send.
			if (selectedDateTime.equalsIgnoreCase("")) { 
				missingMandatoryData();
			}else { 
				if (et.getText().toString().equalsIgnoreCase("")) { 
					missingData();
				}else {
					new SendTurndown().execute();
				}
			}
			
			result = true;
		} else if (id == menuBtnId2) {
			createDatePicker(); 
			result = true;
		} else { 
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void createDatePicker(){
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Only static state is reachable from this static nested dialog, so the chosen date goes into
	 * the static fields of Turndown, which each new fragment instance clears.
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		/**
		 * Guards onDateSet so it runs only once per dialog instance, which means the time picker
		 * opens only once.
		 */
		boolean mFirst = true;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker dp = datePickerDialog.getDatePicker(); 
			// The minimum is one second before now, so today can still be picked and earlier days
			// cannot.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000L); 
			return datePickerDialog;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(mFirst){
				
				mFirst = false;
				cal.set(year, month, day);
				// The month is zero-based and gets one added, with no zero padding: month index 0,
				// day 5 gives "<year>-1-5".
				selectedDate = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day); 

				Calendar c = Calendar.getInstance();  
				c.set(year, month, day);
				// The day and month names come from the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");  
				String dayOfTheWeek = sdf.format(c.getTime());  
				SimpleDateFormat sdfM = new SimpleDateFormat("MMMM");  
				String monthOfTheYear = sdfM.format(c.getTime());  
				
				displayDate =dayOfTheWeek+" "+String.valueOf(day)+" "+monthOfTheYear+" "+String.valueOf(year);  
				
				// Picking a date leads straight to the time picker; selectedDateTime is only set
				// once a valid time is chosen.
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");

			}
		}

	}

	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute); 
			
			Calendar now = Calendar.getInstance();   
			// A past moment, such as today with an hour already gone, shows a warning and leaves
			// selectedTime and selectedDateTime as they were, though selectedDate already holds
			// the new day.
			if(cal.before(now)){  
				Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
			}else {
				// Hour 9, minute 5 gives "09:05", so selectedDateTime becomes "<year>-1-5 09:05".
				selectedTime = String.format("%02d", hourOfDay)+":"+String.format("%02d", minute); 
				selectedDateTime = selectedDate+" "+selectedTime; 
				// tv is null once the fragment's view has been destroyed.
				if (tv != null)
					tv.setText(displayDate+" at "+selectedTime);
			}

		}

	}

	
	/**
	 * Shown when no date and time is selected; its one button only closes the dialog.
	 */
	private void missingMandatoryData(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("turndown_missing_time", "string", getActivity().getPackageName())))
		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The positive button sends the request anyway with the empty comment, and the negative button
	 * only closes the dialog.
	 */
	private void missingData(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("turndown_missing_comment", "string", getActivity().getPackageName()))) 
		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				new SendTurndown().execute();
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
	

	public class LoginTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the login test on the background thread; the UI work waits for onPostExecute.
			object =  LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-empty Loader.exeption means the call failed. It is reset to "" here, so the
			// next task does not report it again.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";  	
			}else { 
				// A detached fragment has no activity, so the UI steps are skipped.
				if (getActivity() == null)
					return;
				// A "0" from the test triggers a full login with the saved credentials and the
				// csrf value from the test; any other value just shows the welcome message when
				// Loader.SCREEN_ON is set.
				if (object.nor.equalsIgnoreCase("0")){ 
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}else {
					if (Loader.SCREEN_ON){ 
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}   

	}

	public class LoginTask1 extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The login result is stored in log; success is judged only by whether Loader.exeption
			// is empty.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same error handling as LoginTask: show the message if the activity still exists,
			// then clear it.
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
				if (Loader.SCREEN_ON){ 
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			} 
		} 

		@Override
		protected void onPreExecute() {

		}   

	}

	public class SendTurndown extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A JSONException is only printed; it does not set Loader.exeption.
				status = turndown.runTurndown();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// These steps undo onPreExecute before the activity check, so the spinner and the
			// overlay are removed in both paths.
			loader.setVisibility(View.GONE); 
			disableAnyInput(false); 
			if (getActivity() == null) {
				// The error is cleared even when detached, so the next task does not report it.
				Loader.exeption = "";
				return;
			}
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";  	
			}else {  
				// "1" shows the returned message and closes the screen, "3" opens the DOWN result
				// dialog, and any other value opens the ERROR dialog.
				if (status.nor.equalsIgnoreCase("1")){
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					getActivity().finish(); 
				}else {
					if (status.nor.equalsIgnoreCase("3")){
						Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Turndown"); 
					}else {
						Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Turndown");
					}
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// The request is built on the UI thread from the selection and the comment at the
			// moment of sending, before the background step starts.
			turndown = new com.selbelio.mHospitality.services.Turndown(selectedDateTime, et.getText().toString()); 
			loader.setVisibility(View.VISIBLE); 
			disableAnyInput(true);
		}
	}

	private void hideSoftKeyboard()
	{ 
		// The keyboard is hidden only when the focused view is an EditText, using et's window
		// token.
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {  
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}


}
