/*
 * Fetches the news items for the current hotel and locale on a background task, lists each item's
 * image, and opens a dialog with its title, description and a separately downloaded picture when
 * an item is tapped. onCreateView builds the views and the service and starts GetNews, which
 * replaces itemList; MyAdapter and the click listener then read that field by position. On each
 * resume with a non-empty Loader.username, LoginTask checks the session and may chain LoginTask1
 * to log in again. Errors from every task pass through the shared Loader.exeption string, which is
 * shown in a toast and then cleared.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class News extends Fragment {
	Objects.New newItem;
	com.selbelio.mHospitality.services.News news;
	ArrayAdapter<Objects.New> adapter;
	/**
	 * Replaced as a whole by GetNews; the adapter and the click listener both index into this
	 * field, so they stay in step only while it holds the list the adapter was built with.
	 */
	ArrayList<Objects.New> itemList = new ArrayList<Objects.New>();
	/**
	 * progressBar1 belongs to the most recently opened popup, so an IMAGE task always updates the
	 * latest dialog's views.
	 */
	ProgressBar mProgress,progressBar1;
	Dialog overlayDialog;
	RelativeLayout layout_2;
	ImageView imageSelectedNews;
	ImageLoader imageLoader;
	/**
	 * Shared by all rows and overwritten on every getView call, so it only holds the row currently
	 * being bound.
	 */
	ViewHolder holder;
	public News() {
		imageLoader = new ImageLoader(getActivity(),1024);
	}

	ListView listView;
	Objects.LoginAttempt object;
	Login loginObject;
	Objects.LoginAttempt log;
	Objects.Generic gen;
	/**
	 * Written by IMAGE on its worker thread and read in its onPostExecute on the UI thread.
	 */
	Bitmap bmp;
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
		// View ids are looked up by name at runtime through getIdentifier, so a renamed id in the
		// layout yields 0 and a null view.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id", getActivity().getPackageName()));

		listView = (ListView) rootView.findViewById(getResources()
				.getIdentifier("listView", "id", getActivity().getPackageName()));
		
		mProgress = (ProgressBar) rootView.findViewById(getResources()
				.getIdentifier("loader", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		ActionBar actionBar = getActivity().getActionBar();
		// The title is wrapped in a font tag coloured with Loader.actionBarColorText and parsed
		// with Html.fromHtml; the same text is then set on the activity title below.
		actionBar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"
						+ getString(getResources().getIdentifier("offers_title", "string",
								getActivity().getPackageName())) + "</font>"));
		
		// The locale is passed as its string form, for example "en_US".
		news = new com.selbelio.mHospitality.services.News(Loader.globals.hotelId,
				Locale.getDefault().toString());
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"
						+ getString(getResources().getIdentifier("offers_title", "string",
								getActivity().getPackageName())) + "</font>"));
		// Runs on every view creation, so returning to this fragment fetches the list again.
		new GetNews().execute();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Tabs mode set by another screen is switched back to standard so the tab bar is hidden
		// here.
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

		// Detaching this fragment finishes the whole host activity, so it is never swapped out
		// while the activity stays open.
		getActivity().finish();
		super.onDetach();
	}
	/**
	 * true covers the screen with a cancelable panel-themed dialog; false dismisses the dialog
	 * from the last true call, so a true call must come first.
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
	public class GetNews extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; the new list is only shown from onPostExecute.
			itemList = news.runNews();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgress.setVisibility(View.GONE);
			// A non-empty Loader.exeption means the fetch failed, and Loader.handleException turns
			// it into the toast text.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				// The task can finish after the fragment has been removed, when getActivity() and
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
				// Cleared even when the toast was skipped, so the next task does not report this
				// error again.
				Loader.exeption = "";
			} else {
				if (isAdded()) {
					// The layout and text id passed here are not used to draw rows, because
					// MyAdapter.getView inflates offers_item itself.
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

	private class MyAdapter extends ArrayAdapter<Objects.New> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Objects.New> addtocart) {
			super(context, resource, textViewResourceId, addtocart);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh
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

			imageLoader.DisplayImage(itemList.get(position).img, holder.image);
			// The listener is replaced on every getView call; each copy behaves the same, reading
			// the tapped item from itemList by position.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position here is the tapped row's, not the position getView was bound with.
					createPopUp(itemList.get(position));
				}

			});
			return row;
		}
	}

	/**
	 * Builds and shows the item's dialog at once, then fills its picture asynchronously through
	 * IMAGE.
	 */
	private void createPopUp(Objects.New item1) {
		final Objects.New item =  item1;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View linearLayout = (View) inflater
				.inflate(
						R.layout.news_selected_item_preview_dialog,
						null);
		alertDialog.setView(linearLayout);

		TextView title = (TextView) linearLayout
				.findViewById(R.id.title_news);
		TextView description = (TextView) linearLayout
				.findViewById(R.id.description);
		// Kept in fields so the IMAGE task can update these views when its download completes.
		progressBar1 = (ProgressBar) linearLayout
				.findViewById(R.id.progressBar1);
		imageSelectedNews = (ImageView) linearLayout
				.findViewById(R.id.image_news);
		title.setText(item.title);
		description.setText(item.description);
		// The full picture is downloaded directly by getBitmapFromURL rather than through
		// imageLoader.
		new IMAGE().execute(item.img);
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});

		alertDialog.show();

	}

	static class ViewHolder {
		public ImageView image;
	}

	public class IMAGE extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

			progressBar1.setVisibility(View.GONE);
			if (bmp != null) {
				imageSelectedNews.setImageBitmap(bmp);
			} else {
				// Resource 0 leaves the view empty when the download or decoding failed.
				imageSelectedNews.setImageResource(0);
			}
		}

		@Override
		protected void onPreExecute() {

			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			bmp = getBitmapFromURL(params[0]);
			return null;
		}
	}
	/**
	 * Returns null when the URL is malformed, the connection or read throws an IOException, or
	 * BitmapFactory cannot decode the stream; the stream is closed and the connection released in
	 * every case.
	 */
	public static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bmpp = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bmpp = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bmpp;
	}
	/**
	 * Checks the stored session in the background and, on success, either re-logs in or shows the
	 * welcome message.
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
				// The fragment may be detached by the time the check returns.
				if (getActivity() == null)
					return;

				// A nor value of "0" triggers a new login using the saved username and password,
				// the csrf token from this check, the hotel id, the "android" platform tag and
				// Loader.regID; any other value counts as still logged in.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject = new Login(
							Loader.settings.getString(Loader.USERNAME, ""),
							Loader.settings.getString(Loader.PASSWORD, ""),
							object.csrf, Loader.globals.hotelId, "android",
							Loader.regID);
					new LoginTask1().execute();
				} else {
					// The welcome message is shown only while Loader.SCREEN_ON is true.
					if (Loader.SCREEN_ON == false) {

					} else {
						Loader.showWelcomeMsg(getActivity(), layout_2);
					}

				}
			}

		}
	}
	/**
	 * Runs the Login built by LoginTask, so it must only be started after loginObject has been
	 * assigned.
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
