/*
 * Fetches the newspapers for the current hotel and locale on a background task, lists each one's
 * image, and opens the tapped newspaper's link through an ACTION_VIEW intent. onCreateView builds
 * the views and the Newspaper service and starts GetNewspapers, which replaces itemList; MyAdapter
 * and the click listener then read that field by position. On each resume with a non-empty
 * Loader.username, LoginTask checks the session and may chain LoginTask1 to log in again with the
 * saved credentials. Errors pass through the shared Loader.exeption string, shown in a toast and
 * then cleared.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.Newspaper;

import java.util.ArrayList;
import java.util.Locale;

public class Newspapers extends Fragment {
	Objects.Newspapers news;
	Newspaper newspaper;
	ArrayAdapter<Objects.Newspapers> adapter;
	/**
	 * Replaced as a whole by GetNewspapers; the adapter and the click listener both index into
	 * this field by position.
	 */
	ArrayList<Objects.Newspapers> itemList = new ArrayList<Objects.Newspapers>();
	ProgressBar mProgress;
	Dialog overlayDialog;
	RelativeLayout layout_2;
	ImageLoader imageLoader;
	/**
	 * Shared by all rows and overwritten on every getView call.
	 */
	ViewHolder holder;
	public Newspapers() {
		imageLoader = new ImageLoader(getActivity(),1024);
	}

	ListView listView;
	Objects.LoginAttempt object;
	Login loginObject;
	Objects.LoginAttempt log;
	Objects.Generic gen;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_request, container, false);
		// Ids are resolved by name at runtime, so a renamed id in my_request yields 0 and a null
		// view.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id", getActivity().getPackageName()));

		listView = (ListView) rootView.findViewById(getResources()
				.getIdentifier("listView", "id", getActivity().getPackageName()));
		
		mProgress = (ProgressBar) rootView.findViewById(getResources()
				.getIdentifier("loader", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		ActionBar actionBar = getActivity().getActionBar();
		// The title reuses the offers_title string, coloured with Loader.actionBarColorText
		// through a font tag, and is set on both the action bar and the activity.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"
						+ getString(getResources().getIdentifier("offers_title", "string",
								getActivity().getPackageName())) + "</font>"));
		
		// The locale is passed as its string form, for example "en_US".
		newspaper = new Newspaper(Loader.globals.hotelId,
				Locale.getDefault().toString());
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"
						+ getString(getResources().getIdentifier("offers_title", "string",
								getActivity().getPackageName())) + "</font>"));
		// Runs on every view creation, so the list is fetched again each time this fragment's view
		// is rebuilt.
		new GetNewspapers().execute();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Tabs mode left by another screen is switched back to standard here.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		if (!Loader.username.equalsIgnoreCase("")) {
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

		// Detaching this fragment finishes the host activity.
		getActivity().finish();
		super.onDetach();
	}
	/**
	 * false dismisses the dialog created by the last true call, so a true call must come first.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(getActivity(),
					android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}
	public class GetNewspapers extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; the list is only shown from onPostExecute.
			itemList = newspaper.runNewspaper();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgress.setVisibility(View.GONE);
			// A non-empty Loader.exeption means the fetch failed; Loader.handleException builds
			// the toast text.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				// The task can finish after the fragment is removed, when getActivity() and
				// getResources() can no longer be used.
				if (isAdded()) {
					try {
						Toast.makeText(
								getActivity(),
								Loader.handleException(getActivity(),
										Loader.exeption), Toast.LENGTH_LONG).show();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
				// Cleared here, so later tasks do not report it again.
				Loader.exeption = "";
			} else {
				if (isAdded()) {
					// The layout and text id passed here are not used to draw rows, since getView
					// inflates offers_item itself.
					listView.setAdapter(new MyAdapter(
							getActivity(),
							getResources()
									.getIdentifier("simple_list_item_1",
											"layout",
											getActivity().getPackageName()), 0,
							itemList));
				}
			}
		}

		@Override
		protected void onPreExecute() {

			mProgress.setVisibility(View.VISIBLE);
		}
	}

	private class MyAdapter extends ArrayAdapter<Objects.Newspapers> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Objects.Newspapers> addtocart) {
			super(context, resource, textViewResourceId, addtocart);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a new
			// offers_item row is inflated.
			if ((row != null) && (row.getTag() != null)) {
				holder = (ViewHolder) row.getTag();
			} else {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier(
						"offers_item", "layout",
						getActivity().getPackageName()), parent, false);
				holder.image = (ImageView) row.findViewById(getResources()
						.getIdentifier("imageView1", "id",
								getActivity().getPackageName()));
			}

			// The row shows only the newspaper's image, loaded asynchronously by imageLoader from
			// its img URL.
			imageLoader.DisplayImage(itemList.get(position).img, holder.image);
			// The listener is replaced on every getView call; each copy behaves the same.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Open the newspaper link in an external viewer
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The link is parsed as given; which app opens it depends on the URI scheme.
					i.setData(Uri.parse(itemList.get(position).link));
					startActivity(i);
				}

			});
			return row;
		}
	}

	static class ViewHolder {
		public ImageView image;
	}

	/**
	 * Checks the stored session in the background and either re-logs in or shows the welcome
	 * message.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(getActivity(),
										Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}

			else {
				// The fragment may be detached when the check returns.
				if (getActivity() == null)
					return;

				// A nor value of "0" triggers a login with the saved username and password, the
				// csrf token from this check, the hotel id, the "android" tag and Loader.regID;
				// any other value counts as still logged in.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject = new Login(
							Loader.settings.getString(Loader.USERNAME, ""),
							Loader.settings.getString(Loader.PASSWORD, ""),
							object.csrf, Loader.globals.hotelId, "android",
							Loader.regID);
					new LoginTask1().execute();
				} else {
					// The welcome message appears only while Loader.SCREEN_ON is true.
					if (Loader.SCREEN_ON == false) {

					} else {
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}

				}
			}

		}
	}
	/**
	 * Runs the Login built by LoginTask, so it must start only after loginObject is set.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// The result is stored in log but not read further in this class.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(getActivity(),
										Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}

			else {
				if (getActivity() == null)
					return;

				if (Loader.SCREEN_ON == false) {

				} else {
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}

		}
	}
}
