/*
 * Shows the signed-in customer's profile, fetched by a chain of background tasks that starts in
 * onResume. LoginTask first checks the session. If that check asks for a login, LoginTask1 logs in
 * again with the stored credentials. Either path ends in GetProfile, which fetches the profile and
 * its image and fills the views. The tasks share the fragment's fields and the static
 * Loader.exeption string, which each onPostExecute reads and clears to choose between a toast and
 * the normal result.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.CustomerShow;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class CustomerProfile extends Fragment
{
	
	// GUI Elements
	ProgressBar mProgress;
	/**
	 * Filled from the fetched profile in GetProfile.onPostExecute; all are looked up in
	 * onCreateView, so the tasks rely on the view already existing.
	 */
	TextView nickname,name,surname,gender,dob,nationality,email,social;
	ImageView image_profile;
	RelativeLayout layout_2;
			
	/**
	 * Created in onCreateView and used on the background thread by GetProfile to fetch the
	 * profile.
	 */
	CustomerShow customer;
	
	
	/**
	 * Built by LoginTask only when the session check asks for a login, then run by LoginTask1.
	 */
	Login loginObject;
	
	/**
	 * Key and value of the extra put on the SingleService intent when the edit menu item is
	 * chosen.
	 */
	String FLAG="flag";
	String PROFILE_EDIT="profile_edit";
	
	/**
	 * Written on the background thread in GetProfile and read on the UI thread once that task
	 * finishes.
	 */
	Objects.CustomerProfile profile;
	
	Objects.LoginAttempt log;
	/**
	 * Session-check result from LoginTest; its nor and csrf fields decide whether a fresh login
	 * runs.
	 */
	Objects.LoginAttempt object;
	
	Dialog overlayDialog;
	
	public CustomerProfile()
	{
	
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Without this, onCreateOptionsMenu is never called and the edit item does not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
			View rootView = inflater.inflate(R.layout.profile, container, false);
			// IDs are resolved by name at run time through getIdentifier rather than R constants;
			// a name missing from the resources yields 0.
			mProgress=(ProgressBar)rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
			// Hidden until a task's onPreExecute shows it.
			mProgress.setVisibility(View.GONE);
			
			layout_2=(RelativeLayout)rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
			layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
			
			
			nickname=(TextView)rootView.findViewById(getResources().getIdentifier("nickname", "id", getActivity().getPackageName()));
			name=(TextView)rootView.findViewById(getResources().getIdentifier("name", "id", getActivity().getPackageName()));
			surname=(TextView)rootView.findViewById(getResources().getIdentifier("surname", "id", getActivity().getPackageName()));
			social=(TextView)rootView.findViewById(getResources().getIdentifier("social", "id", getActivity().getPackageName()));
			gender=(TextView)rootView.findViewById(getResources().getIdentifier("gender", "id", getActivity().getPackageName()));		
			dob=(TextView)rootView.findViewById(getResources().getIdentifier("dob", "id", getActivity().getPackageName()));
			nationality=(TextView)rootView.findViewById(getResources().getIdentifier("nationality", "id", getActivity().getPackageName()));
			email=(TextView)rootView.findViewById(getResources().getIdentifier("email", "id", getActivity().getPackageName()));
		    image_profile=(ImageView)rootView.findViewById(getResources().getIdentifier("image_profile", "id", getActivity().getPackageName()));
		    
		    ActionBar actionBar = getActivity().getActionBar();
			// The title is wrapped in a font tag so that Html.fromHtml applies the colour from
			// Loader.actionBarColorText; that value is inserted after a '#', so it must be hex
			// digits only.
			actionBar.setTitle(Html.fromHtml("<font color='#"
					+ Loader.actionBarColorText
					+ "'>"
					+ getString(getResources().getIdentifier("profile_title", "string", getActivity().getPackageName()))
					+ "</font>"));
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			customer=new CustomerShow();	
            
			// Consume all touches so they don't reach views underneath
			rootView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	event.getAction();
		            return true;
		        }
		    });
			
			getActivity().setTitle(Html.fromHtml("<font color='#"
					+ Loader.actionBarColorText
					+ "'>"
					+ getString(getResources().getIdentifier("profile_title", "string", getActivity().getPackageName()))
					+ "</font>"));
			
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
				
		// DreamsCategoryHolder switches the bar to tab mode, so it is reset here to keep those
		// tabs off this screen.
		if(getActivity().getActionBar().getNavigationMode()==ActionBar.NAVIGATION_MODE_TABS)
		{
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		// Only a stored username starts the chain LoginTask, then LoginTask1 if needed, then
		// GetProfile; with an empty username the views stay empty.
		if(!Loader.username.equalsIgnoreCase(""))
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
		// Detaching this fragment also ends its hosting activity.
		getActivity().finish();
		super.onDetach();
	}
	
	public class GetProfile extends AsyncTask<Void, Void, Void>
	{

		
		public GetProfile()
		{
			
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{			
			// Runs off the UI thread; onPostExecute chooses between the error toast and filling
			// the views only by checking Loader.exeption.
			profile=customer.runCustomerShow();	
			try
			{
				// Exceptions from the image download are caught here so the task still reaches
				// onPostExecute.
				final Bitmap bt=getBitmapFromURL(profile.file);
				// A view may be changed only on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						image_profile.setImageBitmap(bt);
					}
				});
			}
			catch(Exception e)
			{
				
			}
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{	
			mProgress.setVisibility(View.GONE);
			// Loader.exeption is shared static state; it is cleared after reporting so the next
			// task does not report the same error again.
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{	
					nickname.setText(profile.nickname);
         			name.setText(profile.name);
         			surname.setText(profile.surname);
         			 
         			// Gender codes: "0" shows nothing, "1" shows MALE, and any other value shows
         			// FEMALE.
         			if(profile.gender.equalsIgnoreCase("0"))
         			{
         				gender.setText("");
         			}
         			else if(profile.gender.equalsIgnoreCase("1"))
         			{
         				gender.setText("MALE");
         			}
         			else
         			{
         				gender.setText("FEMALE");
         			}
         			if(profile.social)
         			{
         				social.setText("Yes");
         			}
         			else
         			{
         				social.setText("No");
         			}
         			// dob holds a year of birth and the field shows an age, the current year minus
         			// that year, so a 35-year difference shows 35; parseInt throws on a
         			// non-numeric value.
         			if(profile.dob.equalsIgnoreCase(""))
         			{
         				dob.setText("");
         			}
         			else
         			{
         				int yearofBirth=Integer.parseInt(profile.dob);
         				Calendar calendar=Calendar.getInstance();
         				int year=calendar.get(Calendar.YEAR);
		         		int age = year-yearofBirth;
		         		dob.setText(String.valueOf(age));
         			}
         			
         			// The literal string "null" is treated as no nationality and shown blank.
         			if(profile.nationality.equalsIgnoreCase("null"))
         			{
         				nationality.setText("");
         			}
         			else
         			{
         				nationality.setText(profile.nationality);
         			}
         			email.setText(profile.email);
	    
			}
		}
	
	}
			
	public class LoginTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			object=LoginTest.runLoginTest();
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			// The bar stays visible through LoginTask1 and is hidden in GetProfile.onPostExecute.
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				// The fragment may have been detached while the request ran, and without a host
				// there is nothing to update.
				if(getActivity()==null)
					return;
				// nor equal to "0" triggers a fresh login before the profile is loaded, using the
				// stored username and password and the csrf token just received.
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject=new Login(Loader.settings.getString(Loader.USERNAME, ""),
							 Loader.settings.getString(Loader.PASSWORD, ""),
							 object.csrf,
							 Loader.globals.hotelId,
							 "android",
							 Loader.regID);
					
					new LoginTask1().execute();
				}
				else
				{
					// Loader.SCREEN_ON decides whether the welcome message is shown over layout_2.
					if(Loader.SCREEN_ON)
					{
						Loader.showWelcomeMsg(getActivity(),layout_2);
					}
					
					new GetProfile().execute();
				}
			}
		}
	
	}
	
	public class LoginTask1 extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			log=loginObject.runLogin();
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{	
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON)
				{
					Loader.showWelcomeMsg(getActivity(),layout_2);
				}
				
				new GetProfile().execute();
			}
		}
	
	}
	
	public void disableAnyInput(boolean status)
	{
		if(status)
		{
			overlayDialog = new Dialog(getActivity(),
					android.R.style.Theme_Panel);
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
		// Adds the menu resource named "edit"; its action_edit item is handled in
		// onOptionsItemSelected.
		inflater.inflate(getResources().getIdentifier("edit", "menu", getActivity().getPackageName()), menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		int menuBtnId = getResources().getIdentifier("action_edit", "id", getActivity().getPackageName());

		if (item.getItemId() == menuBtnId)
		{
			// Opens SingleService with the flag extra; any other item falls through to the default
			// handling.
			Intent next=new Intent(getActivity(),SingleService.class);
			next.putExtra(FLAG, PROFILE_EDIT);
			startActivity(next);
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

	    return handled;
	}
	
	/**
	 * Downloads and decodes an image. It returns null when the URL is malformed or the connection
	 * or read fails, and BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src)
	{ 
		    Bitmap bitmap = null;
		    try{
		    URL url = new URL(src);
		    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    try {
		    	connection.setDoInput(true);
		    	connection.connect();
		    	InputStream input = connection.getInputStream();
		    	try {
		    		bitmap = BitmapFactory.decodeStream(input);
		    	} finally {
		    		// The nested finally blocks close the stream before disconnecting, whether the
		    		// read succeeds or fails.
		    		input.close();
		    	}
		    } finally {
		    	connection.disconnect();
		    }
		    
		    
	    } catch (IOException e)
	    {
          e.printStackTrace();	          
		}
	    return bitmap;
	}  
}
