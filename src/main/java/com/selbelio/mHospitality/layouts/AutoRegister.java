/*
 * Builds a guest self-registration form: it inflates the layout, fills a nationality spinner from
 * a raw JSON resource and links two date fields to a shared date-picker dialog. The send menu
 * action checks the required fields, asks for confirmation when the comment field is empty,
 * validates the email, then runs SendAutoRegister, which builds the request on the UI thread,
 * sends it in the background and reports the outcome through toasts or result dialogs. On resume,
 * if a username is stored, LoginTask and then LoginTask1 run a login test and a login before
 * showing the welcome message. Errors from the background calls arrive through the shared static
 * exeption string, which each task clears after reporting it.
 */
package com.selbelio.mHospitality.layouts;

import static com.selbelio.mHospitality.Loader.PASSWORD;
import static com.selbelio.mHospitality.Loader.SCREEN_ON;
import static com.selbelio.mHospitality.Loader.USERNAME;
import static com.selbelio.mHospitality.Loader.actionBarColorText;
import static com.selbelio.mHospitality.Loader.exeption;
import static com.selbelio.mHospitality.Loader.globals;
import static com.selbelio.mHospitality.Loader.handleException;
import static com.selbelio.mHospitality.Loader.hotelID;
import static com.selbelio.mHospitality.Loader.regID;
import static com.selbelio.mHospitality.Loader.settings;
import static com.selbelio.mHospitality.Loader.showResult;
import static com.selbelio.mHospitality.Loader.showWelcomeMsg;
import static com.selbelio.mHospitality.Loader.username;
import static com.selbelio.mHospitality.services.LoginTest.runLoginTest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader.DialogType;
import com.selbelio.mHospitality.Objects.Generic;
import com.selbelio.mHospitality.Objects.LoginAttempt;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoRegister extends Fragment
{
	/**
	 * Static so the static DatePickerFragment can write the picked date straight into these
	 * fields; it writes into the views of the most recently created AutoRegister view until that
	 * view is destroyed.
	 */
	static TextView tv1;
	static TextView tv2;
	static String selectedDate = "";
	static String displayDate;
	/**
	 * Holds "dob" or "checkin". The picker fragment reads it to choose both the allowed date range
	 * and which text view receives the result.
	 */
	static String pickerFlags = "";
	/**
	 * Shared calendar that DatePickerFragment sets to the most recently picked date.
	 */
	static Calendar cal = Calendar.getInstance();
	/**
	 * Text of the chosen spinner entry. Position 0 gives the hint text rather than a nationality.
	 */
	String selectedNationality = "";
	/**
	 * Index 0 is the hint string and index i+1 is JSON entry i. The same list instance backs the
	 * spinner adapter.
	 */
	ArrayList<String> nationality_list = new ArrayList<String>();
	
	RelativeLayout layout_2;
	/**
	 * Mapping as sent in onPreExecute: et3 is the email, et5 is the field whose emptiness triggers
	 * the missing-comment prompt, and et6 is the voucher.
	 */
	EditText et1,et2,et3,et4,et5,et6,et7,et8;
	TextView tv9;
	ProgressBar loader;
	/**
	 * Full-screen panel dialog shown while a registration is in flight so taps do not reach the
	 * form.
	 */
	Dialog overlayDialog;
	Spinner spinner;
	
	/**
	 * Result of the login test in LoginTask. Its nor and csrf fields decide whether a full login
	 * follows.
	 */
	LoginAttempt object;
	LoginAttempt log;
	/**
	 * Built in LoginTask.onPostExecute before LoginTask1 is started, so LoginTask1 always finds it
	 * set.
	 */
	Login loginObject;
	/**
	 * Registration result, written in the background and read in onPostExecute.
	 */
	Generic status;
	
	/**
	 * Created in SendAutoRegister.onPreExecute from the form values and executed in
	 * doInBackground.
	 */
	com.selbelio.mHospitality.services.AutoRegister register;
	private Pattern patternObj;
	private Matcher matcherObj;
	String regExpn = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	@Override
	public void onAttach(Activity activity)
		{
			super.onAttach(activity);		 
		}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
			// Without this call onCreateOptionsMenu is never called, so the send action would not
			// appear.
			this.setHasOptionsMenu(true);
			super.onCreate(savedInstanceState);		
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
		{
			// Resizes the window when the soft keyboard opens so the lower fields stay reachable.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			View rootView = inflater.inflate(
					R.layout.auto_register, container, false);
			loader = (ProgressBar)rootView.findViewById(R.id.loader);
			// Stays hidden until SendAutoRegister.onPreExecute shows it.
			loader.setVisibility(View.GONE);
			// Fills nationality_list before the adapter is attached below.
			getNationalityList();
			
			// Most views are looked up by resource name at runtime, so each package's layout must
			// define these names.
			layout_2 = (RelativeLayout)rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName())); 
			layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
			tv1 = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
			// Hint colours follow the action bar text colour, which is stored as hex digits
			// without the leading #.
			tv1.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			tv2 = (TextView) rootView.findViewById(getResources().getIdentifier("textView2", "id", getActivity().getPackageName()));
			tv2.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			tv9 = (TextView)rootView.findViewById(getResources().getIdentifier("textView9", "id", getActivity().getPackageName()));
			et1 = (EditText)rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));
			et1.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et2 = (EditText)rootView.findViewById(getResources().getIdentifier("editText2", "id", getActivity().getPackageName()));
			et2.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et3 = (EditText)rootView.findViewById(getResources().getIdentifier("editText3", "id", getActivity().getPackageName()));
			et3.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et4 = (EditText)rootView.findViewById(getResources().getIdentifier("editText4", "id", getActivity().getPackageName()));
			et4.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et5 = (EditText)rootView.findViewById(getResources().getIdentifier("editText5", "id", getActivity().getPackageName()));
			et5.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et6 = (EditText)rootView.findViewById(getResources().getIdentifier("editText6", "id", getActivity().getPackageName()));
			et6.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			// Voucher field is mandatory for this package
			if(getActivity().getPackageName().equalsIgnoreCase("com.selbelio.daioscove"))
			{
				et6.setHint(getString(R.string.voucher_hint)+" (*)");	
			}
			et7 = (EditText)rootView.findViewById(getResources().getIdentifier("editText7", "id", getActivity().getPackageName()));
			et7.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			et8 = (EditText)rootView.findViewById(getResources().getIdentifier("editText8", "id", getActivity().getPackageName()));
			et8.setHintTextColor(Color.parseColor("#"+actionBarColorText));
			
			// The picker opens only when focus arrives on the field, not on every tap.
			tv1.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus)
					{
						if(hasFocus)
							{
								getDobDate();
							}
					}
			});
			
			tv2.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus)
					{
						if(hasFocus)
							{
								getCheckinDate();
							}
					}
			});
			
			spinner = (Spinner) rootView.findViewById(getResources().getIdentifier("spinner", "id", getActivity().getPackageName()));
			spinner.setOnItemSelectedListener(new OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
	                        int position, long id)
						{
							// Picking position 0 stores the hint text; onPreExecute clears it only
							// when it equals the literal Nationality.
							selectedNationality = nationality_list.get(position);
						}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
						{
							selectedNationality = "";
						}
					
				});
			ActionBar actionBar = getActivity().getActionBar();
			// The title is wrapped in a font tag so it is drawn in the configured action bar text
			// colour; the activity title gets the same markup.
			actionBar.setTitle(Html.fromHtml("<font color='#"+actionBarColorText+"'>"+getString(getResources().getIdentifier("auto_register_title", "string", getActivity().getPackageName()))+"</font>"));
			getActivity().setTitle(Html.fromHtml("<font color='#"+actionBarColorText+"'>"+getString(getResources().getIdentifier("auto_register_title", "string", getActivity().getPackageName()))+"</font>"));
			spinner.setAdapter(new MyAdapter(getActivity(),android.R.layout.simple_spinner_item,0,nationality_list));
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
			// If tab navigation is on, it is switched back to standard so the form shows under a
			// plain action bar.
			if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			{
				getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
			// The login check runs only when Loader holds a non-empty username.
			if(!username.equalsIgnoreCase(""))
				{
					new LoginTask().execute();
				}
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
			// The static view references are cleared only if they still belong to this fragment's
			// view, so views of a newer AutoRegister instance are left in place.
			if (getView() != null && tv1 != null && getView().findViewById(tv1.getId()) == tv1)
				tv1 = null;
			if (getView() != null && tv2 != null && getView().findViewById(tv2.getId()) == tv2)
				tv2 = null;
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
			// Detaching this fragment also finishes its host activity.
			getActivity().finish();
			super.onDetach();
		}
	
	/**
	 * Passing true shows a cancelable panel dialog over the screen, and false dismisses it. A
	 * false call needs an earlier true call, because overlayDialog is only assigned there.
	 */
	public void disableAnyInput(boolean status)
		{
			if(status)
				{
					overlayDialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
			        overlayDialog.setCancelable(true);
			        overlayDialog.show();
				}
			else
				{
					overlayDialog.dismiss();
				}
		}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			// The menu resource is resolved by name, while the item is found through the compiled
			// R id.
			inflater.inflate(getResources().getIdentifier("send", "menu", getActivity().getPackageName()), menu);
			MenuItem item =  menu.findItem(R.id.action_send);
			item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
		
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
			int itemId = item.getItemId();
			int menuBtnId1 = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());
			
			// The checks run in a fixed order: required fields, then an optional comment prompt,
			// then the email format. Only a request that passes all three is sent.
			if(itemId == menuBtnId1)
				{
					if(getActivity().getPackageName().equalsIgnoreCase("com.selbelio.daioscove"))
					{
						// Under this package name the required fields are et1, et2, et3, et6, et7
						// and the check-in date in tv2. The birth date in tv1 is never required.
						if(et1.getText().toString().equalsIgnoreCase("") || et2.getText().toString().equalsIgnoreCase("")
							|| et3.getText().toString().equalsIgnoreCase("") || et6.getText().toString().equalsIgnoreCase("") 
							|| et7.getText().toString().equalsIgnoreCase("") || tv2.getText().toString().equalsIgnoreCase(""))
						{
							missingMandatoryData();
						}
						else
						{
							// An empty et5 does not block sending; missingData lets the user
							// confirm and send anyway.
							if(et5.getText().toString().equalsIgnoreCase(""))
							{
								missingData();
							}
							else
							{
								if(isValidEmail(et3.getText().toString().toString()))
								{
									new SendAutoRegister().execute();
								}
								else
								{
									Toast.makeText(getActivity(), getResources().getString(R.string.emailValidation), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else
					{
						// These are the same required fields as above, without the voucher.
						if(et1.getText().toString().equalsIgnoreCase("") || et2.getText().toString().equalsIgnoreCase("")
								|| et3.getText().toString().equalsIgnoreCase("") || et7.getText().toString().equalsIgnoreCase("") 
								|| tv2.getText().toString().equalsIgnoreCase(""))
						{
							missingMandatoryData();
						}
						else
						{
							if(et5.getText().toString().equalsIgnoreCase(""))
							{
								missingData();
							}
							else
							{
								if(isValidEmail(et3.getText().toString().toString()))
								{
									new SendAutoRegister().execute();
								}
								else
								{
									Toast.makeText(getActivity(), getResources().getString(R.string.emailValidation), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			else
				return super.onOptionsItemSelected(item);
			
			// Returns true for the send item even when validation stops the request, marking the
			// click as handled.
			return true;
		}
	
	/* For Date Picker + */
	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
		{
			/**
			 * Makes onDateSet act only once per fragment instance; later calls on the same
			 * instance are ignored.
			 */
			boolean mFirst = true;
			public Dialog onCreateDialog(Bundle savedInstanceState) 
				{
			        // Use the current date as the default date in the picker
					final Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					
			        // Create a new instance of DatePickerDialog and return it
									
					DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
					DatePicker dp = d.getDatePicker();
					
				// For a birth date, any time after one second before now is blocked, so future
				// days cannot be picked. For check-in, the minimum is one second before now, so
				// today stays selectable.
				if(pickerFlags.equalsIgnoreCase("dob"))
					{
						// Disable future dates
						dp.setMaxDate(Calendar.getInstance().getTimeInMillis() - 1000);
					} 
				else
					{
						// Disable past dates
						dp.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);	
					}
			 			
						return d;
				}
			public void onDateSet(DatePicker view, int year, int month, int day) 
				{
					if(mFirst)
					{
						mFirst =false;
						// DatePicker months are zero-based, so the text adds 1 without zero
						// padding. Month index 2 and day 5 are written as year-3-5.
						cal.set(year, month, day);
						if(pickerFlags.equalsIgnoreCase("dob"))
						{
							// The null checks cover a form view destroyed while the dialog was
							// still open, since onDestroyView clears these references.
							if (tv1 != null)
								tv1.setText(String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day));
						}
						else
						{
							if (tv2 != null)
								tv2.setText(String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day));
						}
					}
				}
		}
	
	/* For Date Picker + - */
	
	/* Application Specific methods*/
	
	private Boolean isValidEmail(String inputEmail) 
	{
        // matches() requires the whole input to fit the pattern, not just a substring.
        patternObj = Pattern.compile(regExpn);
        matcherObj = patternObj.matcher(inputEmail);
        if (matcherObj.matches()) {
            return true;
        } else {
            return false;
        }
    }
	
	private void missingMandatoryData()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The message and button text are resolved by resource name for the running package.
			builder.setMessage(getResources().getText(getResources().getIdentifier("auto_register_missing_items", "string", getActivity().getPackageName())))
			.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), 
					new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}                                           
				}
			);
			AlertDialog alert = builder.create(); 
			alert.show();		
		}
	
	private void missingData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The send button validates the email and sends. Cancel only closes the prompt so the user
		// can fill in the comment.
		builder.setMessage(getResources().getText(getResources().getIdentifier("auto_register_missing_comment", "string", getActivity().getPackageName())))
				.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string", getActivity().getPackageName())), 
				new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								if(isValidEmail(et3.getText().toString().toString()))
								{
									new SendAutoRegister().execute();
								}
								else
								{
									Toast.makeText(getActivity(), getResources().getString(R.string.emailValidation), Toast.LENGTH_LONG).show();
								}
							}                                           
				}).setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
		});
		AlertDialog alert = builder.create(); 
		alert.show();		
	}
		
	/* For Date Picker + */
	
		private void getDobDate() 
		{
			// The flag must be set before show, because the fragment reads it when building its
			// dialog.
			pickerFlags = "dob";
			DialogFragment newFragment = new DatePickerFragment();
		    newFragment.show(getFragmentManager(),"dob");
	    }
	
		private void getCheckinDate() 
		{
			// This is the check-in counterpart of getDobDate; its picker blocks past dates.
			pickerFlags = "checkin";
			 DialogFragment newFragment = new DatePickerFragment();
		     newFragment.show(getFragmentManager(),"checkin");
	    }
		
	/* For Date Picker + - */
	
	/* FOR EXTRACTING NATIONALITY FROM JSON+ */
		
		private void getNationalityList()
		{
			// The hint is added first so it is spinner position 0.
			nationality_list.add(getResources().getString(R.string.nationality_hint));
		try {
			// The raw resource is read whole, with lines joined by spaces, and is expected to hold
			// an object with a nationality array. For example,
			// {"nationality":[{"long_title":"X"}]} gives the list [hint, X].
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(getResources().getIdentifier("raw/nationality", "raw", getActivity().getPackageName()))));
			StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		      sb.append(line + " ");
		    }
		    String json = sb.toString();
		    
			JSONObject jObject = new JSONObject(json);
			JSONArray nation = jObject.getJSONArray("nationality");
			// If reading or parsing fails, the list keeps whatever was added before the failure,
			// at least the hint.
			for (int p = 0; p < nation.length(); p++) {
				JSONObject test = nation.getJSONObject(p);
				nationality_list.add(test.getString("long_title"));
			}
			reader.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		/* FOR EXTRACTING NATIONALITY FROM JSON+ */
	 
	private class MyAdapter extends ArrayAdapter<String>
		{

			public MyAdapter(Context context, int resource,
			        int textViewResourceId, ArrayList<String> nationality_list)
				{
					super(context, resource, textViewResourceId, nationality_list);
				}
			
			
			/**
			 * Each drop-down row is inflated fresh and its text is taken from nationality_list by
			 * position.
			 */
			public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
				{
				LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mySpinner = inflater.inflate(android.R.layout.simple_dropdown_item_1line, prnt, false);
				TextView br = (TextView)mySpinner.findViewById(android.R.id.text1);
				br.setText(nationality_list.get(position));
				return mySpinner;
				}
			/**
			 * The closed spinner shows the selected entry using the simple spinner item layout.
			 */
			public View getView(int pos, View cnvtView, ViewGroup prnt)
				{
				LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mySpinner = inflater.inflate(android.R.layout.simple_spinner_item, prnt, false);
				TextView br = (TextView)mySpinner.findViewById(android.R.id.text1);
				br.setText(nationality_list.get(pos));
				return mySpinner;
				}
		}
	
	public class SendAutoRegister extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The request runs off the UI thread. onPostExecute checks the shared exeption
				// string before it reads status.
				status = register.runRegister();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loader and overlay are cleared first, so they go away even when the fragment has
			// detached.
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			// When the fragment has detached, a pending error is cleared so a later task does not
			// show it.
			if (getActivity() == null) {
				exeption = "";
				return;
			}
			if(!exeption.equalsIgnoreCase(""))
			{
			try {
				Toast.makeText(getActivity(), handleException(getActivity(), exeption), Toast.LENGTH_LONG).show();
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
				exeption = "";
			}
			else{
		// A nor of 1 shows the message and closes the screen. A nor of 3 shows a DOWN dialog and
		// keeps the form open. Any other value shows an ERROR dialog and closes.
		if(status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), status.msg,
							Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
				else if(status.nor.equalsIgnoreCase("3")){
					showResult(getActivity(), status, DialogType.DOWN, "Auto Register");
				}
				else{
					showResult(getActivity(), status, DialogType.ERROR, "Auto Register");
					getActivity().finish();
				}
		}
		}
		
		@Override
		protected void onPreExecute() {
			
			// Clears the placeholder entry so it is not sent as a nationality.
			if(selectedNationality.equalsIgnoreCase("Nationality")){
				selectedNationality = "";
			}
			// The arguments go in this order: et1, et2, et3 email, tv1 birth date, et4,
			// nationality, et5, et6 voucher, tv2 check-in date, et7, et8, then hotelID. The views
			// are read here on the UI thread, before the background step.
			register = new com.selbelio.mHospitality.services.AutoRegister(et1.getText().toString(),
														et2.getText().toString(),
														et3.getText().toString(),
														tv1.getText().toString(),
														et4.getText().toString(),
														selectedNationality,
														et5.getText().toString(),
														et6.getText().toString(),
														tv2.getText().toString(),
														et7.getText().toString(),
														et8.getText().toString(),
														hotelID);
			// Shows progress and blocks input until onPostExecute undoes both.
			loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}
	}
	
	public class LoginTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the login test off the UI thread; its outcome is read in onPostExecute.
			object = runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(!exeption.equalsIgnoreCase("")){
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), handleException(getActivity(), exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				exeption = "";
			}
		
			else if (object.nor.equalsIgnoreCase("0")) {
				loginObject = new Login(settings.getString(
						USERNAME, ""), settings.getString(PASSWORD, ""), object.csrf, globals.hotelId,"android",regID);
				new LoginTask1().execute();
			}
			else
				if(SCREEN_ON){
					if(getActivity()==null)
						return;
					showWelcomeMsg(getActivity(), layout_2);
				}
		}
		@Override
		protected void onPreExecute() {
		}
	}
	
	public class LoginTask1 extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Uses the loginObject that LoginTask prepared just before starting this task.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(!exeption.equalsIgnoreCase("")){
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), handleException(getActivity(), exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				exeption = "";
			}
				else
				if(SCREEN_ON){
					if(getActivity()==null)
						return;
					showWelcomeMsg(getActivity(), layout_2);
				}
		}
		@Override
		protected void onPreExecute() {
			
		}
	}
}
