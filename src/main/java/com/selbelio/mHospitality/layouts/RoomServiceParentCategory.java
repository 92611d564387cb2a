/*
 * Room service start screen. On each resume it checks the saved login with LoginTest; when the
 * session check answers "0", it logs in again with the stored username and password. It then
 * fetches the menu with FoodShow for a delivery time of now plus the hotel's lead time. The result
 * is kept in the static item and shown by MyAdapter as one row per parent category, with name,
 * category count and image. Tapping a row replaces this fragment in content_frame with
 * RoomServiceCategoryHolder, passes the tab and the delivery time, and records the change on the
 * back stack.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.FoodShow;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Room service entry: loads the menu with FoodShow and lists its parent categories. A tap opens
 * RoomServiceCategoryHolder at that tab. item and the cart orderedFoods are shared by every room
 * service screen.
 */
public class RoomServiceParentCategory extends Fragment{
	/**
	 * Each GetFood run replaces this value; MyAdapter reads rows from it by position, so it must
	 * hold the list the adapter was built on.
	 */
	public static Objects.FoodShowItem item;
	/**
	 * Created once per process and never reset in this class, so the cart survives leaving and
	 * reopening this screen.
	 */
	public static ArrayList<Objects.FoodItem> orderedFoods = new ArrayList<Objects.FoodItem>();
	/**
	 * Created in GetFood.onPreExecute, before doInBackground uses it.
	 */
	FoodShow foodShow;
	// the delivery time sent with the order: now plus the hotel's room service lead time
	String selectedDate = "";
	ListView listView;
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);
	ProgressBar mProgress;
	/**
	 * Holds LoginTask1's answer, while object holds LoginTest's session check answer.
	 */
	Objects.LoginAttempt log;
	RelativeLayout layout_2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.room_service_parent_category, container, false);
		// Ids and drawables are looked up by name in the host app's package; a name that is not
		// found resolves to 0.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);

		ActionBar actionBar = getActivity().getActionBar();
		// The action bar title and the activity title are both set to the same coloured room
		// service string.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("room_service_title", "string", getActivity().getPackageName())) + "</font>"));

		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("room_service_title", "string", getActivity().getPackageName()))+ "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// RoomServiceCategoryHolder leaves the action bar in tab mode when Back returns here.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// Clears any subtitle that another screen left on the shared action bar.
		getActivity().getActionBar().setSubtitle(null);
		// LoginTask, then LoginTask1 when the session check reports "0", then GetFood.
		if(!Loader.username.equalsIgnoreCase("")){
			// When no user is logged in, none of the tasks run, so the list stays empty.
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
		// Detaching this fragment always finishes the host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * Fetches the menu for selectedDate and fills the list with its parent categories.
	 */
	public class GetFood extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// item is written here on the background thread and read in onPostExecute on the
				// UI thread.
				item = foodShow.runFoodShow();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// A non-empty shared error string takes priority: it is shown as a toast, then cleared
			// for the next request.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else if(isAdded()){
				// A missing or empty menu only shows the noItems toast and leaves the list as it
				// was.
				if(item == null || item.result.size() == 0){
					Toast.makeText(getActivity(), R.string.noItems, Toast.LENGTH_LONG).show();
				}else{
					// The simple_list_item_1 layout and text view id 0 are only passed to
					// ArrayAdapter; MyAdapter.getView inflates its own row layout.
					listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, item.result));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			Calendar cal = Calendar.getInstance();
			// roomserviceTimeAhead is a number of minutes as text; an empty value means now. For
			// example, "45" at 20:00 gives 20:45. A non-numeric value makes parseInt throw
			// NumberFormatException.
			if(!Loader.hotelSettings.roomserviceTimeAhead.equalsIgnoreCase("")){
				cal.add(Calendar.MINUTE, Integer.parseInt(Loader.hotelSettings.roomserviceTimeAhead));
			}
			// the date format of the other screens, e.g. "2015-3-5 20:30"
			selectedDate = new SimpleDateFormat("yyyy-M-d HH:mm").format(cal.getTime());
			// The default locale is sent as text, such as "en_US".
			foodShow = new FoodShow(selectedDate, Locale.getDefault().toString());
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks the session; its answer decides whether LoginTask1 runs before GetFood.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The answer carries nor and the csrf token that a following Login needs.
			object = LoginTest.runLoginTest();
			return null;
		}
		@Override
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
				// Stops here if the fragment has left its activity, since the next steps need it.
				if(getActivity()==null)
					return;
				//if user not connected
				if(object.nor.equalsIgnoreCase("0")){
					// Logs in again with the username and password kept in Loader.settings, plus
					// the fresh csrf token, the hotel id, "android" and Loader.regID.
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}else{
					// The session is still valid, so the welcome message shows and the menu loads
					// straight away.
					if(Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
					new GetFood().execute();
				}
			}
		}
		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Built by LoginTask, just before it starts LoginTask1.
	 */
	Login loginObject;
	Objects.LoginAttempt object;
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the login on the background thread; GetFood follows in onPostExecute when no
			// error was reported.
			log = loginObject.runLogin();
			return null;
		}
		@Override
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
				if(Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);
				new GetFood().execute();
			}
		}
		@Override
		protected void onPreExecute() {

		}
	}
	/**
	 * Draws one row per parent category: its name, its number of categories, and an image from
	 * path or pathIpad.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.FoodParentCategory>{

		public MyAdapter(Context context, int resource, int textViewResourceId, ArrayList<Objects.FoodParentCategory> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater =(LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(getResources().getIdentifier("food_parent_category_item", "layout", getActivity().getPackageName()), parent, false);

			TextView title =(TextView)row.findViewById(getResources().getIdentifier("title", "id", getActivity().getPackageName()));
			TextView items =(TextView)row.findViewById(getResources().getIdentifier("items", "id", getActivity().getPackageName()));
			ImageView image =(ImageView)row.findViewById(getResources().getIdentifier("image", "id", getActivity().getPackageName()));

			title.setText(item.result.get(position).name);
			// the number of categories, e.g. "(3)"
			items.setText("(" + String.valueOf(item.result.get(position).categories.size()) + ")");
			// path first, then pathIpad; no image when both are empty
			if(item.result.get(position).path.equalsIgnoreCase("")){
				if(item.result.get(position).pathIpad.equalsIgnoreCase("")){
					// Resource id 0 clears any image the row view held.
					image.setImageResource(0);
				}else{
					imageLoader.DisplayImage(item.result.get(position).pathIpad, image);
				}
			}else{
				imageLoader.DisplayImage(item.result.get(position).path, image);
			}

			// The listener is set on the whole list each time a row is drawn. The tab it passes is
			// the position that onItemClick receives, not getView's position.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RoomServiceCategoryHolder mSelectedRoomServiceParent = new RoomServiceCategoryHolder();
					Bundle bundle=new Bundle();
					// "selection" is the tab to open; "selectedDate" goes with the order
					bundle.putInt("selection", position);
					bundle.putString("selectedDate", selectedDate);
					mSelectedRoomServiceParent.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Replaces whatever fills the activity's content_frame; with the back-stack
					// entry, Back returns here and onResume puts the bar back in standard mode.
					ft.replace(R.id.content_frame, mSelectedRoomServiceParent);
					ft.addToBackStack(null);
					ft.commit();
					// Runs the commit at once instead of on a later pass of the main loop.
					fm.executePendingTransactions();
				}});
			return row;
		}
	}
}
