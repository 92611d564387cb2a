/*
 * Activity that hosts exactly one fragment, chosen by the "flag" string extra of its Intent.
 * onCreate styles the action bar, inflates single_service and compares the flag, ignoring case,
 * against the string constants. The matching branch sets a colored title and creates the fragment,
 * and some branches add values to the shared bundle under the key "flag". Only on a fresh start is
 * that fragment given the bundle and placed into content_frame through a back-stacked transaction
 * that runs at once.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;

public class SingleService extends Activity {

	/**
	 * FLAG and ID are the Intent extra keys read in onCreate. FLAG is also reused as the argument
	 * key inside bundle.
	 */
	String FLAG = "flag";
	String ID = "id";
	/**
	 * Flag values are compared with equalsIgnoreCase, so "RoomService" still matches ROOMSERVICE.
	 */
	String RESERVATION = "reservation";
	String RESERVATION_SPA = "reservationspa";
	String RESERVATION_RESTAURANT = "reservationrestaurant";
	String RESERVATION_ALL = "reservationall";
	String MESSAGES = "messages";
	String FEEDBACK = "feedback";
	String FEEDBACKGEN = "feedbackgen";
	String ROOMSERVICE = "roomservice";
	String CHECKIN = "checkin";
	String WAKEUP = "wakeup";
	String AMENITY = "amenity";
	String TURNDOWN = "turndown";
	String CLEANING = "cleaning";
	String MAINTENANCE = "maintenance";
	String EARLYCO = "earlyco";
	String AUTOREGISTER = "auto_register";
	String VOUCHERS = "vouchers";
	String MYREQUESTS = "myrequests";
	String MYRESERVATIONS = "myreservations";
	String PROFILE = "profile";
	String PROFILE_EDIT = "profile_edit";

	String TRANSPORTATION = "transportation";
	String VALETPARKING = "valetparking";
	String LAUNDRY = "laundry";
	String LOST = "lost";
	String FINDAFLIGHT = "findaflight";
	String NEWSPAPER = "newspaper";
	String NEWS = "news";
	String DREAMSERVICE = "dreamservice";

	/**
	 * Stays null when the flag matches no constant, so the flag must be one of the listed values
	 * for the transaction step to work.
	 */
	Fragment fragment = null;
	/**
	 * A single bundle per activity instance; branches that add nothing still pass it as empty
	 * arguments.
	 */
	Bundle bundle = new Bundle();

	String flag, id_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// One specific application package takes its bar background from the bar_top drawable, and
		// every other package uses the shared Loader.actionBar_background.
		if (getPackageName().equalsIgnoreCase("com.selbelio.dusit")) {
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(
							getResources().getIdentifier("bar_top", "drawable",
									getPackageName())));
		} else {
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}

		setContentView(getResources().getIdentifier("single_service", "layout",
				getPackageName()));
		getActionBar().setIcon(
				getResources().getIdentifier("btn_home", "drawable",
						getPackageName()));

		// The flag extra is required, because getStringExtra returns null when it is absent and
		// equalsIgnoreCase on null throws. id_2 is used only by the FEEDBACK branch.
		flag = getIntent().getStringExtra(FLAG);
		id_2 = getIntent().getStringExtra(ID);

		// All four reservation flags open the same container fragment and differ only in title and
		// the FLAG argument. For example, "reservationspa" gets the spa title and
		// FLAG=reservationspa.
		if (flag.equalsIgnoreCase(RESERVATION)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.facility_other_title)
							+ "</font>"));
			fragment = new FaciliyCategoryContainer();
			bundle.putString(FLAG, RESERVATION);
		} else if (flag.equalsIgnoreCase(RESERVATION_ALL)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.facility_other_title)
							+ "</font>"));
			fragment = new FaciliyCategoryContainer();
			bundle.putString(FLAG, RESERVATION_ALL);
		} else if (flag.equalsIgnoreCase(RESERVATION_RESTAURANT)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.facility_restaurant_title)
							+ "</font>"));
			fragment = new FaciliyCategoryContainer();
			bundle.putString(FLAG, RESERVATION_RESTAURANT);
		} else if (flag.equalsIgnoreCase(RESERVATION_SPA)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.facility_spa_title)
							+ "</font>"));
			fragment = new FaciliyCategoryContainer();
			bundle.putString(FLAG, RESERVATION_SPA);
		} else if (flag.equalsIgnoreCase(MESSAGES)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.messages_category_title)
							+ "</font>"));
			fragment = new Messages();
		} else if (flag.equalsIgnoreCase(FEEDBACK)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.feedback_title) + "</font>"));
			fragment = new FeedbackQuestions();
			// The ID extra is forwarded under the key "flag", so FeedbackQuestions receives it
			// there, possibly as null.
			bundle.putString(FLAG, id_2);
		} else if (flag.equalsIgnoreCase(ROOMSERVICE)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.room_service_title)
							+ "</font>"));
			fragment = new RoomServiceParentCategory();
		} else if (flag.equalsIgnoreCase(CHECKIN)) {
			// In this branch the fragment is created before the title is set; the order has no
			// effect.
			fragment = new CheckIn();
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.checkin_title) + "</font>"));
		} else if (flag.equalsIgnoreCase(WAKEUP)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.wakeup_title) + "</font>"));
			fragment = new Wakeup();
		} else if (flag.equalsIgnoreCase(AMENITY)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.amenity_title) + "</font>"));
			fragment = new Amenity();
		} else if (flag.equalsIgnoreCase(TURNDOWN)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.turndown_title) + "</font>"));
			fragment = new Turndown();
		} else if (flag.equalsIgnoreCase(CLEANING)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.cleaning_title) + "</font>"));
			fragment = new Cleaning();
		} else if (flag.equalsIgnoreCase(MAINTENANCE)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.maintenance_title)
							+ "</font>"));
			fragment = new Maintenance();
		} else if (flag.equalsIgnoreCase(EARLYCO)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.checkout_title) + "</font>"));
			fragment = new Checkout();
		} else if (flag.equalsIgnoreCase(AUTOREGISTER)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.auto_register_title)
							+ "</font>"));
			fragment = new AutoRegister();
		} else if (flag.equalsIgnoreCase(FEEDBACKGEN)) {
			// FEEDBACKGEN reuses the auto-register title and passes the fixed value "-1" under
			// "flag".
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.auto_register_title)
							+ "</font>"));
			fragment = new FeedbackGen();
			bundle.putString(FLAG, "-1");
		} else if (flag.equalsIgnoreCase(VOUCHERS)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.my_vouchers_title) + "</font>"));
			fragment = new MyVouchers();
		} else if (flag.equalsIgnoreCase(MYRESERVATIONS)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.my_room_reservation_title)
							+ "</font>"));
			fragment = new MyRoomReservations();
		} else if (flag.equalsIgnoreCase(MYREQUESTS)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.my_request_title) + "</font>"));
			fragment = new MyRequests();
		} else if (flag.equalsIgnoreCase(PROFILE)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.profile_title) + "</font>"));
			fragment = new CustomerProfile();
		} else if (flag.equalsIgnoreCase(PROFILE_EDIT)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.update_profile_title)
							+ "</font>"));
			fragment = new CustomerProfileEdit();
		}

		else if (flag.equalsIgnoreCase(TRANSPORTATION)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.transportation_title)
							+ "</font>"));
			fragment = new Transportation();
		} else if (flag.equalsIgnoreCase(VALETPARKING)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.valet_parking_title)
							+ "</font>"));
			fragment = new ValetParking();
		} else if (flag.equalsIgnoreCase(LAUNDRY)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.laundry_title) + "</font>"));
			fragment = new Laundry();
		} else if (flag.equalsIgnoreCase(LOST)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.lost_title) + "</font>"));
			fragment = new Lost();
		} else if (flag.equalsIgnoreCase(FINDAFLIGHT)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.find_a_flight_title)
							+ "</font>"));
			fragment = new FindAFlight();
		}

		else if (flag.equalsIgnoreCase(NEWSPAPER)) {
			// NEWSPAPER, NEWS and DREAMSERVICE all show offers_title.
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.offers_title) + "</font>"));

			// One specific application package gets News for NEWSPAPER, and all others get
			// Newspapers.
			if (getPackageName().equalsIgnoreCase("com.selbelio.daioscove")) {
				fragment = new News();
			} else {
				fragment = new Newspapers();
			}
		} else if (flag.equalsIgnoreCase(NEWS)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.offers_title) + "</font>"));
			fragment = new News();
		} else if (flag.equalsIgnoreCase(DREAMSERVICE)) {
			getActionBar().setTitle(
					Html.fromHtml("<font color='#"
							+ Loader.actionBarColorText + "'>"
							+ getString(R.string.offers_title) + "</font>"));
			fragment = new DreamsServiceCategory();
		}

		// After a recreation, the FragmentManager restores the earlier fragment itself, so the one
		// built above is discarded rather than added twice.
		if (savedInstanceState == null) {
			fragment.setArguments(bundle);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			// Because the transaction is on the back stack, the first back press pops it and
			// empties the frame before the activity itself closes.
			ft.addToBackStack(null);
			ft.commit();
			// The transaction runs immediately, so the fragment is attached by the time onCreate
			// returns.
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
