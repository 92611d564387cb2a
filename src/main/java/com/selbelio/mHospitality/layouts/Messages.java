/*
 * Lists the user's message categories, loading them with GetMyMessages when the view is built,
 * after a swipe, and after a delete or read succeeds. Each row shows the category name and the
 * text and time of its last message, and is bold while any message in it has statusOnReceiver "0".
 * Menu items switch between the standard menu and a delete or read selection mode. The flags set
 * by the show and hide methods decide what onCreateOptionsMenu and onPrepareOptionsMenu inflate,
 * and checked_list, kept index-aligned with messagesList, records the ticked rows. The background
 * tasks share the gen field and report through a Toast or Loader.showResult.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.selbelio.mHospitality.services.MessageUpdateToReadAllInCategory;
import com.selbelio.mHospitality.services.MyMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class Messages extends Fragment{
	
	/**
	 * Passed to Loader.showWelcomeMsg in onResume as the view to show the welcome message on.
	 */
	RelativeLayout layout_2;
	ListView listView;
	ProgressBar mProgress;
	Dialog overlayDialog;
	/**
	 * While true, rows built by getView show their checkbox, and item clicks toggle ticks instead
	 * of opening a category.
	 */
	boolean showCheckButtons = false;
	/**
	 * Only standarMenu has an initializer, so readFlag starts false as a field default.
	 */
	boolean readFlag, standarMenu = true;
	//
	MyMessages messages;
	/**
	 * Replaced as a whole by GetMyMessages.onPostExecute together with checked_list. Each adapter
	 * wraps the list instance current when it was made.
	 */
	ArrayList<Objects.MessageMyCategory>messagesList = new  ArrayList<Objects.MessageMyCategory>();
	/**
	 * Shared by all getView calls and reassigned on each call, so it only describes the row being
	 * bound.
	 */
	ViewHolder holder;	
	//
	ArrayList<Boolean> checked_list = new ArrayList<Boolean>();
	
	/**
	 * A one-shot request: onPrepareOptionsMenu inflates the delete menu once and then clears it.
	 */
	boolean deleteFlag = false;
	//
	Objects.Generic gen = null;
	/**
	 * Reassigned for every request sent, so these only hold the most recent request object.
	 */
	MessageDelete deleteAll;
	MessageUpdateToReadAllInCategory readAll;
	//
	String selectedCategoryId = "", selectedCategoryNAME = "";
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Tells GetMyMessages to use the swipe spinner instead of mProgress. onPostExecute clears it
	 * again.
	 */
	boolean swipe = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this call the options menu callbacks below are never invoked for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.messages_category, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the delayed load, so GetMyMessages leaves mProgress hidden and stops
				// the swipe spinner instead.
				swipe = true;
				mSwipeRefreshLayout.setRefreshing(true);
				final Handler handler = new Handler();
		        // The reload starts 5000 ms after the swipe, and the spinner keeps running until
		        // it finishes.
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	new GetMyMessages().execute();
		            }
		        }, 5000);
			}
		});
		// Setting the color scheme of the SwipeRefreshLayout by replace all of the four arguments using resource ID's of the colors
		mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		//
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		//
		listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		// Hidden until a task shows it in onPreExecute.
		mProgress.setVisibility(View.GONE);
		//////////
		////////////////////////////Set correct ACTION BAR titles//////////////////////////		
		ActionBar actionBar = getActivity().getActionBar();		
		// The title is wrapped in a font tag whose color is '#' followed by
		// Loader.actionBarColorText. The same markup is used for the activity title below.
		actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getString(getResources().getIdentifier("messages_category_title", "string", getActivity().getPackageName()))+ "</font>"));
		actionBar.setSubtitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getResources().getString(R.string.messages_subtitle)+ "</font>"));
		getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getString(getResources().getIdentifier("messages_category_title", "string", getActivity().getPackageName()))+ "</font>"));
		//////////
    	new GetMyMessages().execute();
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {		
		//////////
	    //reset navigation mode to standard
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		//
		if (!Loader.username.equalsIgnoreCase("") ) {			
			// The welcome message needs both a non-empty stored username and Loader.SCREEN_ON.
			if (Loader.SCREEN_ON)				
				Loader.showWelcomeMsg(getActivity(),layout_2);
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
	    // Detaching this fragment finishes its host activity.
	    getActivity().finish();
		super.onDetach();
	}
	///////////
	public void disableAnyInput(boolean status) {		
		// true shows a cancelable full-screen Theme_Panel dialog that takes the input. false
		// dismisses overlayDialog, so it expects an earlier true call to have created it.
		if (status) {
			overlayDialog= new Dialog(getActivity(),android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else
			overlayDialog.dismiss();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Selection modes clear standarMenu, so then nothing is inflated here and only the menu
		// added in onPrepareOptionsMenu shows.
		if(standarMenu)
		inflater.inflate(getResources().getIdentifier("messages_category", "menu", getActivity().getPackageName()), menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		int id = item.getItemId();
		// Item IDs are looked up by name on every call. A name that does not exist gives 0 and so
		// matches no item.
		int send2hotel = getResources().getIdentifier("action_send_to_hotel", "id", getActivity().getPackageName());
		int send2room = getResources().getIdentifier("action_send_to_room", "id", getActivity().getPackageName());
		int delete = getResources().getIdentifier("action_delete", "id", getActivity().getPackageName());
		int markRead = getResources().getIdentifier("action_mark_read", "id", getActivity().getPackageName());
		int menuDelete = getResources().getIdentifier("action_menu_delete", "id", getActivity().getPackageName());
		int read = getResources().getIdentifier("action_read", "id", getActivity().getPackageName());
		int close = getResources().getIdentifier("action_close", "id", getActivity().getPackageName());
		
		// Each navigation replaces content_frame, adds the change to the back stack and executes
		// pending transactions, so the new fragment is in place before this method returns.
		if (id == send2hotel) {
			SendToHotel mSend2Hotel = new SendToHotel();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace( R.id.content_frame, mSend2Hotel );
			ft.addToBackStack(null);
			ft.commit();
			fm.executePendingTransactions();
			getFragmentManager().executePendingTransactions();
			res = true;
		} else if (id == send2room) {
			SendToRoom mSend2Room = new SendToRoom();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace( R.id.content_frame, mSend2Room );
			ft.addToBackStack(null);
			ft.commit();
			fm.executePendingTransactions();
			getFragmentManager().executePendingTransactions();
			res = true;
		} else if (id == delete) {
			// Entering a mode only shows checkboxes. The action itself runs later from menuDelete
			// or read, based on the ticks made in between.
			showAllCheckBoxesForDelete(listView);
			res = true;
		} else if (id == markRead) {
			showAllCheckBoxesForRead(listView);
			res = true;
		} else if (id == menuDelete) {
			deleteSelectedCategories();
			res = true;
		} else if (id == read) {
			readSelectedCategories();
			res = true;
		} else if (id == close) {
			hideAllCheckBoxesAndMenus(listView);
			res = true;
		} else
			res = super.onOptionsItemSelected(item);
		return res;
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Trace for delete mode: standarMenu is false and deleteFlag is true, so invalidation
		// inflates nothing in onCreateOptionsMenu and the delete menu here. deleteFlag is then
		// cleared, so a later invalidation inflates neither extra menu.
		if (deleteFlag) {
			deleteFlag = false;
			// set delete menu
			getActivity().getMenuInflater().inflate(getResources().getIdentifier("messages_category_delete", "menu", getActivity().getPackageName()), menu);
		} else if (readFlag) {
			readFlag = false;
			// set read menu
			getActivity().getMenuInflater().inflate(getResources().getIdentifier("messages_category_read", "menu", getActivity().getPackageName()), menu);
		}
		super.onPrepareOptionsMenu(menu);
	}
	private void showAllCheckBoxesForDelete(ListView list) {
		showCheckButtons = true;
		readFlag = false;
		standarMenu	= false;
		deleteFlag = true;
		// The menu is invalidated first, and then all ticks are cleared before the checkboxes
		// appear.
		getActivity().invalidateOptionsMenu();
		
		for (int l = 0; l < checked_list.size(); l++)
			checked_list.set(l, false);
		
		CheckBox cb1;
		// getChildCount covers only the rows on screen. Rows scrolled in later become visible
		// through showCheckButtons in getView.
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			cb1 = (CheckBox) child.findViewById(R.id.check);
			cb1.setVisibility(View.VISIBLE);
			// Child index i is used as the checked_list index. All entries were just set false, so
			// every visible box starts unticked.
			cb1.setChecked(checked_list.get(i));
		}
	}
	/**
	 * Starts at most one readCategories task, and only when some row is ticked. The task itself
	 * walks the whole list. With no ticks nothing happens and the mode stays open.
	 */
	private void readSelectedCategories() {
		for (int i = 0; i < checked_list.size(); i++)
			if (checked_list.get(i)) {
				new readCategories().execute();
				break;
			}
	}
	/**
	 * Same rule as readSelectedCategories: one deleteCategories task, and only if at least one row
	 * is ticked.
	 */
	private void deleteSelectedCategories() {
		for (int i = 0; i < checked_list.size(); i++)
			if (checked_list.get(i)) {
				new deleteCategories().execute();
				break;
			}
	}
	/**
	 * Leaves selection mode: restores the standard menu on invalidation, clears all ticks and
	 * hides the checkboxes of rows currently on screen.
	 */
	private void hideAllCheckBoxesAndMenus(ListView list) {
		showCheckButtons = false;
		deleteFlag = false;
		readFlag = false;
		standarMenu	= true;
		getActivity().invalidateOptionsMenu();
		for (int l = 0; l < checked_list.size(); l++)
			checked_list.set(l, false);
		
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			CheckBox cb2 = (CheckBox) child.findViewById(R.id.check);
			cb2.setVisibility(View.GONE);
		}
	}
	/**
	 * Same steps as showAllCheckBoxesForDelete, except that readFlag is set so
	 * onPrepareOptionsMenu adds the read menu.
	 */
	private void showAllCheckBoxesForRead(ListView list) {
		showCheckButtons = true;
		readFlag = true;
		standarMenu	= false;
		deleteFlag = false;
		getActivity().invalidateOptionsMenu();
		for (int l = 0; l < checked_list.size(); l++)
			checked_list.set(l, false);
		
		CheckBox cb1;
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			cb1 = (CheckBox) child.findViewById(R.id.check);
			cb1.setVisibility(View.VISIBLE);
			cb1.setChecked(checked_list.get(i));
		}
	}
	////////////
	private class MyAdapter extends ArrayAdapter<Objects.MessageMyCategory> {
		/**
		 * getView inflates messages_category_item itself, so the layout given here is not used for
		 * the rows.
		 */
		public MyAdapter(Context context, int resource, int textViewResourceId, ArrayList<Objects.MessageMyCategory> list) {
			super(context, resource, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is built when there is no convertView or it has no tag. Otherwise its
			// ViewHolder is read from the tag.
			if (row == null || row.getTag() == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier("messages_category_item",	"layout", getActivity().getPackageName()), parent, false);
				holder.title = (TextView) row.findViewById(getResources().getIdentifier("title",	"id", getActivity().getPackageName()));
				holder.text = (TextView) row.findViewById(getResources().getIdentifier("text",	"id", getActivity().getPackageName()));
				holder.date = (TextView) row.findViewById(getResources().getIdentifier("date",	"id", getActivity().getPackageName()));
				holder.check = (CheckBox) row.findViewById(getResources().getIdentifier("check",	"id", getActivity().getPackageName()));
				// The click writes the box state into checked_list at the index held in the box's
				// tag, which is set on every bind below.
				holder.check.setOnClickListener ( new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
				      if (((CheckBox)v).isChecked()) {			    	  
				    	  checked_list.set( (Integer) v.getTag(), true);
				      } else {			    	  
				    	  checked_list.set( (Integer) v.getTag(), false);
    			      }
				     }
				});
			} else
				holder = (ViewHolder) row.getTag();
			if (showCheckButtons)
				holder.check.setVisibility(View.VISIBLE);
			// The box state is always restored from checked_list, and the tag is updated to this
			// position, so a row view reused for another position ticks the right slot.
			holder.check.setChecked(checked_list.get(position));
			holder.check.setTag(position);
			//
			holder.title.setText(messagesList.get(position).name);
			// Shows the last element of the category's messages, so each category needs at least
			// one message.
			holder.text.setText(messagesList.get(position).messages.get(messagesList.get(position).messages.size()-1).message);
			//
			String lastDateString = messagesList.get(position).messages.get(messagesList.get(position).messages.size()-1).receivedAt;
			Date currentDate = Calendar.getInstance().getTime();
			Date lastDate = null;
			try {
				// receivedAt must match dd/MM/yy HH:mm. On a ParseException the trace is printed
				// and lastDate stays null.
				lastDate = new SimpleDateFormat("dd/MM/yy HH:mm").parse(lastDateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			 //current date
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(currentDate);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(lastDate);
			//Compare the current to the sent lastDate
			boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
			if(sameDay) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				holder.date.setText(sdf.format(lastDate));
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
				holder.date.setText(sdf.format(lastDate));				
			}
			////////////
			//checking if I have a non-read message in category to bold the category text
			holder.title.setTypeface(null, Typeface.NORMAL);
			holder.text.setTypeface(null, Typeface.NORMAL);
			holder.date.setTypeface(null, Typeface.NORMAL);
			for(int i = 0; i < messagesList.get(position).messages.size(); i++) {
				// The scan stops at the first message whose statusOnReceiver is "0".
				if(messagesList.get(position).messages.get(i).statusOnReceiver.equalsIgnoreCase("0")) {
					holder.title.setTypeface(null, Typeface.BOLD);
					holder.text.setTypeface(null, Typeface.BOLD);
					holder.date.setTypeface(null, Typeface.BOLD);
					break;
				}
			}
			//////////
			//
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	if (showCheckButtons) {
			    		CheckBox cb = (CheckBox) view.findViewById(R.id.check);
			    		// Flips the tapped row's box and keeps checked_list in step with it.
			    		if (cb.isChecked() == true) {
			    			checked_list.set(position, false);
			    			cb.setChecked(false);
			    		} else {
			    			cb.setChecked(true);
			    			checked_list.set(position, true);
			    		}
			    	} else {///If the checkboxes are hidden and an item is selected go and view the selected category
			    		
			    		//////////
			    		selectedCategoryId = messagesList.get(position).id;
			    		selectedCategoryNAME = messagesList.get(position).name;
			    		new readSelectedCategoryAndOpenMessages().execute();
			    	}
				}
			});
			return row;
		}
	}

	/**
	 * Caches the four views of one row so getView can fill them without looking them up again.
	 */
	static class ViewHolder {
		public TextView title;///name/title gia kathe katigori panw panw
		public TextView text;///message gia kathe katigori
		public TextView date;
		public CheckBox check;
	}
	/////////
	public class GetMyMessages extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the fetch returns no list, and onPostExecute then shows the empty state.
		 */
		ArrayList<Objects.MessageMyCategory> loadedList;
		ArrayList<Boolean> loadedChecked;
		@Override
		protected void onPreExecute() {
			// A new MyMessages is created for each run.
			messages = new MyMessages();
			// loadedChecked is filled with one false per category during the fetch. It replaces
			// checked_list together with messagesList, so both keep the same length.
			loadedChecked = new ArrayList<Boolean>();
			// A swipe reload already shows the swipe spinner, so mProgress is used only for other
			// loads.
			if(!swipe) mProgress.setVisibility(View.VISIBLE);			
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			// The session comes first, as in SelectedMessageCategory: a Login with the stored
			// credentials when the test says nor "0" (a push opens this screen on a new client).
			Objects.LoginAttempt test = LoginTest.runLoginTest();
			if (Loader.exeption.equalsIgnoreCase("") && test.nor.equalsIgnoreCase("0"))
				new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""),
						test.csrf, Loader.globals.hotelId, "android", Loader.regID).runLogin();
			// The category fetch runs after the optional login, using whatever session that
			// leaves.
			loadedList = messages.runMyMessages();///Getting the Messages Category
			if (loadedList != null) {
				// One false is added per loaded category, so the new checked_list matches the new
				// list index for index.
				for (int i = 0; i < loadedList.size(); i++) {
					loadedChecked.add(false);
				}
				return null;
			} else
				return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Only one indicator was shown, so only that one is stopped.
			if(swipe) {
				swipe = false;
				mSwipeRefreshLayout.setRefreshing(false);
			} else 
				mProgress.setVisibility(View.GONE);
				
			// A stored exception text takes precedence over the result. It is cleared here
			// so the next load does not show it again.
			if (!Loader.exeption.equalsIgnoreCase("")) { 
				try {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(),Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (loadedList == null) {
				// isAdded guards the UI calls, because the fragment may have been removed while
				// the fetch ran.
				if(isAdded()) Toast.makeText(getActivity(), getString(R.string.noMessages), Toast.LENGTH_LONG).show();
				messagesList = new ArrayList<Objects.MessageMyCategory>();
				checked_list = loadedChecked;
				if(isAdded()) listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1","layout", getActivity().getPackageName()),	0, messagesList));
			} else {
				// Both lists are swapped at the same time, so getView's index into checked_list
				// stays valid.
				messagesList = loadedList;
				checked_list = loadedChecked;
				if(isAdded()) listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1","layout", getActivity().getPackageName()),	0, messagesList));
			}
		}
	}
	/////////
	public class deleteCategories extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// gen is reset so a run that sends nothing leaves it null, and onPostExecute then
			// shows no message.
			gen = null;
			mProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// For each ticked category, the IDs of all its messages are collected and sent in one
			// MessageDelete request. The check after each row uses the latest gen, so the loop
			// stops once a result's nor is not "1". For example, with rows 0 and 2 ticked, if row
			// 0 returns "1" the loop goes on and row 2 is sent.
			for (int i = 0; i < checked_list.size(); i++) {
				if (checked_list.get(i)) {
					ArrayList<Integer> id_list = new ArrayList<Integer>(); 	
					// Message IDs must be numeric strings for Integer.parseInt.
					for(int o=0;o<messagesList.get(i).messages.size();o++) id_list.add(Integer.parseInt(messagesList.get(i).messages.get(o).id));
					//
					deleteAll = new MessageDelete(id_list);
					try {
						// On a JSONException the trace is printed and gen keeps its earlier value.
						gen = deleteAll.runMessageDelete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (gen != null && !gen.nor.equalsIgnoreCase("1")) 
					break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Resets selection mode. hideAllCheckBoxesAndMenus also clears the ticks and hides the
			// on-screen boxes.
			showCheckButtons = false;
			deleteFlag = false;
			readFlag = false;
			standarMenu	= true;
			getActivity().invalidateOptionsMenu();
			hideAllCheckBoxesAndMenus(listView);
			mProgress.setVisibility(View.GONE);
			// When nor is "1", gen.msg is shown and the list reloads. When nor is "3", a DOWN
			// dialog is shown. Any other non-null gen gets an ERROR dialog.
			if (gen != null && gen.nor.equalsIgnoreCase("1")) {
				Toast.makeText(getActivity(),gen.msg,Toast.LENGTH_LONG).show();
				new GetMyMessages().execute();
			} else if (gen != null && gen.nor.equalsIgnoreCase("3")) {
				Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN,"Delete message category");
			} else if (gen != null){
				Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR,"Delete message category");
			}
		}
	}
	public class readCategories extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			gen = null;
			mProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			for (int i = 0; i < checked_list.size(); i++) {
				if (checked_list.get(i)) {	
					// Sends one request per ticked category, using the category id rather than
					// message IDs, with the same early stop as deleteCategories.
					readAll = new MessageUpdateToReadAllInCategory(messagesList.get(i).id);
					try {
						gen = readAll.runMessageUpdateToReadAllInCategory();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (gen != null && !gen.nor.equalsIgnoreCase("1")) 
					break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			showCheckButtons = false;
			deleteFlag = false;
			readFlag = false;
			standarMenu	= true;
			getActivity().invalidateOptionsMenu();
			hideAllCheckBoxesAndMenus(listView);
			mProgress.setVisibility(View.GONE);
			// Outcome handling mirrors deleteCategories, only with its own dialog title.
			if (gen != null && gen.nor.equalsIgnoreCase("1")) {
				Toast.makeText(getActivity(),gen.msg,Toast.LENGTH_LONG).show();
				new GetMyMessages().execute();
			} else if (gen != null && gen.nor.equalsIgnoreCase("3")) {
				Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN,"Read message category");
			} else if (gen != null){
				Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR,"Read message category");
			}
		}
	}
	public class readSelectedCategoryAndOpenMessages extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			gen = null;
			mProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// The tapped category is marked read before it is opened. If gen is null afterwards,
			// nothing happens and the screen stays on the list.
			readAll = new MessageUpdateToReadAllInCategory(selectedCategoryId);
			try {
				gen = readAll.runMessageUpdateToReadAllInCategory();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// The category screen opens only when nor is "1". It gets the id and name under the
			// keys categoryID and categoryNAME, replaces content_frame, and can be left with Back.
			if (gen != null && gen.nor.equalsIgnoreCase("1")) {
				SelectedMessageCategory mSelectedMessageCategory = new SelectedMessageCategory();
				Bundle bundle = new Bundle();
				bundle.putString("categoryID", selectedCategoryId);
				bundle.putString("categoryNAME", selectedCategoryNAME);
				mSelectedMessageCategory.setArguments(bundle);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace( R.id.content_frame, mSelectedMessageCategory );
				ft.addToBackStack(null);
				ft.commit();
				fm.executePendingTransactions();
				getFragmentManager().executePendingTransactions();
			} else if (gen != null && gen.nor.equalsIgnoreCase("3")) {
				Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN,"Read message category");
			} else if (gen != null){
				Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR,"Read message category");
			}
		}
	}
}
