/*
 * A form fragment that collects three text fields, a flexibility switch and a future date and
 * time, then submits them through the flight service in the background. The date and time come
 * from two chained dialogs: the date picker stores the day in static fields and opens the time
 * picker. The time picker rejects moments in the past, builds the combined value and writes the
 * readable form into the static text view. The send action needs that value before it runs
 * SendFlight, which blocks input until a result arrives. On resume, a stored username starts
 * LoginTask, which may chain to LoginTask1.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
 * Form screen for a flight request. The chosen date and time live in static fields because the
 * static picker dialogs below write to them; onCreateView clears them, so each instance starts
 * with no selection.
 */
public class FindAFlight extends Fragment {

	EditText et;
	EditText et2;
	EditText et3;
	
	/**
	 * Built in SendFlight.onPreExecute from the form fields and read by doInBackground.
	 */
	com.selbelio.mHospitality.services.FindAFlight flight;
	/**
	 * Built in LoginTask.onPostExecute from stored credentials, then used by LoginTask1 on its
	 * background thread.
	 */
	Login loginObject;
	/**
	 * Created by disableAnyInput(true) and dismissed by disableAnyInput(false); a second true call
	 * replaces the reference to the first dialog.
	 */
	Dialog overlayDialog;
	Objects.LoginAttempt log;
	Objects.LoginAttempt object;
	/**
	 * Result of runFindAFlight; it keeps its earlier value when that call throws JSONException.
	 */
	Objects.Generic status;
	ProgressBar loader;
	
	/**
	 * Static so TimePickerFragment can show the chosen date and time here; it holds the view of
	 * the most recently created instance until that view is destroyed.
	 */
	static TextView tv;
	TextView tv2;
	Switch toggle;

	RelativeLayout layout_2;
	/**
	 * Year-month-day with the month shifted to 1-based and no zero padding, so the picker's month
	 * 2, day 7 gives the parts "3" and "7".
	 */
	static String selectedDate = "";
	static String selectedTime = "";
	/**
	 * Set only after a time passes the future check; while it is empty, the send action shows
	 * missingMandatoryData instead of submitting.
	 */
	static String selectedDateTime = "";
	
	/**
	 * Mirrors the switch state and is passed to the service as-is.
	 */
	boolean flexibility = false;
	static String displayDate;
	/**
	 * Shared by both pickers: onDateSet sets the day, and onTimeSet adds the hour and minute
	 * before the past-time check.
	 */
	static Calendar cal = Calendar.getInstance();
	
	public FindAFlight() {
		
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
        
		View rootView = inflater.inflate(R.layout.find_a_flight, container, false);
		// Clears any selection left by an earlier instance, so a new form cannot pass the send
		// check without picking a date and time.
		selectedDate = selectedTime = selectedDateTime = "";
		
		loader = (ProgressBar)rootView.findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
		
        // Views and resources are looked up by name at runtime; a name missing from the package
        // yields id 0.
        layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier(
				"layout", "id" , getActivity().getPackageName()));
		
		layout_2.setBackgroundResource(getResources().getIdentifier(
				"bg_service", "drawable" , getActivity().getPackageName()));
		
		tv = (TextView) rootView.findViewById(getResources().getIdentifier(
				"textView1", "id" , getActivity().getPackageName()));
		tv.setText(getResources().getText(
                getResources().getIdentifier("find_a_flight_text", "string", getActivity().getPackageName())));
		
		tv2 = (TextView) rootView.findViewById(getResources().getIdentifier(
				"textView2", "id" , getActivity().getPackageName()));
		tv2.setText(getResources().getText(
                getResources().getIdentifier("find_a_flight_flex", "string", getActivity().getPackageName())));
		
		
		et = (EditText) rootView.findViewById(getResources().getIdentifier(
				"editText1", "id" , getActivity().getPackageName()));
		et2 = (EditText) rootView.findViewById(getResources().getIdentifier(
				"editText2", "id" , getActivity().getPackageName()));
		et3 = (EditText) rootView.findViewById(getResources().getIdentifier(
				"editText3", "id" , getActivity().getPackageName()));
		
