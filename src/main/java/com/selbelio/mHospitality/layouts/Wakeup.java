/*
 * Lets a guest request a wake-up call. The menu's time button opens a date picker, whose choice
 * opens a time picker, and the two results are joined in static fields. The send button checks
 * those fields before a background task submits them with the typed comment. Because the nested
 * static picker fragments write into these shared fields, the date must be chosen before the time,
 * and the time before sending. Each resume also re-checks the login in the background, chaining a
 * second task that logs in again when the check returns "0". Detaching the fragment finishes its
 * activity.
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

public class Wakeup extends Fragment {
	
	/**
	 * Static so the nested picker fragments can reach them. onCreateView clears the selection,
	 * so each opening of the screen starts with none.
	 */
	static TextView tv;
	/**
	 * Holds the chosen date as year-month-day, with the month converted from Calendar's zero-based
	 * index and no zero padding, so month index 2 and day 5 end in "-3-5".
	 */
	static String selectedDate = "";
	static String selectedTime = "";
	/**
	 * Date and time joined by a space. Only this value is checked by the send button, and it stays
	 * empty until a time that is not in the past is accepted.
	 */
	static String selectedDateTime = "";
	/**
	 * Built up in two steps: the date picker sets year, month and day, then the time picker sets
	 * hour and minute on the same instance before comparing it with the current moment.
	 */
	static Calendar cal = Calendar.getInstance();
	/**
	 * Readable form of the chosen date (weekday name, day number, month name and year), shown
	 * together with the time in tv.
	 */
	static String displayDate;
	
	EditText et;
	RelativeLayout layout_2;
	
	/**
	 * Result of the last send, read by SendWakeup.onPostExecute, where its nor code picks which
	 * outcome is shown.
	 */
	Objects.Generic status;
	/**
	 * Full-screen panel dialog that swallows touches while a send runs; only the most recently
	 * created one is kept here.
	 */
	Dialog overlayDialog;
	com.selbelio.mHospitality.services.Wakeup wakeup;
	
	ProgressBar loader;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment at
		// all.
		setHasOptionsMenu(true);
	    
		super.onCreate(savedInstanceState);
	}
	
	//Object to hold the Http server data
	Objects.LoginAttempt object;
	Objects.LoginAttempt log;
	Login loginObject;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.receive_data_time, container, false);
		selectedDate = selectedTime = selectedDateTime = "";
		
		//get ProgressBar
		loader = (ProgressBar) rootView.findViewById(R.id.loader);
    	loader.setVisibility(View.GONE);
		
		// Views, drawables and strings are looked up by resource name through getIdentifier in the
		// app's package, so each name must exist in the resources or the lookup returns 0.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
	    layout_2.setBackgroundResource(getResources().getIdentifier("bg_service","drawable", getActivity().getPackageName()));
	    
		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
	    tv.setText(getResources().getText(getResources().getIdentifier("wakeup_text", "string", getActivity().getPackageName())));
	    
	    et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));
	    
	     //Set the actionBar Title
     	ActionBar actionBar = getActivity().getActionBar();
     	actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("wakeup_title", "string", getActivity().getPackageName()))+"</font>"));
     	
     	// Any press on the background hides the keyboard; returning true consumes every touch
     	// event the root view receives.
     	rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	hideSoftKeyboard();
                }
                return true;
            }
        });
     	
     	//Set the page title
		getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("wakeup_title", "string", getActivity().getPackageName()))+"</font>"));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		
		//Disable tab navigation
     	if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
     		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
     	}
     	
     	//Refresh login data
     	if(!Loader.username.equalsIgnoreCase("")){
			// The login refresh runs only when a username is stored; an empty name skips both
			// login tasks and the welcome message.
			LoginTask task = new LoginTask();
			task.execute();
		}
		
		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Clears the shared static TextView only when it still belongs to this fragment's view, so
		// the time picker's null check stops it from writing into a destroyed view.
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
		
		// Detaching from the activity also closes it, so leaving this fragment ends the whole
		// screen.
		getActivity().finish();
		super.onDetach();
	}
	
	/**
	 * Passing true shows a cancelable panel dialog over the screen to block input; false dismisses
	 * the dialog created by the last true call, so a true call must come before each false call.
	 */
	public void disableAnyInput(boolean status){
		if(status){
    		overlayDialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
    		overlayDialog.setCancelable(true);
            overlayDialog.show();
    	}else{
    		overlayDialog.dismiss();
    	}
	}
	//Set menu buttons
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Loads the menu by name and replaces both item icons with drawables that are also found
    	// by name.
    	inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName()), menu);
    	
    	//Set the button icons
    	MenuItem item = menu.findItem(R.id.action_send);
    	item.setIcon(getResources().getIdentifier("btn_send","drawable", getActivity().getPackageName()));
    	MenuItem item2 = menu.findItem(R.id.action_date_time);
    	item2.setIcon(getResources().getIdentifier("btn_time","drawable", getActivity().getPackageName()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
	    int btnSend = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
	    int btnDate = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());
	    
	    // Sending needs a complete date and time; when those are present but the comment is empty,
	    // the user is asked to confirm before anything is sent.
	    if (id == btnSend) {
	    	if(selectedDateTime.equalsIgnoreCase("")){
	    		missingMandatoryData();
	    	}else if(et.getText().toString().equalsIgnoreCase("")){
	    		missingData();
	    	}else{
	    		new SendWakeup().execute();
	    	}
	        return true;
	    }else if(id == btnDate){
	    	// Only the date picker is opened here; the time picker follows from its onDateSet.
	    	createDatePicker();
	    	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void createDatePicker() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}
	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		boolean mFirst = true;
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        
	        // Create a new instance of DatePickerDialog and return it
	        DatePickerDialog d =  new DatePickerDialog(getActivity(), this, year, month, day);
	        DatePicker dp = d.getDatePicker();
	        
	        // The minimum is set one second before now, so today stays selectable while earlier
	        // days are blocked.
	        dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000L);//Prevent the user from picking a date in the past
	        return d;
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			
			// Acts only on the first callback from this dialog instance, so the time picker is
			// opened once per date picker.
			if(mFirst){
				mFirst = false;
				
				cal.set(year, month, day);
				
	        	selectedDate = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day);

	        	//Getting the date`s day and month name
	        	Calendar c = Calendar.getInstance();
	        	c.set(year, month, day);
	        	// Weekday and month names come from the default locale's formatting.
	        	String namedDay = new SimpleDateFormat("EEEE").format(c.getTime());
	        	String namedMonth = new SimpleDateFormat("MMMM").format(c.getTime());
	        	displayDate = namedDay+" "+String.valueOf(day)+" "+namedMonth+" "+String.valueOf(year);
	        	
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
	        return new TimePickerDialog(getActivity(), this, hour, minute,
	                DateFormat.is24HourFormat(getActivity()));
	    }

	    @Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	
	    	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    	cal.set(Calendar.MINUTE, minute);
	        
	    	// A date and time earlier than now shows a warning and leaves the previous selection
	    	// and tv text unchanged. Otherwise hour and minute are zero padded, so 7 and 5 become
	    	// "07:05", and the combined value becomes ready to send.
	    	if(cal.before(Calendar.getInstance())){
	        	Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
	        }else{
	        	// Do something with the date chosen by the user
	        	selectedTime = String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
	        	selectedDateTime = selectedDate+" "+selectedTime;
	        	
	        	//Set the TextView text to date and time to be displayed at the top
	    		if (tv != null)
	    			tv.setText(displayDate+" at "+selectedTime);
	        }
		}
	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void>
	{
		

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on a worker thread; the result lands in the fragment's object field, which
			// onPostExecute reads back on the UI thread.
			object = LoginTest.runLoginTest();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			 //Handle network Exeptions
	    	if(!Loader.exeption.equalsIgnoreCase("")){
	    		try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					
					e.printStackTrace();
				}
	    		// The shared error text is read after each background call and reset to empty once
	    		// reported, so the next task does not report the same error again.
	    		Loader.exeption = "";
	    		
	    	}else{
				if(getActivity()==null)
					return;
				
				// A nor of "0" starts a fresh login with the saved username and password and the
				// csrf value from this check. Any other value goes straight to the welcome message
				// when the screen-on flag is set.
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""),Loader.settings.getString(Loader.PASSWORD, ""),object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					
					LoginTask1 task = new LoginTask1();
	    			task.execute();
				}else{
					if(Loader.SCREEN_ON)
		    		Loader.showWelcomeMsg(getActivity(), layout_2);
				}
	    	}
		}

		@Override
		protected void onPreExecute()
		{
			
		}

	}
	
	public class LoginTask1 extends AsyncTask<Void, Void, Void>
	{
		

		@Override
		protected Void doInBackground(Void... params)
		{
			
			// Uses the Login built in LoginTask.onPostExecute, so this task only works when
			// started from that step.
			log = loginObject.runLogin();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			 //Handle network Exeptions
	    	if(!Loader.exeption.equalsIgnoreCase("")){
	    		try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					
					e.printStackTrace();
				}
	    		// Cleared even when no activity is attached, so a later task starts with no stale
	    		// error.
	    		Loader.exeption = "";
	    		
	    	}else{
	    		if(getActivity()==null)
	    			return;
	    		if(Loader.SCREEN_ON)
	    		Loader.showWelcomeMsg(getActivity(), layout_2);
	    	}
		}

		@Override
		protected void onPreExecute()
		{
			
		}

	}
	
	public class SendWakeup extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				status = wakeup.runWakeup();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			//Disable the progress dialog
			loader.setVisibility(View.GONE);
			// The loader and input overlay are hidden before the activity check, so they do not
			// remain if the fragment has gone.
			disableAnyInput(false);
			// With no activity attached, any error text is discarded without being shown.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			
			//Handle network Exeptions
	    	if(!Loader.exeption.equalsIgnoreCase("")){
	    		try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					
					e.printStackTrace();
				}
	    		Loader.exeption = "";
	    		
	    	}else{
	    		// A code of "1" shows the server message and closes the screen, "3" shows the DOWN
	    		// result dialog, and any other code shows the error dialog.
	    		if(status.nor.equalsIgnoreCase("1")){
	    			Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
	    			getActivity().finish();
	    		}else if(status.nor.equalsIgnoreCase("3")){
	    			Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Wakeup");
	    		}else{
	    			Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Wakeup");
	    		}
	    	}
		}

		@Override
		protected void onPreExecute()
		{
			
			// Captured on the UI thread before doInBackground, so the request uses the date, time
			// and comment as they were when send was pressed; the loader and overlay also appear
			// here before the network call begins.
			wakeup = new com.selbelio.mHospitality.services.Wakeup(selectedDateTime, et.getText().toString());
			//enable the progress dialog
			loader.setVisibility(View.VISIBLE);
			//Disable any user action like touch while loading
			disableAnyInput(true);
		}

	}
	
	//Dialog shown when no wakeup time has been chosen
    private void missingMandatoryData(){
 	   
    	// Has a single OK button that only closes the dialog, leaving the user on the form to pick
    	// a time.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(getResources().getText(getResources().getIdentifier("wakeup_missing_time", "string", getActivity().getPackageName())))
		       .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked OK button
		        	   dialog.cancel();
		        	 
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    //Dialog shown when no comment has been entered
    private void missingData(){
 	   
    	// Offers two choices: send with an empty comment, or go back and type one. The positive
    	// button starts the same SendWakeup task used by the menu.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(getResources().getText(getResources().getIdentifier("wakeup_missing_comment", "string", getActivity().getPackageName())))
		       .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		               //If positive button is pressed send the request
		               new SendWakeup().execute();
		        	 
		           }
		       })
		       .setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   //If negative button is pressed return to the fragment to enter some data
		        	   dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void hideSoftKeyboard() {
        // Hides the keyboard only when an EditText holds focus, using et's window token for the
        // request.
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

}
