/*
 * Shows the detail page of one room-service menu item and lets the guest add it to or remove it
 * from a shared order list. newInstance stores three indices in the arguments bundle. onCreateView
 * uses them to pick the item out of the static menu tree in RoomServiceParentCategory.item, fills
 * in its name, description, price and image, and builds a tappable row for each related item. The
 * page and the related-item dialog both read and write the static
 * RoomServiceParentCategory.orderedFoods list, matching entries by id without regard to case, and
 * show a cart badge while an item is in that list. The item's property flags become tappable icons
 * laid out in up to four rows of four, and the main and dialog images are fetched on background
 * tasks through getBitmapFromURL.
 */
package com.selbelio.mHospitality.layouts;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects.FoodItem;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RoomServiceSelectedFood extends Fragment {
	/**
	 * Bundle keys under which newInstance stores the item, category and parent group indices that
	 * onCreateView reads back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_PARENT_CATEGORY_POS = "POSITION";
	private static final String ARG_CATEGORY_POS = "categoryPosition";
	
	/**
	 * The item this page shows, set in onCreateView; addFoodPropertiesToViews reads its flags from
	 * this field rather than from a parameter.
	 */
	FoodItem food;
	TextView name;
	ImageView image;
	ImageView imageA;
	/**
	 * Cart badge of the main item, made visible by addItemToOrder and hidden by removeItemToOrder.
	 */
	ImageView image_cart;
	TextView food_type, line;
	
	/**
	 * With category_pos and parent_category_pos, this addresses the item as
	 * RoomServiceParentCategory.item.result[parent].categories[category].food[POSITION].
	 */
	int POSITION;
	int category_pos;
	int parent_category_pos;
	
	Bitmap bmp;
	/**
	 * progressBar1 is the page's spinner, driven by IMAGE; progressBar2 is reassigned each time a
	 * related-item dialog opens.
	 */
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	
	/**
	 * Shared wrap-content parameters for every property icon; they must be assigned before
	 * addFoodPropertiesToViews runs, and the dialog reuses them.
	 */
	LinearLayout.LayoutParams params;
	LinearLayout related;
	
	String datetime;
	/**
	 * Used only for the related-row thumbnails; the main image and the dialog image go through
	 * getBitmapFromURL instead.
	 */
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor, which is why
	 * the indices travel in the arguments bundle instead of as constructor parameters.
	 */
	public RoomServiceSelectedFood() {
	}

	/**
	 * Example: newInstance(1, 2, 3) shows food 3 of category 2 of group 1. The parameter order
	 * differs from the key names, so keep each value paired with its key.
	 */
	public static RoomServiceSelectedFood newInstance(int parent_position,int category_position, int selection) {
		RoomServiceSelectedFood fragment = new RoomServiceSelectedFood();
		Bundle args = new Bundle();
		args.putInt(ARG_PARENT_CATEGORY_POS, parent_position);
		args.putInt(ARG_CATEGORY_POS, category_position);
		args.putInt(ARG_SECTION_NUMBER, selection);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The bundle is read without a check, so the fragment has to be created through
		// newInstance.
		POSITION = args.getInt(ARG_SECTION_NUMBER);
		category_pos = args.getInt(ARG_CATEGORY_POS);
		parent_category_pos = args.getInt(ARG_PARENT_CATEGORY_POS);

		View rootView = inflater.inflate(R.layout.room_service_food_info, container, false);
		// The indices are used as given, so an index outside the lists throws here; callers must
		// pass positions taken from the same static menu tree.
		food = RoomServiceParentCategory.item.result.get(parent_category_pos).categories.get(category_pos).food.get(POSITION);
		
		name = (TextView) rootView.findViewById(R.id.name);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		name.setText(food.name);
		image = (ImageView) rootView.findViewById(R.id.image);
		
		// The image source is path when it is non-empty, otherwise pathIpad. When both are empty
		// the image is cleared and no download task starts.
		if(food.path.equalsIgnoreCase("")){
			if(food.pathIpad.equalsIgnoreCase("")){
				image.setImageResource(0);
 			}
			else{
				new IMAGE().execute(food.pathIpad);
			}
		}
		else{
			new IMAGE().execute(food.path);
		}
		
		
		LinearLayout types1 = (LinearLayout) rootView.findViewById(R.id.types1);
		LinearLayout types2 = (LinearLayout) rootView.findViewById(R.id.types2);
		LinearLayout types3 = (LinearLayout) rootView.findViewById(R.id.types3);
		LinearLayout types4 = (LinearLayout) rootView.findViewById(R.id.types4);
		
		TextView description = (TextView) rootView.findViewById(R.id.description);
		description.setText(food.description);
		
		TextView price = (TextView) rootView.findViewById(R.id.price);
		// The raw price is followed by a space and the hotel's currency setting, for example
		// "12.50 EUR".
		price.setText(food.price+" "+Loader.hotelSettings.currency);
		
		
		ImageView actions = (ImageView) rootView.findViewById(R.id.actions);
		// The in-order state is recomputed on every tap, so the menu reflects additions or
		// removals made since the page was built, including those made from a related-item dialog
		// that shares the same list.
		actions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean added = false;
				for(int l=0; l<RoomServiceParentCategory.orderedFoods.size(); l++){
					if(food.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(l).id)){
						added = true;
						break;
					}
				}
				// image_cart here is the field, read at click time, so the assignment a few lines
				// below has already happened when a tap arrives.
				popupMenuMain(food, v, image_cart, added);
			}
		});
		
		image_cart = (ImageView) rootView.findViewById(R.id.image_cart);
		// The badge is only hidden here. When the item is already ordered, it keeps the visibility
		// it has in the layout.
		if(!existToOrderList(food)){
			image_cart.setVisibility(View.GONE);
		}
		
		food_type = (TextView) rootView.findViewById(R.id.food_type);
		line = (TextView) rootView.findViewById(R.id.line);
		related = (LinearLayout) rootView.findViewById(R.id.related);
		
		// When isLiquid is true the page lists relatedFood under the related_food header;
		// otherwise it lists relatedLiquid. The header and divider are hidden when the chosen list
		// is empty.
		if(food.isLiquid){
			food_type.setText(getString(R.string.related_food));
			if(food.relatedFood.size() == 0){
				food_type.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			else{
				for(int i=0; i<food.relatedFood.size(); i++){
					   View layout1 = getActivity().getLayoutInflater().inflate(R.layout.room_service_related_food_item, null, false);
					   // relatedFood holds ids, and each one is resolved by a full search of the
					   // menu tree. An id with no match gets no row.
					   final FoodItem related_food = getRelatedItem(food.relatedFood.get(i));
					   if(related_food == null) continue;
					   
					   // The tag is the position in relatedFood, so tags skip numbers wherever
					   // earlier ids were not found.
					   layout1.setTag(i);
					   layout1.setClickable(true);
					   layout1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupRelatedProduct(related_food);
						 }
					   });
					   
					   // This local image_cart shadows the field, so each row's add/remove menu
					   // toggles that row's own badge and not the main item's.
					   final ImageView image_cart = (ImageView) layout1.findViewById(R.id.image_cart);
					   if(existToOrderList(related_food))image_cart.setVisibility(View.VISIBLE);
					   else image_cart.setVisibility(View.GONE);
					   ImageView actionsRelated = (ImageView) layout1.findViewById(R.id.actions);
					   actionsRelated.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popupMenu(related_food, v, image_cart);
							}
					   });
					   
					   ImageView image_related = (ImageView) layout1.findViewById(R.id.image_food);
					   TextView title_related = (TextView) layout1.findViewById(R.id.title_food);
					   
					   // The same fallback as the main image: path first, then pathIpad, otherwise
					   // the image is cleared.
					   if(related_food.path.equalsIgnoreCase("")){
							if(related_food.pathIpad.equalsIgnoreCase("")){
								image_related.setImageResource(0);
		         			}
							else{
								imageLoader.DisplayImage(related_food.pathIpad, image_related);
							}
						}
						else{
							imageLoader.DisplayImage(related_food.path, image_related);
						}
					   
					   title_related.setText(related_food.name);
					   related.addView(layout1);
				   }
			  }
		   }
		   else{
			    // The drink counterpart of the branch above, using relatedLiquid and the
			    // related_liquid header.
			    food_type.setText(getString(R.string.related_liquid));
			    
			    if(food.relatedLiquid.size() == 0){
			    	food_type.setVisibility(View.GONE);
			    	line.setVisibility(View.GONE);
				}
				else{
					for(int i=0; i<food.relatedLiquid.size(); i++){
						   View layout1 = getActivity().getLayoutInflater().inflate(R.layout.room_service_related_food_item, null, false);
						   // Same id resolution and skipping as the relatedFood loop.
						   final FoodItem related_liquid = getRelatedItem(food.relatedLiquid.get(i));
						   if(related_liquid == null) continue;
						   
						   layout1.setTag(i);
						   layout1.setClickable(true);
						   layout1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popupRelatedProduct(related_liquid);
							}
						   });
						   
						   // A per-row badge that shadows the field, as in the branch above.
						   final ImageView image_cart = (ImageView) layout1.findViewById(R.id.image_cart);
						   if(existToOrderList(related_liquid))image_cart.setVisibility(View.VISIBLE);
						   else image_cart.setVisibility(View.GONE);
						   ImageView actionsRelated = (ImageView) layout1.findViewById(R.id.actions);
						   actionsRelated.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									popupMenu(related_liquid, v, image_cart);
								}
						   });
						   
						   ImageView image_related = (ImageView) layout1.findViewById(R.id.image_food);
						   TextView title_related = (TextView) layout1.findViewById(R.id.title_food);
						   
						   if(related_liquid.path.equalsIgnoreCase("")){
								if(related_liquid.pathIpad.equalsIgnoreCase("")){
									image_related.setImageResource(0);
			         			}
								else{
									imageLoader.DisplayImage(related_liquid.pathIpad, image_related);
								}
							}
							else{
								imageLoader.DisplayImage(related_liquid.path, image_related);
							}
						   
						   title_related.setText(related_liquid.name);
						   related.addView(layout1);
					 }
				}
          }
		
		// This must be set before addFoodPropertiesToViews below, which adds every icon with these
		// parameters.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//Add food properties
		int count_properties = getNumberOfPropertiesOfFood(food);
		
		// Each row holds four icons. With 6 flags, rows 3 and 4 are hidden and icons 1-4 fill
		// types1 while 5-6 go to types2; with 13 or 14 flags all four rows stay visible.
		if(count_properties <= 4){
			types2.setVisibility(View.GONE);
			types3.setVisibility(View.GONE);
			types4.setVisibility(View.GONE);
		}
		else if(count_properties <= 8){
			types3.setVisibility(View.GONE);
			types4.setVisibility(View.GONE);
		}
		else if(count_properties <= 12){
			types4.setVisibility(View.GONE);
		}
		
		addFoodPropertiesToViews(types1, types2, types3, types4);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * The add/remove menu for related items always offers both actions from add_remove.
	 * addItemToOrder or removeItemToOrder then shows a toast when the chosen action does not
	 * apply.
	 */
	private void popupMenu(final FoodItem itemFood, View v, final ImageView image){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = false;
	            int id = item.getItemId();
	            
	            // Action ids are looked up by resource name at click time. Any other item leaves
	            // handled false, so the click is reported as not consumed.
	            int action_add = getResources().getIdentifier("action_add", "id", getActivity().getPackageName());
	    		int action_remove = getResources().getIdentifier("action_remove", "id", getActivity().getPackageName());
	    		
	            	if(id == action_add){
	            		addItemToOrder(itemFood, image);
						handled = true;
	            	}
	            	else if(id == action_remove){
	            		removeItemToOrder(itemFood, image);
						handled = true;
	            	}
	            return handled;
	        }
	    });
		
		inflater.inflate(R.menu.add_remove, popup.getMenu());
		popup.show();
	}
	
	/**
	 * Handles clicks the same way as popupMenu, but offers only the fitting action: the remove
	 * menu when added is true, otherwise the add menu. The caller computes added at tap time.
	 */
	private void popupMenuMain(final FoodItem itemFood, View v, final ImageView image, boolean added){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = false;
	            int id = item.getItemId();
	            
	            int action_add = getResources().getIdentifier("action_add", "id", getActivity().getPackageName());
	    		int action_remove = getResources().getIdentifier("action_remove", "id", getActivity().getPackageName());
	    		
            	if(id == action_add){
            		addItemToOrder(itemFood, image);
					handled = true;
            	}
            	else if(id == action_remove){
            		removeItemToOrder(itemFood, image);
					handled = true;
            	}
	            return handled;
	        }
	    });
		if(added){
			inflater.inflate(R.menu.action_food_item_remove, popup.getMenu());
		}
		else{
			inflater.inflate(R.menu.action_food_item_add, popup.getMenu());
		}
		popup.show();
	}
	
	/**
	 * Adds the item only when no entry with the same id (ignoring case) is already in
	 * orderedFoods; otherwise it just shows the already_added toast. As long as additions go
	 * through here, each id appears at most once.
	 */
	private void addItemToOrder(FoodItem itemFood, ImageView image){
		boolean exist = false;
		
		for(int i=0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
			if(itemFood.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
				Toast.makeText(getActivity(), getString(R.string.already_added), Toast.LENGTH_LONG).show();
				exist = true;
				break;
			}
		}
		
		if(!exist){
		   // Quantity is reset to 1 on the item before it is put into the list.
		   itemFood.quantity = 1;
		   RoomServiceParentCategory.orderedFoods.add(itemFood);
		   image.setVisibility(View.VISIBLE);
		   Toast.makeText(getActivity(), getString(R.string.add_success), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Removes the first entry whose id matches (ignoring case) and hides the given badge. When
	 * nothing matches, it shows add_first and leaves the badge unchanged.
	 */
	private void removeItemToOrder(FoodItem itemFood, ImageView image){
		boolean exist = false;
		
		for(int i=0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
			if(itemFood.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
				// Removing inside the loop is harmless because the loop breaks right after, so no
				// shifted index is visited.
				RoomServiceParentCategory.orderedFoods.remove(i);
				image.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getString(R.string.remove_success), Toast.LENGTH_LONG).show();
				exist = true;
				break;
			}
	    }
		
		if(!exist){
			Toast.makeText(getActivity(), getString(R.string.add_first), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A linear scan of orderedFoods comparing ids without case; an empty list gives false.
	 */
	private boolean existToOrderList(FoodItem foodItem){
		boolean exist = false;
		
		for(int i=0; i<RoomServiceParentCategory.orderedFoods.size(); i++){
			if(foodItem.id.equalsIgnoreCase(RoomServiceParentCategory.orderedFoods.get(i).id)){
				exist = true;
				break;
			}
	    }
		return exist;
	}
	
	/**
	 * Related entries are int ids while food ids are strings, so the int is turned into its
	 * decimal text before comparing; for example, 42 matches a food whose id is "42". Returns null
	 * when no food in any group or category has that id.
	 */
	private FoodItem getRelatedItem(int id){
		FoodItem item = null;
		
		for(int l=0; l<RoomServiceParentCategory.item.result.size(); l++){
			for(int m=0; m<RoomServiceParentCategory.item.result.get(l).categories.size(); m++){
				for(int n=0; n<RoomServiceParentCategory.item.result.get(l).categories.get(m).food.size(); n++){
					if(RoomServiceParentCategory.item.result.get(l).categories.get(m).food.get(n).id.equalsIgnoreCase(String.valueOf(id))){
						item = RoomServiceParentCategory.item.result.get(l).categories.get(m).food.get(n);
						break;
					}
			    }
			}
		}
		return item;
	}
	
	/**
	 * Counts the fourteen property flags that are true, giving 0 to 14. The result only decides
	 * which icon rows stay visible, so it must count the same flags that addFoodPropertiesToViews
	 * draws.
	 */
	private int getNumberOfPropertiesOfFood(FoodItem item){
		int counter = 0;
		
		if(item.chef) counter += 1;
		if(item.dairy) counter += 1;
		if(item.egg) counter += 1;
		if(item.glutenFree) counter += 1;
		if(item.halal) counter += 1;
		if(item.kosher) counter += 1;
		if(item.peanuts) counter += 1;
		if(item.seafood) counter += 1;
		if(item.shelfish) counter += 1;
		if(item.somelier) counter += 1;
		if(item.soy) counter += 1;
		if(item.treenuts) counter += 1;
		if(item.vegeterian) counter += 1;
		if(item.wheat) counter += 1;
		
		return counter;
	}
	
	/**
	 * Draws one tappable icon for each true flag of the food field, in a fixed order from
	 * vegetarian to sommelier, and shows the flag's name in a toast on tap. tempCounter numbers
	 * the icons drawn so far, so icon n goes into row (n-1)/4+1: icons 1-4 in types1, 5-8 in
	 * types2, 9-12 in types3 and 13-16 in types4.
	 */
	private void addFoodPropertiesToViews(LinearLayout types1, LinearLayout types2, LinearLayout types3, LinearLayout types4){
		int tempCounter = 0;
		ImageView icon;
		
		if(food.vegeterian){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.vegeterian, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_vegetarian);
			// Horizontal padding only, to space the icons within a row.
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.dairy){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.dairy, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_dairy);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.shelfish){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.shelfish, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_shellfish);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.treenuts){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.treenuts, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_treenuts);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.wheat){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.wheat, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_wheat);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.glutenFree){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.glutenFree, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_glutenfree);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.egg){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.egg, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_egg);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.peanuts){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.peanuts, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_peanuts);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.soy){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.soy, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_soy);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.seafood){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.seafood, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_seafood);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.halal){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.halal, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_halal);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		// When every flag is set, kosher is icon 12 and the last one in types3.
		if(food.kosher){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.kosher, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_kosher);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		// When every flag is set, chef is icon 13 and sommelier is icon 14; these are the only
		// icons that can reach types4, so that row never holds more than two.
		if(food.chef){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.chef, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_chef);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
		if(food.somelier){
			tempCounter++;
			icon = new ImageView(getActivity());
			icon.setClickable(true);
			icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), R.string.somelier, Toast.LENGTH_LONG).show();
				}
			});
			icon.setImageResource(R.drawable.icon_sommelier);
			icon.setPadding(8, 0, 8, 0);
			if(tempCounter <= 4){
				types1.addView(icon, params);
			}
			else if(tempCounter <= 8){
				types2.addView(icon, params);
			}
			else if(tempCounter <= 12){
				types3.addView(icon, params);
			}
			else if(tempCounter <= 16){
				types4.addView(icon, params);
			}
		}
	}
	
	/**
	 * Shows a related item in a dialog with its image, cart badge, description, price and property
	 * icons. Its add/remove menu updates the shared order list and the dialog's own badge, not the
	 * page's.
	 */
	private void popupRelatedProduct(final FoodItem product){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.room_service_related_product_info, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(product.name);
		
		TextView priceA = (TextView) view.findViewById(R.id.price);
		// Kept in a field rather than a local so that IMAGE1 can put the downloaded bitmap into it
		// after the dialog is shown.
		imageA = (ImageView) view.findViewById(R.id.image);
		final ImageView image_cartA = (ImageView) view.findViewById(R.id.image_cart);
		// The dialog's spinner goes into the progressBar2 field, so IMAGE1 toggles the
		// dialog's bar and not the page's.
		progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar1);
		ImageView actionsPopUp = (ImageView) view.findViewById(R.id.actions);
		LinearLayout typesA = (LinearLayout) view.findViewById(R.id.types1);
		LinearLayout typesB = (LinearLayout) view.findViewById(R.id.types2);
		LinearLayout typesC = (LinearLayout) view.findViewById(R.id.types3);
		LinearLayout typesD = (LinearLayout) view.findViewById(R.id.types4);
		TextView description = (TextView) view.findViewById(R.id.description);
		
		// Same choice of source as the main page. With no source, the image gets a white
		// background instead of being cleared.
		if(product.path.equalsIgnoreCase("")){
			if(product.pathIpad.equalsIgnoreCase("")){
				imageA.setBackgroundColor(Color.WHITE);
 			}
			else{
				new IMAGE1().execute(product.pathIpad);
			}
		}
		else{
			new IMAGE1().execute(product.path);
		}
		
		// The badge is set in both directions from the current order list each time the dialog
		// opens.
		if(!existToOrderList(product)){
		   image_cartA.setVisibility(View.GONE);
		}
		else{
			image_cartA.setVisibility(View.VISIBLE);
		}
		
		actionsPopUp.setClickable(true);
		actionsPopUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu(product, v, image_cartA);
			}
		});
		
		description.setText(product.description);
		// The price is shown without the currency suffix used on the main page.
		priceA.setText(product.price);
		
		// The same row-hiding rule as the main page, applied to the dialog's four rows.
		int count_properties = getNumberOfPropertiesOfFood(product);
		
		if(count_properties <= 4){
			typesB.setVisibility(View.GONE);
			typesC.setVisibility(View.GONE);
			typesD.setVisibility(View.GONE);
		}
		else if(count_properties <= 8){
			typesC.setVisibility(View.GONE);
			typesD.setVisibility(View.GONE);	
		}
		else if(count_properties <= 12){
			typesD.setVisibility(View.GONE);
		}
		
		// The icons are built from the food field, so it points at the product while they are added.
		FoodItem mainFood = food;
		food = product;
		addFoodPropertiesToViews(typesA, typesB, typesC, typesD);		
		// food is restored before the dialog is shown, so later taps on the page act on the page's
		// own item again.
		food = mainFood;
		// The dialog is shown once all views are filled; the image can still arrive later through
		// IMAGE1.
		builder.create().show();
	}
	
	
	/**
	 * Downloads the main item's image. onPreExecute shows progressBar1 on the UI thread,
	 * doInBackground fetches the bitmap off that thread, and onPostExecute hides the bar and shows
	 * the bitmap, or clears the image when the fetch gave null.
	 */
	public class IMAGE extends AsyncTask<String, Void, Void>{
		/**
		 * Shadows the fragment's bmp field; it is written in doInBackground and read in
		 * onPostExecute.
		 */
		private Bitmap bmp;

		@Override
		protected void onPostExecute(Void result) {
			progressBar1.setVisibility(View.GONE);
			if(bmp != null){
				image.setImageBitmap(bmp);
			}
			else{
				image.setImageResource(0);
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only the first URL passed to execute is used.
			bmp = getBitmapFromURL(params[0]);
			return null;
		}
		
	}
	
	/**
	 * The same flow as IMAGE, but for the dialog image, writing into imageA.
	 */
	public class IMAGE1 extends AsyncTask<String, Void, Void>{
		private Bitmap bmp;
		/**
		 * Captured when the task is constructed, just after popupRelatedProduct sets progressBar2,
		 * so this task keeps its own dialog's spinner even if another dialog reassigns the field
		 * before the download ends.
		 */
		private final ProgressBar dialogBar = progressBar2;

		@Override
		protected void onPostExecute(Void result) {
			dialogBar.setVisibility(View.GONE);
			if(bmp != null){
				imageA.setImageBitmap(bmp);
			}
			else{
				imageA.setImageResource(0);
			}
		}

		@Override
		protected void onPreExecute() {
			dialogBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			bmp = getBitmapFromURL(params[0]);
			return null;
		}
		
	}
	
	/**
	 * A blocking download; in this class it is called only from doInBackground. It returns null
	 * when the URL is malformed or the connection or read fails, since MalformedURLException is an
	 * IOException. BitmapFactory.decodeStream also returns null for data it cannot decode, so
	 * callers must handle null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap;
		
	    HttpURLConnection connection = null;
	    InputStream input = null;
	    try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        myBitmap = BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        myBitmap = null;
	    } finally {
	        if (input != null) {
	            try {
	                input.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }
	    return myBitmap;
	}
}
