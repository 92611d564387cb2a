/*
 * Shows a list of categories on a background-image screen, loading them only after a session
 * check. onResume starts LoginTask when a username is stored. LoginTask either starts LoginTask1
 * to log in again with the saved credentials, or goes straight to GetTailor. LoginTask1 also ends
 * in GetTailor, which fills the static list and binds it through MyAdapter. Tapping a row swaps in
 * DreamsCategoryHolder with the row index. Each task's onPostExecute treats a non-empty
 * Loader.exeption as failure: it shows the error, resets the field and stops the chain.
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
import com.selbelio.mHospitality.services.DreamList;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.util.ArrayList;
import java.util.Locale;

public class DreamsServiceCategory extends Fragment{
	/**
	 * Static, so it outlives this fragment instance; it is replaced only by a non-empty GetTailor
	 * result and is read by index in MyAdapter.
	 */
	public static ArrayList<Objects.TailorCategory> list = new ArrayList<>();
	DreamList dreamsList;
	public static ArrayList<Objects.TailorItem> selectedTailorItems = new ArrayList<>();
	ListView listView;
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);
	ProgressBar mProgress;
	Objects.LoginAttempt log;
	RelativeLayout layout_2;
	ArrayAdapter<Objects.ReceiveTypeId> adapter;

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
		// Views and resources are looked up by name through getIdentifier at runtime rather than
		// through R constants, so a renamed id or drawable yields 0 and a null view instead of a
		// build error.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		// Kept hidden until GetTailor.onPreExecute shows it, so no spinner appears while only the
		// login tasks run.
		mProgress.setVisibility(View.GONE);
		
		ActionBar actionBar = getActivity().getActionBar();
		// Loader.actionBarColorText is put after '#' inside a font tag, so it must be a bare hex
		// colour such as ffffff.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("dream_title", "string", getActivity().getPackageName())) + "</font>"));
		
		// the activity's own title
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("dream_title", "string", getActivity().getPackageName()))+ "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Turns tab navigation off, so tabs left by a screen shown earlier do not remain on this
		// one.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		getActivity().getActionBar().setSubtitle(null);
		// With an empty stored username no task runs, the progress bar stays hidden and the list
		// keeps whatever adapter it had.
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
		// Detaching this fragment finishes the hosting activity, so removing it closes the whole
		// screen.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * The final task in every successful chain: it builds a DreamList for the current locale,
	 * shows the spinner, loads categories off the UI thread, then binds them.
	 */
	public class GetTailor extends AsyncTask<Void, Void, Void> {
		private ArrayList<Objects.TailorCategory> loaded;

		@Override
		protected Void doInBackground(Void... params) {
			// The result is kept here and replaces the static list on the UI thread only when the
			// adapter is set. MyAdapter and the click handler read it by index, so it must not
			// change while the list is shown.
			loaded = dreamsList.runDreamList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// Checked before the result, since a failed load leaves loaded unusable; the spinner
			// is hidden in both cases.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else if(isAdded()){
				// An empty result only shows the noItems toast and leaves list and the current
				// adapter unchanged.
				if(loaded.size() == 0){
					Toast.makeText(getActivity(), R.string.noItems, Toast.LENGTH_LONG).show();
				}else{
					list = loaded;
					listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, list));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			dreamsList = new DreamList(Locale.getDefault().toString());
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs LoginTest in the background and stores the result in object, which onPostExecute reads
	 * to choose between a fresh login and loading the list directly.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			//login in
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
				// The activity may be gone once the background work ends. Returning here stops the
				// chain before any view or context is used.
				if(getActivity()==null)
					return;
				//if user not connected
				if(object.nor.equalsIgnoreCase("0")){
					// Builds the login request from the username and password saved in
					// Loader.settings (empty strings if absent), the csrf value from the LoginTest
					// result and the hotel id. runLogin then runs in LoginTask1.
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}else{
					// Loader.SCREEN_ON gates the welcome message only; the list is loaded either
					// way.
					if(Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
					new GetTailor().execute();
				}
			}
		}
		@Override
		protected void onPreExecute() {

		}
	}

	Login loginObject;
	Objects.LoginAttempt object;
	/**
	 * Runs the full login built in LoginTask. Its result goes into log and is not read here;
	 * success is judged only by Loader.exeption.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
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
				new GetTailor().execute();
			}
		}
		@Override
		protected void onPreExecute() {

		}
	}
	/**
	 * Inflates a new row for every position without reusing convertView, and reads the static list
	 * rather than the adapter's own copy, so the two must stay the same object.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.TailorCategory>{

		public MyAdapter(Context context, int resource, int textViewResourceId, ArrayList<Objects.TailorCategory> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater =(LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(getResources().getIdentifier("dreams_category_item", "layout", getActivity().getPackageName()), parent, false);


			TextView title =(TextView)row.findViewById(getResources().getIdentifier("title", "id", getActivity().getPackageName()));
			TextView items =(TextView)row.findViewById(getResources().getIdentifier("items", "id", getActivity().getPackageName()));
			TextView description =(TextView)row.findViewById(getResources().getIdentifier("description", "id", getActivity().getPackageName()));
			ImageView image =(ImageView)row.findViewById(getResources().getIdentifier("image", "id", getActivity().getPackageName()));

			//init view
			title.setText(list.get(position).name);
			// The count shown is the size of the category's dreams list, e.g. three entries give
			// "(3)".
			items.setText("(" + String.valueOf(list.get(position).dreams.size()) + ")");
			description.setText(list.get(position).description);
			// An empty path clears the image with resource 0; any other path goes to imageLoader.
			if(list.get(position).path.equalsIgnoreCase("")){
				if(list.get(position).path.equalsIgnoreCase("")){
					image.setImageResource(0);
				}else{
					imageLoader.DisplayImage(list.get(position).path, image);
				}
			}else{
				imageLoader.DisplayImage(list.get(position).path, image);
			}

			// The listener is reset on each getView call; each new one replaces the last, and all
			// behave the same.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DreamsCategoryHolder mSelectedRoomServiceParent = new DreamsCategoryHolder();
					Bundle bundle=new Bundle();
					// This position is the tapped row from the click callback, not the getView
					// position it shadows. It is an index into the static list.
					bundle.putInt("selection", position);
					mSelectedRoomServiceParent.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_frame, mSelectedRoomServiceParent);
					// Adding to the back stack lets Back return to this list instead of popping
					// past it.
					ft.addToBackStack(null);
					ft.commit();
					// Runs the commit now instead of on a later pass of the main thread, so the
					// new fragment is in place when the handler returns.
					fm.executePendingTransactions();
					getFragmentManager().executePendingTransactions();
				}});
			return row;
		}
	}
}
