/*
 * Shows vouchers on two swipeable pages, one for used and one for unused vouchers, tied to action
 * bar tabs. onCreateView loads the two titles, builds the pager adapter, creates one tab per page
 * and puts the action bar into tabs mode. Choosing a tab moves the pager, and swiping the pager
 * selects the matching tab. On resume with a stored username, LoginTask and LoginTask1 refresh the
 * login the same way as in MyRoomReservations, but load nothing afterwards, and report errors
 * through Loader.exeption as a toast.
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

import java.util.ArrayList;

public class MyVouchers extends Fragment implements
        ActionBar.TabListener {

    /**
     * Index 0 holds the used title and index 1 the unused title; getPageTitle reads only those
     * two, and each page position matches its title's index.
     */
    ArrayList<String> voucher_titles = new ArrayList<String>();
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    View rootView;
    Objects.LoginAttempt object;
    @SuppressWarnings("unused")
    Objects.LoginAttempt log;
    Login loginObject;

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
        voucher_titles.add(getResources().getString(R.string.used));
        voucher_titles.add(getResources().getString(R.string.unused));

        rootView = inflater.inflate(R.layout.room_service_category,
                container, false);
        // Pages are created on demand by VoucherList.newInstance, one per position.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        setupTabs(rootView);


        // Tabs mode stays set after this screen closes; MyRoomReservations switches it back when
        // it resumes.
        getActivity().getActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_TABS);

         getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("my_vouchers_title", "string", getActivity().getPackageName()))+ "</font>"));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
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

        getActivity().finish();

        super.onDetach();
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position tells VoucherList which list to show: 0 for the page titled used, 1 for
            // the page titled unused.
            return VoucherList.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two titles; both the tab loop and getPageTitle depend on
            // this count.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return voucher_titles.get(position);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // Tab to page: selecting the tab at position 1 moves the pager to page 1.
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    private void setupTabs(View rootView) {

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so the page next to the current one is still
        // kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    // Page to tab: a swipe to page 1 selects tab 1, keeping both in step.
                    @Override
                    public void onPageSelected(int position) {
                        // When swiping between pages, select the corresponding
                        // tab.
                        getActivity().getActionBar().setSelectedNavigationItem(
                                position);
                    }

                });
        // Clears tabs left over from an earlier view, so recreating the view does not add a second
        // set.
        getActivity().getActionBar().removeAllTabs();
        // One tab per page, each with its title coloured by Loader.actionBarColorText and this
        // fragment as listener; each is added without being selected.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            getActivity()
                    .getActionBar()
                    .addTab(getActivity()
                            .getActionBar()
                            .newTab()
                            .setText(
                                    Html.fromHtml("<font color='#"
                                            + Loader.actionBarColorText
                                            + "'>"
                                            + mSectionsPagerAdapter
                                            .getPageTitle(i) + "</font>"))
                            .setTabListener(this), false);
        }
    }

    // Log in task
    public class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the result is kept for onPostExecute to read nor and csrf.
            object = LoginTest.runLoginTest();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!Loader.exeption.equalsIgnoreCase("")) {
                try {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),
                                Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG)
                                .show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                Loader.exeption = "";
            } else {
                // Only a nor of "0" leads to a fresh login with the stored credentials and csrf
                // token; any other value ends the chain here.
                if (object.nor.equalsIgnoreCase("0")) {

                    loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""),
                            Loader.settings.getString(Loader.PASSWORD, ""),
                            object.csrf, Loader.globals.hotelId,
                            "android", Loader.regID);
                    new LoginTask1().execute();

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
            // Runs on a background thread with the Login built by LoginTask just before this task
            // started.
            log = loginObject.runLogin();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a failure is acted on: its message is shown as a toast if the screen is
            // attached, then the shared string is cleared; success needs no further step on this
            // screen.
            if (!Loader.exeption.equalsIgnoreCase("")) {
                try {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),
                                Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG)
                                .show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                Loader.exeption = "";
            }
        }
    }


}
