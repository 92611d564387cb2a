/*
 * Shows the messages of one category, chosen by name, and lets the user reply to it and delete
 * selected messages. On resume, when a username is stored, LoginTask checks the session and
 * LoginTask1 logs in again if needed. Both paths end by starting GetMyMessages, which resets the
 * lists, fetches every category, keeps the selected one and binds it through MyAdapter. Reply and
 * deleteMessages call their services and, on result code "1", start GetMyMessages again to reload.
 * Delete mode is carried by three flags read by the menu callbacks and the adapter, while
 * checked_list holds one checkbox state per list position.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.MessageDelete;
import com.selbelio.mHospitality.services.MessageReply;
import com.selbelio.mHospitality.services.MyMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * State lives in fields shared between UI callbacks and the AsyncTask subclasses: each
 * doInBackground writes fields such as messagesList or gen, and the matching onPostExecute reads
 * them on the UI thread.
 */
public class SelectedMessageCategory extends Fragment {

	/**
	 * Holder of the row most recently bound in MyAdapter.getView; it is reassigned on every call,
	 * so it only has meaning inside that call.
	 */
	ViewHolder holder;
	
	ProgressBar mProgress;
	
	ListView listView;
	
	EditText et;
	
	ImageView send;
	
	// get data from webservice
	MyMessages messages = null;
	
	/**
	 * Built in Reply.onPreExecute from the typed text and the target message id, then run in
	 * doInBackground.
	 */
	MessageReply reply;
	
	/**
	 * Built in deleteMessages.doInBackground from the ids of the checked rows.
	 */
	MessageDelete delete;
	
	// store all categories
	ArrayList<Objects.MessageMyCategory> messagesList = new ArrayList<Objects.MessageMyCategory>();
	
	// store only selected category messages
	ArrayList<Objects.MessageMyItem> selectedCategoryMessagesList = new ArrayList<Objects.MessageMyItem>();
	
	// store true values for checkboxes
	// because at delete we need to know which messages was checked
	ArrayList<Boolean> checked_list = new ArrayList<Boolean>();
	
	// helper to dynamically add date in items
	ArrayList<String> sameDateList = new ArrayList<String>();
	
	/**
	 * One-shot flag: onPrepareOptionsMenu inflates the delete menu while it is true and clears it
	 * straight away.
	 */
	boolean deleteFlag = false;
	/**
	 * When false, onCreateOptionsMenu inflates nothing, so only the items added in
	 * onPrepareOptionsMenu can appear.
	 */
	boolean standarMenu = true;
	
	/**
	 * Result of the last delete or reply call, shared by both tasks; its nor code picks the
	 * outcome shown in onPostExecute.
	 */
	Objects.Generic gen = null;
	
	/**
	 * Read by MyAdapter.getView and the item click listener; true means rows show checkboxes and a
	 * tap on a row toggles its box.
	 */
	boolean showCheckButtons = false;
	
	/**
	 * Result of LoginTest; its nor code decides whether LoginTask1 runs, and its csrf value is
	 * passed to Login.
	 */
	Objects.LoginAttempt object;
	Dialog overlayDialog;
	
