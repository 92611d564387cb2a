package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.RoomService;

import java.util.ArrayList;

import org.json.JSONException;

public class RoomServiceSelectedCategoryContainer extends Activity {
	RoomService roomservice;
	Objects.Generic status;

	ViewHolder holder;
	ListView listView;

	Dialog overlayDialog;

	ImageLoader imageLoader = new ImageLoader(
			RoomServiceSelectedCategoryContainer.this, 70);

	int parent_category_pos, category_pos;
	private static final String ARG_PARENT_CATEGORY_POS = "POSITION";
	private static final String ARG_CATEGORY_POS = "categoryPosition";
	private static final String ARG_SELECTED_DATE = "selected_date";

	String selectedDateTime;

	CheckBox checkbox;
	TextView credit_card;
	String checked_credit_card = "";

	@Override
	public void onResume() {
		// Tab navigation is switched off so that the plain title and subtitle set below are shown.
		if (getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// The positions from the intent must be valid indexes into
		// RoomServiceParentCategory.item.result and its categories. Loader.actionBarColorText is
		// put after '#' in the font colour, so it must be a bare hex value.
		getActionBar().setTitle(
				Html.fromHtml(
						"<font color='#"
								+ Loader.actionBarColorText
								+ "'>"
								+ RoomServiceParentCategory.item.result.get(
										parent_category_pos).name + "</font>"));
		getActionBar().setSubtitle(
				Html.fromHtml("<font color='#" + Loader.actionBarColorText
						+ "'>"
						+ RoomServiceParentCategory.item.result.get(
								parent_category_pos).categories
								.get(category_pos).name + "</font>"));
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set the background of the action bar
		if (getPackageName().equalsIgnoreCase("com.selbelio.dusit")) {
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(
							getResources().getIdentifier("bar_top", "drawable",
									getPackageName())));
		} else {
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}

		// Enable up navigation to the parent activities
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// get the parent selected category
		parent_category_pos = getIntent().getExtras().getInt(
				ARG_PARENT_CATEGORY_POS);
		// set the home icon of the activity
		getActionBar().setIcon(
				getResources().getIdentifier("btn_home", "drawable",
						getPackageName()));
		// get the current selected category according of the parent
		category_pos = getIntent().getExtras().getInt(ARG_CATEGORY_POS);
		// get the selected date
		selectedDateTime = getIntent().getExtras().getString(
				ARG_SELECTED_DATE);
		// The layout is resolved by name, so each app package can supply its own. It must contain
		// the "content_frame" view used below.
		setContentView(getResources().getIdentifier(
				"room_service_food_container", "layout", getPackageName()));

		// Put the fragment into the container
		// Instances of the fragment
		Fragment fragment = new RoomServiceSelectedCategory();
		// Declaring fragment manager object
		FragmentManager fragmentManager = getFragmentManager();
		// Defining a bundle for sending data to the fragment
		Bundle bundle = new Bundle();
		// Pass data to fragment in the form of Integer
		bundle.putInt(ARG_PARENT_CATEGORY_POS, parent_category_pos);
		// Pass data to fragment in the form of Integer
		bundle.putInt(ARG_CATEGORY_POS, category_pos);
		// Pass data to fragment in the form of String
		bundle.putString(ARG_SELECTED_DATE, selectedDateTime);

		// The fragment gets the same three keys this activity read from its intent extras.
		fragment.setArguments(bundle);
		// Now replacing the fragment using the fragment transaction
		fragmentManager
				.beginTransaction()
				.replace(
						getResources().getIdentifier("content_frame", "id",
								getPackageName()), fragment).commit();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Passing true covers the screen with a panel-themed dialog so touches cannot reach the views
	 * underneath, and passing false dismisses it. A false call needs an earlier true call, or
	 * overlayDialog is still null. The dialog is cancelable, so the back key can remove it early.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(RoomServiceSelectedCategoryContainer.this,
					android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	/**
	 * pos indexes RoomServiceParentCategory.orderedFoods, the list shared across the room service
	 * screens.
	 */
	public void descriptionInfo(View v, int pos) {
		createToast(RoomServiceSelectedCategoryContainer.this, RoomServiceParentCategory.orderedFoods
				.get(pos).name + "\n\n" + RoomServiceParentCategory.orderedFoods.get(pos).description,
				v);
	}

	/**
	 * A LENGTH_LONG toast stays up for only a few seconds, so the timer shows it again every
	 * second for 5000 ms. That keeps the message up for about five seconds.
	 */
	public void createToast(Context context, String s, View v) {
		int duration = Toast.LENGTH_LONG;
		// Set the toast and duration
		final Toast toast = Toast.makeText(context, s, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// count down of the toast
		new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Keep showing the toast while it is still attached to a window
				if (toast.getView().getWindowToken() != null) {
					toast.show();
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Keep showing the toast while it is still attached to a window
				if (toast.getView().getWindowToken() != null) {
					toast.show();
				} else {
					cancel();
				}
			}
		}.start();
	}

	private void popupMenu(final Objects.FoodItem item, View v) {
		PopupMenu popup = new PopupMenu(RoomServiceSelectedCategoryContainer.this, v);
		MenuInflater inflater = popup.getMenuInflater();

		// Menu ids are resolved by name. Any other item returns false, so the click is left
		// unhandled.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item1) {
				boolean status = true;
				int id = item1.getItemId();
				// handle menu item selected
				int action_delete = getResources().getIdentifier(
						"action_delete", "id", getPackageName());
				int action_qty = getResources().getIdentifier("action_qty",
						"id", getPackageName());

				if (id == action_qty) {
					createNumberPicker(item);
				} else if (id == action_delete) {
					deleteSelectedItemAndUpdateList(item);
				} else {
					status = false;
				}
				return status;
			}
		});

