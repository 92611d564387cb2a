/*
 * Shows the user's requests in a list and lets them answer a proposed time or cancel a request. On
 * each resume with a stored username, LoginTask runs a login test in the background; its result
 * either starts LoginTask1 to log in again with the saved credentials or goes straight to
 * GetMyRequests, which replaces itemList and installs a fresh MyAdapter. Each row's action button
 * opens a popup whose choices start newTimeService or cancelService, and a success there reloads
 * the list. Every task reports failures through the static Loader.exeption slot and clears it
 * after showing it. The service object each task runs (loginObject, nt, cncl) must be set before
 * that task is executed.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Cancel;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.NewTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyRequests extends Fragment {

	RelativeLayout layout_2;
	/**
	 * Result of the last new time or cancel call; both action tasks write this one field and reset
	 * it to null in onPreExecute.
	 */
	Objects.Generic gen;
	Objects.Request requestItem;
	ViewHolder holder;
	/**
	 * Backing list for the adapter and for the row button clicks. GetMyRequests swaps in a new
	 * list object rather than filling this one, so the adapter created at that moment is the one
	 * reading it.
	 */
	ArrayList<Objects.Request> itemList=new ArrayList<Objects.Request>();
	ArrayAdapter<Objects.Request> adapter;
	/**
	 * Created once per view in onCreateView and reused by every GetMyRequests run.
	 */
	com.selbelio.mHospitality.services.MyRequests requests;
	ListView listView;
	ProgressBar mProgress;
	/**
	 * Built in LoginTask.onPostExecute from the stored credentials and the test's csrf value;
	 * LoginTask1 reads it, so it must be set before that task runs.
	 */
	Login loginObject;
	/**
	 * object holds the login test result that decides whether a full login is needed; log holds
	 * the full login result.
	 */
	Objects.LoginAttempt log,object;
	/**
	 * Set by newTime and cancel just before their tasks start; each task's doInBackground reads
	 * whichever is current.
	 */
	NewTime nt=null;
	Cancel cncl=null;
	/**
	 * Full-screen panel dialog shown while an action request runs so the list can't be tapped;
	 * each disableAnyInput(true) creates a new one.
	 */
	Dialog overlayDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_request, container, false);
		// Views are looked up by resource name through getIdentifier rather than R.id constants,
		// so the layout must contain views named layout, listView and loader.
		layout_2 =(RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		mProgress=(ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		// Hidden until GetMyRequests starts; its onPreExecute shows it and its onPostExecute hides
		// it again.
		mProgress.setVisibility(View.GONE);
		android.app.ActionBar actionBar=getActivity().getActionBar();
		// The title string is wrapped in a font tag so the action bar shows it in
		// Loader.actionBarColorText, used as a hex colour after the '#'.
		CharSequence txt = Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" +getString(getResources().getIdentifier("my_request_title","string", getActivity().getPackageName())) + "</font>");
		actionBar.setTitle(txt);
		requests=new com.selbelio.mHospitality.services.MyRequests();
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" +getString(getResources().getIdentifier("my_request_title","string", getActivity().getPackageName())) + "</font>"));
		return rootView;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public void onResume() {
		// Switches tab navigation back to standard so no tabs are shown over this list.
		if (getActivity().getActionBar().getNavigationMode() == 	ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// With no stored username nothing is loaded; otherwise every resume starts the login test,
		// login and fetch chain again.
		if(!Loader.username.equalsIgnoreCase("")){
			new LoginTask().execute();
		}
		super.onResume();
	};

	@Override
	public void onPause() {		
		super.onPause();

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onDetach() {
		// Detaching this fragment also finishes the host activity, so it can't be swapped for
		// another fragment without closing the screen.
		getActivity().finish();
		super.onDetach();;
	}

	/**
	 * A false call must follow a true one, since it dismisses the dialog that call created.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}else {
			overlayDialog.dismiss();
		}
	}

	// ------------------ Login Test Task ---------------------//
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread; the result lands in the fragment field object for
			// onPostExecute to read.
			object=LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Loader.exeption is a shared error slot filled by the service calls. It is shown at
			// most once and reset to "" so the next task does not report it again. Any error ends
			// the chain here, and no requests are fetched.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}else {
				// The fragment may have been detached while the test ran; without an activity
				// there is nothing to show or fetch into.
				if (getActivity() == null)
					return;
				// A nor of "0" starts a full login with the username and password saved in
				// Loader.settings, the csrf value returned by the test, the hotel id, the platform
				// name and the registration id. Any other value goes straight to the welcome
				// message and the fetch.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject=new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}else {
					// The welcome message appears only when Loader.SCREEN_ON is set, but the list
					// is fetched either way.
					if(Loader.SCREEN_ON){
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}					
					new GetMyRequests().execute();
				}
			}			
		}

		@Override
		protected void onPreExecute() {
		}
	}
	// ----------------- Login1 Task ---------------------//
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Uses loginObject prepared by LoginTask.
			log=loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}else {
				// On success the flow joins the path of a passing login test: optional welcome
				// message, then the fetch.
				if (getActivity() == null)
					return;
				if(Loader.SCREEN_ON){
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
				new GetMyRequests().execute();
			}			
		}

		@Override
		protected void onPreExecute() {
		}
	}
	// ------------------ Login1 Task End---------------------//

	// ------------------ Get My Requests ---------------------//
	public class GetMyRequests extends AsyncTask<Void, Void, Void>{
		/**
		 * Holds the background result until onPostExecute, so itemList is only replaced on the
		 * main thread.
		 */
		private ArrayList<Objects.Request> fetched;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The background call fetches a new list. itemList is replaced with it on the main
			// thread, and the adapter is then built from that list.
			fetched=requests.runMyRequest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is hidden before the error check, so it also goes away when the fetch
			// fails.
			mProgress.setVisibility(View.GONE);
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}else {
				// isAdded guards getResources and getActivity, which need the fragment attached; a
				// result arriving after detach is dropped.
				if (isAdded()) {
				itemList=fetched;
				// A new adapter is set on every fetch instead of notifying the old one, because
				// itemList now points at a different list object.
				listView.setAdapter(new MyAdapter(getActivity(),getResources().getIdentifier("simple_list_item_1","layout",getActivity().getPackageName()), 0,itemList));
				}
			}			
		}

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}
	};
	// ------------------ Get My Requests Task End---------------------//

	// ---------------------- My Adapter --------------------------//

	private class MyAdapter extends ArrayAdapter<Objects.Request> {

		/**
		 * Rows are built in getView from my_request_item, so the resource and text view id passed
		 * here are not used for drawing list rows.
		 */
		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<Objects.Request> itemList) {
			super(context, resource, textViewResourceId, itemList);
		}
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			View row = convertView;
			// A row without a tag is inflated fresh and its child views are looked up by name; a
			// tagged row reuses the ViewHolder stored in its tag.
			if (row == null || row.getTag() == null)
			{
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier("my_request_item","layout",getActivity().getPackageName()), parent, false);
				holder.title = (TextView)row.findViewById(getResources().getIdentifier("title","id",getActivity().getPackageName()));
				holder.status_value = (TextView)row.findViewById(getResources().getIdentifier("status_value","id",getActivity().getPackageName()));
				holder.date = (TextView)row.findViewById(getResources().getIdentifier("date","id",getActivity().getPackageName()));
				holder.proposed_tag = (TextView)row.findViewById(getResources().getIdentifier("proposed_tag","id",getActivity().getPackageName()));
				holder.new_date = (TextView)row.findViewById(getResources().getIdentifier("new_date","id",getActivity().getPackageName()));
				holder.actions = (Button)row.findViewById(getResources().getIdentifier("actions","id",getActivity().getPackageName()));
				// The button carries its row position in its tag so the click handler can find the
				// matching request in itemList.
				holder.actions.setTag(position);
			}else {
				holder = (ViewHolder) row.getTag();
			}
			// The listener is replaced on each bind; it reads the position from the button tag and
			// the request from itemList at click time, then opens the popup anchored on the
			// button.
			holder.actions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					popupMenu(itemList.get(pos),v);
				}
			});

			// Status names are compared ignoring case. Finished statuses (Done, Accepted) show
			// green and closed ones (Deleted, Rejected, Canceled) show red; both hide the action
			// button and show executedAt as the date.
			if (itemList.get(position).statusName.equalsIgnoreCase("Done") || itemList.get(position).statusName.equalsIgnoreCase("Accepted")) {
				holder.title.setText(itemList.get(position).title);
				holder.status_value.setTextColor(Color.GREEN);
				holder.proposed_tag.setVisibility(View.GONE);
				holder.actions.setVisibility(View.GONE);			
				holder.new_date.setVisibility(View.GONE);
				holder.date.setText(convertDateString(itemList.get(position).executedAt));
				holder.status_value.setText(itemList.get(position).statusName);
			}else if (itemList.get(position).statusName.equalsIgnoreCase("Deleted") || itemList.get(position).statusName.equalsIgnoreCase("Rejected") || itemList.get(position).statusName.equalsIgnoreCase("Canceled")) {
				holder.title.setText(itemList.get(position).title);
				holder.status_value.setTextColor(Color.RED);
				holder.actions.setVisibility(View.GONE);
				holder.proposed_tag.setVisibility(View.GONE);
				holder.new_date.setVisibility(View.GONE);
				holder.date.setText(convertDateString(itemList.get(position).executedAt));
				holder.status_value.setText(itemList.get(position).statusName);
			}else if (itemList.get(position).statusName.equalsIgnoreCase("")) {
				holder.title.setText(itemList.get(position).title);
				holder.status_value.setText("Unread");
				holder.date.setText(convertDateString(itemList.get(position).executedAt));
				holder.proposed_tag.setVisibility(View.GONE);
				holder.new_date.setVisibility(View.GONE);
			} else {
				holder.title.setText(itemList.get(position).title);
				holder.status_value.setTextColor(Color.BLUE);
				holder.date.setTextColor(Color.parseColor("#555555"));
				holder.new_date.setText(convertDateString(itemList.get(position).executedAt));
				holder.date.setText(convertDateString(itemList.get(position).oldtime));
				holder.status_value.setText(itemList.get(position).statusName);
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view,final int position, final long id) {
				}
			});
			return row;
		}
	}
	/**
	 * Caches one row's child views so a reused row skips the lookups by name.
	 */
	static class ViewHolder {
		public TextView title,new_date;
		public TextView status_value;
		public TextView date;
		public TextView proposed_tag;
		public Button actions;
	}
	// ------------------------------------------------------ //  

	// --------------------------- PopUp Menu ---------------------- //
	private void popupMenu(final Objects.Request item, final View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item1) {
				// Menu ids are resolved by name on each click, so the menu resources must use ids
				// named action_accept, action_reject and action_cancel.
				final int id1 =getResources().getIdentifier("action_accept","id",getActivity().getPackageName());
				final int id2 =getResources().getIdentifier("action_reject","id",getActivity().getPackageName());
				final int id3 =getResources().getIdentifier("action_cancel","id",getActivity().getPackageName());
				int id = item1.getItemId();
				if (id==id1){
					// Accept and reject both go through the new time service, differing only in
					// the answer "yes" or "no".
					newTime(item.id,"yes");
				}else if (id==id2) {
					newTime(item.id,"no");
				}else if (id==id3) {								
					cancel(item.id);
				}else {
					// Returning false leaves an unknown item unhandled.
					return false;
				}
				return true;
			}
		});
		// The menu depends on status: an empty status gets the unread menu, "New time proposed"
		// gets the new time menu, and for any other status no menu is inflated.
		if (item.statusName.equalsIgnoreCase("")) { 
			inflater.inflate(R.menu.action_unread, popup.getMenu());
		}else if(item.statusName.equalsIgnoreCase("New time proposed")){
			inflater.inflate(R.menu.action_newtime, popup.getMenu());
		}
		popup.show();
	}

	/**
	 * Stores the service in nt before starting the task, because the task reads the field rather
	 * than taking parameters.
	 */
	private void newTime(String id,String acc){
		nt=new NewTime(id, acc);
		new newTimeService().execute();
	}

	public class newTimeService extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			gen=nt.runNewTime();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the fragment was detached, the error slot is still cleared so a later task does
			// not show this one's error.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			// The progress indicator and overlay set up in onPreExecute are removed before the
			// result is checked, so they go away on errors too.
			getActivity().setProgressBarIndeterminateVisibility(false);
			disableAnyInput(false);
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}else {
				// nor "1" is success: the server message is shown and the list reloaded. "3" shows
				// a DOWN dialog and stays on the screen; anything else shows an ERROR dialog and
				// finishes the activity.
				if (gen.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), gen.msg, Toast.LENGTH_LONG).show();
					new GetMyRequests().execute();
				} else if (gen.nor.equalsIgnoreCase("3")) {
					Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN,"New time response");
				}else {
					Loader.showResult(getActivity(), gen,Loader.DialogType.ERROR,"New time response");
					getActivity().finish();
				}
			}			
		}

		@Override
		protected void onPreExecute() {
			// Cleared first so a result from an earlier action is never read as this one's.
			gen=null;
			getActivity().setProgressBarIndeterminateVisibility(true);
			disableAnyInput(true);
		}
	}

	/**
	 * Same pattern as newTime: the Cancel service is kept in cncl for cancelService to read.
	 */
	private void cancel(String id){
		cncl=new Cancel(id);
		new cancelService().execute();
	}

	/**
	 * Mirrors newTimeService, with the same handling of nor values, under the dialog title "Cancel
	 * request".
	 */
	public class cancelService extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			gen=cncl.runCancel();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			disableAnyInput(false);
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}else {
				if (gen.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), gen.msg, Toast.LENGTH_LONG).show();
					new GetMyRequests().execute();	
				} else if (gen.nor.equalsIgnoreCase("3")) {
					Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN,"Cancel request");
				}else {
					Loader.showResult(getActivity(), gen,Loader.DialogType.ERROR,"Cancel request");
					getActivity().finish();
				}
			}			
		}

		@Override
		protected void onPreExecute() {
			gen=null;
			getActivity().setProgressBarIndeterminateVisibility(true);
			disableAnyInput(true);
		}
	}

	// ---------------------------------------------------------- //
	private String convertDateString(String dateString){
		// The input format is picked by whether the string contains a dash: with one it is read as
		// year-month-day, otherwise as day/month/year with slashes, both with seconds. dateString
		// must not be null, since contains is called on it directly.
		SimpleDateFormat sdf;
		String output = "";
		if (dateString.contains("-")) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}else {
			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		}

		// The output has a short weekday, the day, two spaces, a short month name, the year, then
		// hours and minutes without seconds.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE dd  MMM yyyy HH:mm");
		try {
			Date date = sdf.parse(dateString);
			output = dateFormatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output;
	}

}
