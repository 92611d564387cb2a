/*
 * Fragment for writing a message addressed to a room and sending it from the action bar. LoginTask
 * starts each time the view is created and again on every resume while Loader.username is
 * non-empty, so the first display can start two checks. LoginTask checks the session through
 * LoginTest. When the result's nor is "0", it builds a Login from stored credentials and the
 * returned csrf and runs LoginTask1 to log in again. The send item validates both fields, then
 * SendMessageToRoom posts them in the background behind a progress bar and an overlay dialog, and
 * each task reports failures through the shared static Loader.exeption string.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.SendMessageFromRoomToRoom;

import org.json.JSONException;

public class SendToRoom extends Fragment {

	/**
	 * Built in SendMessageToRoom.onPreExecute from the current field texts; its result lands in
	 * status, which onPostExecute reads.
	 */
	SendMessageFromRoomToRoom sendMessage;
	/**
	 * object is written by LoginTask on its worker thread and read in its onPostExecute on the UI
	 * thread; log is written by LoginTask1.
	 */
	Objects.LoginAttempt log, object;
	Objects.Generic status;
	/**
	 * Assigned in LoginTask.onPostExecute just before LoginTask1 starts, and
	 * LoginTask1.doInBackground depends on that assignment having happened.
	 */
	Login loginObject;
	/**
	 * et is validated as the room field and et2 as the message text; both are read when a send
	 * starts.
	 */
	EditText et, et2;
	ProgressBar loader;
	/**
	 * Created by disableAnyInput(true) and dismissed by disableAnyInput(false), so a false call
	 * expects an earlier true call to have set it.
	 */
	Dialog overlayDialog;
	RelativeLayout layout_2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is never called and the send item does not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.send_messsage_to_room,
				container, false);

		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		// Hidden until a send is in progress.
		loader.setVisibility(View.GONE);

		// These views are found by resource name at runtime, so the layout must declare ids named
		// layout, editText1 and editText2. An unknown name resolves to 0, and findViewById then
		// returns null. layout_2 is the container handed to Loader.showWelcomeMsg.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id", getActivity().getPackageName()));

		et = (EditText) rootView.findViewById(getResources().getIdentifier(
				"editText1", "id", getActivity().getPackageName()));
		et2 = (EditText) rootView.findViewById(getResources().getIdentifier(
				"editText2", "id", getActivity().getPackageName()));

		new LoginTask().execute();

		ActionBar actionBar = getActivity().getActionBar();
		// Loader.actionBarColorText is appended right after '#', so it must be bare hex digits:
		// for example, "FFFFFF" yields <font color='#FFFFFF'>.
		actionBar.setTitle(Html.fromHtml("<font color='#"
				+ Loader.actionBarColorText
				+ "'>"
				+ getString(getResources().getIdentifier(
						"messages_category_title", "string",
						getActivity().getPackageName())) + "</font>"));
		actionBar.setSubtitle(Html.fromHtml("<font color='#"
				+ Loader.actionBarColorText
				+ "'>"
				+ getString(getResources().getIdentifier("m2r_title", "string",
						getActivity().getPackageName())) + "</font>"));

		// A press anywhere on the background hides the keyboard, and returning true consumes every
		// touch on the root view.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
					hideSoftKeyboard2();
				}
				return true;

			}

		});

		getActivity()
				.setTitle(
						Html.fromHtml("<font color='#"
								+ Loader.actionBarColorText
								+ "'>"
								+ getString(getResources().getIdentifier(
										"messages_category_title", "string",
										getActivity().getPackageName()))
								+ "</font>"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// If the shared action bar is in tab mode, it is switched back to standard so that no tabs
		// show over this form.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// The login check repeats only when a username is stored, and the empty string skips it.
		// Loader.username must not be null here.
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
		super.onDetach();
	}

	/**
	 * With true, it shows a Theme_Panel dialog over the activity that takes touches during a send.
	 * Because the dialog is cancelable, the back key can remove it early. With false, it dismisses
	 * the dialog.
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The menu is inflated by name, while the item is found by R.id.action_send;
		// onOptionsItemSelected resolves the same id by name.
		inflater.inflate(getResources().getIdentifier("send", "menu",
				getActivity().getPackageName()), menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable",
				getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		boolean output;
		if (itemId == getResources().getIdentifier("action_send", "id",
				getActivity().getPackageName())) {

			// The room is checked before the text, so only one missing-field dialog appears per
			// tap. A whitespace-only value counts as filled, and the tap is consumed whether or
			// not a send starts.
			if (et.getText().toString().equalsIgnoreCase("")) {
				missingMandatoryRoom();
			} else if (et2.getText().toString().equalsIgnoreCase("")) {
				missingMandatoryText();
			} else {
				new SendMessageToRoom().execute();
			}

			output = true;
		} else {
			output = super.onOptionsItemSelected(item);
		}
		return output;
	}

	// ******************************************************************************************************************************//
	// TASKS //
	// ******************************************************************************************************************************//

	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the UI thread; the result is handed to onPostExecute only through the
			// object field.
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Errors arrive through the shared Loader.exeption string, not a return value. The
			// string is cleared here, so the next task does not report the same error again.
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
			} else {
				// The fragment may have detached while the check ran; without an activity there is
				// nothing to update.
				if (getActivity() == null)
					return;
				// A nor of "0" starts a new login with the saved USERNAME and PASSWORD (default
				// ""), the csrf from the check, the hotel id, the fixed platform "android" and
				// Loader.regID. Any other value only shows the welcome message while
				// Loader.SCREEN_ON is set.
				if (object.nor.equalsIgnoreCase("0")) {

					loginObject = new Login(Loader.settings.getString(
							Loader.USERNAME, ""), Loader.settings.getString(
							Loader.PASSWORD, ""), object.csrf,
							Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();

				} else {
					if (Loader.SCREEN_ON) {
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}
				}
			}
		}
	}

	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Uses the loginObject that LoginTask assigned before starting this task.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Same error path as LoginTask: show the error if an activity is present, then clear
			// the shared string.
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
			} else {
				if (getActivity() == null)
					return;
				if (Loader.SCREEN_ON) {
					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}
		}
	}

	public class SendMessageToRoom extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The field texts are read here on the UI thread, because doInBackground must not
			// touch views.
			sendMessage = new SendMessageFromRoomToRoom(et.getText()
					.toString(), et2.getText().toString());
			loader.setVisibility(View.VISIBLE);
			// The overlay blocks further taps, including a second send, until onPostExecute
			// removes it.
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				// A JSONException is only printed, and status keeps its previous value, which is
				// null before any successful send.
				status = sendMessage.runSendMessageFromHotelToRoom();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// These are undone before the activity check, so the overlay is cleared even when the
			// fragment has detached.
			loader.setVisibility(View.GONE);
			disableAnyInput(false);

			if (getActivity() == null) {
				// With no activity, a pending error is dropped, so a later task does not show it.
				Loader.exeption = "";
				return;
			}

			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(
							getActivity(),
							Loader.handleException(getActivity(),
									Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {

				// A nor of "1" toasts the server message and closes the hosting activity. A "3"
				// shows a DOWN-type result dialog, and any other value shows an ERROR dialog, both
				// titled with a fixed English string.
				if (status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), status.msg,
							Toast.LENGTH_LONG).show();
					getActivity().finish();
				} else if (status.nor.equalsIgnoreCase("3")) {
					Loader.showResult(getActivity(), status,
							Loader.DialogType.DOWN, "Send message to room");
				} else {
					Loader.showResult(getActivity(), status,
							Loader.DialogType.ERROR, "Send message to room");
				}
			}

		}
	}

	// ******************************************************************************************************************************//
	// VALIDATION //
	// ******************************************************************************************************************************//
	private void missingMandatoryRoom() {
		// Shows a modal alert with the m2r_missing_room text, and its OK button only cancels the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources()
						.getText(
								getResources().getIdentifier(
										"m2r_missing_room", "string",
										getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(
								getResources().getIdentifier("btn_ok",
										"string",
										getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void missingMandatoryText() {
		// Same as missingMandatoryRoom, but with the m2r_missing_comment text for an empty message
		// field.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources()
						.getText(
								getResources().getIdentifier(
										"m2r_missing_comment", "string",
										getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(
								getResources().getIdentifier("btn_ok",
										"string",
										getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void hideSoftKeyboard() {
		// The keyboard is hidden only when an EditText has focus. This variant uses et's window
		// token, and the touch handler calls both variants on each press.
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	private void hideSoftKeyboard2() {
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Identical check, but the keyboard is hidden through et2's window token.
			imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
		}
	}

}
