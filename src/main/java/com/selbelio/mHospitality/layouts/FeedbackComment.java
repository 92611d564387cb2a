/*
 * Lets the user type a free-text feedback comment and send it with an action-bar send button. An
 * empty comment opens an alert. Otherwise SendFeedbackComment puts the text into a FeedbackText
 * service, covers the screen with an overlay dialog while the request runs, and acts on the
 * returned status. On resume, tab navigation is switched to standard, and with a non-empty
 * Loader.username LoginTask tests the session and LoginTask1 logs in again when needed; these
 * login tasks load no data. Views, strings, the menu and drawables are mostly looked up by name
 * through getIdentifier.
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
import com.selbelio.mHospitality.services.FeedbackText;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import org.json.JSONException;

public class FeedbackComment extends Fragment {
	EditText et;
	FeedbackText feedback;
	ProgressBar loader;
	RelativeLayout layout;
	/**
	 * Created by disableAnyInput(true) and dismissed by disableAnyInput(false), so a false call
	 * must follow a true one, or this field is still null.
	 */
	Dialog overlayDialog;

	/**
	 * Written by the background send and read by onPostExecute, where nor chooses between
	 * finishing, a DOWN dialog and an ERROR dialog.
	 */
	Objects.Generic status;
	Objects.LoginAttempt object;
	Login loginObject;
	Objects.LoginAttempt log;

	public FeedbackComment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so the framework calls onCreateOptionsMenu and routes the send button to
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feedback_comment, container,
				false);

		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		
		layout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

		et = (EditText) rootView.findViewById(getResources().getIdentifier("editText1", "id", getActivity().getPackageName()));

		ActionBar actionBar = getActivity().getActionBar();
		
		// The same colored title is set on the action bar here and on the activity below.
		actionBar
				.setTitle(Html.fromHtml("<font color='#"
						+ Loader.actionBarColorText
						+ "'>"
						+ getString(getResources().getIdentifier("feedback_comment_title", "string", getActivity().getPackageName()))
						+ "</font>"));

		// Any touch on the background hides the keyboard, and returning true consumes the event.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
				}
				return true;
			}
		});

		getActivity()
				.setTitle(Html.fromHtml("<font color='#"
						+ Loader.actionBarColorText
						+ "'>"
						+ getString(getResources().getIdentifier("feedback_comment_title", "string", getActivity().getPackageName()))
						+ "</font>"));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Leaves tab navigation if the action bar is still in that mode, so no tabs show over this
		// screen.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		// The session check runs independently of sending; a failed login does not disable the
		// send button.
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
	 * true shows a Theme_Panel dialog over the screen that takes touch input, and false dismisses
	 * the dialog shown last.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(getActivity(),
					android.R.style.Theme_Panel);
			// Cancelable, so the back key can remove the overlay before the send completes.
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}

		else
			overlayDialog.dismiss();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(
				getResources().getIdentifier("send", "menu",
						getActivity().getPackageName()), menu);
		// The item is found through R.id here, while onOptionsItemSelected resolves the same name
		// with getIdentifier; both must yield the same id for the click to be recognized.
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable",
				getActivity().getPackageName()));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;

		// Handle action bar item clicks here.
		int itemId = item.getItemId();
		// Resolved by name on each click and compared with the clicked item's id.
		int menuBtnId = getResources().getIdentifier("action_send", "id",
				getActivity().getPackageName());
		if (itemId == menuBtnId) {
			// Only a truly empty field counts as missing, so text made only of spaces is sent;
			// both outcomes return true, which marks the click as handled.
			if (et.getText().toString().equalsIgnoreCase("")) {
				missingMandatoryData();
				success = true;
			} else {
				new SendFeedbackComment().execute();
				success = true;
			}

		} else
			success = super.onOptionsItemSelected(item);

		return success;
	}

	/**
	 * The alert's only button dismisses it and leaves the field for the user to fill in.
	 */
	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources().getText(getResources().getIdentifier("feedback_comment_missing_comment", "string", getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public class SendFeedbackComment extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On a JSONException only the stack trace is printed, and status keeps its
				// previous value.
				status = feedback.runFeedbackText();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner and overlay are cleared before the getActivity check, so they go away
			// even if the fragment was detached.
			loader.setVisibility(View.GONE);
			disableAnyInput(false);
			if (getActivity() == null) {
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
				// A nor of "1" toasts the server message and closes the screen, "3" shows a DOWN
				// dialog and keeps the screen, and any other value shows an ERROR dialog and
				// closes it.
				if (status.nor.equalsIgnoreCase("1")) {
					Toast.makeText(getActivity(), status.msg,
							Toast.LENGTH_LONG).show();
					getActivity().finish();
				} else if (status.nor.equalsIgnoreCase("3")) {

					Loader.showResult(getActivity(), status,
							Loader.DialogType.DOWN, "Feedback");

				} else {
					Loader.showResult(getActivity(), status,
							Loader.DialogType.ERROR, "Feedback");
					getActivity().finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// hijack the input, by preventing any event to reach the user
			feedback = new FeedbackText(et.getText().toString());
			loader.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

	}

	private void hideSoftKeyboard() {
		// Hides the keyboard only when an EditText has focus; the window token comes from et, the
		// only text field this class holds.
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Unlike the send task, this one clears the error even when detached and shows the
			// toast only if an activity is still present.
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
				// A nor of "0" starts a fresh login with the stored credentials and the test's
				// csrf token; otherwise only the welcome message may show.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject = new Login(Loader.settings.getString(
							Loader.USERNAME, ""), Loader.settings.getString(
							Loader.PASSWORD, ""), object.csrf,
							Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				} else {
					// No data is loaded after the session check on this screen.
					if (Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout);
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}

	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// loginObject is assigned in LoginTask just before this task is started.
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
										Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// A detached fragment skips the welcome message, since showing it needs the
				// activity.
				if (getActivity() == null)
					return;
				if (Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout);
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}
}