	Login loginObject;
	Objects.LoginAttempt log;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		Bundle bundle = this.getArguments();
		// Missing arguments default to an empty string, but getArguments itself must be non-null
		// because bundle is used without a check.
		selectedCategoryID = bundle.getString("categoryID", "");
		selectedCategoryNAME = bundle.getString("categoryNAME", "");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.selected_message_category, container, false);
		// Views are resolved by resource name at runtime; getIdentifier returns 0 when a name does
		// not exist in the package resources.
		layout_2 = (RelativeLayout) rootView.findViewById(this.getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		listView = (ListView) rootView.findViewById(this.getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		et = (EditText) rootView.findViewById(this.getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));
		send = (ImageView) rootView.findViewById(this.getResources().getIdentifier("send", "id", getActivity().getPackageName()));
		send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text opens the missing-comment dialog instead of sending; text made only
				// of spaces is not empty here and is sent.
				if(et.getText().toString().equalsIgnoreCase("")){
					missingMandatoryData();
				}else{
					new Reply().execute();
				}
			}
		});
		mProgress = (ProgressBar) rootView.findViewById(this.getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		// The loader stays hidden until GetMyMessages or Reply shows it in its onPreExecute.
		mProgress.setVisibility(View.GONE);
		
		// actionBar
		ActionBar actionBar = getActivity().getActionBar();
		// Loader.actionBarColorText is placed straight after the '#' in a font tag, so it must be
		// a hex colour without the hash for Html.fromHtml to colour the title.
		actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + selectedCategoryNAME  + "</font>"));
		actionBar.setSubtitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + this.getResources().getString(R.string.messages)  + "</font>"));
		getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + selectedCategoryNAME  + "</font>"));
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	String selectedCategoryID = "";
	String selectedCategoryNAME = "";
	RelativeLayout layout_2;

	@Override
	public void onResume() {
		// Tab navigation left from a previous screen is switched back to standard before this
		// screen loads.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Loading only starts with a stored username; with an empty one no task runs and the list
		// keeps whatever it showed before.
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
	
	public void disableAnyInput(boolean status){
		if(status){
			// A cancelable panel-themed dialog is shown over the activity while status is true;
			// false dismisses the dialog from the latest true call, so a true call must come first
			// or overlayDialog is null.
			overlayDialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else{
			overlayDialog.dismiss();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    
		// The standard menu, with its delete icon swapped for the edit drawable, appears only
		// outside delete mode.
		if (standarMenu) {
			inflater.inflate(this.getResources().getIdentifier("selected_category", "menu", getActivity().getPackageName()),
					menu);
			final MenuItem item = menu.findItem(R.id.action_delete);
			item.setIcon(this.getResources().getIdentifier("btn_edit", "drawable", getActivity()
					.getPackageName()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Menu ids are looked up by name and compared with the tapped item; an unmatched item goes
		// to the superclass, whose result is returned.
		final int delete = getResources().getIdentifier("action_delete", "id", getActivity().getPackageName());
		
		final int menuDelete = getResources().getIdentifier("action_menu_delete", "id", getActivity().getPackageName());
		
		final int close = getResources().getIdentifier("action_close", "id", getActivity().getPackageName());
		
		boolean ok = true;

		if(item.getItemId() == delete){
			showAllCheckBoxesForDelete(listView);
		}else if(item.getItemId() == menuDelete){
			deleteSelectedMessages();
		}else if(item.getItemId() == close){
			hideAllCheckBoxesAndMenus(listView);
		}else{
			ok = super.onOptionsItemSelected(item);
		}

		return ok;
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// in delete mode, show the delete menu items
		if (deleteFlag) { 
			deleteFlag = false;
				getActivity().getMenuInflater().inflate(this.getResources().getIdentifier("messages_category_delete", "menu", getActivity().getPackageName()),menu);
				
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	private void showAllCheckBoxesForDelete(ListView list){
		showCheckButtons = true;
		standarMenu = false;
		deleteFlag = true;
		// invalidateOptionsMenu makes the framework rebuild the menu, so onCreateOptionsMenu skips
		// the standard items and onPrepareOptionsMenu adds the delete items.
		getActivity().invalidateOptionsMenu();
		for(int l=0; l<checked_list.size();l++){
			checked_list.set(l, false);
		}
		int count = list.getChildCount();
		// Only rows currently attached to the ListView are changed here; rows bound later pick up
		// visibility from showCheckButtons in getView. Every checked_list entry was just set to
		// false, so each box starts unchecked.
		for(int i=0;i<count; i++){
			View child = list.getChildAt(i);
			CheckBox cb11 = (CheckBox) child.findViewById(R.id.check);
			cb11.setVisibility(View.VISIBLE);
			cb11.setChecked(checked_list.get(i));
		}
	}
	
	private void deleteSelectedMessages(){
		for(int i=0; i< checked_list.size(); i++){
			if(checked_list.get(i)){
				// delete is called, delete action will handle the rest, 
				// 1) get what messages was deleted
				// 2) call get data again and reload list
				// 3) hide all menu and checkboxes
				new deleteMessages().execute();
				// Stopping at the first checked entry starts a single delete task; with no box
				// checked, nothing happens.
				break;
			}
		}
	}
	
	private void hideAllCheckBoxesAndMenus(ListView list){
		showCheckButtons = false;
		deleteFlag = false;
		standarMenu = true;
		// Flags are restored before the rebuild so the standard menu returns and the delete items
		// are left out.
		getActivity().invalidateOptionsMenu();
		for(int l=0; l<checked_list.size();l++){
			checked_list.set(l, false);
		}
		int count = list.getChildCount();
		// Attached rows are hidden directly because getView only ever makes a checkbox visible and
		// never hides it.
		for(int i=0;i<count; i++){
			View child = list.getChildAt(i);
			CheckBox cb11 = (CheckBox) child.findViewById(R.id.check);
			cb11.setVisibility(View.GONE);
		}
	}
	
	public class deleteMessages extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> id_list = new ArrayList<Integer>();
			// checked_list indexes line up with selectedCategoryMessagesList because GetMyMessages
			// adds one false per message; each id must be a numeric string for parseInt.
			for(int i=0; i<checked_list.size(); i++){
				if(checked_list.get(i)){
					id_list.add(Integer.parseInt(selectedCategoryMessagesList.get(i).id));
				}
			}
			delete = new MessageDelete(id_list);
			try {
				gen = delete.runMessageDelete();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			showCheckButtons = false;
			deleteFlag = false;
			standarMenu = true;
			getActivity().invalidateOptionsMenu();
			// Besides repeating the flag resets above, this clears checked_list and hides the
			// checkboxes of attached rows.
			hideAllCheckBoxesAndMenus(listView);
			getActivity().setProgressBarIndeterminateVisibility(false);
			// Code "1" shows the service message and reloads the list, "3" shows the DOWN dialog,
			// any other code shows the ERROR dialog, and a null gen shows nothing.
			if(gen!=null && gen.nor.equalsIgnoreCase("1")){
				Toast.makeText(getActivity(), gen.msg, Toast.LENGTH_LONG).show();
				new GetMyMessages().execute();
			}else if(gen!=null && gen.nor.equalsIgnoreCase("3")){
				Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN, "Delete messages");
			}else{
				if(gen!=null)
					Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR, "Delete messages");
			}
		}
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			
		}
	}
		
	
	public class GetMyMessages extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread and replaces the list made in onPreExecute; a null
			// result is kept and handled in onPostExecute.
			messagesList = messages.runMyMessages();
			if(messagesList!=null){
				// Categories are matched by the name passed in the arguments, not by the category
				// ID.
				selectedCategoryMessagesList = getMessagesFromSelectedCategory(selectedCategoryNAME);
				for(int i=0; i< selectedCategoryMessagesList.size(); i++){
					// One false per message keeps checked_list aligned with
					// selectedCategoryMessagesList and with adapter positions.
					checked_list.add(false);
				}
				
				try {
					// A date that does not parse aborts the helper; the exception is logged and
					// sameDateList is not replaced for this load.
					sameDateList = setupHelperDateList(selectedCategoryMessagesList);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// Loader.exeption is a shared error string; a non-empty value wins over every other
			// outcome and is cleared after its toast.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
	        	Loader.exeption = "";
	        }else if(messagesList == null){
				Toast.makeText(getActivity(), getString(R.string.noMessages), Toast.LENGTH_LONG).show();
				// A null fetch shows a toast and leaves the screen; an empty category leaves it
				// silently by popping the back stack.
				getActivity().getFragmentManager().popBackStack();
			}else if(selectedCategoryMessagesList.size() ==0){
				getActivity().getFragmentManager().popBackStack();
			}else{
				listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, selectedCategoryMessagesList));
				// Selecting count minus one scrolls to the last message; with five messages,
				// position 4 is selected. The second adapter wraps the same list, so its count
				// matches the one just set.
				listView.setSelection(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, selectedCategoryMessagesList).getCount()-1);
			}
		}
		@Override
		protected void onPreExecute() {
			// Fresh lists are created on the UI thread before every fetch. This stops checked_list
			// from growing across reloads and stops old positions from being reused; the rows that
			// read them go until the fetch sets a new adapter.
			listView.setAdapter(null);
			messages = new MyMessages();
			messagesList = new ArrayList<Objects.MessageMyCategory>();
			selectedCategoryMessagesList = new ArrayList<Objects.MessageMyItem>();
			checked_list = new ArrayList<Boolean>();
			mProgress.setVisibility(View.VISIBLE);
		}
	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected Void doInBackground(Void... params)
		{
			// Result is stored in object for onPostExecute to read on the UI thread.
			object = LoginTest.runLoginTest();
			return null;
        }
		@Override
        protected void onPostExecute(Void result)
        {
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
	        	Loader.exeption = "";
			}else{
				// If the fragment was detached while the task ran, nothing further happens.
				if(getActivity()==null)
					return;
				// Code "0" builds a full login from the stored username and password plus the csrf
				// value from the test and runs it before fetching; any other code fetches straight
				// away.
				if(object.nor.equalsIgnoreCase("0")){
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), 
											Loader.settings.getString(Loader.PASSWORD, ""), 
											object.csrf, 
											Loader.globals.hotelId,
											"android",
											Loader.regID);
					new LoginTask1().execute();
				}else{
					// The welcome message is shown in layout_2 only while Loader.SCREEN_ON is
					// true.
					if (Loader.SCREEN_ON) { Loader.showWelcomeMsg(getActivity(), layout_2);	}
					new GetMyMessages().execute();
				}
			}
        }
		@Override
		protected void onPreExecute()
		{
		}
	}
	
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		@Override
        protected Void doInBackground(Void... params)
		{
			// Result is stored in log; this task then only checks Loader.exeption before fetching.
			log = loginObject.runLogin();
			return null;
        }
		@Override
        protected void onPostExecute(Void result)
        {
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
				if (Loader.SCREEN_ON) { Loader.showWelcomeMsg(getActivity(), layout_2);	}
				new GetMyMessages().execute();
			}
        }
		@Override
		protected void onPreExecute()
		{
		}
	}
	
	/**
	 * Builds a list parallel to the messages: the first entry is a day header formatted as
	 * "dd/MM/yy EEE", and each later entry is empty when its message falls on the same day as the
	 * one before, or a new header otherwise. Two messages on one day followed by one on the next
	 * day give header, empty string, header. Every receivedAt must match "dd/MM/yy HH:mm" or a
	 * ParseException is thrown to the caller.
	 */
	private ArrayList<String> setupHelperDateList(ArrayList<Objects.MessageMyItem> list) throws ParseException{
		ArrayList<String> lista = new ArrayList<String>();
		Date lastDate = null;

		for(int i=0; i<list.size(); i++){
			if(lastDate == null){
				lastDate = new SimpleDateFormat("dd/MM/yy HH:mm").parse(list.get(i).receivedAt);
				lista.add(new SimpleDateFormat("dd/MM/yy EEE").format(lastDate));
			}else{
				Date nextDate = new SimpleDateFormat("dd/MM/yy HH:mm").parse(list.get(i).receivedAt);
				
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(nextDate);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(lastDate);
				// Comparing year and day of year ignores the hour and minute, so 09:00 and 23:59
				// on the same day count as the same day.
				boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
		                          cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
				
				if(sameDay){
					lista.add("");
				}else{
					lista.add(new SimpleDateFormat("dd/MM/yy EEE").format(nextDate));
				}
				// Each message is compared with the one directly before it, not with the last
				// header shown.
				lastDate = new SimpleDateFormat("dd/MM/yy HH:mm").parse(list.get(i).receivedAt);
			}
		}
		return lista;
	}
	
	/**
	 * Returns a new list with the messages of the first category whose name equals the argument,
	 * ignoring case; no match gives an empty list.
	 */
	private ArrayList<Objects.MessageMyItem> getMessagesFromSelectedCategory(String id){
		
		ArrayList<Objects.MessageMyItem> list = new ArrayList<Objects.MessageMyItem>();
		
		for(int i=0; i<messagesList.size();i++){
			Objects.MessageMyCategory category = messagesList.get(i);
			if(category.name.equalsIgnoreCase(id)){
				for(int l=0; l< category.messages.size(); l++){
					list.add(category.messages.get(l));
				}
				break;
			}
		}
		
		return list;
	}
	
	
	/*
	 * Show dialog
	 * */
	private void missingMandatoryData()
	{
		// Text and button label are resolved by resource name; the dialog only closes itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("m2r_missing_comment", "string", getActivity().getPackageName())))
			   .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener(){
			   
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public class Reply extends AsyncTask<Void, Void, Void> {
		
		@Override
        protected Void doInBackground(Void... params)
		{
			try {
				// A JSONException is logged and leaves gen holding whatever it held before this
				// call.
				gen = reply.runMessageReply();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
        }
		@Override
        protected void onPostExecute(Void result)
        {
			mProgress.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
	        	Loader.exeption = "";
			}else{
				// Codes follow the same mapping as delete: "1" clears the input, shows the service
				// message and reloads the list.
				if(gen.nor.equalsIgnoreCase("1")){
					et.setText("");
					Toast.makeText(getActivity(), gen.msg, Toast.LENGTH_LONG).show();
					new GetMyMessages().execute();
				}else if(gen.nor.equalsIgnoreCase("3")){
					Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN, "Reply messages");
				}else{
					Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR, "Reply messages");
				}
			}
        }
		@Override
		protected void onPreExecute()
		{
			// reply to the first incoming message of the category
			String mId = "";
			for(int i=0; i<selectedCategoryMessagesList.size();i++){
				if(selectedCategoryMessagesList.get(i).incoming){
					mId = selectedCategoryMessagesList.get(i).id;
					break;
				}
			}
			
			// When no message in the category is incoming, mId stays empty and is passed to
			// MessageReply as is.
			reply = new MessageReply(et.getText().toString(), mId);
			
			mProgress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds each message with its time, an optional day header from sameDateList and a checkbox
	 * whose state lives in checked_list.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.MessageMyItem> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Objects.MessageMyItem> list) {
			super(context, resource, textViewResourceId, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// A row is inflated fresh whenever it has no tag; the holder is built from the new
			// row's views.
			if (row == null || row.getTag() == null){
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				row = inflater.inflate(getResources().getIdentifier("selected_category_item", "layout", getActivity().getPackageName()), parent, false);
				
				holder.line = (TextView) row.findViewById(R.id.line);
				
				holder.line2 = (TextView) row.findViewById(R.id.line2);
			
				holder.title_date = (TextView) row.findViewById(R.id.title_date);
				
				holder.text = (TextView) row.findViewById(getResources().getIdentifier("text", "id", getActivity().getPackageName()));
				
				holder.date = (TextView) row.findViewById(getResources().getIdentifier("date", "id", getActivity().getPackageName()));
				
				holder.check = (CheckBox) row.findViewById(getResources().getIdentifier("check", "id", getActivity().getPackageName()));
				// The checkbox's tag holds the adapter position, so a tap writes the new state to
				// that entry of checked_list.
				holder.check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(((CheckBox) v).isChecked()){
							checked_list.set((Integer) v.getTag(), true);
						}else{
							checked_list.set((Integer) v.getTag(), false);
						}
					}
				});
			}else{
				holder = (ViewHolder) row.getTag();
			}
			
			// Checkboxes are made visible in delete mode; outside it the inflated layout decides
			// their visibility.
			if(showCheckButtons){
				holder.check.setVisibility(View.VISIBLE);
			}
			
			// An empty entry hides the header text and both divider lines, so only the first
			// message of each day shows a date header.
			if(sameDateList.get(position).equalsIgnoreCase("")){
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
				holder.title_date.setVisibility(View.GONE);
			}else{
				holder.title_date.setText(sameDateList.get(position));
			}
			
			
			
			holder.check.setChecked(checked_list.get(position));
			// The position tag is refreshed on every bind so the click listener writes to this
			// row's entry and not to one the view showed earlier.
			holder.check.setTag(position);
			
			holder.text.setText(selectedCategoryMessagesList.get(position).message);
			
			String lastDateString = selectedCategoryMessagesList.get(position).receivedAt;
			
			Date lastDate = null;
			try {
				lastDate = new SimpleDateFormat("dd/MM/yy HH:mm").parse(lastDateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Only the hour and minute are shown, because the day is already carried by the header
			// row.
			String lastDateOnly = new SimpleDateFormat("HH:mm").format(lastDate);
			
			holder.date.setText(lastDateOnly);
			
			// The list-wide listener is replaced on every bind; every copy behaves the same,
			// keeping checked_list and the tapped row's checkbox in step while in delete mode.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					
					if(showCheckButtons){
						CheckBox cb = (CheckBox) view.findViewById(R.id.check);
						if(cb.isChecked()){
							checked_list.set(position, false);
							cb.setChecked(false);
						}else{
							cb.setChecked(true);
							checked_list.set(position, true);
						}
					}
				}
			});
			return row;
		}
	}
	
	/**
	 * Caches the views of one row for MyAdapter.getView.
	 */
	static class ViewHolder {
		public TextView text;
		public TextView date;
		public TextView line;
		public TextView line2;
		public TextView title_date;
		public CheckBox check;
	}
	
}
