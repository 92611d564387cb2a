/*
 * Presents a check-in request form, checks its fields and hands the request to an email app
 * addressed to the hotel. onCreateView binds the inputs and opens a date picker when the date
 * field gains focus. The static DatePickerFragment writes the chosen date back through the static
 * tv2 and cal. The send menu item checks the mandatory fields first, then asks about an empty
 * comment, then checks the email pattern, before SendCheckin builds the message and finishes the
 * activity. On each resume with a stored username, LoginTask and then LoginTask1 run in the
 * background, pass results through fields, and end by showing a welcome message when
 * Loader.SCREEN_ON is set.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckIn extends Fragment{

	//Variables
	Dialog overlayDialog;
	RelativeLayout layout_2;
	com.selbelio.mHospitality.services.AutoRegister register;
	/**
	 * Shared by every instance and by the static DatePickerFragment; onDateSet sets it to the
	 * picked day.
	 */
	static Calendar cal = Calendar.getInstance();
	static String selectedDate="";
	EditText et1;
	EditText et2;
	EditText et3;
	EditText et5;
	EditText et6;
	EditText et7;
	/**
	 * Static so the static DatePickerFragment can reach it; onCreateView must reassign it for
	 * every new view, or the picker has no view to write into.
	 */
	static TextView tv2;   
	Matcher matcherObj;
	Pattern patternObj;
	String regExpn ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	Objects.Generic status;
	Login loginObject;
	Objects.LoginAttempt log;
	/**
	 * Written by LoginTask on a background thread and read in its onPostExecute on the UI thread.
	 */
	Objects.LoginAttempt object;
	static String displayDate;
	
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Pans the window instead of resizing it when the soft keyboard opens, so the lower fields
		// stay reachable.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View rootView = inflater.inflate(R.layout.fast_checkin, container, false);

		// Views are looked up by resource name at runtime; an unknown name gives id 0, so
		// findViewById returns null and the next call on the view throws.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));

		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

		tv2 = (TextView) rootView.findViewById(getResources().getIdentifier("textView2", "id", getActivity().getPackageName()));	
		tv2.setHintTextColor(Color.BLACK);

		et1 = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));
		et1.setHintTextColor(Color.BLACK);
		et2 = (EditText) rootView.findViewById(getResources().getIdentifier("editText2", "id", getActivity().getPackageName()));
		et2.setHintTextColor(Color.BLACK);
		et3 = (EditText) rootView.findViewById(getResources().getIdentifier("editText3", "id", getActivity().getPackageName()));
		et3.setHintTextColor(Color.BLACK);
		et5 = (EditText) rootView.findViewById(getResources().getIdentifier("editText5", "id", getActivity().getPackageName()));
		et5.setHintTextColor(Color.BLACK);
		et6 = (EditText) rootView.findViewById(getResources().getIdentifier("editText6", "id", getActivity().getPackageName()));
		et6.setHintTextColor(Color.BLACK);
		et7 = (EditText) rootView.findViewById(getResources().getIdentifier("editText7", "id", getActivity().getPackageName()));
		et7.setHintTextColor(Color.BLACK);
		
		// Focusing the date field opens the picker, so the date is chosen there rather than typed.
		tv2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					getCheckinDate();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Tab navigation is switched off whenever this form resumes, so no tabs show above it.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// The login chain runs on every resume, but only when a username is stored.
		if(!Loader.username.equalsIgnoreCase("")){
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
		// Clears the static reference only if it still points at this view's own date field, so a
		// newer instance's field is left in place.
		if (getView() != null && tv2 != null && getView().findViewById(tv2.getId()) == tv2)
			tv2 = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {		
		// Detaching the fragment also finishes its host activity.
		getActivity().finish();
		super.onDetach();
	}	

	/**
	 * true shows a cancelable full-screen panel dialog over the form; false dismisses the dialog
	 * from the last true call, so the calls must come in that order.
	 */
	public void disableAnyInput(boolean status){
		if(status){    	
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);         
			overlayDialog.setCancelable(true);
			overlayDialog.show();           

		}else{
			overlayDialog.dismiss();
		}    
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(getResources().getIdentifier("date_time", "menu", getActivity().getPackageName())
				, menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
		MenuItem item11 = menu.findItem(R.id.action_date_time);
		item11.setIcon(getResources().getIdentifier("btn_time", "drawable", getActivity().getPackageName()));
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();

		/**
		 * This part is constructed with all possible items that can be added from this fragment
		 */
		int menuBtnId1 = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());    	
		int menuBtnId2 = getResources().getIdentifier("action_date_time", "id", getActivity().getPackageName());    	

		// Ids are resolved by name here, while onCreateOptionsMenu uses R.id constants for the
		// same items.
		if (itemId == menuBtnId1) {
			// Name, surname, email, nights and date must be non-empty; the reservation code may be
			// blank, and whitespace counts as filled.
			if(!et1.getText().toString().equalsIgnoreCase("") && 
					!et2.getText().toString().equalsIgnoreCase("") && 
					!et3.getText().toString().equalsIgnoreCase("") && 
					!et7.getText().toString().equalsIgnoreCase("") && 
					!tv2.getText().toString().equalsIgnoreCase("")){
				// An empty comment does not block sending; it opens a confirmation whose Send
				// button still checks the email.
				if(et5.getText().toString().equalsIgnoreCase("")){
					missingData();
				}else{
					if(isValidEmail(et3.getText().toString())){
						SendCheckin();
					}else{
						Toast.makeText(getActivity(),getResources().getString(R.string.emailValidation), Toast.LENGTH_LONG).show();
					}
				}
			}else{
				missingMandatoryData();
			}
		}else if (itemId == menuBtnId2) {
			createDatePicker();
		}else{
			// Unknown items go to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void createDatePicker(){
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	private void SendCheckin(){

		// Fields are joined as labelled lines with the comment last after a blank line, e.g.
		// "Name: A\nSurname: B\n...\n\ncomment".
		String emailMsg = ""+"Name: "+
				et1.getText().toString()+"\nSurname: "+
				et2.getText().toString()+"\nReservation Code/Voucher: "+
				et6.getText().toString()+"\nEmail: "+
				et3.getText().toString()+"\nNights: "+
				et7.getText().toString()+"\nCheckin Date: "+
				tv2.getText().toString()+"\n\n"+
				et5.getText().toString();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailMsg);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hotel Request");
		// The recipient list holds just the one check-in address from the hotel settings.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Loader.hotelSettings.checkinEmail});
		startActivity(Intent.createChooser(emailIntent, "Send mail to Hotel..."));
		// The activity finishes right after the chooser starts, so the form closes whether or not
		// the mail is sent.
		getActivity().finish();		

	}

	/**
	 * Compiles the pattern on each call and stores the pattern and matcher in fields; the result
	 * is true only when the whole input matches.
	 */
	private Boolean isValidEmail(String inputEmail){
		patternObj = Pattern.compile(regExpn);
		matcherObj = patternObj.matcher(inputEmail);	
		if(matcherObj.matches()){
			return true;
		}else{
			return false;
		}		
	}

	private void missingMandatoryData(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("auto_register_missing_items", "string", getActivity().getPackageName()))).setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void missingData(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		// Send repeats the email check from onOptionsItemSelected, because this path skips that
		// branch; Cancel just closes the dialog and keeps the form.
		builder1.setMessage(getResources().getText(getResources().getIdentifier("auto_register_missing_comment", "string", getActivity().getPackageName()))).setPositiveButton(
				getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if(isValidEmail(et3.getText().toString())){
							SendCheckin();
						}else{
							Toast.makeText(getActivity(),getResources().getString(R.string.emailValidation), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder1.create();
		alert.show();
	}

	private void getCheckinDate(){
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "checkin");
	}

	public static class DatePickerFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {

		/**
		 * Only the first onDateSet callback for this dialog instance writes the date; any later
		 * callback is ignored.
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
			// The minimum is now minus one second, so today stays selectable and earlier days
			// cannot be picked.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);

			return d;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(mFirst){
				mFirst=false;
				cal.set(year, month, day);
				// Calendar months are zero-based and nothing is padded: a picked month index 2 and
				// day 5 show as year-3-5.
				if (tv2 != null)
					tv2.setText(""+new StringBuilder()
							.append(String.valueOf(year)).append("-")
							.append(String.valueOf(month+1)).append("-")
							.append(String.valueOf(day)));
			}			
		}
	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a "0" in nor builds a Login from the stored credentials and the csrf value from
			// the test, then continues with LoginTask1; any other value goes straight to the
			// welcome message.
			if(object.nor.equalsIgnoreCase("0")){
				loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""),
						Loader.settings.getString(Loader.PASSWORD, ""),
						object.csrf,
						Loader.globals.hotelId,
						"android",
						Loader.regID);
				// loginObject is assigned before this task starts, since its doInBackground reads
				// it.
				new LoginTask1().execute();
			}else{
				if(Loader.SCREEN_ON){
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}
		}
	}
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the login built by LoginTask and stores the returned attempt in log.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The welcome message appears only when Loader.SCREEN_ON is set, whatever the login
			// returned.
			if(Loader.SCREEN_ON){
				Loader.showWelcomeMsg(getActivity(), layout_2);
			}
		}
	}

}
