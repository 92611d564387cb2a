/*
 * Shows one page of room-service categories: the categories under one parent entry of the shared
 * RoomServiceParentCategory.item.result data, chosen by the section number in the fragment's
 * arguments. newInstance packs that number and a selected date-time string into the arguments, and
 * onCreateView reads them back and binds MyAdapter to that entry's categories. Every row is filled
 * from the same shared data by index, so that data must be loaded before the fragment builds its
 * view. Tapping a row starts RoomServiceSelectedCategoryContainer with the row index, the section
 * number and the date string.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;

import java.util.ArrayList;

public class RoomServiceCategory extends Fragment{
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_DATE_TIME = "date_tme";
	/**
	 * Index into RoomServiceParentCategory.item.result, taken from the arguments in onCreateView;
	 * the adapter and the click handler both read it.
	 */
	int POSITION;
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);
	ProgressBar loading;
	ListView list;
	RelativeLayout layout;
	String datetime;
	/**
	 * Shared by every getView call: each call overwrites it before filling the row, so it only
	 * ever holds the most recent row's views.
	 */
	ViewHolder holder;
	
	/**
	 * Returns a new instance of this fragment for the given section number and selected date.
	 */
	public static RoomServiceCategory newInstance(int sectionNumber, String selectedDateTime) {
		RoomServiceCategory fragment = new RoomServiceCategory();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putString(ARG_DATE_TIME, selectedDateTime);
		fragment.setArguments(args);
		return fragment;
	}
	public RoomServiceCategory() {
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.room_service_parent_category, container, false);
		
		layout = (RelativeLayout) rootView.findViewById(R.id.layout);
		layout.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		
		list = (ListView) rootView.findViewById(R.id.listView);
		loading = (ProgressBar) rootView.findViewById(R.id.loader);
		
		loading.setVisibility(View.GONE);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// POSITION and datetime are read when the row is clicked, not when the listener is
				// set, so assigning them further down still takes effect.
				Intent next = new Intent(getActivity(), RoomServiceSelectedCategoryContainer.class);
				next.putExtra("categoryPosition", position);
				next.putExtra("POSITION", POSITION);
				next.putExtra("selected_date", datetime);
				startActivity(next);
			}
		});
		
		Bundle bundle = getArguments();
		POSITION = bundle.getInt(ARG_SECTION_NUMBER);
		datetime = bundle.getString(ARG_DATE_TIME);
		
		// The row layout passed here is looked up by name in this app's package, but getView below
		// never uses it. The list is the categories of the parent entry at POSITION, and get
		// throws if POSITION is past the end of the shared list.
		list.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, RoomServiceParentCategory.item.result.get(POSITION).categories));
		
		return rootView;
	}
	
	private class MyAdapter extends ArrayAdapter<Objects.FoodCategory> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<Objects.FoodCategory> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			// A new holder and row view are built when there is no view to recycle or the recycled
			// view carries no tag.
			if(vi == null || (vi != null && vi.getTag() == null)){
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflator.inflate(getResources().getIdentifier("food_parent_category_item", "layout", getActivity().getPackageName()), parent, false);
				holder.title = (TextView) vi.findViewById(getResources().getIdentifier("title", "id", getActivity().getPackageName()));
				holder.image = (ImageView) vi.findViewById(getResources().getIdentifier("image", "id", getActivity().getPackageName()));
				holder.items = (TextView) vi.findViewById(getResources().getIdentifier("items", "id", getActivity().getPackageName()));
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			
			holder.title.setText(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).name);
			// Shows the number of food items in parentheses; for example, a category with 3 foods
			// shows "(3)".
			holder.items.setText("("+String.valueOf(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).food.size()) + ")");
			
			// Image source order: path if non-empty, else pathIpad, else resource 0, which clears
			// the image.
			if(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).path.equalsIgnoreCase("")){
				if(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).pathIpad.equalsIgnoreCase("")){
					holder.image.setImageResource(0);
				} else {
					imageLoader.DisplayImage(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).pathIpad, holder.image);
				}
			} else {
				imageLoader.DisplayImage(RoomServiceParentCategory.item.result.get(POSITION).categories.get(position).path, holder.image);
			}
			return vi;
		}
		
	}
	
	static class ViewHolder {
		public TextView items;
		public TextView title;
		public ImageView image;
	}
	
	@Override
	public void onResume() {
		// The welcome message appears only when a user name is stored and Loader.SCREEN_ON is set.
		if(!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON)
			Loader.showWelcomeMsg(getActivity(), layout);
		super.onResume();
	}
}
