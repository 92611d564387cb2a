/*
 * Builds the room service screen for one category: a grid of dishes, a preview of the shared cart,
 * and the checkout request. Positions from the fragment arguments select the category in
 * RoomServiceParentCategory.item, and the static list RoomServiceParentCategory.orderedFoods is
 * the cart. Every add, quantity change and removal edits that list directly. helper_cart mirrors
 * it for the grid and is rebuilt before each grid adapter is set. Checkout goes from the options
 * menu to the preview dialog, then the price confirmation, then CheckoutService, which reports
 * through the shared status field.
 */
package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects.FoodItem;
import com.selbelio.mHospitality.Objects.Generic;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.RoomService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lifecycle order matters: onCreate reads the positions, onCreateView builds the grid, and
 * onResume fills helper_cart before it sets the grid adapter.
 */
public class RoomServiceSelectedCategory extends Fragment{
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);
	GridView grid;
	/**
	 * Runs parallel to the current category's food list: index i is true when dish i's id matches,
	 * ignoring case, an id in orderedFoods. Both adapters' getView calls read it by position, so
	 * it must be rebuilt to the category size before any grid adapter is set.
	 */
	ArrayList<Boolean> helper_cart = new ArrayList<Boolean>();
	ViewHolder holder;
	ViewHolder1 holder1;
	ListView listView;
	ProgressBar loading;
	RoomService roomservice;
	/**
	 * Written by CheckoutService.doInBackground and read in onPostExecute; it holds the result of
	 * the last completed runRoomService call.
	 */
	Generic status;
	Dialog overlayDialog;
	/**
	 * Passed on unchanged to RoomService and to the dish detail fragment; this class never reads
	 * it.
	 */
	String selected_date;
	CheckBox checkbox;
	TextView credit_card;
	
	/**
	 * Indexes into RoomServiceParentCategory.item.result and into that entry's categories; every
	 * lookup here depends on both being in range.
	 */
	int category_pos, parent_category_pos;
	private static final String ARG_POSITION = "position";
	private static final String ARG_CATEGORY_POS = "categoryPosition";
	/**
	 * Bundle keys are case-sensitive, so "POSITION" here and "position" in ARG_POSITION are
	 * separate entries.
	 */
	private static final String ARG_PARENT_CATEGORY_POS = "POSITION";
	private static final String ARG_DATE = "selected_date";
	RelativeLayout layout_2;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must be set before this fragment is attached; a missing int key yields 0,
		// the first category.
		Bundle bundle = getArguments();
		category_pos = bundle.getInt(ARG_CATEGORY_POS);
		parent_category_pos = bundle.getInt(ARG_PARENT_CATEGORY_POS);
		selected_date = bundle.getString(ARG_DATE);
		// Without this, onCreateOptionsMenu is not called and the checkout cart action does not
		// appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu and the cart icon are looked up by name at run time. getIdentifier returns 0
		// when a name is not found in the package.
		inflater.inflate(getResources().getIdentifier("checkout", "menu", getActivity().getPackageName()), menu);
		
		MenuItem item = menu.findItem(R.id.action_checkout);
		item.setIcon(getResources().getIdentifier("btn_cart", "drawable", getActivity().getPackageName()));
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the checkout action is handled here; any other item goes to the superclass.
		int itemId = item.getItemId();
		if (itemId == getResources().getIdentifier("action_checkout", "id", getActivity().getPackageName())) {
			// An empty cart gets a warning dialog instead of the preview.
			if(RoomServiceParentCategory.orderedFoods.size() == 0){
				//no items selected
				showDialogMissingMandatory();
			}
			else{
				sendOrderDialog(selected_date);
			}
			return true;
		}
		else{	
			return super.onOptionsItemSelected(item);
		}
		
	}
	
	private void showDialogMissingMandatory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(getResources().getIdentifier("missing_items", "string", getActivity().getPackageName())))
			.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
		    }});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the cart preview dialog. It lists orderedFoods, shows any extra charge and offers
	 * checkout with a free-text comment. It also stores listView, checkbox and credit_card in
	 * fields, which later quantity and delete actions rely on to refresh this dialog.
	 */
	private void sendOrderDialog(final String date){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.room_service_dialog_preview_cart, null);
		builder.setView(view);
		
		builder.setTitle(getResources().getString(R.string.order_dialog_titleA));
		// The dialog is created before the listeners are attached so the checkout handler can
		// dismiss it through the final reference.
		final AlertDialog alert = builder.create();
		

		//Populate the Preview List
		listView = (ListView) view.findViewById(R.id.listView);
		// Tapping a row shows that dish's name and description. Its actions button opens the
		// two-argument popupMenu for quantity or delete.
		listView.setAdapter(new MyAdapter1(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0, RoomServiceParentCategory.orderedFoods));
		listView.setOnItemClickListener(
		new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				descriptionInfo(view, position);
			}
		});
		
		/* Show the extra room service charge, if the hotel sets one. */
		credit_card = (TextView) view.findViewById(R.id.credit_card);
		// The checkbox is hidden here and nothing in this class shows it again.
		checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.GONE);
		// The percentage setting takes precedence. The fixed price is shown only when the
		// percentage is an empty string, and the text is hidden when both are empty.
		if(Loader.hotelSettings.roomServiceChargePercentage.equalsIgnoreCase("")){
			if(Loader.hotelSettings.roomServiceChargePrice.equalsIgnoreCase("")){
				credit_card.setVisibility(View.GONE);
			}
			else{
				credit_card.setText(getString(R.string.extra_charge_price) + " " + Loader.hotelSettings.roomServiceChargePrice + " " + Loader.hotelSettings.currency);
			}
		}
		else{
			credit_card.setText(getString(R.string.extra_charge_percentage) + " " + Loader.hotelSettings.roomServiceChargePercentage + "%");
		}
		
		
		// The comment field is final so the click handler can read it after the preview dialog is
		// dismissed.
		Button checkout = (Button) view.findViewById(R.id.checkout);
		final EditText comment = (EditText) view.findViewById(R.id.editText1);
		checkout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The preview closes first, so a failed check below shows a toast or dialog and
				// the user must reopen the cart.
				alert.dismiss();
				if(RoomServiceParentCategory.orderedFoods.size() != 0){
					boolean qntyEmpty = false;
					// Checkout is blocked if any line has quantity 0. Items added through the grid
					// start at 1 and the picker allows only 1 to 10.
					for(int l = 0; l < RoomServiceParentCategory.orderedFoods.size(); l++){
						if(RoomServiceParentCategory.orderedFoods.get(l).quantity == 0){
							qntyEmpty = true;
							break;
						}
					}
					if(qntyEmpty){
						Toast.makeText(getActivity(), getResources().getString(R.string.qntyEmpty), Toast.LENGTH_LONG).show();
					}
					else{
						createNotificationPrice(comment.getText().toString());
					}
				}
				else{
					showDialogMissingMandatory();
				}
			}
		});
		alert.show();
	}
	
	/**
	 * Totals the cart, applies the hotel's room service charge, and asks the user to confirm the
	 * amount before the request is sent.
	 */
	private void createNotificationPrice(final String comment){
		AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(getActivity());
		// Each price string is parsed as a double and multiplied by its quantity. For example,
		// "12.5" × 2 plus "5" × 1 gives 30.0. A price that does not parse throws
		// NumberFormatException here.
		double sum = 0;
		for(int l=0; l<RoomServiceParentCategory.orderedFoods.size(); l++){
			sum += Double.parseDouble(RoomServiceParentCategory.orderedFoods.get(l).price) * RoomServiceParentCategory.orderedFoods.get(l).quantity;
		}
		
		// Same precedence as the preview: the percentage wins, and the fixed price is added only
		// when no percentage is set. Both settings are parsed with Integer.parseInt, so they must
		// be whole numbers.
		if(Loader.hotelSettings.roomServiceChargePercentage.equalsIgnoreCase("")){
			if(!Loader.hotelSettings.roomServiceChargePrice.equalsIgnoreCase("")){
				sum += Integer.parseInt(Loader.hotelSettings.roomServiceChargePrice);
			}
		}
		else{
			// Because sum is a double, the percentage is not truncated. A total of 30.0 with "10"
			// becomes 30.0 + 30.0 × 10 / 100 = 33.0.
			sum += sum*Integer.parseInt(Loader.hotelSettings.roomServiceChargePercentage)/100;
		}
		
		
		// String.valueOf prints the raw double, so 33 shows as "33.0".
		builder.setMessage(getString(R.string.room_service_price) + " " + String.valueOf(sum) + " " + Loader.hotelSettings.currency)
		.setPositiveButton(R.string.toggleYes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
        	    // The request is built when the user confirms, from the cart as it is at that
        	    // moment. The list reference is passed, not a copy made here.
        	    roomservice = new RoomService(selected_date, comment, RoomServiceParentCategory.orderedFoods);
        	    new CheckoutService().execute();
               }
           })
           .setNegativeButton(R.string.toggleNo, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
        	   // User cancelled the dialog
               }
		});

		Dialog d = builder.create();
		d.show();
	}
	
	/**
	 * Sends the order off the UI thread. onPreExecute shows the progress indicator and the input
	 * overlay, and onPostExecute removes both and then acts on status.nor and Loader.exeption.
	 */
	public class CheckoutService extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On JSONException only the stack trace is printed, and status keeps whatever
				// value it held before.
				status = roomservice.runRoomService();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}	
		
		@Override
		protected void onPostExecute(Void result) {
			// A null getActivity() means the fragment was detached during the request. A "1" reply
			// still empties the cart, and the error string is reset so it cannot affect the next
			// request.
			if(getActivity() == null){
				// The screen is gone, but an accepted order still empties the cart.
				if(Loader.exeption.equalsIgnoreCase("") && status.nor.equalsIgnoreCase("1"))
					RoomServiceParentCategory.orderedFoods = new ArrayList<FoodItem>();
				Loader.exeption = "";
				return;
			}
			// This undoes onPreExecute, so both must run on the same activity;
			// disableAnyInput(false) dismisses the overlay that call created.
			getActivity().setProgressBarIndeterminateVisibility(false);
			disableAnyInput(false);
			// Loader.exeption must be empty for the reply to be read. Otherwise the error is
			// turned into a message and the string is cleared.
			if(Loader.exeption.equalsIgnoreCase("")){
				// "1" means accepted: the cart is replaced with a new empty list, the reply
				// message is shown, and every cart mark in the grid is cleared.
				if(status.nor.equalsIgnoreCase("1")){
					RoomServiceParentCategory.orderedFoods = new ArrayList<FoodItem>();
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					helper_cart = new ArrayList<Boolean>();
					// Rebuilt at full category length with all entries false, matching the now
					// empty cart.
					for(int i = 0;i < RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); i++){
						helper_cart.add(false);
					}
					grid.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food));
				}
				else if(status.nor.equalsIgnoreCase("3")){
					// "3" shows the service-down dialog and keeps the screen open. Any other code
					// shows an error and then finishes the activity.
					Loader.showResult(getActivity(),status, Loader.DialogType.DOWN, "Room Service");
				}
				else{
					//make a cancel Notification
					Loader.showResult(getActivity(),status, Loader.DialogType.ERROR, "Room Service");
					getActivity().finish();
				}
			}
			else{
				// handleException can throw NotFoundException, probably from a resource lookup. If
				// it does, the stack trace is printed and no toast is shown.
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
		}
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			disableAnyInput(true);
		}
	
	}
	
	/**
	 * Passing true opens a full-screen Theme_Panel dialog over the screen and stores it in
	 * overlayDialog. Passing false dismisses that stored dialog, so a true call must come first.
	 * The overlay is cancelable, so Back can remove it early.
	 */
	public void disableAnyInput(boolean status){
		if(status){
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else{
			overlayDialog.dismiss();
		}
	}
	
	/**
	 * pos indexes orderedFoods, so this is only valid for rows of the cart preview list.
	 */
	public void descriptionInfo(View v, int pos) {
		String message = RoomServiceParentCategory.orderedFoods.get(pos).name + "\n\n" + RoomServiceParentCategory.orderedFoods.get(pos).description;
		createToast(getActivity(), message, v);
	}
	
	//Toast creator
	public void createToast(Context context, String s, View v){
		final Toast toast = Toast.makeText(context , s ,Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER , 0 , 0);
		toast.show();
		
			
		// The timer runs for 5000 ms and re-shows the toast each second and at the end, so it
		// stays visible longer than LENGTH_LONG. Once the toast's view has no window token, the
		// timer cancels itself.
		new CountDownTimer(5000, 1000){
			public void onTick(long millisUntilFinished) {
				if(toast.getView().getWindowToken()!= null)
					toast.show();
				else
					cancel();
				}
			@Override
			public void onFinish() {
				if(toast.getView().getWindowToken()!= null)
					toast.show();
				else 
					cancel();
				}
		}.start();
	}
	

	
	//Selected dish menu functions
	private void popupMenu(final FoodItem foodItem, View v){
		// This two-argument menu serves cart preview rows and offers a quantity change or removal.
		// The grid's add and remove menu is the three-argument popupMenu.
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(MenuItem item) {
		    	int itemId = item.getItemId();
		    	// Item ids are resolved by name on each click and compared with the clicked item.
		    	int action_delete = getResources().getIdentifier("action_delete", "id", getActivity().getPackageName());
		    	int action_qty = getResources().getIdentifier("action_qty", "id", getActivity().getPackageName());
		    		    	
		    	if (itemId == action_qty) {
		    		createNumberPicker(foodItem);

		    		return true;
		    	}
		    	else if (itemId == action_delete) {
		  		    deleteSelectedItemAndUpdateList(foodItem);
	
		    		return true;
		    	} else {
		    		return false;
		    	}
		    }
		});

		inflater.inflate(R.menu.action_order_food_item, popup.getMenu());
		popup.show();
		return;
	}

	//Dialog with NumberPicker
	private void createNumberPicker(final FoodItem item){
		// The dialog d is created before the title, view and buttons are set, and alert.show()
		// creates a second dialog. The buttons dismiss d, while the dialog on screen closes
		// through its own button handling.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final Dialog d;
			d = alert.create();
		alert.setTitle("Select quantity");
		
		 final NumberPicker np = new NumberPicker(getActivity());
		    // The picker values run 1 to 10 and show the same numbers, so getValue() is the
		    // quantity itself.
		    String[] nums = new String[10];
		    for(int i=1 ;i<11 ;i++)
		        nums[i-1] = Integer.toString(i);
		    np.setMinValue(1);
		    np.setMaxValue(nums.length);
		    np.setWrapSelectorWheel(false);
		    np.setDisplayedValues(nums);
		    // The picker starts at the item's current quantity. With wrapping off, a value outside
		    // 1 to 10 is clamped to the nearest limit.
		    np.setValue(item.quantity);
		    alert.setView(np);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		
		    		// The cart line is found by id, ignoring case, rather than by object. Only the
		    		// first match is updated, and then the preview list is rebuilt.
		    		for(int i = 0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
		    			if(item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
		    				RoomServiceParentCategory.orderedFoods.get(i).quantity = np.getValue();
		    				listView.setAdapter(new MyAdapter1(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.orderedFoods));
		    				break;
		    			}
		    		}
		    	  d.dismiss();
		    	 }
		    	});

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    	    d.dismiss();
		    	  }
		    	});

		    alert.show();
	}
	
	/**
	 * Removes the first cart line whose id matches, ignoring case, and updates the grid marks and
	 * the preview list. It uses listView, credit_card and checkbox from the open preview dialog,
	 * so it is only valid after sendOrderDialog has run.
	 */
	private void deleteSelectedItemAndUpdateList (FoodItem item){
		for(int i=0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
			if(item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
				RoomServiceParentCategory.orderedFoods.remove(i);
				Toast.makeText(getActivity(), getString(R.string.remove_success), Toast.LENGTH_LONG).show();
				
				// Once the cart is empty, the extra charge text and the checkbox are hidden in the
				// open preview.
				if(RoomServiceParentCategory.orderedFoods.size() == 0){
					credit_card.setVisibility(View.GONE);
					checkbox.setVisibility(View.GONE);
				}
				
				// The grid is rebuilt only when the removed dish belongs to the category shown
				// here. Dishes from other categories leave helper_cart unchanged.
				for(int l=0; l<RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); l++){
					if(item.id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(l).id)){
						helper_cart = new ArrayList<Boolean>();
						for(int j = 0;j < RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); j++){
							helper_cart.add(false);
						}
						// For each dish, the loop stops at the first matching cart id and sets
						// true. Otherwise the inner loop leaves false, so with an empty cart every
						// entry stays false.
						for(int k = 0; k < RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); k++){
							for(int m = 0; m < RoomServiceParentCategory.orderedFoods.size(); m++){
								if(RoomServiceParentCategory.orderedFoods.get(m).id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(k).id)){
									helper_cart.set(k, true);
									break;
								}
								else
									helper_cart.set(k,false);
							}
						}
						grid.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food));
					}
				}
				// The preview list is rebuilt after the removal and the loop stops, so at most one
				// cart line is removed per call.
				listView.setAdapter(new MyAdapter1(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.orderedFoods));
				break;
			}
		}
	}
	
	public View onCreateView(LayoutInflater
			inflater, ViewGroup container,
			Bundle
			savedInstanceState) {
		View rootView =
				inflater.inflate(R.layout.room_service_selected_category,
				container, false);

		layout_2 = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
		grid = (GridView) rootView.findViewById(R.id.gridView);
		loading = (ProgressBar) rootView.findViewById(R.id.loader);
		loading.setVisibility(View.GONE);
		// Tapping a dish replaces content_frame with RoomServiceFoodHolder. It passes the same
		// category, parent and date arguments plus the tapped position, and adds the change to the
		// back stack so Back returns here.
		grid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RoomServiceFoodHolder mSelectedFoodHolder = new RoomServiceFoodHolder();
				Bundle bundle = new Bundle();
				bundle.putInt(ARG_CATEGORY_POS, category_pos);
				bundle.putInt(ARG_PARENT_CATEGORY_POS, parent_category_pos);
				bundle.putInt(ARG_POSITION, position);
				bundle.putString(ARG_DATE,selected_date);
				mSelectedFoodHolder.setArguments(bundle);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, mSelectedFoodHolder);
				ft.addToBackStack(null);
				ft.commit();
				// The transaction runs right away instead of on the next frame. The second call
				// finds nothing left to run.
				fm.executePendingTransactions();
				getFragmentManager().executePendingTransactions();
			}
		});
		return rootView;
	}

	public void onActivityCreated(Bundle
			savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	

	@Override
	public void onResume() {
		// A tab navigation mode left by an earlier screen is switched off here.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// The welcome message appears only when a user name is set and Loader.SCREEN_ON is true.
		if(!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON){
			Loader.showWelcomeMsg(getActivity(), layout_2);
		}
		
		// Title and subtitle are the parent and category names wrapped in a font tag whose color
		// is the hex string Loader.actionBarColorText.
		getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+ RoomServiceParentCategory.item.result.get(parent_category_pos).name+"</font>"));
		getActivity().getActionBar().setSubtitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).name+"</font>"));

		/* This ArrayList is necessary to check whether the current dish is added to order.
		 * The whole category, containing the selected dish is checked. if the dish is found, the
		 * respective menu item for it is set to true or false depending on whether it has been added
		 * or not.
		 */
		helper_cart = new ArrayList<Boolean>();
		// First sized to the category with all entries false, so the set(i, …) calls below stay in
		// range.
		for(int i = 0;i < RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); i++){
			helper_cart.add(false);
		}
		// Each dish is marked true when any cart line has the same id, ignoring case. For example,
		// category ids [a, b, c] and cart ids [B] give [false, true, false].
		for(int i = 0; i < RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); i++){
			for(int l = 0; l < RoomServiceParentCategory.orderedFoods.size(); l++){
				if(RoomServiceParentCategory.orderedFoods.get(l).id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(i).id)){
					helper_cart.set(i, true);
					break;
				}
				else
					helper_cart.set(i,false);
			}
		}
		// The adapter is set after helper_cart is rebuilt, so cart marks reflect changes made on
		// other screens, such as the dish detail fragment.
		grid.setAdapter(new MyAdapter(getActivity(),getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food));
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
	
	/**
	 * Renders the current category's dishes in the grid, with a cart mark from helper_cart and an
	 * actions button that opens the add or remove menu.
	 */
	private class MyAdapter extends ArrayAdapter<FoodItem> {
        public MyAdapter(Context context, int resource, int textViewResourceId , ArrayList<FoodItem> food) {
                super(context, resource, textViewResourceId, food);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // The dish is read from the category list by position, which is the same list
                // passed to this adapter.
                final FoodItem food =RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(position);

                // The shared holder field is reassigned on every call, so it is only valid within
                // one getView run.
                if (row == null || row.getTag() == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(getResources().getIdentifier("room_service_food_item", "layout", getActivity().getPackageName()), parent, false);
                    holder.title_food = (TextView) row.findViewById(R.id.title_food);
                   
                    holder.image_food = (ImageView) row.findViewById(R.id.image_food);
                    holder.price_food = (TextView) row.findViewById(R.id.price_food);
                    holder.preordered_msg = (TextView)row.findViewById(R.id.preordered_msg);
                    holder.image_cart = (ImageView) row.findViewById(R.id.image_cart);
                    holder.actions = (Button) row.findViewById(R.id.actions);
                    // The button's position is stored as its tag, and the click handler reads it
                    // back from the tag.
                    holder.actions.setTag(position);
                    

                } else {
                	holder = (ViewHolder) row.getTag();
                }

                //If dish is already added to Order, different pop up menu. (holder.actions.setOnClickListener)
                if(helper_cart.get(position)){
                	holder.image_cart.setVisibility(View.VISIBLE);
                }
                else
                	holder.image_cart.setVisibility(View.GONE);
                
                // The preorder message appears only when food.preorder is the string "true",
                // ignoring case; otherwise the message view is hidden.
                holder.title_food.setText(food.name);
                
                //Check for preorder dishes
                if(food.preorder.equalsIgnoreCase("true")){
                	holder.preordered_msg.setText(RoomServiceParentCategory.item.preordeRMessage);
                }
                else{
                	holder.preordered_msg.setVisibility(View.GONE);
                }
                
                holder.price_food.setText(food.price + " " + Loader.hotelSettings.currency);
                // The image source is path first, then pathIpad; when both are empty the image is
                // cleared with resource 0.
                if(food.path.equalsIgnoreCase("")){
                	if(food.pathIpad.equalsIgnoreCase(""))
               		 holder.image_food.setImageResource(0);
               	 else
               		imageLoader.DisplayImage(food.pathIpad, holder.image_food);
                }
                else{
                	imageLoader.DisplayImage(food.path, holder.image_food);
                }
                // A new listener is attached on every bind. It checks the cart at click time, so
                // the menu matches the cart as it is then, not as it was at bind time.
                holder.actions.setOnClickListener(new OnClickListener(){
                	@Override
                	public void onClick(View v) {
                		int pos = (Integer) v.getTag();
                		boolean added = false;
                		// A dish counts as added when its id matches any cart id, ignoring case.
                		// That choice decides whether the remove or the add menu is shown.
                		for (int l = 0; l < RoomServiceParentCategory.orderedFoods.size(); l++) {
                			if (RoomServiceParentCategory.item.result.get(RoomServiceSelectedCategory.this.parent_category_pos).categories
                                    .get(RoomServiceSelectedCategory.this.category_pos).food.get(pos).id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(l).id)) {
                                                added = true;
                                                break;
                                            }
                                        }

                                        // The three-argument overload is the grid's add or remove
                                        // menu.
                                        popupMenu(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(pos), v, added);
                                    }});
                        return row;
                    }
            }

            //Pop up menu for selected item
            private void popupMenu(final FoodItem foodItem, View v, final boolean added){
            // The listener is attached before the menu file is inflated; which file to use depends
            // on added.
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            int action_add = getResources().getIdentifier("action_add", "id", getActivity().getPackageName());
                            int action_remove = getResources().getIdentifier("action_remove", "id", getActivity().getPackageName());

                            if (itemId == action_add) {
                                    // The catalogue FoodItem object itself is added to the cart
                                    // with quantity 1. A later quantity change in the preview
                                    // therefore also shows on the catalogue item.
                                    foodItem.quantity = 1;
                            // Adding does not check for duplicates; the menu offers add only when
                            // the dish is not already in the cart.
                            RoomServiceParentCategory.orderedFoods.add(foodItem);
                            for(int i = 0; i<RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); i++){
                                    if(foodItem.id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(i).id)){
                                            helper_cart.set(i, true);
                                            Toast.makeText(getActivity(), getString(R.string.add_success), Toast.LENGTH_LONG).show();
                                            break;
                                    }
                            }

                            //Update the Adapter
                            grid.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food));
                            return true;
                            }
                            else if (itemId == action_remove) {
                            // Removes the dish from the cart and clears its grid mark; the grid is
                            // then rebuilt so the cart icon disappears.
                            deleteSelectedItem(foodItem);
                            //Update the Adapter
                            grid.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier("simple_list_item_1", "layout", getActivity().getPackageName()), 0,RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food));

                            return true;

                            } else {
                                    return false;
                            }
                    }
            });
            // A dish already in the cart gets the remove menu, and any other dish gets the add
            // menu.
            if(added){
            	inflater.inflate(R.menu.action_food_item_remove, popup.getMenu());
            }
            else{
            	inflater.inflate(R.menu.action_food_item_add, popup.getMenu());
            }
            popup.show();
            return;
            }

            //Delete selected item from ordered item
            private void deleteSelectedItem (FoodItem item){
            // Removes only the first cart line with a matching id, then clears that dish's entry
            // in helper_cart if it is in the current category.
            for(int i=0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
                    if(item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
                            RoomServiceParentCategory.orderedFoods.remove(i);
                            //Make also the correct changes in the menu-item of the corresponding selected_cat fragment, in which the deletion occurs.
                            for(int l=0; l<RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); l++){
                                    // The toast appears only when the removed dish is in the
                                    // current category.
                                    if(item.id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(l).id)){
                                            helper_cart.set(l, false);
                                            Toast.makeText(getActivity(), getString(R.string.remove_success), Toast.LENGTH_LONG).show();
                                            break;
                                    }
                            }
                            break;
                    }
            }
            }

            /* UI elements on the menu item */
            static class ViewHolder{
                    /**
                     * These are the grid cell views filled by MyAdapter.getView.
                     */
                    public TextView title_food;
                    public TextView price_food;
                    public ImageView image_food;
                    public ImageView image_cart;
                    public Button actions;
                    public TextView preordered_msg;
            }

    /**
     * Renders the cart preview rows straight from orderedFoods by position, with name, image,
     * price, quantity and an actions button that opens the quantity and delete menu.
     */
    private class MyAdapter1 extends ArrayAdapter<FoodItem> {
            public MyAdapter1(Context context, int resource, int textViewResourceId , ArrayList<FoodItem> food) {
                    super(context, resource, textViewResourceId, food);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    // The shared holder1 field is reassigned on every call, like holder in
                    // MyAdapter.
                    if (row == null || row.getTag() == null) {
                            holder1 = new ViewHolder1();
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            row = inflater.inflate(getResources().getIdentifier("room_service_ordered_food_item", "layout", getActivity().getPackageName()), parent, false);
                            holder1.title_food = (TextView) row.findViewById(R.id.title_food);

                            holder1.image_food = (ImageView) row.findViewById(R.id.image_food);

                            holder1.price_food = (TextView) row.findViewById(R.id.price_food);
                            holder1.qty_food = (TextView) row.findViewById(R.id.qty_food);
                            holder1.price_tag = (TextView) row.findViewById(R.id.price_tag);
                            holder1.qty_tag = (TextView) row.findViewById(R.id.qty_tag);
                            holder1.preordered_msg = (TextView)row.findViewById(R.id.preordered_msg);

                            holder1.actions = (Button) row.findViewById(R.id.actions);
                            holder1.actions.setTag(position);

                    } else {
                            holder1 = (ViewHolder1) row.getTag();
                    }

                    
                    // Every field comes from orderedFoods.get(position), so the list must not
                    // shrink while this adapter is shown. Removals rebuild the adapter for that
                    // reason.
                    holder1.title_food.setText(RoomServiceParentCategory.orderedFoods.get(position).name);
                    if(RoomServiceParentCategory.orderedFoods.get(position).path.equalsIgnoreCase("")){
                   	 if(RoomServiceParentCategory.orderedFoods.get(position).pathIpad.equalsIgnoreCase(""))
                   		 holder1.image_food.setImageResource(0);
                   	 else
                   		imageLoader.DisplayImage(RoomServiceParentCategory.orderedFoods.get(position).pathIpad, holder1.image_food);
                    }
                    else{
                   	 imageLoader.DisplayImage(RoomServiceParentCategory.orderedFoods.get(position).path, holder1.image_food);
                    }
                    // The raw price string is shown without a currency, unlike the grid.
                    holder1.price_food.setText(RoomServiceParentCategory.orderedFoods.get(position).price);
                    holder1.qty_food.setText(String.valueOf(RoomServiceParentCategory.orderedFoods.get(position).quantity));
                    if(RoomServiceParentCategory.orderedFoods.get(position).preorder.equalsIgnoreCase("true")){
                    	holder1.preordered_msg.setText(RoomServiceParentCategory.item.preordeRMessage);
                    }
                    else{
                    	holder1.preordered_msg.setVisibility(View.GONE);
                    }
                    // The tag set at inflation gives the cart index, which picks the FoodItem the
                    // quantity and delete menu acts on.
                    holder1.actions.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							int pos = (Integer) v.getTag();
							popupMenu(RoomServiceParentCategory.orderedFoods.get(pos), v);
						}});
                    return row;
            }
    }
 
    
    
    /**
     * These are the cart preview row views filled by MyAdapter1.getView. price_tag and qty_tag are
     * looked up but not otherwise used in this class.
     */
    static class ViewHolder1{
    public TextView title_food;
    public TextView price_food;
    public ImageView image_food;
    public Button actions;
    public TextView preordered_msg;
    public TextView qty_food;
    public TextView price_tag;
    public TextView qty_tag;
    }
}
