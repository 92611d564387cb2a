/*
 * Fragment screen that loads a list of amenity types in the background, lets the user pick one and
 * type a comment, and submits both from the action bar's send item. GetAmenity fills itemList and
 * binds it to the list, and tapping a row sets selectedType. The send item validates the choice
 * and comment. SendAmenity then builds the service request in onPreExecute, runs it off the UI
 * thread and reacts to the returned status. Both tasks learn of failures through the shared
 * Loader.exeption string, resetting it to empty after showing the error.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.Objects.ReceiveTypeId;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.ReceiveData;

import java.util.ArrayList;

import org.json.JSONException;

public class Amenity extends Fragment {
	/**
	 * The fetch runs on a background thread; its result is applied in onPostExecute on the UI
	 * thread.
	 */
	public class GetAmenity extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... arg0) {
			// Replaces itemList, so the adapter below is built on the fetched list rather than the
			// initial empty one.
			itemList = receiveData.runReceiveData();
			return null;
		}

		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// All UI work is skipped if the fragment is no longer attached when loading ends.
			if (Amenity.this.isAdded()) {
				// A non-empty Loader.exeption means the fetch failed; the message is shown and
				// reset, and the list stays unbound.
				if (!Loader.exeption.equalsIgnoreCase("")) {
					try {
						Toast.makeText(Amenity.this.getActivity(),
								Loader.handleException(
										Amenity.this.getActivity(),
										Loader.exeption), Toast.LENGTH_LONG)
								.show();
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					Loader.exeption = "";
				} else {
					// The row layout is resolved by name at runtime; MyAdapter.getView inflates
					// its own row layout instead.
					listView.setAdapter(new MyAdapter(Amenity.this.getActivity(),
							getResources().getIdentifier(
									"simple_list_item_1",
									"layout", getActivity().getPackageName()),
							0, itemList));

				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	EditText et;
	ListView listView;
	ProgressBar mProgress;
	ArrayAdapter<ReceiveTypeId> adapter;
	/**
	 * Starts empty and is replaced by the fetched list; list view positions index straight into
	 * it.
	 */
	ArrayList<ReceiveTypeId> itemList = new ArrayList<ReceiveTypeId>();
	/**
	 * Request built in SendAmenity.onPreExecute from the chosen type and the comment text.
	 */
	com.selbelio.mHospitality.services.Amenity amenity;

	ReceiveData receiveData;

	RelativeLayout layout_2;

	public Amenity() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	TextView tv;
	Dialog overlayDialog;
	/**
	 * Id of the tapped amenity type; empty means none chosen, which blocks sending.
	 */
	String selectedType = "";
	/**
	 * Result of the last send, read in SendAmenity.onPostExecute.
	 */
	Objects.Generic status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.receive_data_list, container, false);
		// Views and resources are looked up by name through getIdentifier against the activity's
		// package.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service","drawable", getActivity().getPackageName()));
		listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		tv = (TextView) rootView.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
		tv.setText(getResources().getText(getResources().getIdentifier("amenity_text","string", getActivity().getPackageName())));
		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1","id", getActivity().getPackageName()));
		ActionBar actionBar = getActivity().getActionBar();
		// The title is wrapped in a font tag whose colour is Loader.actionBarColorText, a hex
		// string used without a leading '#'.
		actionBar.setTitle(Html
				.fromHtml("<font color='#" + Loader.actionBarColorText
						+ "'>"
						+ getString(getResources().getIdentifier("amenity_title","string", getActivity().getPackageName())) + "</font>"));
		receiveData = new ReceiveData("amenitytype");
		// A touch on the root view hides the keyboard on ACTION_DOWN; returning true consumes
		// every touch reaching it.
		rootView.setOnTouchListener(new OnTouchListener() {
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
						+ getString(getResources().getIdentifier("amenity_title","string", getActivity().getPackageName()))
						+ "</font>"));
		// The fetch starts each time the view is created, and the progress bar shows until it
		// ends.
		new GetAmenity().execute();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Tab navigation, if active, is switched to standard mode for this screen.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// The welcome message is shown only when Loader.username is non-empty and Loader.SCREEN_ON
		// is set.
		if (!Loader.username.equalsIgnoreCase("")) {
			if (Loader.SCREEN_ON) {
				Loader.showWelcomeMsg(getActivity(), layout_2);
			}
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
		// Detaching the fragment also finishes its host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * True shows a panel-themed dialog over the screen while a send runs; false dismisses the
	 * dialog made by the latest true call, so a false call needs a prior true one.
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
		// Adds the send item and replaces its icon with the btn_send drawable.
		inflater.inflate(getResources().getIdentifier("send", "menu", getActivity().getPackageName()), menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onAction = false;
		// Checks run in order: no type chosen shows an error, an empty comment asks for
		// confirmation, and otherwise the send starts. All three report the item as handled.
		if (item.getItemId() == getResources().getIdentifier("action_send", "id", getActivity().getPackageName())) {
			if (selectedType.equalsIgnoreCase("")) {
				onAction = true;
				missingMandatoryData();
			} else if (et.getText().toString().equalsIgnoreCase("")) {
				onAction = true;
				missingData();
			} else {
				onAction = true;
				new SendAmenity().execute();
			}
		} else {
			onAction = super.onOptionsItemSelected(item);
		}
		return onAction;
	}

	/**
	 * Alert shown when no amenity type is selected; its OK button only closes it.
	 */
	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources().getText(getResources().getIdentifier("amenity_missing_item","string", getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(this.getResources().getIdentifier("btn_ok", "string", Amenity.this.getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An empty comment is still allowed: the positive button sends anyway, and the negative one
	 * cancels.
	 */
	private void missingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(getResources().getText(this.getResources().getIdentifier("amenity_missing_comment", "string", Amenity.this.getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(this.getResources().getIdentifier("btn_send", "string", Amenity.this.getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
								new SendAmenity().execute();
							}
						})
				.setNegativeButton(
						getResources().getText(this.getResources().getIdentifier("btn_cancel", "string", Amenity.this.getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class MyAdapter extends ArrayAdapter<ReceiveTypeId> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId,
				ArrayList<ReceiveTypeId> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Inflates a row and shows the name of the item at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) Amenity.this.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(getResources().getIdentifier(
					"one_line_item", "layout", Amenity.this.getActivity().getPackageName()), parent, false);
			TextView tv = (TextView) row.findViewById(getResources().getIdentifier(
					"textView1", "id", Amenity.this.getActivity().getPackageName()));
			tv.setText(itemList.get(position).name);

			// Reattached on every getView call; it maps a tapped position to that item's id in
			// selectedType.
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedType = itemList.get(position).id;
				}
			});
			return row;
		}
	}

	private void hideSoftKeyboard() {
		// Acts only when an EditText holds focus; the keyboard is hidden using the comment field's
		// window token.
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/**
	 * Submits the chosen type and comment. The request object is made in onPreExecute, on the UI
	 * thread, because it reads the EditText.
	 */
	public class SendAmenity extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... arg0) {
			try {
				// A JSONException is only printed, leaving status as it was before.
				status = amenity.runAmenity();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			// The overlay from onPreExecute is removed first, even when the fragment has lost its
			// activity.
			disableAnyInput(false);
			// With no activity the result is dropped and any pending error string is cleared.
			if (getActivity() == null) {
				Loader.exeption = "";
				return;
			}
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(Amenity.this.getActivity(),
							Loader.handleException(
									Amenity.this.getActivity(),
									Loader.exeption), Toast.LENGTH_LONG)
							.show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (status.nor.equalsIgnoreCase("1")) {
				Toast.makeText(Amenity.this.getActivity(), status.msg,
						Toast.LENGTH_LONG).show();
				getActivity().finish();
			} else if (status.nor.equalsIgnoreCase("3")) {
				Loader.showResult(Amenity.this.getActivity(), status,
						Loader.DialogType.DOWN, "Amenity");
			} else {
				Loader.showResult(Amenity.this.getActivity(), status,
						Loader.DialogType.ERROR, "Amenity");
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Captures selectedType and the comment text at the moment the send starts.
			amenity = new com.selbelio.mHospitality.services.Amenity(
					selectedType, et.getText().toString());
			mProgress.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}
	}
}
