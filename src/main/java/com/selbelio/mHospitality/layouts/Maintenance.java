/*
 * Shows a list of maintenance types fetched from the server, lets the user pick one and type a
 * comment, then submits the request. On each resume with a stored username, LoginTask tests the
 * session; if the test returns "0", LoginTask1 logs in again with the saved credentials. Either
 * path then runs GetMaintenance to fill the list. Tapping a row stores its id in selectedType, and
 * the send menu item checks that value and the comment before running SendMaintenance. Each task
 * checks the shared Loader.exeption string after its background work and resets it to empty once
 * handled.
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
import com.selbelio.mHospitality.services.ReceiveData;

import java.util.ArrayList;

import org.json.JSONException;

public class Maintenance extends Fragment {

	RelativeLayout layout_2;

	Dialog overlayDialog;
	EditText et;
	ReceiveData receiveData;
	ListView listView;
	ArrayAdapter<Objects.ReceiveTypeId> adapter;
	ProgressBar mProgress;
	TextView tv;
	Objects.Generic status;
	/**
	 * object holds the result of the session test and log holds the result of the re-login; both
	 * are written on a background thread and read after it finishes.
	 */
	Objects.LoginAttempt object, log;
	Login loginObject;
	com.selbelio.mHospitality.services.Maintenance maintenance;

	/**
	 * An empty string means no type has been chosen yet, and sending is refused until a row is
	 * tapped.
	 */
	String selectedType = "";

	/**
	 * Replaced as a whole by each successful fetch; the adapter and the row click listener both
	 * index into it by list position.
	 */
	ArrayList<Objects.ReceiveTypeId> itemList = new ArrayList<Objects.ReceiveTypeId>();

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.receive_data_list, container, false);

		// Views, drawables and strings are looked up by name through getIdentifier, so the
		// inflated layout must define ids with exactly these names.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id", getActivity().getPackageName()));

		layout_2.setBackgroundResource(getResources().getIdentifier(
				"bg_service", "drawable", getActivity().getPackageName()));

		listView = (ListView) rootView
				.findViewById(getResources().getIdentifier("listView",
						"id", getActivity().getPackageName()));

		mProgress = (ProgressBar) rootView.findViewById(getResources()
				.getIdentifier("loader", "id", getActivity().getPackageName()));

		// Kept hidden until one of the network tasks starts.
		mProgress.setVisibility(View.GONE);

		tv = (TextView) rootView.findViewById(getResources()
				.getIdentifier("textView1", "id", getActivity().getPackageName()));

		tv.setText(getResources().getText(getResources().getIdentifier(
				"maintenance_text", "string", getActivity().getPackageName())));

		et = (EditText) rootView
				.findViewById(getResources().getIdentifier(
						"editText1", "id", getActivity().getPackageName() ));

		// action bar
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(Html.fromHtml("<font color='#"
				+ Loader.actionBarColorText + "'>"
				+ getString(getResources().getIdentifier("maintenance_title", "string",
						getActivity().getPackageName())) + "</font>"));

		receiveData = new ReceiveData("maintenancetype");

		// A tap on the background closes the soft keyboard; returning true consumes the touch so
		// it goes no further.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
				}
				return true;
			}
		});

		getActivity().setTitle(
				Html.fromHtml("<font color='#" + Loader.actionBarColorText
						+ "'>"
						+ getString(getResources().getIdentifier(
								"maintenance_title", "string",
								getActivity().getPackageName())) + "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {

		// Leaves list navigation mode so the action bar shows no dropdown on this screen.
		if ((getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST))
			getActivity()
					.getActionBar()
					.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// With no stored username no login check runs, so the maintenance list is not fetched in
		// that case.
		if (!Loader.username.equalsIgnoreCase(""))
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
		// Detaching the fragment also closes the hosting activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * Passing true covers the screen with a cancelable panel dialog that absorbs touches; false
	 * dismisses the dialog created by the last true call, so calls must come in pairs with true
	 * first.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(getResources().getIdentifier("send", "menu",
				getActivity().getPackageName()), menu);

		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable",
				getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean b;

		if (item.getItemId() == getResources().getIdentifier("action_send",
				"id", getActivity().getPackageName())) {

			// The type is mandatory and blocks sending, while an empty comment only raises a
			// dialog that still allows sending.
			if (selectedType.equalsIgnoreCase(""))
				missingMandatoryData();
			else {
				if (et.getText().toString().equalsIgnoreCase("")) {
					missingData();
				} else
					new SendMaintenance().execute();
			}
			b = true;

		} else {
			b = super.onOptionsItemSelected(item);
		}

		return b;

	}

	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getResources().getText(getResources().getIdentifier("maintenance_missing_item", "string",
                getActivity().getPackageName())))
            .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string",
                    getActivity().getPackageName())),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void missingData() {
				
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getResources().getText(getResources().getIdentifier("maintenance_missing_comment", "string",
				getActivity().getPackageName())))
            .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_send", "string",
                    getActivity().getPackageName())),
				new DialogInterface.OnClickListener() {

					// Sends even with an empty comment once the user confirms.
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						new SendMaintenance().execute();
					}
				})
            .setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string",
                    getActivity().getPackageName())),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();						
					}
				});
		AlertDialog alert = builder.create(); 
		alert.show();
					
	}

	private void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus() instanceof EditText) {
				InputMethodManager input = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token comes from et, the only EditText here, whichever field actually
				// has focus.
				input.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread; object is read only in onPostExecute, after this returns.
			object = LoginTest.runLoginTest();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A non-empty Loader.exeption marks a failed call. It is turned into a message by
			// Loader.handleException and then reset, so a later task does not report a stale
			// error.
			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(getActivity(),
										Loader.exeption), Toast.LENGTH_LONG)
								.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// The fragment may have been detached while the task ran, and the steps below need
				// an activity.
				if (getActivity() == null)
					return;

				// A result of "0" is treated as no valid session. A new login is built from the
				// saved username and password plus the csrf token from this test. Any other value
				// goes straight to fetching the list.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject = new Login(
							Loader.settings.getString(Loader.USERNAME, ""),
							Loader.settings.getString(Loader.PASSWORD, ""),
							object.csrf, Loader.globals.hotelId, "android",
							Loader.regID);
					new LoginTask1().execute();

				} else {

					if (Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);

					new GetMaintenance().execute();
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

			// Runs off the UI thread; loginObject must already be set, which LoginTask does before
			// starting this task.
			log = loginObject.runLogin();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(getActivity(),
										Loader.exeption), Toast.LENGTH_LONG)
								.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				if (getActivity() == null)
					return;

				if (Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);

				new GetMaintenance().execute();
			}
		}
	}

	public class GetMaintenance extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and copied to itemList only in onPostExecute, so the UI
		 * thread never sees a half-finished fetch.
		 */
		private ArrayList<Objects.ReceiveTypeId> fetched;

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			fetched = receiveData.runReceiveData();
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);

			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					Toast.makeText(
							getActivity(),
							Loader.handleException(getActivity(),
									Loader.exeption), Toast.LENGTH_LONG)
							.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// The old list is discarded rather than merged, so a selectedType chosen earlier
				// may no longer match a shown row.
				itemList = fetched;
				// Skips the adapter if the fragment is no longer attached, because getResources
				// and getActivity need an attached fragment.
				if (isAdded())
					listView.setAdapter(new MyAdapter(getActivity(),
							getResources().getIdentifier("simple_list_item_1", "layout",
									getActivity().getPackageName()), 0, itemList));
			}

		}
	}

	public class SendMaintenance extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The type and comment are captured on the UI thread before the background work
			// starts, so edits made while sending do not change the request.
			maintenance = new com.selbelio.mHospitality.services.Maintenance(selectedType, et.getText()
					.toString());
			mProgress.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A JSONException is only printed, and no error is placed in Loader.exeption for
				// it.
				status = maintenance.runMaintenance();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			disableAnyInput(false);
			// When the fragment has been detached, any pending error is cleared without being
			// shown.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}

			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					Toast.makeText(
							getActivity(),
							Loader.handleException(getActivity(),
									Loader.exeption), Toast.LENGTH_LONG)
							.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// "1" means success: the server message is shown and the screen closes. "3" is
				// shown with the DOWN dialog type, and any other code with ERROR.
				if (status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG)
							.show();
					getActivity().finish();
				} else if (status.nor.equalsIgnoreCase("3")) {
					Loader.showResult(getActivity(), status,
							Loader.DialogType.DOWN, "Maintenance");
				} else {
					Loader.showResult(getActivity(), status,
							Loader.DialogType.ERROR, "Maintenance");
				}
			}
		}
	}

	/**
	 * Renders each item's name in a one_line_item row; getView inflates a new row on every call
	 * and does not reuse convertView.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.ReceiveTypeId> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Objects.ReceiveTypeId> itemList) {
			super(context, resource, textViewResourceId, itemList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(getResources().getIdentifier("one_line_item", "layout",
					getActivity().getPackageName()), parent, false);
			
			TextView tv = (TextView) row.findViewById(getResources().getIdentifier(
					"textView1", "id", getActivity().getPackageName() ));

			// Reads the fragment's itemList rather than the adapter's own copy; both are the same
			// list passed in by GetMaintenance.
			tv.setText(itemList.get(position).name);

			// Every drawn row registers the same list-wide listener again, and each registration
			// replaces the one before. The tapped position is mapped to that item's id, which
			// becomes the type sent by SendMaintenance.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedType = itemList.get(position).id;
				}
			});

			return row;
		}
	}

}
