/*
 * Shows the categories in DreamsServiceCategory.list as swipeable pages, each paired with an
 * action-bar tab. setupTabs links the ViewPager and the tabs so that choosing either moves the
 * other. It also rebuilds the tabs from the list and preselects the index passed in the fragment
 * arguments. On resume, a stored username starts a session check that may log in again. That login
 * chain only reports errors and loads no data for this screen.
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

public class DreamsCategoryHolder extends Fragment implements ActionBar.TabListener
{
	SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    View rootView;
    /**
     * Index of the tab to select first; -1 means none until onCreate reads the arguments.
     */
    int selection=-1;
    
    Objects.LoginAttempt object;
	Objects.LoginAttempt log;
	Login loginObject;
	
	public DreamsCategoryHolder()
	{
	
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// The arguments must have been set when the fragment was created; getInt returns 0 if the
		// "selection" key is absent.
		selection=getArguments().getInt("selection");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.room_service_category, container, false);     
        // Must exist before setupTabs, which gives it to the pager and reads its count.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        setupTabs(rootView);
        // CustomerProfile.onResume switches this back to standard mode.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActivity().setTitle(Html.fromHtml("<font color='#"
 				+ Loader.actionBarColorText
 				+ "'>"
 				+ getString(getResources().getIdentifier("dream_title", "string", getActivity().getPackageName()))
 				+ "</font>"));
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{			
		// With a stored username, the session is checked and renewed if needed.
		if(!Loader.username.equalsIgnoreCase(""))
		{		
			new LoginTask().execute();
		}
		super.onResume();
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
	}

		
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter
	{

        public SectionsPagerAdapter(FragmentManager fm)
        {
                super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {

                // Each page is a new DreamsSelectedCategory for that index; the state adapter may
                // destroy and recreate pages as the user swipes.
                return DreamsSelectedCategory.newInstance(position);
        }

        @Override
        public int getCount()
        {
                // Page count and titles come from the static DreamsServiceCategory.list, so it
                // must be filled before this fragment is shown; the tabs follow its order.
                return DreamsServiceCategory.list.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
                return DreamsServiceCategory.list.get(position).name;
        }
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab and pager selection mirror each other: this listener moves the pager, and
        // onPageSelected in setupTabs moves the tab.
        mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{

	}
	
	/**
	 * Rebuilds every tab from the current list, for example after DreamsServiceCategory.list
	 * changes.
	 */
	public void refreshTabs()
	{
		setupTabs(rootView);
	}

	private void setupTabs(View rootView)
	{
  
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                        getActivity().getActionBar().setSelectedNavigationItem(position);
                }
		});

 
		// Clears tabs from an earlier call so that refreshTabs does not add duplicates.
		getActivity().getActionBar().removeAllTabs();
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) 
        {
        	// Only the tab at index selection is added as selected; with three categories and a
        	// selection of 1, the second tab is selected and its listener moves the pager there.
        	if(i==selection)
        	{         		   			 		
        		getActivity().getActionBar().addTab(getActivity().getActionBar().newTab()
        				.setText(Html.fromHtml("<font color='#"
        		 				+ Loader.actionBarColorText
        		 				+ "'>"
        		                          + mSectionsPagerAdapter.getPageTitle(i)
        		                          + "</font>"))
                    .setTabListener(this), true);
        	}
        	else
        	{
        		getActivity().getActionBar().addTab(getActivity().getActionBar().newTab()
        				.setText(Html.fromHtml("<font color='#"
        		 				+ Loader.actionBarColorText
        		 				+ "'>"
        		                          + mSectionsPagerAdapter.getPageTitle(i)
        		                          + "</font>"))
                    .setTabListener(this), false);
        	}        							
		}
	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			object=LoginTest.runLoginTest();
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				// nor equal to "0" triggers a login with the stored credentials and the new csrf
				// token.
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject=new Login(Loader.settings.getString(Loader.USERNAME, ""),
							 Loader.settings.getString(Loader.PASSWORD, ""),
							 object.csrf,
							 Loader.globals.hotelId,
							 "android",
							 Loader.regID);
					
					new LoginTask1().execute();
				}
			}
		}
	
	}
	
	public class LoginTask1 extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			log=loginObject.runLogin();
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Only errors are reported; a successful login needs no screen update here.
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
		}
	
	}
	
}