		inflater.inflate(R.menu.action_order_food_item, popup.getMenu());
		popup.show();
	}

	private void createNumberPicker(final Objects.FoodItem item) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Shows a picker for quantities 1 to 10 and writes the chosen value back to the matching
		// ordered item.
		final Dialog d = alert.create();
		alert.setTitle("Select quantity");

		final NumberPicker np = new NumberPicker(
				RoomServiceSelectedCategoryContainer.this);
		// Set the numbers 1 to 10 in the number picker
		String[] nums = new String[10];
		for (int i = 1; i < 11; i++) {
			nums[i - 1] = Integer.toString(i);
		}

		// Wrapping is turned off before setValue, so a quantity outside 1..10 is clamped rather
		// than wrapped. For example, 0 shows as 1 and 15 shows as 10.
		np.setMinValue(1);
		np.setMaxValue(nums.length);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(nums);
		np.setValue(item.quantity);
		alert.setView(np);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the first ordered item whose id matches, ignoring case, gets the new
				// quantity. A new adapter is set so the list redraws with it.
				for (int i = 0; i < RoomServiceParentCategory.orderedFoods.size(); i++) {
					if (item.id
							.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods
									.get(i).id)) {
						RoomServiceParentCategory.orderedFoods.get(i).quantity = np
								.getValue();
						listView.setAdapter(new MyAdapter(
								RoomServiceSelectedCategoryContainer.this,
								getResources().getIdentifier(
										"simple_list_item_1", "layout",
										getPackageName()), 0,
								RoomServiceParentCategory.orderedFoods));
						break;
					}
				}

				d.dismiss();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						d.dismiss();
					}
				});
		alert.show();
	}

	private void deleteSelectedItemAndUpdateList(Objects.FoodItem item) {
		// Check if the food id from the item equals 
		// with the ordered food to delete it
		for (int i = 0; i < RoomServiceParentCategory.orderedFoods.size(); i++) {
			if (item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods
					.get(i).id)) {
				RoomServiceParentCategory.orderedFoods.remove(i);
				Toast.makeText(RoomServiceSelectedCategoryContainer.this,
						getString(R.string.remove_success), Toast.LENGTH_LONG)
						.show();
				// Check if the size of ordered foods is zero
				// Hide the credit card message
				if (RoomServiceParentCategory.orderedFoods.size() == 0) {
					credit_card.setVisibility(View.GONE);
					checkbox.setVisibility(View.GONE);
				}
				listView.setAdapter(new MyAdapter(
						RoomServiceSelectedCategoryContainer.this,
						getResources().getIdentifier("simple_list_item_1",
								"layout", getPackageName()), 0,
						RoomServiceParentCategory.orderedFoods));
				break;
			}
		}
	}

	// Checkout the ordered items
	public class CheckoutService extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// try to run the room service
			try {
				status = roomservice.runRoomService();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setProgressBarIndeterminateVisibility(false);
			disableAnyInput(false);
			// If there was exception
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					// Show an exception toast
					Toast.makeText(
							RoomServiceSelectedCategoryContainer.this,
							Loader.handleException(
									RoomServiceSelectedCategoryContainer.this,
									Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else {
				// if result is success, clear the ordered foods list and show a toast
				if (status.nor.equalsIgnoreCase("1")) {
					// The shared list is replaced with a new empty list, so the next order starts
					// with no items.
					RoomServiceParentCategory.orderedFoods = new ArrayList<Objects.FoodItem>();
					Toast.makeText(RoomServiceSelectedCategoryContainer.this,
							status.msg, Toast.LENGTH_LONG).show();
					// if the service is down
				} else if (status.nor.equalsIgnoreCase("3")) {
					Loader.showResult(RoomServiceSelectedCategoryContainer.this,
							status, Loader.DialogType.DOWN, "Room Service");
				} else {
					// if result is error show an 
					// alert dialog message with the details
					Loader.showResult(RoomServiceSelectedCategoryContainer.this,
							status, Loader.DialogType.ERROR, "Room Service");
					finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			disableAnyInput(true);
		}
	}

	// The Adapter class which will hold the items 
	// of the ordered foods which is selected by user
	private class MyAdapter extends ArrayAdapter<Objects.FoodItem> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<Objects.FoodItem> objects) {
			super(context, resource, textViewResourceId, objects);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View row = convertView;
			if (row == null || row.getTag() == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						getResources().getIdentifier(
								"room_service_ordered_food_item", "layout",
								getPackageName()), parent, false);

				// set views to the holder
				holder.title_food = (TextView) row.findViewById(R.id.title_food);
				holder.image_food = (ImageView) row.findViewById(R.id.image_food);
				holder.price_food = (TextView) row.findViewById(R.id.price_food);
				holder.qty_food = (TextView) row.findViewById(R.id.qty_food);
				holder.price_tag = (TextView) row.findViewById(R.id.price_tag);
				holder.qty_tag = (TextView) row.findViewById(R.id.qty_tag);
				holder.preordered_msg = (TextView) row.findViewById(R.id.preordered_msg);
				holder.actions = (Button) row.findViewById(R.id.actions);

				// The click handler reads the row position back from this tag to find the item.
				holder.actions.setTag(position);

			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Show the foods names
			holder.title_food
					.setText(RoomServiceParentCategory.orderedFoods.get(position).name);

			// If the path of the food item for an image is empty
			//  then try the tablet path
			if (RoomServiceParentCategory.orderedFoods.get(position).path
					.equalsIgnoreCase("")) {
				// If no path is found for tablet then set not to show any image
				if (RoomServiceParentCategory.orderedFoods.get(position).pathIpad
						.equalsIgnoreCase("")) {
					holder.image_food.setImageResource(0);
				} else {
					imageLoader.DisplayImage(
							RoomServiceParentCategory.orderedFoods.get(position).pathIpad,
							holder.image_food);
				}
			} else {
				imageLoader.DisplayImage(RoomServiceParentCategory.orderedFoods
						.get(position).path, holder.image_food);
			}

			// show the price and the quantity of the food
			holder.price_food
					.setText(RoomServiceParentCategory.orderedFoods.get(position).price);

			holder.qty_food
					.setText(String
							.valueOf(RoomServiceParentCategory.orderedFoods
									.get(position).quantity));

			// Check if the food item is preordered
			// and shows a text message to inform the item is preordered
			if (RoomServiceParentCategory.orderedFoods.get(position).preorder
					.equalsIgnoreCase("true")) {
				holder.preordered_msg
						.setText(RoomServiceParentCategory.item.preordeRMessage);
			} else {
				holder.preordered_msg.setVisibility(View.GONE);
			}

			// Action for popup menu
			holder.actions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					popupMenu(RoomServiceParentCategory.orderedFoods.get(pos), v);
				}
			});

			return row;
		}
	}

	/**
	 * Holds the views of one ordered-food row.
	 */
	static class ViewHolder {
		public TextView title_food;
		public ImageView image_food;
		public Button actions;
		public TextView price_food;
		public TextView qty_food;
		public TextView price_tag;
		public TextView qty_tag;
		public TextView preordered_msg;
	}

}
