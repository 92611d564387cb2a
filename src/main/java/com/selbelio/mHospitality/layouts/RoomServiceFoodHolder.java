/*
 * Shows the foods of one room-service category as swipeable pages, each paired with an action-bar
 * tab, and runs checkout of the shared cart `RoomServiceParentCategory.orderedFoods`. The pager
 * adapter reads menu data from `RoomServiceParentCategory.item` using the parent and category
 * indexes taken from the fragment arguments, and the tab and pager listeners keep their selections
 * in step. The checkout menu item opens a cart preview dialog. Its rows open a popup to change
 * quantity or delete, and its checkout button leads to a price confirmation and then an AsyncTask
 * that sends the order and empties the cart on status "1". On resume, a non-empty username starts
 * a two-step background login: a login test first, then a full login when the test returns status
 * "0".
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
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.RoomService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Must be created with an arguments Bundle holding the keys below, because onCreate reads them
 * from `getArguments()` directly. The parent and category indexes must be valid for
 * `RoomServiceParentCategory.item.result` before the view is created.
 */
public class RoomServiceFoodHolder extends Fragment implements ActionBar.TabListener{
	private static final String ARG_POSITION = "position";
	/**
	 * Bundle keys are case-sensitive, so "POSITION" here and "position" in `ARG_POSITION` are
	 * separate entries.
	 */
	private static final String ARG_PARENT_CATEGORY_POS = "POSITION";
	private static final String ARG_CATEGORY_POS = "categoryPosition";
	private static final String ARG_DATE = "selected_date";
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	ListView listView;
	View rootView;
	/**
	 * Indexes into `RoomServiceParentCategory.item.result` and into that entry's categories list.
	 * Every title, page count and tab lookup in this class uses them.
	 */
	int parent_category_pos,category_pos;
	Objects.LoginAttempt object,log;
	Objects.Generic status;
	/**
	 * Index of the food whose tab is added as selected in setupTabs.
	 */
	int POS;
	CheckBox checkbox;
	RoomService roomservice;
	TextView credit_card;
	/**
	 * Sent with the order: checkout builds `RoomService` from this field.
	 */
	String selectedDateTime = "";
	/**
	 * Full-screen panel shown while checkout runs so the screen underneath takes no touches. It is
	 * created by `disableAnyInput(true)` and only dismissed by a later `disableAnyInput(false)`.
	 */
	Dialog overlayDialog;
	ImageLoader imageLoader = new ImageLoader(getActivity(),70);
	Login loginObject;
	boolean infoFlag = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Arguments are read before `super.onCreate`, so the indexes are set by the time
		// onCreateView builds the adapter.
		selectedDateTime = bundle.getString(ARG_DATE);
		POS = bundle.getInt(ARG_POSITION);
    	parent_category_pos = bundle.getInt(ARG_PARENT_CATEGORY_POS);
    	category_pos = bundle.getInt(ARG_CATEGORY_POS);
		// Without this, onCreateOptionsMenu is not called and the checkout button never appears.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.room_service_category, container, false);
		// The adapter must exist before setupTabs, which attaches it to the pager and counts its
		// pages to create the tabs.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		setupTabs(rootView);
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Title and subtitle show the parent category and category names. Each is wrapped in a
		// font tag coloured with `Loader.actionBarColorText` and rendered through `Html.fromHtml`.
		getActivity().setTitle(Html.fromHtml("<font color='"+"#" + Loader.actionBarColorText+"'>" +
				RoomServiceParentCategory.item.result.get(parent_category_pos).name + "</font>"));
		 getActivity().getActionBar().setSubtitle(Html.fromHtml("<font color='"+"#" +Loader.actionBarColorText+"'>" +
				 RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).name + "</font>"));
		return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onResume() {		
			// Puts the action bar back into tab navigation whenever it is found in standard mode,
			// so the food tabs built in setupTabs are visible again.
			if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD){
				getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			}
			// The login refresh chain starts only when `Loader.username` is non-empty.
			if(!Loader.username.equalsIgnoreCase("")){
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
		super.onDetach();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab positions equal pager page positions because setupTabs adds one tab per adapter
		// page, in adapter order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}
	
	private void setupTabs(View rootViewGiven)
    {
		mViewPager = (ViewPager) rootViewGiven.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A swipe selects the matching tab, and onTabSelected moves the pager when a tab is
        // tapped; together the two listeners keep tabs and pages aligned.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	getActivity().getActionBar().setSelectedNavigationItem(position);
            }
        });
        
        // Clearing first lets deleteSelectedItemAndUpdateList call setupTabs again to rebuild the
        // tabs without duplicating them.
        getActivity().getActionBar().removeAllTabs();
        
        // Add new tabs based on Fragments from Adapter
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
        	// Only the tab at `POS` is added with the selected flag. For example, with 4 foods and
        	// `POS` 2, the third tab is marked selected and the other three are not.
        	if(i == POS){
        		getActivity().getActionBar()
                .addTab(getActivity().getActionBar().newTab()
                .setText(Html.fromHtml("<font color='"+"#" + Loader.actionBarColorText+"'>" +
                mSectionsPagerAdapter.getPageTitle(i) + "</font>"))
                .setTabListener(this),true);
        	}
        	else{
        		getActivity().getActionBar()
                .addTab(getActivity().getActionBar().newTab()
                .setText(Html.fromHtml("<font color='"+"#" + Loader.actionBarColorText+"'>" +
                mSectionsPagerAdapter.getPageTitle(i) + "</font>"))
                .setTabListener(this),false);
            }
        }
        
        
    }
	
	/**
	 * Page count, page fragments and tab titles all come from the food list of the category chosen
	 * by `parent_category_pos` and `category_pos`.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives the same two category indexes plus its own food position, so it
			// can look up its food in the shared menu data.
			return RoomServiceSelectedFood.newInstance(parent_category_pos,category_pos,position);
		}

		@Override
		public int getCount() {
			return RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size();
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			return RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(position).name;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// The menu resource and the cart icon are resolved by name at runtime through
    	// `getIdentifier`, not through generated R constants.
    	inflater.inflate(getResources().getIdentifier("checkout" , "menu", getActivity().getPackageName()), menu);
    	MenuItem item = menu.findItem(R.id.action_checkout);
    	item.setIcon(getResources().getIdentifier("btn_cart", "drawable", getActivity().getPackageName()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The clicked id is compared with an id looked up by name. Any other item falls through to
		// the superclass.
		int menuBtnId = getResources().getIdentifier("action_checkout", "id", getActivity().getPackageName());
	    if (itemId == menuBtnId) {
	        	// An empty cart shows the missing-items alert instead of the preview dialog.
	        	if(RoomServiceParentCategory.orderedFoods.size() == 0){
	        		showDialogMissingMandatory();
	        	}
	        	else{
	        		sendOrderDialog(selectedDateTime);
	        	}
	        	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Alert with a single OK button that only cancels the dialog.
	 */
	private void showDialogMissingMandatory(){
   	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getText(getResources().getIdentifier("missing_items", "string", getActivity().getPackageName())))
               .setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
                   @Override
                public void onClick(DialogInterface dialog, int id) {
                	   dialog.cancel();
                   }
               });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
	
    
    /**
     * Builds the cart preview: the ordered-food list, a surcharge line, a comment field and a
     * checkout button.
     */
    private void sendOrderDialog(final String date){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
    	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.room_service_dialog_preview_cart, null);
		builder.setView(view);		
		builder.setTitle(getResources().getString(R.string.order_dialog_titleA));		
		final AlertDialog alert = builder.create();
		
		listView = (ListView)(view.findViewById(R.id.listView));
		// The adapter wraps the shared cart list itself. The popup handlers set a new adapter
		// after each edit so the list redraws.
		listView.setAdapter(new MyAdapter(getActivity(),getResources().getIdentifier("simple_list_item_1","layout",getActivity().getPackageName()), 0, RoomServiceParentCategory.orderedFoods));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {			 
				  // Tapping a row shows that food's name and description in a centred, extended
				  // toast.
				  descriptionInfo(view,position);
			  }      
		});
		
		credit_card = (TextView) view.findViewById(R.id.credit_card);
		checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		// The checkbox is hidden whenever this dialog is built.
		checkbox.setVisibility(View.GONE);
		// The percentage surcharge takes precedence over the fixed price, and the line is hidden
		// only when both are empty. For example, an empty percentage, price "5" and currency "EUR"
		// give the extra_charge_price text followed by " 5 EUR".
		if(Loader.hotelSettings.roomServiceChargePercentage.equalsIgnoreCase("")){
			if(Loader.hotelSettings.roomServiceChargePrice.equalsIgnoreCase("")){
				credit_card.setVisibility(View.GONE);
			}
			else{
				credit_card.setText(getString(R.string.extra_charge_price) + " " + Loader.hotelSettings.roomServiceChargePrice + " " + Loader.hotelSettings.currency);
			}
		}
		else{
			credit_card.setText(getString(R.string.extra_charge_percentage) + Loader.hotelSettings.roomServiceChargePercentage + "%");
		}		
		
		Button checkout = (Button) view.findViewById(R.id.checkout);
		final EditText comment = (EditText) view.findViewById(R.id.editText1);
		checkout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				// The preview closes before validation. If a check fails, the user has to reopen
				// it from the menu.
				alert.dismiss();		
				// The cart is checked again because rows can be deleted while the preview is open.
				if(RoomServiceParentCategory.orderedFoods.size() == 0){
	        		showDialogMissingMandatory();
	        	}
	        	else{
	        		// Any cart item with quantity 0 stops checkout with a toast, and the price
	        		// dialog is not shown.
	        		boolean qntyEmpty = false;
				    for(int l=0; l<RoomServiceParentCategory.orderedFoods.size(); l++){
				    	if (RoomServiceParentCategory.orderedFoods.get(l).quantity == 0){
				    		qntyEmpty = true;
				    		break;
				    	}				    	
				    }
				    
				    if (qntyEmpty == true){
						Toast.makeText(getActivity(), getResources().getString(R.string.qntyEmpty), Toast.LENGTH_LONG).show();
				    	return;
					}
	        		createNotificationPrice(comment.getText().toString());	        					
	        	}					
			}
		});
		
		alert.show();
		
	}
    
    /**
     * Totals each price times its quantity, adds the surcharge, and asks for confirmation. For
     * example, "4.50"×2 plus "3"×1 gives 12.0. With percentage "10" the total becomes 12.0 +
     * (10×12.0)/100 = 13.2, and with fixed price "5" instead it becomes 17.0.
     */
    private void createNotificationPrice(final String comment){		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		double sum = 0;
	    for(int l=0; l<RoomServiceParentCategory.orderedFoods.size(); l++){
	    	sum += Double.parseDouble(RoomServiceParentCategory.orderedFoods.get(l).price)*RoomServiceParentCategory.orderedFoods.get(l).quantity;
	    }
	    if(Loader.hotelSettings.roomServiceChargePercentage.equalsIgnoreCase("")){
	    	if(!Loader.hotelSettings.roomServiceChargePrice.equalsIgnoreCase("")){
	    		// Surcharge settings go through `Integer.parseInt`, so they must hold whole
	    		// numbers or a `NumberFormatException` is thrown. Prices are parsed as doubles.
	    		sum += Integer.parseInt(Loader.hotelSettings.roomServiceChargePrice);
	    	}
	    }
	    else{
	    	sum += (Integer.parseInt(Loader.hotelSettings.roomServiceChargePercentage) * sum)/100;
	    }
		// The sum is shown as the raw double text, for example "13.2", followed by the currency.
		builder.setMessage(new StringBuilder(getString(R.string.room_service_price)).append(" ").append(String.valueOf(sum))
	    		.append(" ").append(Loader.hotelSettings.currency)
	    		.toString())
	    		.setPositiveButton(R.string.toggleYes, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// The request object is built only on Yes, from the live cart list and the
	    				// stored date. No is a no-op.
	    				roomservice = new RoomService(selectedDateTime,comment,RoomServiceParentCategory.orderedFoods);
						new CheckoutService().execute();				      				
	    			}
	    		})
	    		.setNegativeButton(R.string.toggleNo, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {}
	    		});		
		Dialog d = builder.create();
		d.show();
	}
    
    /**
     * Sends the order off the main thread and stores the reply in `status`. onPostExecute then
     * reads the shared `Loader.exeption` and `status.nor` to decide the outcome.
     */
    public class CheckoutService extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {		
			try {
				status=roomservice.runRoomService();
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}		
			return null;
		}

		@Override
		protected void onPreExecute() {		
			// The spinner and the input-blocking overlay stay up until onPostExecute undoes both.
			getActivity().setProgressBarIndeterminateVisibility(true);
			disableAnyInput(true);
		}
		
		@Override
		protected void onPostExecute(Void result) {		
			// `getActivity()` returns null once the fragment has been detached while the request
			// was running. No UI is touched in that case.
			if(getActivity() == null){
				// The screen is gone, but an accepted order still empties the cart.
				if(Loader.exeption.equalsIgnoreCase("") && status.nor.equalsIgnoreCase("1"))
					RoomServiceParentCategory.orderedFoods = new ArrayList<Objects.FoodItem>();
				Loader.exeption = "";
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			disableAnyInput(false);
			// A non-empty `Loader.exeption` is reported before `status` is looked at. It is reset
			// to empty so the next background task does not report it again.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else if(status.nor.equalsIgnoreCase("1")){
				RoomServiceParentCategory.orderedFoods = new ArrayList<Objects.FoodItem>();
				Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
				getActivity().getFragmentManager().popBackStack();			
			}
			else{
				// Status "3" shows the DOWN dialog and keeps the screen open. Any other value
				// shows an error dialog and finishes the activity.
				if(status.nor.equalsIgnoreCase("3")){
					Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Room Service");
				}
				else{
					Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Room Service");
					getActivity().finish();
				}
			}	
		}
	}
    
	/**
	 * true shows a new overlay panel; false dismisses the last one shown, so a false call must
	 * follow a true call.
	 */
	public void disableAnyInput(boolean status){
		if(status == true){
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else{
			overlayDialog.dismiss();
		}
	}
	
	/**
	 * `pos` indexes the shared cart list, and `v` is only passed along to createToast.
	 */
	public void descriptionInfo(View v , int pos) {
		createToast(getActivity(), 
			new StringBuilder(String.valueOf(RoomServiceParentCategory.orderedFoods.get(pos).name)).append("\n\n").append(RoomServiceParentCategory.orderedFoods.get(pos).description).toString(), v);	 
		}
	    
	/**
	 * Shows a long, centred toast, then a 5-second timer re-shows it every second while its view
	 * still has a window token. This keeps the text visible past a single toast duration. Once the
	 * token is gone the timer cancels itself.
	 */
	public void createToast(final Context context ,String s,View v) {		 
		final Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show(); 	
		
		new CountDownTimer(5000, 1000) {
	         public void onTick(long millisUntilFinished) {
	             if(toast.getView().getWindowToken() != null)
	                 toast.show();
	             else
	                 cancel();
	         }
	         public void onFinish() {
	             if(toast.getView().getWindowToken() != null)
	                 toast.show();
	             else
	                 cancel();
	         }
	     }.start();	
	}
	
	/**
	 * Per-row popup for changing quantity or deleting the item. Menu ids are looked up by name,
	 * and other items return false so they count as unhandled.
	 */
	private void popupMenu(final Objects.FoodItem item1, View v) {
    	PopupMenu popup = new PopupMenu(getActivity(), v);
    	MenuInflater inflater = popup.getMenuInflater();
    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
           @Override
           public boolean onMenuItemClick(MenuItem item) {
           int id = item.getItemId();
           int action_delete = getResources().getIdentifier("action_delete", "id", getActivity().getPackageName());
           int action_qty = getResources().getIdentifier("action_qty", "id", getActivity().getPackageName());
           if(id==(action_qty)) {
        	   createNumberPicker(item1);
           } 
           else if(id==(action_delete)){
        	   deleteSelectedItemAndUpdateList(item1);
           }
           else {
        	   return false;  
           }
           return true;
		        }
		});
    	
		inflater.inflate(R.menu.action_order_food_item, popup.getMenu());
		popup.show();
    }
    
    /**
     * Quantity picker limited to 1–10. Displayed strings are built so that `nums[i-1]` is i, which
     * means the shown label always equals the picker value; for example, value 3 shows "3".
     */
    private void createNumberPicker(final Objects.FoodItem item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final Dialog d = alert.create();   
		alert.setTitle("Select quantity");
	    final NumberPicker np = new NumberPicker(getActivity());
	    final String[] nums = new String[10];
	    for(int i=1; i<nums.length+1; i++)
	        nums[i-1] = Integer.toString(i);
	    np.setMinValue(1);
	    np.setMaxValue(nums.length);
	    np.setWrapSelectorWheel(false);
	    np.setDisplayedValues(nums);
	    np.setValue(item.quantity);
	    alert.setView(np);
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// The first cart entry whose id matches, ignoring case, gets the picked quantity,
	        	// and the list is rebound so the new number shows.
	        	for(int i=0; i<RoomServiceParentCategory.orderedFoods.size();i++){
	    			if(item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
	    				RoomServiceParentCategory.orderedFoods.get(i).quantity = np.getValue();
	    				listView.setAdapter(new MyAdapter(getActivity(),getResources().getIdentifier("simple_list_item_1","layout",getActivity().getPackageName()), 0, RoomServiceParentCategory.orderedFoods));	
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
     * Removes the first cart entry with a matching id, ignoring case, and stops after it.
     */
    private void deleteSelectedItemAndUpdateList(Objects.FoodItem item) {
    	for(int i=0; i<RoomServiceParentCategory.orderedFoods.size();i++){
			if(item.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
				RoomServiceParentCategory.orderedFoods.remove(i);
				Toast.makeText(getActivity(), getString(R.string.remove_success), Toast.LENGTH_LONG).show();
				
				// Once the cart is empty, the surcharge line and checkbox in the open preview are
				// hidden.
				if(RoomServiceParentCategory.orderedFoods.size() == 0){
					credit_card.setVisibility(View.GONE);	
					checkbox.setVisibility(View.GONE);
				}
				
				// setupTabs runs once for each food in this category whose id matches the deleted
				// one, rebuilding the tab set.
				for(int l = 0; l<RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.size(); l++){
					if(item.id.equalsIgnoreCase(RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(l).id)) {
						setupTabs(rootView);
					}
				}
				
				listView.setAdapter(new MyAdapter(getActivity(),getResources().getIdentifier("simple_list_item_1","layout",getActivity().getPackageName()), 0, RoomServiceParentCategory.orderedFoods));		
				break;
			}
		}
	}
    
	/**
	 * Caches one cart row's views so getView can fill them without repeated lookups.
	 */
	static class ViewHolder {
		public TextView title_food;
		public ImageView image_food;
		public TextView price_food;
		public TextView qty_food;
		public TextView price_tag;
		public TextView qty_tag;
		public TextView preordered_msg;
		public Button actions;
	}
	
	/**
	 * Shared by all getView calls and overwritten for each row as it is bound.
	 */
	ViewHolder holder;
	private class MyAdapter extends ArrayAdapter<Objects.FoodItem> {
		public MyAdapter(Context context, int resource, int textViewResourceId,ArrayList<Objects.FoodItem> foodArray) {
			super(context, resource, textViewResourceId,foodArray);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A new row is inflated when there is no view to recycle or the recycled view carries
			// no tag.
			if (row == null || row.getTag() == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier("room_service_ordered_food_item", "layout", getActivity().getPackageName()), parent, false);
				
	    		holder.title_food = (TextView) row.findViewById(R.id.title_food);
	    		holder.image_food = (ImageView) row.findViewById(R.id.image_food);
	    		holder.price_food = (TextView) row.findViewById(R.id.price_food);
	    		holder.qty_food = (TextView) row.findViewById(R.id.qty_food);
	    		holder.price_tag = (TextView) row.findViewById(R.id.price_tag);
	    		holder.qty_tag = (TextView) row.findViewById(R.id.qty_tag);
	    		holder.preordered_msg = (TextView) row.findViewById(R.id.preordered_msg);
	    		holder.actions = (Button) row.findViewById(R.id.actions);
	    		// The row's position is stored on the actions button so its click handler can find
	    		// the food in the cart list.
	    		holder.actions.setTag(position);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}
			
			holder.title_food.setText(RoomServiceParentCategory.orderedFoods.get(position).name);
			// Uses `path` when it is non-empty, otherwise `pathIpad`. With both empty, the image
			// is cleared with resource 0.
			if(RoomServiceParentCategory.orderedFoods.get(position).path.equalsIgnoreCase("")){
				if(RoomServiceParentCategory.orderedFoods.get(position).pathIpad.equalsIgnoreCase("")){
					holder.image_food.setImageResource(0);
				}
				else{
					imageLoader.DisplayImage(RoomServiceParentCategory.orderedFoods.get(position).pathIpad, holder.image_food);
				}		
			}
			else{
				imageLoader.DisplayImage(RoomServiceParentCategory.orderedFoods.get(position).path, holder.image_food);
			}
			holder.price_food.setText(RoomServiceParentCategory.orderedFoods.get(position).price);
			holder.qty_food.setText(String.valueOf(RoomServiceParentCategory.orderedFoods.get(position).quantity));
			// Only foods whose preorder field is "true", ignoring case, show the shared preorder
			// message; the message view is hidden for all others.
			if(RoomServiceParentCategory.orderedFoods.get(position).preorder.equalsIgnoreCase("true")){
				holder.preordered_msg.setText(RoomServiceParentCategory.item.preordeRMessage);
			}
			else{
				holder.preordered_msg.setVisibility(View.GONE);
			}
			holder.actions.setOnClickListener(new View.OnClickListener() {
	        	@Override
		        public void onClick(View v){
	        		int pos = (Integer)v.getTag();
	        		popupMenu(RoomServiceParentCategory.orderedFoods.get(pos),v);   		
		        	}
			});
			return row;
		}
	}
	
	/**
	 * Runs the login test in the background into `object`. On status "0" it builds a `Login` from
	 * the stored credentials and the test's csrf value, then starts LoginTask1.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			object = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					// The error is toasted only while attached, but it is cleared either way.
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
			else if(object.nor.equalsIgnoreCase("0")){
				// Credentials come from `Loader.settings`, together with the hotel id, the
				// platform string "android" and `Loader.regID`.
				loginObject = new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android",Loader.regID);
				new LoginTask1().execute();
			}
				
		}
	}
	
	/**
	 * Second login step: stores the `runLogin` result in `log` and, once finished, only reports a
	 * pending `Loader.exeption`, clearing it afterwards.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}
		}
	}
 
	
}
