/*
 * Shows the signed-in user's room reservations as a list, reloaded each time the fragment resumes.
 * When Loader.username is set, LoginTask checks the session with LoginTest; if the result's nor is
 * "0", LoginTask1 logs in again with the stored credentials, and either path ends in
 * GetMyRoomReservations, which fills itemList and attaches a MyAdapter. All three tasks report
 * failure through the shared Loader.exeption string, which they show as a toast and then reset to
 * empty. Detaching the fragment finishes its host activity.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyRoomReservations extends Fragment {
    Objects.LoginAttempt object;
    @SuppressWarnings("unused")
    Objects.LoginAttempt log;
    @SuppressWarnings("unused")
    Objects.Generic gen;
    Login loginObject;
    RelativeLayout layout;
    com.selbelio.mHospitality.services.MyRoomReservations myReservations;
    /**
     * Replaced as a whole by each successful fetch, never appended to; MyAdapter reads rows from
     * it by position.
     */
    ArrayList<Objects.MyRoomReservation> itemList = new ArrayList<Objects.MyRoomReservation>();
    ArrayAdapter<Objects.MyRoomReservation> adapter;
    Objects.MyRoomReservation reservationItem;
    /**
     * A single holder shared by every getView call; each call assigns it before reading it, so it
     * only carries meaning within one call.
     */
    ViewHolder holder;
    ListView listView;
    ProgressBar mProgress;
    Dialog overlayDialog;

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
        // Views are looked up by resource name at runtime through getIdentifier; a missing name
        // gives id 0, and findViewById then returns null.
        layout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
        listView = (ListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
        mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
        // Stays hidden until GetMyRoomReservations starts, so a screen with no stored username
        // never shows the spinner.
        mProgress.setVisibility(View.GONE);
        ActionBar actionBar = getActivity().getActionBar();

        // The title is wrapped in a font tag whose colour is the hex string
        // Loader.actionBarColorText, so a value of FFFFFF yields <font
        // color='#FFFFFF'>title</font>, which Html.fromHtml turns into styled text.
        actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("my_room_reservation_title", "string", getActivity().getPackageName()))+ "</font>"));
        // Created once per view and reused by every GetMyRoomReservations run until the view is
        // rebuilt.
        myReservations = new com.selbelio.mHospitality.services.MyRoomReservations();

        getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("my_room_reservation_title", "string", getActivity().getPackageName()))+ "</font>"));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // MyVouchers puts the action bar into tabs mode, so coming back to this screen switches it
        // to standard mode and its tabs stop showing.
        if (getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            getActivity().getActionBar()
                    .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        // With no stored username, no task runs and the list stays as it was.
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
        // Leaving this fragment closes the whole host activity, not just this screen.
        getActivity().finish();

        super.onDetach();
    }

    private class MyAdapter extends ArrayAdapter<Objects.MyRoomReservation> {

        public MyAdapter(Context context, int resource,
                         int textViewResourceId, ArrayList<Objects.MyRoomReservation> objects) {
            super(context, resource, textViewResourceId, objects);

        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View row = convertView;
            // A new row is inflated when there is no recycled view or the recycled view carries no
            // ViewHolder tag; otherwise the tag's cached views are reused.
            if (row == null || row.getTag() == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(getResources().getIdentifier("my_room_reservation_item", "layout", getActivity().getPackageName()), parent, false);
                holder.title = (TextView) row.findViewById(getResources().getIdentifier("title", "id", getActivity().getPackageName()));
                holder.checkin = (TextView) row.findViewById(getResources().getIdentifier("checkin", "id", getActivity().getPackageName()));
                holder.checkout = (TextView) row.findViewById(getResources().getIdentifier("checkout", "id", getActivity().getPackageName()));
            } else {
                holder = (ViewHolder) row.getTag();

            }

            holder.title.setText(itemList.get(position).hotel);
            // Check-in is stored as day/month/year text and is shown as weekday, day, short month
            // name and year, each part formatted separately in the default locale and joined with
            // spaces.
            SimpleDateFormat ft0 = new SimpleDateFormat("dd/MM/yyyy");
            Date date0 = null;
            try {
                date0 = ft0.parse(itemList.get(position).checkin);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.checkin.setText((new SimpleDateFormat("EEE").format(date0)) + " "+(new SimpleDateFormat("dd").format(date0))+ " "+(new SimpleDateFormat("MMM").format(date0))+ " "+(new SimpleDateFormat("yyyy").format(date0)));
            // Check-out goes through the same parse and reformat as check-in.
            SimpleDateFormat ft1 = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = null;
            try {
                date1 = ft1.parse(itemList.get(position).checkout);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.checkout.setText((new SimpleDateFormat("EEE").format(date1)) + " "+(new SimpleDateFormat("dd").format(date1))+ " "+(new SimpleDateFormat("MMM").format(date1))+ " "+(new SimpleDateFormat("yyyy").format(date1)));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                }
            });

            return row;
        }
    }

    /**
     * Caches a row's three text views so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title, checkin, checkout;
    }

    /**
     * True lays a cancelable Theme_Panel dialog over the screen to block touches; false dismisses
     * the dialog kept from the last true call, so a false call needs an earlier true call to have
     * set overlayDialog.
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

    // Log in task
    public class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the result is kept in the field so onPostExecute can read
            // nor and csrf.
            object = LoginTest.runLoginTest();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Failures are passed through the shared Loader.exeption string. A non-empty value is
            // shown as a toast while the screen is there, then cleared so the next task does not
            // see the same error.
            if (!Loader.exeption.equalsIgnoreCase("")) {
                try {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),
                                Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e1) {

                    e1.printStackTrace();
                }
                Loader.exeption = "";
            } else {
                // The fragment may have been detached while the task ran, and everything below
                // needs the activity.
                if (getActivity() == null)
                    return;
                // When nor is "0", a full login runs first and the fetch follows from LoginTask1;
                // any other value goes straight to the fetch.
                if (object.nor.equalsIgnoreCase("0")) {

                    // Username and password come from Loader.settings, defaulting to empty
                    // strings, and are paired with the csrf token from the test result and the
                    // hotel id.
                    loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""),
                            object.csrf, Loader.globals.hotelId,
                            "android", Loader.regID);
                    new LoginTask1().execute();

                } else {
                    // The welcome message appears only while Loader.SCREEN_ON is set; the fetch
                    // starts either way.
                    if (Loader.SCREEN_ON) {
                        Loader.showWelcomeMsg(getActivity(), layout);
                    }
                    new GetMyRoomReservations().execute();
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
            // Runs on a background thread; loginObject was built by LoginTask just before this
            // task was started.
            log = loginObject.runLogin();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same error handling as LoginTask: show the message if the screen is still attached,
            // then clear the shared string.
            if (!Loader.exeption.equalsIgnoreCase("")) {
                try {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),
                                Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e1) {

                    e1.printStackTrace();
                }
                Loader.exeption = "";
            } else {
                if (getActivity() == null)
                    return;
                if (Loader.SCREEN_ON) {
                    Loader.showWelcomeMsg(getActivity(), layout);
                }
                // After a successful login, the flow joins LoginTask's no-login path and loads the
                // reservations.
                new GetMyRoomReservations().execute();
            }
        }
    }

    public class GetMyRoomReservations extends AsyncTask<Void, Void, Void> {
        private ArrayList<Objects.MyRoomReservation> fetched;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch, so the spinner shows for the whole
            // request.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list returned here replaces itemList in onPostExecute, where the adapter is
            // then built from it.
            fetched = myReservations.runMyRoomReservations();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hidden first so the spinner goes away on failure as well as on success.
            mProgress.setVisibility(View.GONE);
            if (!Loader.exeption.equalsIgnoreCase("")) {
                try {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),
                            Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e1) {

                    e1.printStackTrace();
                }
                Loader.exeption = "";
            } else {
                itemList = fetched;
                // isAdded guards against a fragment detached during the fetch; the
                // simple_list_item_1 layout passed here is not used for rows, because MyAdapter's
                // getView inflates my_room_reservation_item itself.
                if (isAdded())
                    listView.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, itemList));
            }
        }
    }

}
