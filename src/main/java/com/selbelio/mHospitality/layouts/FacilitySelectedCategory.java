/*
 * Lists the facilities of one category and walks a guest through booking one. Tapping a row opens
 * a date picker. The picked date opens a preview dialog, which loads the available time slots and
 * the facility image in the background and takes a quantity from a popup menu and number picker.
 * It then opens a comments dialog, whose answer sends a reservation request in the background.
 * Each step hands its data to the next through shared fields: selectedItem, ID, selectedDate,
 * displayDate, selectedTime, timeList, qty, reserve and gen. So the date must be set before the
 * time slots are fetched, and the request built before it is sent.
 */
package com.selbelio.mHospitality.layouts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.FacilityTimetable;
import com.selbelio.mHospitality.services.ReservationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class FacilitySelectedCategory extends Fragment {

	/**
	 * Index into FaciliyCategoryContainer.list, read from the arguments in onCreateView; the click
	 * listener and both list adapters use it to find this category's facilities.
	 */
	int POSITION;

	ListView list;

	FacilityTimetable timetable;

	RelativeLayout layout_2;

	ReservationRequest reserve;

	Objects.Generic gen;

	ProgressBar loading;

	/**
	 * Shared by every MyAdapter.getView call and overwritten on each, so it is only meaningful
	 * inside a single call.
	 */
	ViewHolder holder;

	/**
	 * Static, so all instances share it; onDateSet sets it to the picked day.
	 */
	static Calendar cal = Calendar.getInstance();

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FacilitySelectedCategory newInstance(int sectionNumber) {
		FacilitySelectedCategory fragment = new FacilitySelectedCategory();
		Bundle args = new Bundle();
		// The section number goes into the arguments rather than a constructor parameter because
		// the framework recreates fragments through the empty constructor and restores only the
		// arguments.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public no-argument constructor, required for the framework to recreate the fragment.
	 */
	public FacilitySelectedCategory() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.room_service_parent_category, container, false);
		//set layout
		layout_2 = (RelativeLayout) rootView.findViewById(R.id.layout);
		// The background drawable is looked up by name at runtime; getIdentifier returns 0 if the
		// package has no drawable of that name.
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service",
				"drawable", getActivity().getPackageName()));
		// Getting list view
		list = (ListView) rootView.findViewById(R.id.listView);
		
		loading = (ProgressBar) rootView.findViewById(R.id.loader);
		// The fragment hides this progress bar here and never shows it again.
		loading.setVisibility(View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the same facilities list the adapter displays, so
				// the stored item matches the tapped row; its id feeds GetTime later.
				selectedItem = FaciliyCategoryContainer.list.get(POSITION).facilities
						.get(position);
				ID = selectedItem.id;
				createDatePicker();
			}
		});
		// Must be read before setAdapter, because the adapter's getView looks up rows through
		// POSITION.
		POSITION = getArguments().getInt(ARG_SECTION_NUMBER);
		// The layout resource and text view id 0 only reach the ArrayAdapter constructor;
		// MyAdapter.getView inflates its own row layout.
		list.setAdapter(new MyAdapter(getActivity(), getResources().
				getIdentifier("simple_list_item_1",
						"layout", getActivity().getPackageName()), 0,
				FaciliyCategoryContainer.list.get(POSITION).facilities));
		return rootView;
	}

	Objects.FacilityItem selectedItem;
	
	/**
	 * Holds the dialog built by DatePickerFragment so onPause can dismiss it. createNumberPicker
	 * declares a local d that shadows this field.
	 */
	DatePickerDialog d;

	/**
	 * Each call shows a new picker fragment; its onDateSet carries the flow on into
	 * createPopUpFacility.
	 */
	public void createDatePicker() {
		DialogFragment newFragment;
		newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * Kept as a field so the Ok handler and onPause can dismiss the preview dialog.
	 */
	AlertDialog itemdialog;

	//create facility dialog
	private void createPopUpFacility(final Objects.FacilityItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.facility_selected_item_preview_dialog, null);
		builder.setView(view);

		TextView title = (TextView) view.findViewById(R.id.title_facility);
		
		TextView date = (TextView) view.findViewById(R.id.date);
		
		// Stored in fields because GetTime, the popup menu and the number picker all write to
		// these views after this method has returned.
		time = (Spinner) view.findViewById(R.id.time);
		
		qty = (TextView) view.findViewById(R.id.qty);
		ImageView btnQty = (ImageView) view.findViewById(R.id.actions);
		
		btnQty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu(v, item);
			}
		});
		
		TextView price = (TextView) view.findViewById(R.id.price_facility);
		TextView description = (TextView) view.findViewById(R.id.description);
		
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		
		imageSelectedFacility = (ImageView) view.findViewById(R.id.image_facility);

		title.setText(item.name);

		date.setText(displayDate);

		// An empty selectedTime means no slot is chosen; GetTime.onPreExecute and
		// onNothingSelected both reset it to that value.
		time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedTime = timeList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectedTime = "";
			}
		});

		price.setText(String.valueOf(item.price) + " " + Loader.hotelSettings.currency);

		description.setText(item.description);

		// IMAGE writes to progressBar1 and imageSelectedFacility, so both have to be assigned
		// above before the task runs.
		new IMAGE().execute(item.image);

		// This listener is left empty because a real one is attached after show(). A listener set
		// through the builder would always close the dialog, even when validation fails.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// "0" is the value the Ok handler treats as no quantity chosen.
				qty.setText("0");
			}
		});
		
		// Reads ID and selectedDate set by the click handler and onDateSet. The time spinner stays
		// empty until this task's onPostExecute sets its adapter.
		new GetTime().execute();

		itemdialog = builder.create();

		itemdialog.show();
		// getButton only returns the button after show(), hence this order. This listener leaves
		// the dialog open until both checks pass.
		itemdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity is checked before time. Only when both are set is the dialog closed and
				// the comments step opened, with selectedDate and selectedTime joined by a single
				// space.
				if(qty.getText().toString().equalsIgnoreCase("0")){
					missingMandatoryDataDate();
				}else{
					if(selectedTime.equalsIgnoreCase("")){
						createDialogMissingTime();
					}else{
						itemdialog.dismiss();
						sendReservation(item.id, selectedDate + " " + selectedTime, qty.getText().toString());
					}
				}
				
			}
		});
		
	}

	//create comments dialog for the reservation
	private void sendReservation(final String facilityId, final String dateTime, String quantity) {
		// Both answers send the request: "Yes" includes the typed comment and "No" sends an empty
		// one. The quantity is read again from the qty view when a button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.facility_selected_item_comment_dialog, null);
		builder.setView(view);

		builder.setTitle(getResources().getString(R.string.add_comments));

		final EditText editText1 = (EditText) view.findViewById(R.id.editText1);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored in a field because Reserve.doInBackground reads reserve rather than
				// taking it as a parameter.
				reserve = new ReservationRequest(facilityId, qty.getText().toString(),
						dateTime, editText1.getText().toString());
				new Reserve().execute();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				reserve = new ReservationRequest(facilityId, qty.getText().toString(),
						dateTime, "");
				new Reserve().execute();
			}
		});

		builder.show();
	}

	/**
	 * Shown when the preview's quantity is still "0". Its message and button text are resolved by
	 * resource name.
	 */
	private void missingMandatoryDataDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				this.getResources().getText(
						this.getResources().getIdentifier("facility_missing_mandatory", "string", 
								this.getActivity().getPackageName())))
				.setPositiveButton(
						this.getResources().getText(
								this.getResources().getIdentifier("btn_ok", 
										"string", this.getActivity().getPackageName())),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Only the menu item whose id resolves to "action_qty" is handled, returning true to consume
	 * the click; any other item returns false.
	 */
	private void popupMenu(View v, final Objects.FacilityItem facilityItem) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean rtrn = false;
				if (item.getItemId() == getResources().
						getIdentifier("action_qty","id",getActivity().getPackageName())) {
					createNumberPicker(facilityItem);
					rtrn = true;
				} 
				return rtrn;
			}
		});
		inflater.inflate(R.menu.action_facility_item, popup.getMenu());
		popup.show();
	}
	
	/**
	 * Offers 1 to maxPeople, or 1 to 10 when maxPeople is empty. For maxPeople "4", nums is
	 * {"1","2","3","4"} and the maximum is 4. A non-numeric maxPeople makes parseInt throw
	 * NumberFormatException.
	 */
	private void createNumberPicker(Objects.FacilityItem item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final Dialog d = alert.create();
		alert.setTitle("Select quantity");
		final NumberPicker np = new NumberPicker(getActivity());
		String[] nums;
		if(item.maxPeople.equalsIgnoreCase("")){
			nums = new String[10];
			for (int i = 1; i < 11; i++)
				nums[i-1] = Integer.toString(i);
		}else{
			nums = new String[Integer.parseInt(item.maxPeople)];
			for (int i = 1; i < Integer.parseInt(item.maxPeople)+1; i++)
				nums[i-1] = Integer.toString(i);
		}
	    
	    //set some properties of the NumberPicker
	    np.setMinValue(1);
	    // With a minimum of 1 and one label per value, getValue returns the same number the wheel
	    // displays.
	    np.setMaxValue(nums.length);
	    np.setWrapSelectorWheel(false);
	    np.setDisplayedValues(nums);
	    alert.setView(np);
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            // Writes the chosen count, from 1 up, into the preview's qty view, which the
	            // preview's Ok handler then checks against "0".
	            qty.setText(String.valueOf(np.getValue()));
	            d.dismiss();
	        }
	    });
	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            d.dismiss();
	            // Resetting to "0" means the preview's Ok button asks for a quantity again.
	            qty.setText("0");
	        }
	    });
	    alert.show();
	}

	@Override
	public void onResume() {
		// The welcome message appears only when Loader.username is non-empty and Loader.SCREEN_ON
		// is set, and it is drawn over layout_2.
		if(!Loader.username.equalsIgnoreCase("")){
			if(Loader.SCREEN_ON){
				Loader.showWelcomeMsg(getActivity(), layout_2);
			}
		}
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		// The preview and date dialogs are closed on pause and not rebuilt afterwards, so a
		// resumed user starts again from the list.
		if(itemdialog != null){
			itemdialog.dismiss();
		}
		if(d != null){
			d.dismiss();
		}
		// The picker's fragment goes too, before the state is saved: the framework can't recreate
		// this inner class.
		DialogFragment picker = (DialogFragment) getFragmentManager().findFragmentByTag("datePicker");
		if(picker != null){
			picker.dismiss();
		}
		super.onPause();
	}

	/**
	 * Shown when a quantity is set but no time slot is selected; the message comes from the string
	 * named "noTimes".
	 */
	private void createDialogMissingTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				this.getResources().getText(
						this.getResources().getIdentifier("noTimes", "string", 
								this.getActivity().getPackageName())))
				.setPositiveButton(
						this.getResources().getText(
								this.getResources().getIdentifier("btn_ok", 
										"string", this.getActivity().getPackageName())),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * An inner class so it can write the outer fragment's d, selectedDate and displayDate and then
	 * call createPopUpFacility with selectedItem.
	 */
	public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    
		// only the first date set callback is handled
		boolean mFirst = true;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			d = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker dp = d.getDatePicker();
			// Days before today cannot be picked; the limit is set one second before the current
			// time.
			dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);
			return d;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// mFirst belongs to each picker instance, and createDatePicker makes a new one every
			// time, so each pick is handled once.
			if(mFirst) {
				mFirst = false;

				// Do something with the date chosen by the user
				FacilitySelectedCategory.cal.set(year, month, day);
				// Calendar months are zero-based, hence month + 1. Fields are not zero-padded, so
				// month index 2 and day 5 give "-3-5" at the end. The string goes to
				// FacilityTimetable and into the reservation's date-time.
				selectedDate = String.valueOf(year) + "-" + 
						String.valueOf(month + 1) + "-" + String.valueOf(day);

				Calendar c = Calendar.getInstance();
				c.set(year, month, day);

				// The day and month names come from SimpleDateFormat in the default locale;
				// displayDate reads as short day, day number, short month, year.
				String dayName = new SimpleDateFormat("EEE").format(c.getTime());
				String monthName = new SimpleDateFormat("MMM").format(c.getTime());

				displayDate = dayName + " " + String.valueOf(day) + " " +
						monthName + " " + String.valueOf(year);

				createPopUpFacility(selectedItem);
			}
		}
	}

	/**
	 * View references for one list row, each looked up by resource name in getView.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView price;
		public ImageView image;
		public TextView description;
	}

	/**
	 * ID is the clicked facility's id, selectedDate the "year-month-day" string and selectedTime
	 * the chosen slot; empty means not chosen.
	 */
	String ID, selectedDate = "", selectedTime = "";
	TextView qty;
	Spinner time;
	/**
	 * Static, so it is shared by all instances; it is only set in onDateSet before the preview
	 * reads it.
	 */
	static String  displayDate;
	/**
	 * GetTime replaces this with a new list on every run; the spinner adapter and its listener
	 * read the field directly.
	 */
	ArrayList<String> timeList = new ArrayList<String>(); 
	ImageLoader imageLoader = new ImageLoader(getActivity(),70);

	/**
	 * Rows are read from FaciliyCategoryContainer.list at POSITION rather than through getItem.
	 * The same list goes to super, so the row count matches.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.FacilityItem> 
	{

		public MyAdapter(Context context, int resource, int textViewResourceId, ArrayList<Objects.FacilityItem> arrayList)
		{
			super(context, resource, textViewResourceId,arrayList);

		}

		@Override
		public View getView(int position, View row, ViewGroup parent)
		{
			if (row != null && row.getTag() != null) {

				holder = (ViewHolder) row.getTag();

			}

			else {

				holder = new ViewHolder();

				LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row= inflater.inflate(getResources().getIdentifier("facilities_selected_category_item",
						"layout", getActivity().getPackageName()), parent, false);

				holder.title=(TextView)row.findViewById(getResources().
						getIdentifier("title_facility","id",getActivity().getPackageName()));

				holder.price=(TextView)row.findViewById(getResources().getIdentifier("price_facility","id",getActivity().getPackageName()));

				holder.image=(ImageView) row.findViewById(getResources().getIdentifier("image_facility","id",getActivity().getPackageName()));

				holder.description=(TextView)row.findViewById(getResources().getIdentifier("description","id",getActivity().getPackageName()));

			}

			// Name, price with the hotel currency, and description come from the facility at this
			// row's position.
			holder.title.setText(FaciliyCategoryContainer.list.get(POSITION).facilities.get(position).name);
			
			holder.price.setText(String.valueOf(FaciliyCategoryContainer.list.get(POSITION).facilities.get(position).price) + " " + Loader.hotelSettings.currency);
			
			holder.description.setText(FaciliyCategoryContainer.list.get(POSITION).facilities.get(position).description);
			
			// Row images are loaded through ImageLoader, unlike the preview image, which IMAGE
			// fetches directly.
			imageLoader.DisplayImage(FaciliyCategoryContainer.list.get(POSITION).facilities.get(position).image,holder.image);

			return(row);

		}


	}
	
	/**
	 * Both views are inflated fresh on every call and take their text from the timeList field,
	 * which is the same list onPostExecute hands to this adapter.
	 */
	private class MyAdapter1 extends ArrayAdapter<String> 
	{

		public MyAdapter1(Context context, int resource, int textViewResourceId, ArrayList<String> arrayList)
		{
			super(context, resource, textViewResourceId, arrayList);

		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			TextView tv = (TextView) row.findViewById(android.R.id.text1);
			tv.setText(timeList.get(position));
			return row;
		}
		@Override
		public View getView(int position, View row, ViewGroup parent)
		{
			LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row= inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			TextView tv = (TextView) row.findViewById(android.R.id.text1);
			tv.setText(timeList.get(position));
			return row;
		}


	}


	ProgressBar progressBar1;

	/**
	 * Downloads the preview image off the UI thread. A null bitmap clears the image view through
	 * setImageResource(0).
	 */
	public class IMAGE extends AsyncTask<String, Void, Void> 
	{
		@Override
		protected void onPostExecute(Void result) 
		{
			progressBar1.setVisibility(View.GONE);
			if(bmp != null){
				imageSelectedFacility.setImageBitmap(bmp);	
			}else{
				imageSelectedFacility.setImageResource(0);
			}
		}


		@Override
		protected void onPreExecute()
		{
			progressBar1.setVisibility(View.VISIBLE);
		}


		@Override
		protected Void doInBackground(String... params)
		{

			// The result goes back through the bmp field instead of the task's result type.
			bmp =getBitmapFromURL(params[0]);

			return null;

		}
	}

	Bitmap bmp;

	ImageView imageSelectedFacility;

	/**
	 * The stream is closed before the connection is disconnected. Any IOException, a malformed URL
	 * included, returns null; BitmapFactory.decodeStream also returns null for data it cannot
	 * decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					return myBitmap;
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * onPreExecute runs on the UI thread, so it builds the timetable request from the current ID
	 * and selectedDate and clears the old slots and choice before the background fetch.
	 */
	public class GetTime extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected void onPostExecute(Void result) 
		{
			// A non-empty Loader.exeption marks a failed request. It is shown as a toast and then
			// cleared, so a later task does not report it again.
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), 
							Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else{
				// Even with no slots the adapter is still set, so the spinner shows an empty list
				// and selectedTime stays empty.
				if(timeList.size() == 0){
					Toast.makeText(getActivity(), getResources().getString(R.string.noTimes), 
							Toast.LENGTH_LONG).show();
				}
				time.setAdapter(new MyAdapter1(getActivity(), android.R.layout.simple_spinner_item, 0,
						timeList));
			}
			

		}


		@Override
		protected void onPreExecute()
		{
			timetable = new FacilityTimetable(ID, selectedDate);
			timeList = new ArrayList<String>();
			selectedTime = "";
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// On JSONException, timeList keeps the empty list from onPreExecute.
				timeList=timetable.runFacilityTimetable();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}
	}

	/**
	 * Sends the stored request and reports the outcome held in gen.
	 */
	public class Reserve extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected void onPostExecute(Void result) 
		{
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else{
				// nor "1" shows gen.msg as a toast, "3" opens a DOWN result dialog, and any other
				// value opens an ERROR dialog.
				if(gen.nor.equalsIgnoreCase("1")){
					Toast.makeText(getActivity(), gen.msg, Toast.LENGTH_LONG).show();
				}else if(gen.nor.equalsIgnoreCase("3")){
					Loader.showResult(getActivity(), gen, Loader.DialogType.DOWN, "Reservations");
				}else{
					Loader.showResult(getActivity(), gen, Loader.DialogType.ERROR, "Reservations");
				}
			}
		}


		@Override
		protected void onPreExecute()
		{

		}


		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// The response is stored in the shared gen field, which onPostExecute reads.
				gen = reserve.runReservationRequest();
			} catch (JSONException e) {
				e.printStackTrace();
			} 

			return null;

		}
	}

}
