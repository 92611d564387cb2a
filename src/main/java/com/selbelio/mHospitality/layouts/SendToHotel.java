/*
 * Lets a guest pick a message category and send a typed message to the hotel. Each time the view
 * is created, and on resume when a username is stored, LoginTask checks the session with
 * LoginTest. If the result's nor is "0", LoginTask1 logs in again first. Both paths end in
 * getCategory, which fills the spinner. Choosing an item stores its id in selectedCategory, and
 * the send menu action checks the input before SendMessageToHotel runs. Every task reads the
 * static Loader.exeption after its call, shows it as a toast when it is non-empty, and resets it
 * to "".
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.MessageCategories;
import com.selbelio.mHospitality.services.SendMessageRoomToHotel;

import java.util.ArrayList;

import org.json.JSONException;

public class SendToHotel extends Fragment {
	
	
	/**
	 * Full-screen panel dialog that covers the fragment while a send is running. It is created by
	 * disableAnyInput(true), and disableAnyInput(false) dismisses it, so the false call depends on
	 * an earlier true call.
	 */
	Dialog overlayDialog;
	
	/**
	 * Built by LoginTask only when the session check returns nor "0". LoginTask1 then uses it in
	 * the background.
	 */
	Login loginObject;
	
	/**
	 * Recreated in SendMessageToHotel.onPreExecute from the current text and category, then run in
	 * doInBackground.
	 */
	SendMessageRoomToHotel sendMessage;
	
	MessageCategories categories;
		
    
    ArrayAdapter<Objects.ReceiveTypeId> adapter;
    Spinner list;
    
    /**
     * object holds the LoginTest result; its nor and csrf fields decide the next step in
     * LoginTask.
     */
    Objects.LoginAttempt object, log;
    
    
    RelativeLayout layout_2;
    EditText et;
    
    /**
     * Id of the chosen category. An empty string means none is chosen, and the send action then
     * refuses to send.
     */
    String selectedCategory = "";
	
	ProgressBar loading;
	
	
	Objects.Generic status;
	
    
    /**
     * Categories shown in the spinner, replaced as a whole by getCategory. Its index is also the
     * spinner position.
     */
    ArrayList<Objects.ReceiveTypeId> itemList = new ArrayList<Objects.ReceiveTypeId>();
    	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is not called, and the send button never appears.
		setHasOptionsMenu(true);
		
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.send_messsage_to_hotel, container, false);		
		
		// Views, strings and menu ids in this class are resolved by resource name at runtime with
		// getIdentifier against the activity's package, not through R constants.
		layout_2 = (RelativeLayout) rootView.findViewById(
				getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity ().getPackageName ()));
        
        list = (Spinner) rootView.findViewById(getResources().getIdentifier("list", "id", getActivity ().getPackageName ()));
        
    	loading = (ProgressBar) rootView.findViewById(getResources().getIdentifier
    					("loader", "id", getActivity ().getPackageName ()));
    	// The loader stays hidden until a task's onPreExecute shows it.
    	loading.setVisibility(View.GONE);    	
    	
    	
    	// Starts the login-check chain. onResume also starts one when a username is stored, so a
    	// single display can run the chain twice.
    	new LoginTask().execute();
    	
    	
    	list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The position indexes itemList, so picking the second entry stores
				// itemList.get(1).id.
				selectedCategory = itemList.get(position).id;		
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				selectedCategory = "";
				
			}
		});
        
        
        ActionBar ab = getActivity().getActionBar();
        
        // The title text is wrapped in a font tag colored with the hex value in
        // Loader.actionBarColorText, so Html.fromHtml renders it in that color. The subtitle below
        // is built the same way.
        ab.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + 
        		getString(getResources().getIdentifier("messages_category_title", "string", 
        				getActivity ().getPackageName ())) + "</font>"));
        ab.setSubtitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + 
        		getString(getResources().getIdentifier("m2h_title", "string", 
        				getActivity ().getPackageName ())) + "</font>"));
        
      
      // Touching outside the text field hides the soft keyboard
      rootView.setOnTouchListener(new View.OnTouchListener()
     {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideSoftKeyboard();
                }
                // Returning true consumes every touch on the root view, not only ACTION_DOWN.
                return true;
            }
     });
    	
    	// The activity title gets the same colored text as the action bar title.
    	getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + 
    			getString(getResources().getIdentifier("messages_category_title", "string", 
    					getActivity ().getPackageName ())) + "</font>"));
		
		
		return rootView;
	}
	 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Makes the action bar use standard navigation, without tabs, while this screen is shown.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS ) {
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		// The login chain reruns on resume only when Loader.username is non-empty.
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
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
		
	/**
	 * true shows an empty Theme_Panel dialog on top of the fragment so that it takes the input. It
	 * is cancelable, so the back key can close it early. false dismisses it.
	 */
	public void disableAnyInput(boolean status) {

		if(status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);  
			overlayDialog.setCancelable(true); 
			overlayDialog.show(); 
		}
		else {
			overlayDialog.dismiss();
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(getResources().getIdentifier("send", "menu", getActivity ().getPackageName ()), menu);
        
        // The send item's icon is replaced with the btn_send drawable, looked up by name.
        MenuItem send = menu.findItem(R.id.action_send);
        
        send.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity ().getPackageName ()));
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle action buttons
	    int itemId = item.getItemId();
	    // The item id is compared with the id resolved by name for action_send.
	    int menuBtnId1 = getResources().getIdentifier("action_send", "id", getActivity ().getPackageName ());
	    if(itemId == menuBtnId1) {
	    	// The category is checked before the text. For example, with a category chosen and
	    	// empty text, only missingMandatoryText runs. Text made only of spaces counts as
	    	// non-empty and is sent.
	    	if(selectedCategory.equalsIgnoreCase(""))
	    		missingMandatoryDataDate();
	    	else if(et.getText().toString().equalsIgnoreCase(""))
	    		missingMandatoryText();
	    	else {
	    		new SendMessageToHotel().execute();
	    	}
	    	
	    	// true is returned even when a check fails, so the send action is always treated as
	    	// handled.
	    	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Shows the m2h_missing_category message with an OK button that only closes the alert.
	 */
	private void missingMandatoryDataDate() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText 
				(getResources().getIdentifier("m2h_missing_category", "string", getActivity ().getPackageName ())))
		.setPositiveButton(getResources().getText 
				(getResources().getIdentifier("btn_ok", "string", getActivity ().getPackageName ())), 
				new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });

		AlertDialog alert = builder.create();

		alert.show();
		
	}
	
	/**
	 * Same alert as missingMandatoryDataDate, but with the m2h_missing_comment message.
	 */
	private void missingMandatoryText() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText 
				(getResources().getIdentifier("m2h_missing_comment", "string", getActivity ().getPackageName ())))
		.setPositiveButton(getResources().getText 
				(getResources().getIdentifier("btn_ok", "string", getActivity ().getPackageName ())), 
				new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });

		AlertDialog alert = builder.create();

		alert.show();
		
	}		
	
	/**
	 * onPreExecute reads the text and category on the UI thread, doInBackground makes the call,
	 * and onPostExecute reacts to status on the UI thread.
	 */
	public class SendMessageToHotel extends AsyncTask<Void, Void, Void> {
    	
    	@Override
        protected Void doInBackground(Void... params) {
            try {
				// If a JSONException is thrown, it is printed and status keeps whatever value it
				// held before.
				status = sendMessage.runSendMessageRoomToHotel();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            
        	// The loader and overlay are cleared before the detached check, so they are removed on
        	// every path.
        	loading.setVisibility(View.GONE);
        	disableAnyInput(false);
        	
        	// When the fragment is detached, the pending error is cleared so that a later task
        	// does not show it.
        	if(getActivity() == null) {
        		Loader.exeption = "";
        		return;
        	}
        	
        	// A non-empty Loader.exeption means the service call recorded an error.
        	// handleException turns it into a message, and the reset lets the next task start
        	// clean.
        	if(!Loader.exeption.equalsIgnoreCase("")) {
    			
    			try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
    			
    			Loader.exeption = "";
    		}
        	else {
        		// nor "1" shows msg and closes the activity. "3" shows a DOWN result dialog, and
        		// any other value shows an ERROR dialog.
        		if(status.nor.equalsIgnoreCase("1")) {
	    			Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
	    			getActivity().finish();
	    		}
	    		else if (status.nor.equalsIgnoreCase("3")) {
	    			Loader.showResult(getActivity(), status, 
	    					Loader.DialogType.DOWN, "Send message to hotel");
	    		}
        		else {
	    			Loader.showResult(getActivity(), status, 
	    					Loader.DialogType.ERROR, "Send message to hotel");
	    		}
        	}
        }


        @Override
        protected void onPreExecute() {
           
        	sendMessage = new SendMessageRoomToHotel(et.getText().toString(), 
        			selectedCategory);        	
        	loading.setVisibility(View.VISIBLE);
        	disableAnyInput(true);
        }

    }

	
	/**
	 * Both view methods inflate a new platform row each time, ignore convertView, and read the
	 * name from itemList by position. This matches the spinner only because the adapter is built
	 * from itemList.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.ReceiveTypeId> {
        public MyAdapter(Context context, int resource, int textViewResourceId, 
        		ArrayList<Objects.ReceiveTypeId> types) {
            super(context, resource, textViewResourceId, types);
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            
            LayoutInflater inflater = (LayoutInflater) getActivity ().getSystemService(
      			  Context.LAYOUT_INFLATER_SERVICE);
      		
      		View row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
      		  
      		TextView tv = (TextView) row.findViewById(android.R.id.text1);
      		
      		tv.setText(itemList.get(position).name);
      		
            
            return row;
            
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
         			  Context.LAYOUT_INFLATER_SERVICE);
         		
         		View row = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
         		  
         		TextView tv = (TextView) row.findViewById(android.R.id.text1);
         		
         		tv.setText(itemList.get(position).name);
         		
               
               return row;
        }

    }
	
	/**
	 * Fetches the categories in the background. On success it replaces itemList and installs a new
	 * adapter, and in both branches it hides the loader.
	 */
	public class getCategory extends AsyncTask<Void, Void, Void> {
    	private ArrayList<Objects.ReceiveTypeId> fetched;
    	
    	@Override
        protected Void doInBackground(Void... params) {

            fetched = categories.runMessageCategories();

            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	
        	if(!Loader.exeption.equalsIgnoreCase("")) {
    			
    			try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
    			
    			Loader.exeption = "";
    		}
        	else {
        		itemList = fetched;
        		// The adapter and the spinner listener both read itemList by position, so their
        		// positions match only because the adapter is built from the list just assigned
        		// above.
        		list.setAdapter(new MyAdapter(getActivity(), android.R.layout.simple_spinner_item, 
		    			0, itemList));
        	}
        	
        	loading.setVisibility(View.GONE);
		    	
        }


        @Override
        protected void onPreExecute() {
        	
        	categories = new MessageCategories();
        	
        	loading.setVisibility(View.VISIBLE);

        }

    }
	
	
	/**
	 * Runs LoginTest. A nor of "0" builds a Login from the stored username and password, the csrf
	 * from the result, the hotel id, the "android" string and Loader.regID, then runs LoginTask1.
	 * Any other nor goes straight to the welcome message and the category fetch.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
    	
    	@Override
        protected Void doInBackground(Void... params) {

            object = LoginTest.runLoginTest();
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	
        	if(!Loader.exeption.equalsIgnoreCase("")) {
    			
    			try {
					// On the error path the toast is skipped when detached, but the error is still
					// reset.
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
    			
    			Loader.exeption = "";
    		}
    		else {		    		
	    		// The detached check comes before object is read or any follow-up task starts.
	    		if(getActivity()==null)
	    			return;
	    		if(object.nor.equalsIgnoreCase("0")) {
		    			
		    			loginObject = new Login (Loader.settings.getString (Loader.USERNAME, ""), 
			    			Loader.settings.getString (Loader.PASSWORD, ""), 
			    			object.csrf, Loader.globals.hotelId, "android", Loader.regID);
		    			
		    			new LoginTask1().execute();		    		
    			}
	    		else {
	    			
	    			// The welcome message is shown in layout_2 only when Loader.SCREEN_ON is set.
	    			if(Loader.SCREEN_ON) {
	    				Loader.showWelcomeMsg(getActivity(), layout_2);
	    			}
	    			
	    			new getCategory().execute();	    			
    			}
    		}		
        }


        @Override
        protected void onPreExecute() {
        }

    }
	
	/**
	 * Runs the login built by LoginTask. On success it follows the same welcome-message and
	 * category steps as LoginTask's non-"0" branch.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
    	
    	@Override
        protected Void doInBackground(Void... params) {

            log = loginObject.runLogin();		
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	
        	if(!Loader.exeption.equalsIgnoreCase("")) {
    			
    			try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
    			
    			Loader.exeption = "";
    		}
    		else {
		        if(getActivity()==null)
		        	return;
	        
		        if(Loader.SCREEN_ON) {
		    		Loader.showWelcomeMsg(getActivity(), layout_2);
		    	}
		        
		        new getCategory().execute();
    		
    		}
    		
        }


        @Override
        protected void onPreExecute() {
        }

    }
	
	
	
private void hideSoftKeyboard() {

	    // The keyboard is hidden only when the focused view is an EditText, using et's window
	    // token.
	    if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){

	        InputMethodManager imm = (InputMethodManager) 
	        		getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

	        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

	    }

	}
	
}
