/*
 * Shows reservation facility categories as action-bar tabs that drive a swipeable pager, with one
 * page per category. Each resume with a non-empty Loader.username starts LoginTask to test the
 * session. A test result whose nor is "0" runs LoginTask1 to log in again, and either path then
 * runs GetFacilities. GetFacilities fetches the categories for the flag given to newInstance,
 * stores them in the static list, and builds the tabs from it. Service errors arrive through the
 * shared Loader.exeption string, which the attached callbacks show as a toast and reset to empty.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.ReservationList;

import java.util.ArrayList;
import java.util.Locale;

public class FaciliyCategoryContainer extends Fragment implements ActionBar.TabListener {
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Static, so every instance and the pager adapter share the categories fetched last; it can be
	 * null after a fetch, and getCount and setupTabs both check for that.
	 */
	public static ArrayList<Objects.FacilityCategory> list = new ArrayList<Objects.FacilityCategory>();
	ViewPager mViewPager;
	ProgressBar mProgress;

	ReservationList reservationService;
	Objects.LoginAttempt object;
	Login loginObject;
	Objects.LoginAttempt log;
	
	int category_pos;
	RelativeLayout layout;
	int parent_category_pos;
	View rootView;
	String selectedDateTime = "";
	boolean checked_credit_card = false;
	/**
	 * Bundle key under which newInstance stores the flag and onCreateView reads it back.
	 */
	static String FLAG = "flag";
	String flag;
	/**
	 * These are compared against the flag case-insensitively, while the flag itself goes to
	 * ReservationList unchanged.
	 */
	String RESERVATION = "reservation";
	String RESERVATION_SPA = "reservationspa";
	String RESERVATION_RESTAURANT = "reservationrestaurant";
	String RESERVATION_ALL = "reservationall";

	/**
	 * Loads the category images that getImageDrawableForCategory turns into tab icons.
	 */
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);

	/**
	 * The fragment must be built here, because onCreateView reads FLAG from the arguments and
	 * calls equalsIgnoreCase on it; a fragment without these arguments fails at that point.
	 */
	public static FaciliyCategoryContainer newInstance(String flag) {
		FaciliyCategoryContainer fragment = new FaciliyCategoryContainer();
		Bundle args = new Bundle();
		args.putString(FLAG, flag);
		fragment.setArguments(args);

		return fragment;
	}

	public FaciliyCategoryContainer() {
	}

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

		Bundle args = getArguments();
		flag = args.getString(FLAG);

		rootView = inflater.inflate(R.layout.facility_category, container,
				false);
		
		layout	 = (RelativeLayout) rootView.findViewById(R.id.layout);
		// The background drawable is looked up by name at runtime rather than through R.
		layout.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

		mProgress = (ProgressBar) rootView.findViewById(R.id.loader);
		// Hidden until GetFacilities starts: its onPreExecute shows the bar and its onPostExecute
		// hides it again.
		mProgress.setVisibility(View.GONE);
		
		// The adapter exists before any data arrives; while list is null or empty getCount is 0,
		// so there are no pages until GetFacilities replaces the list.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

		// Tabs mode is set now, but setupTabs adds the tabs only after a successful fetch.
		getActivity().getActionBar().setNavigationMode(
				android.app.ActionBar.NAVIGATION_MODE_TABS);

		// The service gets the raw flag plus the default locale as text, such as en_US.
		reservationService = new ReservationList(flag, Locale.getDefault()
				.toString());

		// The plain and all-reservation flags set no subtitle, and neither does a flag that
		// matches none of the four values.
		if (flag.equalsIgnoreCase(RESERVATION)
				|| flag.equalsIgnoreCase(RESERVATION_ALL)) {
		} else if (flag.equalsIgnoreCase(RESERVATION_RESTAURANT)) {
			getActivity().getActionBar().setSubtitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText
							+ "'>Restaurants</font>"));
		} else if (flag.equalsIgnoreCase(RESERVATION_SPA)) {
			getActivity().getActionBar().setSubtitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText
							+ "'>Spa</font>"));
		}

		getActivity().getActionBar().setTitle(
				Html.fromHtml("<font color='#"
						+ Loader.actionBarColorText
						+ "'>"
						+ getString(R.string.reservations) + "</font>"));
		
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// GetFacilities is started only from the login tasks, so with an empty username no
		// categories are fetched and the pager stays empty.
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
		// Detaching this fragment finishes the host activity, so leaving the screen by any route
		// closes it.
		getActivity().finish();
		super.onDetach();
	}

	/** Tab Listener Methods */

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab index equals the pager page index because setupTabs adds one tab per adapter
		// position, in order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Runs after each successful fetch; it rebinds the pager to the adapter and rebuilds every tab
	 * from the current list.
	 */
	private void setupTabs(View v) {

		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		// ViewPager treats limits below 1 as 1, so one page on each side is still kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Swiping the pager selects the matching tab, and onTabSelected moves the
						// pager, so the two stay in step in both directions.
						getActivity().getActionBar().setSelectedNavigationItem(
								position);
					}
				});

		// Add tabs
		getActivity().getActionBar().removeAllTabs();

		// Tabs from an earlier run were removed just above, so a repeated fetch does not duplicate
		// them; a null list shows the no-facilities toast and closes the activity instead.
		if (list == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.noFacilities),
					Toast.LENGTH_LONG).show();
			getActivity().finish();

		} else {
			// Adds one tab per category, titled in the action bar text color; passing false asks
			// the action bar not to select each tab as it is added.
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				getActivity()
						.getActionBar()
						.addTab(
								getActivity()
										.getActionBar()
										.newTab()
										.setText(
												Html.fromHtml("<font color='#"
														+ Loader.actionBarColorText
														+ "'>"
														+ mSectionsPagerAdapter
																.getPageTitle(i)
														+ "</font>"))
										.setIcon(getImageDrawableForCategory(i))
										.setTabListener(this), false);

			}
		}

	}

	@SuppressWarnings("deprecation")
	private Drawable getImageDrawableForCategory(int pos) {
		// pos must be a valid index into list; imageLoader.getBitmap returns the bitmap for that
		// category's image directly.
		Drawable dr = new BitmapDrawable(getActivity().getResources(),
				imageLoader.getBitmap(list.get(pos).image));
		return dr;
	}
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new FacilitySelectedCategory that is given only its position index.
			return FacilitySelectedCategory.newInstance(position);
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of a NullPointerException.
			return list == null ? 0 : list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return list.get(position).name;
		}
	}

	public class GetFacilities extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the categories fetched on the background thread until onPostExecute publishes
		 * them.
		 */
		private ArrayList<Objects.FacilityCategory> fetched;

		@Override
		protected Void doInBackground(Void... params) {
			// The fetched categories replace the static list on the UI thread, so every instance
			// shares them. The adapter count, tab titles and tab icons all read from it.
			fetched = reservationService.runReservationList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hidden before the isAdded check, so the spinner stops even if the fragment was
			// detached in the meantime.
			mProgress.setVisibility(View.GONE);
			if (isAdded()) {
				// A non-empty Loader.exeption means the service call failed; the error is shown
				// and then reset, so the next task that checks it does not report it again.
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
					list = fetched;
					// The adapter is notified before setupTabs, which reads getCount to decide how
					// many tabs to add.
					mSectionsPagerAdapter.notifyDataSetChanged();
					setupTabs(rootView);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Kept in a field because onPostExecute needs its nor and csrf values.
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When detached, the pending error is discarded so it does not surface in the next
			// task that checks Loader.exeption.
			if (!isAdded()) {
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
				// A nor of "0" sends the flow through a fresh login that uses the stored username
				// and password and the csrf token from the test; any other value goes straight to
				// the fetch.
				if (object.nor.equalsIgnoreCase("0")) {
					loginObject = new Login(Loader.settings.getString(
							Loader.USERNAME, ""), Loader.settings.getString(
							Loader.PASSWORD, ""), object.csrf,
							Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				} else {
					// The welcome message appears only while Loader.SCREEN_ON is set.
					if (Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(),layout);
					new GetFacilities().execute();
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
			// loginObject is assigned in LoginTask just before that task starts this one.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isAdded()) {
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
				if (Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(),layout);
				// Only a login without error leads to the fetch; after an error the screen keeps
				// whatever tabs it already had.
				new GetFacilities().execute();
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}
}
