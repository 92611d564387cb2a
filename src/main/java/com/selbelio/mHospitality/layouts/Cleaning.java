/*
 * Runs a screen where a guest requests room cleaning for a chosen date and time, with an optional
 * comment. The date picker opens the time picker, and together they fill the static selection
 * fields and the shared calendar; the send menu item checks those fields and then runs
 * SendCleaning in the background. On each resume, if a username is stored, LoginTask checks the
 * session and may chain into LoginTask1 to log in again. Background errors arrive through
 * Loader.exeption, and every task clears it after reporting it.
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

/**
 * Fields marked static are shared with the static nested picker fragments, which hold no reference
 * to this fragment, so they outlive any one view.
 */
public class Cleaning extends Fragment {

	// APP DATA
	static String selectedDate = "";
	/**
	 * Built in onDateSet from the default-locale weekday name, the day number, the month name and
	 * the year, separated by spaces.
	 */
	static String displayDate;
	static String selectedTime = "";
	/**
	 * Sending is allowed only when this is non-empty; it is the selected date and time joined by a
	 * single space.
	 */
	static String selectedDateTime = "";
	/**
	 * Its date part is set by DatePickerFragment and its hour and minute by TimePickerFragment,
	 * and the result is then compared with the current time.
	 */
	static Calendar cal = Calendar.getInstance();
	EditText et;
	/**
	 * Static so TimePickerFragment can show the chosen date and time here; onDestroyView clears
	 * it.
	 */
	static TextView tv;
	/**
	 * Result of the session check made by LoginTask, read in its onPostExecute.
	 */
	Objects.LoginAttempt object;
	Login loginObject;
	Objects.LoginAttempt log;
	/**
	 * Created on the UI thread in SendCleaning.onPreExecute and used by doInBackground.
	 */
	com.selbelio.mHospitality.services.Cleaning cleaning;
	/**
	 * Written on the background thread and read in onPostExecute once the task finishes.
	 */
	Objects.Generic status;
	RelativeLayout layout_2;
	ProgressBar loader;
	/**
	 * Created by disableAnyInput(true) and dismissed by disableAnyInput(false), so calls must come
	 * in that order.
	 */
	Dialog overlayDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the send and time items do not
		// appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.receive_data_time, container, false);
		// Resets all three fields together; selectedDateTime is the only one the send check reads.
		selectedDate = selectedTime = selectedDateTime = "";
		
		// LOADER
		loader = (ProgressBar)rootView.findViewById(R.id.loader);
		// Hidden until a send starts.
		loader.setVisibility(View.GONE);
		
