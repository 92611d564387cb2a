/*
 * Shows a feedback start screen with three menu actions: open a comment screen, open the question
 * screen with the flag the fragment was created with, or launch an external barcode scanner whose
 * result supplies the id for the question screen. On each resume with a stored username, it runs a
 * chained login check. LoginTask tests the session and, when the test's nor value is "0", builds a
 * Login from saved credentials and the returned csrf and runs LoginTask1. Both tasks report
 * failures through the shared Loader.exeption string, clearing it after showing it. Detaching the
 * fragment finishes the host activity.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

public class FeedbackGen extends Fragment {
	RelativeLayout layout_2;
	/**
	 * Argument key used for this fragment's own arguments and for the arguments handed to
	 * FeedbackQuestions.
	 */
	static String FLAG="flag";
	String flag;
	Dialog overlayDialog;
	/**
	 * object carries the LoginTest result from the background thread to onPostExecute, where its
	 * nor and csrf values are read.
	 */
	Objects.LoginAttempt object, log;
	Login loginObject;

	/**
	 * The flag goes into the arguments bundle rather than a field, so it is still there when the
	 * framework recreates the fragment; onCreateView reads it back.
	 */
	public static FeedbackGen newInstance(String flag) {
		FeedbackGen fragment = new FeedbackGen();

		Bundle args = new Bundle();
		args.putString(FLAG, flag);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {



		// getArguments returns null when the fragment was built without newInstance, so
		// args.getString would throw; create it through newInstance.
		Bundle args = getArguments();
		this.flag=args.getString(FLAG);

		View rootView = inflater.inflate(R.layout.feedbackgen, container,
				false);

		// Ids and drawables are resolved by name at runtime, so the names "layout" and
		// "bg_service" must exist in the app's resources.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id",
						getActivity().getPackageName()));

		layout_2.setBackgroundResource(getResources().getIdentifier(
				"bg_service", "drawable", getActivity().getPackageName()));

		// The title is wrapped in a font tag whose color is "#" plus Loader.actionBarColorText, so
		// that value must be hex digits without a leading "#".
		ActionBar actionBar = getActivity().getActionBar();
		//Set actionbar title
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText +"'>" + (String) getString(getResources().getIdentifier("feedback_gen_title", "string",
				getActivity().getPackageName())) + "</font>"));
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText +"'>" + getString(getResources().getIdentifier("feedback_gen_title", "string",
				getActivity().getPackageName())) + "</font>"));

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Tab navigation is switched back to standard on each resume, so the bar shows only the
		// title.
		if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// An empty username skips the login check entirely; Loader.username must not be null here.
		if (!Loader.username.equalsIgnoreCase("")) {

			LoginTask loginTask = new LoginTask();
			loginTask.execute();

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
		// Finishing the activity here means removing this fragment closes the whole screen.
		getActivity().finish();

		super.onDetach();
	}

	/**
	 * true shows a full-screen panel dialog over the UI; false dismisses the dialog from the last
	 * true call, and overlayDialog is only assigned there.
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

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(getResources().getIdentifier("feedback_gen", "menu",
						getActivity().getPackageName()), menu);

		// The menu is inflated by name, but this item is found through the compiled R id; the icon
		// is then swapped for the btn_send drawable.
		MenuItem item = menu.findItem(R.id.action_send);

		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean m_Return;
		int int_ID = item.getItemId();
		int int_ID1 = getResources().getIdentifier("action_send_comment", "id", getActivity().getPackageName());
		int int_ID2 = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());

		// The comment screen replaces content_frame and goes on the back stack so Back returns
		// here; executePendingTransactions applies the commit at once.
		if (int_ID == int_ID1) {

			FeedbackComment mFeedbackComment;
			mFeedbackComment= new FeedbackComment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.replace(R.id.content_frame, mFeedbackComment);
			trans.addToBackStack(null);
			trans.commit();
			fm.executePendingTransactions();
			getFragmentManager().executePendingTransactions();
			m_Return = true;

		} else {

			// The send item forwards this fragment's flag under the same FLAG key.
			if (int_ID == int_ID2) {


				Bundle b = new Bundle();
				b.putString(FLAG, flag);

				FeedbackQuestions	mFeedbackQuestions = new FeedbackQuestions();
				mFeedbackQuestions.setArguments(b);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction trans = fm.beginTransaction();
				trans.replace(R.id.content_frame, mFeedbackQuestions);
				trans.addToBackStack(null);
				trans.commit();
				fm.executePendingTransactions();
				getFragmentManager().executePendingTransactions();
				m_Return = true;
			} else {

				// Any other item launches the ZXing scan intent with request code 0; if no app
				// handles it, the exception is caught and shown as a toast.
				try {
					Intent intent = new Intent(
							"com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE",
							"QR_CODE_MODE,PRODUCT_MODE");
					startActivityForResult(intent, 0);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "ERROR:" + e, Toast.LENGTH_LONG)
							.show();
				}

				// The super result is returned for items this fragment does not handle.
				m_Return = super.onOptionsItemSelected(item);
			}
		}

		return m_Return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Activity actObj = getActivity();

		// Request code 0 matches the scan launch in onOptionsItemSelected.
		if (requestCode == 0) {

			if (resultCode == actObj.RESULT_OK) {

				// handle scan result
				String contents = intent.getStringExtra("SCAN_RESULT");
				// Everything after the first comma is kept, then everything after the first colon
				// in that part. For example, "abc,gid:42" gives str2 "gid:42" and gid "42". With
				// no comma or no colon, indexOf returns -1, so the whole string is kept at that
				// step.
				int comma1 = contents.indexOf(",");
				String str2 = intent.getStringExtra("SCAN_RESULT").substring(
						comma1 + 1,
						intent.getStringExtra("SCAN_RESULT").length());

				int col = str2.indexOf(":");
				String gid = str2.substring(col + 1);



				Bundle b = new Bundle();
				// The scanned id replaces the fragment's own flag for the question screen.
				b.putString(FLAG, gid);

				FeedbackQuestions	mFeedbackQuestions = new FeedbackQuestions();
				mFeedbackQuestions.setArguments(b);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction trans = fm.beginTransaction();
				trans.replace(R.id.content_frame, mFeedbackQuestions);
				trans.addToBackStack(null);
				trans.commit();
				fm.executePendingTransactions();
				getFragmentManager().executePendingTransactions();


			}

			else if (resultCode == actObj.RESULT_CANCELED) {

				// handle cancel
				Toast t = Toast.makeText(getActivity(), "Scan cancelled.",
						Toast.LENGTH_LONG);

				t.show();

			}

		}

	}

	// A nested class which is used to handle an AsyncTask.
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// This runs off the main thread; object is only read in onPostExecute, which runs
			// after this returns.
			object = LoginTest.runLoginTest();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-empty Loader.exeption marks a failed run. It is turned into a message by
			// Loader.handleException and then reset to "" so the next run starts clean.
			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(
										getActivity(),
										Loader.exeption), Toast.LENGTH_LONG).show();

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				Loader.exeption = "";
			} else {
				// The fragment may have been detached while the task ran, and the later calls need
				// an activity.
				if (getActivity() == null)
					return;
				// A nor of "0" triggers a full login with the saved USERNAME and PASSWORD and the
				// csrf from the test. Any other value goes straight to the welcome message when
				// Loader.SCREEN_ON is set.
				if (object.nor.equalsIgnoreCase("0")) {

					loginObject = new Login(Loader.settings.getString(
							Loader.USERNAME, ""), Loader.settings.getString(
							Loader.PASSWORD, ""), object.csrf,
							Loader.globals.hotelId, "android", Loader.regID);

					// LoginTask1 is started from onPostExecute, so it begins only after
					// loginObject has been assigned.
					LoginTask1 loginTask = new LoginTask1();

					loginTask.execute();

				} else {
					if (Loader.SCREEN_ON) {

						Loader.showWelcomeMsg(getActivity(), layout_2);
					}
				}
			}

		}

		public LoginTask() {

		}

		@Override
		protected void onPreExecute() {

		}
	}

	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// loginObject is set by LoginTask before this task is started.
			log = loginObject.runLogin();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Errors are shown and cleared the same way as in LoginTask.
			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								Loader.handleException(
										getActivity(),
										Loader.exeption), Toast.LENGTH_LONG).show();

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				if (getActivity() == null)
					return;
				// After a successful login, the welcome message is drawn over layout_2 only when
				// Loader.SCREEN_ON is set.
				if (Loader.SCREEN_ON) {

					Loader.showWelcomeMsg(getActivity(), layout_2);
				}
			}

		}

		public LoginTask1() {

		}

		@Override
		protected void onPreExecute() {

		}
	}

}