		toggle = (Switch) rootView.findViewById(getResources().getIdentifier(
				"togglebutton", "id" , getActivity().getPackageName()));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
				    @Override
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				        // Both branches assign isChecked, so flexibility simply tracks the switch.
				        if (isChecked)
				        	flexibility = isChecked;
				        else
				            flexibility = isChecked;
				    }
				});
		
		ActionBar actionBar = getActivity().getActionBar(); 
		actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+
        		getString(getResources().getIdentifier(
						"find_a_flight_title", "string" , getActivity().getPackageName()))+"</font>"));
		
		// A touch on the background hides the keyboard; returning true consumes the event.
		rootView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		// Each helper hides the keyboard through a different field's window token, and
		    		// only when an EditText has focus.
		    		hideSoftKeyboard();
		    		hideSoftKeyboard2();
		    		hideSoftKeyboard3();
		    	}
		    return true;
			}
		});
        
		getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+
        		getString(getResources().getIdentifier(
								"find_a_flight_title", "string" , getActivity().getPackageName()))
        		+"</font>"));
		
		return rootView;
	    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		
		// Puts a list-mode action bar back into standard navigation for this screen.
		if(getActivity().getActionBar().getNavigationMode()==ActionBar.NAVIGATION_MODE_LIST)
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// The session check runs only when a username is stored.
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
		// Clears the static view only when it still belongs to this fragment's view, so a newer
		// instance's view is left in place.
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
		
        getActivity().finish();
        super.onDetach();
	}

	/**
	 * True covers the screen with a cancelable panel dialog; false dismisses it and needs an
	 * earlier true call, since overlayDialog starts null.
	 */
	public void disableAnyInput(boolean status) {
		if(status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
	        overlayDialog.setCancelable(true);
	        overlayDialog.show();
	    } else
	        overlayDialog.dismiss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getResources().getIdentifier(
                		 "date_time", "menu" , getActivity().getPackageName()), menu);
		
        MenuItem item = menu.findItem(R.id.action_send);
        item.setIcon(getResources().getIdentifier(
               		 "btn_send", "drawable" , getActivity().getPackageName()));
    
        MenuItem item11 = menu.findItem(R.id.action_date_time);
        item11.setIcon(getResources().getIdentifier(
               		 "btn_time", "drawable" , getActivity().getPackageName()));
        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        int itemId = item.getItemId();
        int menuBtnId1 = getResources().getIdentifier(
                		 "action_send", "id" , getActivity().getPackageName());
        int menuBtnId2 = getResources().getIdentifier(
                		 "action_date_time", "id" , getActivity().getPackageName());
        
        // The date-time check comes first. With a date-time set and editText1 empty, the confirm
        // dialog appears, and its send button still submits.
        if (itemId == menuBtnId1) {
        	if(selectedDateTime.equalsIgnoreCase(""))
        		missingMandatoryData();
        	else if(et.getText().toString().equalsIgnoreCase(""))	
        		missingData();
        	else
        		new SendFlight().execute();
            handled = true;
        } else if (itemId == menuBtnId2){
        	createDatePicker();
            handled = true;
        } else
        	handled = super.onOptionsItemSelected (item);
        
        return handled;
    }
	
	/**
	 * Starts the chain: the date dialog, then the time dialog from onDateSet.
	 */
	public void createDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
	
	public static class DatePickerFragment extends DialogFragment
	        implements DatePickerDialog.OnDateSetListener {

		/**
		 * Lets only the first onDateSet callback on this dialog set the date and open the time
		 * picker, so repeated callbacks cannot open a second one.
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
	        final DatePicker dp = d.getDatePicker();
	        // The minimum sits one second before now, so today stays selectable while earlier days
	        // are blocked.
	        dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);
	        return d;
	    }

	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	if (mFirst) {
	            mFirst = false;

	            // Keeps cal's existing hour, minute and seconds until onTimeSet replaces the hour
	            // and minute.
	            cal.set(year, month, day);
	            selectedDate = ("" + year) + "-" + (month+1) + "-"+day;
	            Calendar c = Calendar.getInstance();
	            c.set(year, month, day);
	            // Day and month names use the default locale, giving the day name, day number,
	            // month name and year.
	            String dayOfTheWeek = new SimpleDateFormat("EEEE").format(c.getTime());
	            String monthName = new SimpleDateFormat("MMMM").format(c.getTime());
	            displayDate = dayOfTheWeek + " " + day + " " + monthName + " " + year; 
	            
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
	        // The picker defaults to the current time and uses 24-hour mode when the device does.
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute,
	                DateFormat.is24HourFormat(getActivity()));
	    }

	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {       
	    	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    	cal.set(Calendar.MINUTE, minute);
	    	// A past moment, such as today with an hour before now, only shows a toast and leaves
	    	// the earlier selection unchanged.
	    	if(cal.before(Calendar.getInstance())){
	    		Toast.makeText(getActivity(),getString(R.string.valid_date), Toast.LENGTH_LONG).show();
	    	}else{
	        // Both parts are zero-padded: hour 9 and minute 5 give "09:05", and selectedDateTime
	        // becomes selectedDate plus " 09:05".
	        selectedTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
	        selectedDateTime = selectedDate + " " + selectedTime;
	        // tv is null once the hosting view has been destroyed.
	        if (tv != null)
	        	tv.setText(displayDate + " at "+selectedTime);
	    }
	}
	}
	
	
	/**
	 * Shown when no date and time are chosen; its only button closes the alert.
	 */
	private void missingMandatoryData() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(getResources().getText(
                getResources().getIdentifier("find_a_flight_missing_time", "string", getActivity().getPackageName())))
				   .setPositiveButton(getResources().getText(
				            getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())),
     				    new DialogInterface.OnClickListener() {
     						public void onClick(DialogInterface dialog, int id) {
     							dialog.cancel();
     					}
     				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks for confirmation when editText1 is empty: send closes the dialog and submits anyway,
	 * and cancel just closes it.
	 */
	private void missingData() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(getResources().getText(
                getResources().getIdentifier("find_a_flight_missing_comment", "string", getActivity().getPackageName())))
				   .setPositiveButton(getResources().getText(
				        getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())),
     				    new DialogInterface.OnClickListener() {
     						public void onClick(DialogInterface dialog, int id) {
     							dialog.cancel();
	     						new SendFlight().execute();
     					}
     				}).setNegativeButton(getResources().getText(
     						getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())),
     							new DialogInterface.OnClickListener() {
     							public void onClick(DialogInterface dialog, int id) {
     								dialog.cancel();
     							}
     				});
     				AlertDialog alert = builder.create();
     				alert.show();
	}

	private void hideSoftKeyboard() {
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
	
	private void hideSoftKeyboard2() {
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
		}
	}
	
	private void hideSoftKeyboard3() {
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(et3.getWindowToken(), 0);
		}
	}

	
	public class SendFlight extends AsyncTask<Void, Void, Void> {
	    
	    @Override
	    protected void onPreExecute() {
	    	
	    	// Reads the field values on the UI thread before doInBackground runs, together with
	    	// the date-time string and the switch state.
	    	flight = new com.selbelio.mHospitality.services.FindAFlight(et.getText().toString(), et2.getText().toString(), et3.getText().toString(), selectedDateTime, flexibility);
    		loader.setVisibility(View.VISIBLE);
	    	// Shows the overlay and spinner for the duration of the request.
	    	disableAnyInput(true);
	    	
	    }

	    @Override
	    protected Void doInBackground(Void... params) {

	    	try {
				// Runs the service call off the UI thread; any failure it records lands in
				// Loader.exeption.
				status = flight.runFindAFlight();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	// Hides the spinner and overlay before checking whether the fragment is still
	    	// attached.
	    	loader.setVisibility(View.GONE);
	    	disableAnyInput(false);
	    	// When detached, clears the shared error text so another screen does not report it,
	    	// then stops.
	    	if (getActivity() == null) {
	    		Loader.exeption = "";
	    		return;
	    	}
	    	
	    	// A non-empty Loader.exeption is turned into a message by handleException, shown in a
	    	// toast, then reset.
	    	if(!Loader.exeption.equalsIgnoreCase("")){
	    		try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
	    		Loader.exeption = "";
	    	}else{
	    	
	    	// Code "1" shows the returned message and closes the activity, "3" opens the DOWN
	    	// result dialog, and any other code opens the ERROR dialog.
	    	if(status.nor.equalsIgnoreCase("1")){
	    		Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
	    		getActivity().finish();
	    		}
	    	else if(status.nor.equalsIgnoreCase("3"))
	    		Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Find a Flight");
	    	else
	    		Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Find a Flight");
	    	}
	    }
	}
	
	/**
	 * Runs LoginTest in the background and keeps its result in object for onPostExecute.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> 
	  {
		    @Override
		    protected void onPreExecute() 
		    {
		    }
	
		    @Override
		    protected Void doInBackground(Void... params) 
		    {
		    	object = LoginTest.runLoginTest();
		    	
		    	return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) 
		    {
		        
		        // Clears the error text even when no activity is left to show the toast.
		        if(!Loader.exeption.equalsIgnoreCase("")){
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
		    	
		        // Code "0" builds a Login from the saved username and password plus the csrf value
		        // from object, then runs LoginTask1. Any other code shows the welcome message when
		        // SCREEN_ON is set.
		        if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject = new Login(Loader.settings.getString(
							Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""),
							object.csrf, Loader.globals.hotelId,
							"android", Loader.regID);
					
					new LoginTask1().execute();
				}
		        else
		        	if (Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
		        
		        }
     
		    }
	}
	
	/**
	 * Runs loginObject.runLogin in the background, then shows the welcome message on success when
	 * SCREEN_ON is set.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> 
	  {
		    @Override
		    protected void onPreExecute() 
		    {
		    }
	
		    @Override
		    protected Void doInBackground(Void... params) 
		    {
		    	log = loginObject.runLogin();
		    	return null;
		    }
	
		    @Override
		    protected void onPostExecute(Void result) 
		    {
		    	// Shows a toast only if an activity is still attached, but clears the error text
		    	// in every case.
		    	if(!Loader.exeption.equalsIgnoreCase("")){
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
		        if (Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);
		    }
	}
	}
	
}