		// LAYOUT
		int id = getResources().getIdentifier("layout", "id", getActivity().getPackageName());
		layout_2 = (RelativeLayout) rootView.findViewById(id);
		id = getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName());
		layout_2.setBackgroundResource(id);
		
		// FORM TEXT
		id = getResources().getIdentifier("textView1", "id", getActivity().getPackageName());
		tv = (TextView) rootView.findViewById(id);
		id = getResources().getIdentifier("cleaning_text", "string", getActivity().getPackageName());
		tv.setText(getResources().getText(id));
		
		// CLEANING REQUEST
		id = getResources().getIdentifier("editText1", "id", getActivity().getPackageName());
        et = (EditText) rootView.findViewById(id);
        
        // TITLE AND COLOR
        ActionBar actionBar = getActivity().getActionBar();
        id = getResources().getIdentifier("cleaning_title", "string", getActivity().getPackageName());
		CharSequence textArray = getString(id);
		// Loader.actionBarColorText supplies the hex digits of the font colour that Html.fromHtml
		// applies to the title.
		String text = "<font color='#"+ Loader.actionBarColorText +"'>"+ textArray +"</font>";
		actionBar.setTitle(Html.fromHtml(text));
        
     	// HIDE THE KEYBOARD WHEN THE ROOT VIEW IS TOUCHED
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
				}
				// Returning true consumes every touch on the background, not just the first press.
				return true;
		    }
		});
      
		// TITLE AND COLOR
		id = getResources().getIdentifier("cleaning_title", "string", getActivity().getPackageName());
		CharSequence textArray2 = getString(id);
		String text2 = "<font color='#"+ Loader.actionBarColorText +"'>"+ textArray2 +"</font>";
		// Sets the activity title to the same coloured text as the action bar title.
		getActivity().setTitle(Html.fromHtml(text2));
	
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// NAV MODE
    	if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
    		// Switches out of tab navigation whenever this screen resumes.
    		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	}
    	
		// CHECKING IF WE HAVE A STORED USERNAME
		if(!Loader.username.equalsIgnoreCase("")){
			// Starts the login chain only when a username has been stored.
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
		// Clears the static reference only if it points into this fragment's own view, so a
		// TextView belonging to a newer instance is kept.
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
	
	// DISABLE UI NOTIFICATION METHOD

	public void disableAnyInput(boolean status){
		if(status == true){
			// A Theme_Panel dialog covers the screen, so touches cannot reach the form while a
			// send runs.
			overlayDialog = new Dialog(this.getActivity(),android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}else{
			overlayDialog.dismiss();
		}
	}
	
	// CLEANING - DATE PICKER
     
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		int idMenu = getResources().getIdentifier("date_time", "menu", getActivity().getPackageName());
		inflater.inflate(idMenu, menu);
		
		MenuItem send = menu.findItem(R.id.action_send);
		int itemId = getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName());
		// The icons of the send and date-time items are replaced with drawables looked up by name.
		send.setIcon(itemId);
		
		MenuItem time = menu.findItem(R.id.action_date_time);
		itemId = getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName());
		time.setIcon(itemId);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    int itemId = item.getItemId();
	    // Item IDs are resolved by name and compared with the selected item's ID.
	    int itemIdSend = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
	    int itemIdTime = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());
	    
        // SEND
	    if (itemId == itemIdSend) {
	    	// A date and time is mandatory and blocks sending; an empty comment only prompts, and
	    	// missingData still lets the user send.
	    	if(selectedDateTime.equalsIgnoreCase("")){
	    		missingMandatoryData();
	        }else if(et.getText().toString().equalsIgnoreCase("")){
	        	missingData();
	        }else{
	        	new SendCleaning().execute();
	        }
	    // TIME PICK
	    } else if (itemId == itemIdTime) {
	    	createDatePicker();
	    } else {
	    	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	/**
	 * The date dialog opens the time dialog itself, so this one call starts the whole two-step
	 * selection.
	 */
	public void createDatePicker(){
     	DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
	}
	
	// MISSING DATA
		
	private void missingMandatoryData(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		int id = getResources().getIdentifier("cleaning_missing_time", "string", getActivity().getPackageName());
		builder.setMessage(getResources().getText(id))
		       .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void missingData(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		int id = getResources().getIdentifier("cleaning_missing_comment", "string", getActivity().getPackageName());
	    builder.setMessage(getResources().getText(id))
	           .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.cancel();
	            	   // Sends the request with an empty comment once the user confirms.
	            	   new SendCleaning().execute();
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
	
	// HIDE THE KEYBOARD WHEN THE FOCUS IS NOT ELEMENTS THAT NEED THE KEYBOARD TO BE DISPLAYED
	private void hideSoftKeyboard(){
		
		// The keyboard is hidden only while an EditText has focus, using the window token of the
		// comment field.
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}    
	}
	
	//ASYNC CLASSES
	
	// CLEANING
	public class SendCleaning extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() {
			// Reads the date-time and the comment on the UI thread, before the work moves to the
			// background.
			cleaning = new com.selbelio.mHospitality.services.Cleaning(selectedDateTime, et.getText().toString());
			loader.setVisibility(View.VISIBLE);			
			disableAnyInput(true);
		}
 
		protected Void doInBackground(Void... params) {
			try {
				status = cleaning.runCleaning();
			} catch (JSONException e) {				
				e.printStackTrace();
			}
 
			return null;
		}
 
		protected void onPostExecute(Void result) {
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			// If the fragment is no longer attached, the pending error is discarded so no later
			// task reports it.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			
			// A non-empty Loader.exeption means the request failed; it is shown as a toast and
			// then cleared.
			if(!Loader.exeption.equalsIgnoreCase("")){
            	try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {				
					e.printStackTrace();
				}
            	Loader.exeption = "";
            }else{
				// A nor of "1" shows the message and closes the screen, "3" shows a DOWN dialog,
				// and any other value shows an error dialog.
				if(status.nor.equalsIgnoreCase("1")){
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					getActivity().finish();
				}else if(status.nor.equalsIgnoreCase("3")){
					Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Cleaning");
				}else{
					Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Cleaning");
		    	}
			}
		}
	}
	
	// LOGIN AND IF NEEDED LOGIN SAVED USER ON THE BACKGROUND
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() { }
 
		protected Void doInBackground(Void... params) {
			// A nor of "0" in this result makes onPostExecute log in again with the stored
			// credentials; any other value leads to the welcome message.
			object = LoginTest.runLoginTest();
 
			return null;
		}
 
		protected void onPostExecute(Void result) {
			if(!Loader.exeption.equalsIgnoreCase("")){
            	try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {				
					e.printStackTrace();
				}
            	Loader.exeption = "";
            }else{
				if(getActivity()==null)
					return;
				if(object.nor.equalsIgnoreCase("0")){
					// Combines the saved username and password, the csrf value from the check, the
					// hotel id, the "android" tag and Loader.regID.
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), 
							  				Loader.settings.getString(Loader.PASSWORD, ""), 
							  				object.csrf,
							  				Loader.globals.hotelId,
							  				"android",
							  				Loader.regID);
					
					// Started only after loginObject is assigned, so LoginTask1.doInBackground
					// never reads an unset login.
					new LoginTask1().execute();
				}else{
					// The welcome message appears only while Loader.SCREEN_ON is true.
					if(Loader.SCREEN_ON){
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}
				}
			}
		}
	}
	
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() { }
 
		protected Void doInBackground(Void... params) {
			// The outcome is stored in log, and failure is reported through Loader.exeption.
			log = loginObject.runLogin();
 
			return null;
		}
 
		protected void onPostExecute(Void result) {
 
			if(!Loader.exeption.equalsIgnoreCase("")){
            	try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {				
					e.printStackTrace();
				}
            	Loader.exeption = "";
            }else{
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON){
    				Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}
		}
	}
	
	// DATE AND TIME PICKER
	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    /**
	     * Lets onDateSet act only once per dialog instance, so a repeated callback does not open a
	     * second time picker.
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
	        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
	        
	        // prevent select date before the current date
	        final DatePicker datePicker = dialog.getDatePicker();
	        // The minimum is set one second before now, so today can still be picked but earlier
	        // days cannot.
	        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
	        	        
	        return dialog;
	    }

	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Do something with the date chosen by the user
	    	if (mFirst) {
	    		mFirst = false;
	    		
	    		// Sets the shared outer calendar; the local cal declared below shadows it only to
	    		// format names.
	    		cal.set(year , month, day);
	        
	    		// The month is zero-based and no value is padded: a month index of 2 and day 7
	    		// give the suffix "-3-7".
	    		selectedDate = String.valueOf(year) + "-" +  String.valueOf(month + 1) + "-" + String.valueOf(day);
	
	    		final Calendar cal = Calendar.getInstance();
	    		
	    		cal.set(year, month, day);
	    		
	    	    // The weekday and month names come from the default locale.
	    	    SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
	    	    String dayOfTheWeek = sdf.format(cal.getTime());

	    	    SimpleDateFormat smf = new SimpleDateFormat("MMMM");
	    	    String monthName = smf.format(cal.getTime());
	    	    
	    	    displayDate = dayOfTheWeek + " " + String.valueOf(day) + " " + monthName + " " + String.valueOf(year);

            	DialogFragment newFragment = new TimePickerFragment();
            	// Opening the time picker from inside the date callback chains the two selections.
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

	    public void onTimeSet(TimePicker view, int hour, int min) {
	        
	    	// The hour and minute are combined with the date already set in cal; a result earlier
	    	// than now, such as today with a past hour, only shows a toast and keeps the previous
	    	// selection.
	    	cal.set(Calendar.HOUR_OF_DAY, hour);
    		cal.set(Calendar.MINUTE, min);
    		
    		if(cal.before(Calendar.getInstance())){
    			Toast.makeText(getActivity(), getString(R.string.valid_date), Toast.LENGTH_LONG).show();
    		}else{
		        // Both numbers are zero-padded to two digits: hour 9 and minute 5 give "09:05".
		        selectedTime = String.format("%02d",hour) + ":" + String.format("%02d",min);
		        // Sending is blocked while this is empty. onCreateView clears it, so a later
		        // instance of this screen starts with no selection.
		        selectedDateTime = selectedDate + " " + selectedTime;
		        
		        // tv is null once the form's view has been destroyed, so the text is then not
		        // updated.
		        if (tv != null)
		        	tv.setText(displayDate + " at " + selectedTime);
    		}
	    }
	}
     
}
