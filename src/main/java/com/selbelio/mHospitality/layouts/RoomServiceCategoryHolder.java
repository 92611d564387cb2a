/*
 * Hosts the room-service category pages in a ViewPager and mirrors them as action bar tabs, one
 * per entry of RoomServiceParentCategory.item.result. The arguments supply the date string passed
 * to every page and the index of the tab to select first. The pager and the tabs keep each other
 * in step: selecting a tab moves the pager, and swiping the pager selects the tab. On each resume
 * with a stored user name it runs LoginTask, which may chain into LoginTask1 to log in again; both
 * report failure through the shared Loader.exeption string rather than a return value.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

public class RoomServiceCategoryHolder extends Fragment implements ActionBar.TabListener{

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	View rootView;
	Objects.LoginAttempt object;
	Objects.LoginAttempt log;
	Login loginObject;
	String selectedDateTime = "";
	/**
	 * Index of the tab that is added as selected when setupTabs builds the tabs.
	 */
	int selection = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must be non-null here; selectedDate defaults to an empty string and
		// selection to 0 when absent.
		Bundle bundle = getArguments();
		selectedDateTime = bundle.getString("selectedDate", "");
		selection = bundle.getInt("selection");
		super.onCreate(savedInstanceState);
	}
	
	public RoomServiceCategoryHolder() {

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.room_service_category, container, false);
		// The adapter must exist before setupTabs runs, because setupTabs gives it to the pager
		// and asks it for the page count and titles.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		
		setupTabs(rootView);
		
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		getActivity().setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + getString(getResources().getIdentifier("room_service_title", "string", getActivity().getPackageName()))+ "</font>"));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// The login check runs on every resume, but only when a user name is stored.
		if(!Loader.username.equalsIgnoreCase("")){
			LoginTask s = new LoginTask();
			s.execute();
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
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}
	
	private void setupTabs(View root) {
		mViewPager = (ViewPager) root.findViewById(R.id.pager);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still created.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActivity().getActionBar().setSelectedNavigationItem(position);
			}
		});
		// Clears any tabs already on the activity's action bar before adding one tab per page, so
		// the tab list matches the current page count.
		getActivity().getActionBar().removeAllTabs();
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// For example, with 3 entries and selection 1, the second tab is added as selected and
			// the other two as unselected.
			if(i == selection)
				getActivity().getActionBar().addTab(getActivity().getActionBar().newTab().setText(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"+mSectionsPagerAdapter.getPageTitle(i)+"</font>")).setTabListener(this), true);
			else
				getActivity().getActionBar().addTab(getActivity().getActionBar().newTab().setText(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"+mSectionsPagerAdapter.getPageTitle(i)+"</font>")).setTabListener(this), false);
		}
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its own index as its section number, which RoomServiceCategory uses
			// to pick its entry from the same shared list.
			return RoomServiceCategory.newInstance(position, selectedDateTime);
		}

		@Override
		public int getCount() {
			return RoomServiceParentCategory.item.result.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return RoomServiceParentCategory.item.result.get(position).name;
		}
	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The result is stored in the field object, and onPostExecute reads it on the UI
			// thread.
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// A non-empty Loader.exeption marks a failed request. Its handled message is shown
			// only if the fragment is still attached, and the string is cleared afterwards so a
			// later check does not report it again.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					if(getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// A full login is built only when nor is "0". It uses the saved user name and
				// password, the csrf from the test result, the hotel id, "android" and regID;
				// LoginTask1 needs loginObject to be set before it runs.
				if(object.nor.equalsIgnoreCase("0")){
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					LoginTask1 t = new LoginTask1();
					t.execute();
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
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// Same error handling as in LoginTask; the login result stored in log is not read
			// here.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					if(getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
		}

		@Override
		protected void onPreExecute() {
			
		}
	}
}
