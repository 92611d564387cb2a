/*
 * Shows the items of one category from the shared DreamsServiceCategory.list, lets the guest add
 * them to or remove them from the shared cart DreamsServiceCategory.selectedTailorItems, and sends
 * the cart as an order. The grid rows (MyAdapter) show a check mark from helper_cart, which is
 * kept index-aligned with the category's items and is recomputed by id whenever the cart changes.
 * The send action opens a preview dialog whose rows (MyAdapter1) can change a quantity or delete
 * an entry. Checkout then asks the guest to confirm a computed total and runs
 * CheckoutDreamService, which posts the order off the UI thread and empties the cart when
 * status.nor is "1". Many layouts, ids and menus are resolved by name at runtime through
 * getIdentifier.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.services.DreamServiceCall;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A fragment for dreams service , representing details about selected category
 */
public class DreamsSelectedCategory extends Fragment {
	/**
	 * The fragment argument representing the position of the selected category.
	 */
	private static final String ARG_CATEGORY_POS = "categoryPosition";
	/**
	 * Index of this fragment's category inside DreamsServiceCategory.list; every grid adapter and
	 * every helper_cart rebuild reads the category through it.
	 */
	int category_pos;
	/**
	 * Cart list inside the preview dialog. It is assigned only in sendOrderDialog, and
	 * createNumberPicker and deleteSelectedItemAndUpdateList, which reset its adapter, are reached
	 * only from that dialog's rows.
	 */
	ListView listView;
	/**
	 * A ListView with the id gridView that shows this category's items; it gets a fresh MyAdapter
	 * after each cart change so that the check marks refresh.
	 */
	ListView grid;
	ImageLoader imageLoader = new ImageLoader(getActivity(), 70);
	/**
	 * Result of the last checkout call. doInBackground writes it and onPostExecute reads it: nor
	 * "1" empties the cart, "3" shows the DOWN dialog and any other value shows the ERROR dialog.
	 */
	Objects.Generic status;
	/**
	 * Built from the comment and the cart just before CheckoutDreamService is executed, which then
	 * uses it on the background thread.
	 */
	DreamServiceCall dreamservice;
	/**
	 * holder and holder1 are shared by all rows and reassigned on each getView call, so each one
	 * only refers to the row currently being built.
	 */
	ViewHolder holder;
	ViewHolder1 holder1;
	ProgressBar loading;
	RelativeLayout layout_2;
	/**
	 * One flag per item of the current category, at the same index as
	 * DreamsServiceCategory.list.get(category_pos).dreams. A flag is true when a cart entry has an
	 * equal id, ignoring case, and MyAdapter reads it to show the check mark.
	 */
	ArrayList<Boolean> helper_cart = new ArrayList<Boolean>();
	/**
	 * Panel that disableAnyInput(true) shows and disableAnyInput(false) dismisses.
	 */
	Dialog overlayDialog;

	/**
	 * Returns a new instance of this fragment for the given category position.
	 */
	public static DreamsSelectedCategory newInstance(int sectionNumber) {
		// The position goes into the arguments Bundle, so onCreate can read it back even when the
		// framework recreates the fragment.
		DreamsSelectedCategory fragment = new DreamsSelectedCategory();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_POS, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Requires the arguments set by newInstance; a fragment created any other way has null
		// arguments and throws here.
		category_pos = getArguments().getInt(ARG_CATEGORY_POS);
		// Needed so that onCreateOptionsMenu is called to add the send action.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items already in the menu, so only the send action remains.
		menu.clear();
		int drawable;
		int menuLayout;
		// The menu named "send" and the icon named "btn_send" are looked up by name; getIdentifier
		// returns 0 for a missing name, and inflating or setting 0 then fails.
		drawable = getResources().getIdentifier("send", "menu",
				getActivity().getPackageName());
		menuLayout = drawable;
		inflater.inflate(menuLayout, menu);

		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable",
				getActivity().getPackageName()));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		int menuBtnId;
		menuBtnId = getResources().getIdentifier("action_send", "id",
				getActivity().getPackageName());

		// The send action opens the preview only when the cart has entries; an empty cart gets the
		// missing-items dialog instead.
		if (id == menuBtnId)
		{
			if (DreamsServiceCategory.selectedTailorItems.size() == 0) {
				showDialogMissingMandatory();
			} else {
				sendOrderDialog();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);

	}
	/**
	 * Alert with one button telling the guest that the cart is empty; OK just cancels it.
	 */
	private void showDialogMissingMandatory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources().getText(
						getResources().getIdentifier("missing_items_dreams",
								"string", getActivity().getPackageName())))
				.setPositiveButton(
						getResources().getText(
								getResources().getIdentifier("btn_ok",
										"string", getActivity().getPackageName())),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	private void sendOrderDialog() {
		/*
		 * make a dialog previewing the selected items, with a comment field
		 * and a checkout button
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dreams_dialog_preview_cart, null);
		builder.setView(view);
		builder.setTitle(getResources().getString(R.string.dream_cart));
		final AlertDialog alert = builder.create();
		// The adapter is backed by the shared cart list itself, so it shows the entries present
		// when the dialog opens.
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new MyAdapter1(getActivity(), getResources()
				.getIdentifier("simple_list_item_1", "layout",
						getActivity().getPackageName()), 0,
						DreamsServiceCategory.selectedTailorItems));
		// Tapping a cart row shows that entry's name and description as a long, centred toast.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				DreamsSelectedCategory.this.descriptionInfo(view, position);
			}

		});
		Button checkout = (Button) view.findViewById(R.id.checkout);
		final EditText comment = (EditText) view.findViewById(R.id.editText1);
		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview closes before validation, so every outcome (toast, empty-cart dialog
				// or price dialog) appears over the category screen.
				alert.dismiss();
				if (DreamsServiceCategory.selectedTailorItems.size() != 0) {
					// A single line with quantity 0 blocks the whole order; the scan stops at the
					// first such line.
					boolean qntyEmpty = false;
					for (int l = 0; l < DreamsServiceCategory.selectedTailorItems
							.size(); l++) {
						if (DreamsServiceCategory.selectedTailorItems.get(l).quantity == 0) {
							qntyEmpty = true;
							break;
						}

					}
					if (qntyEmpty) {
						Toast.makeText(
								DreamsSelectedCategory.this.getActivity(),
								DreamsSelectedCategory.this.getResources()
								.getString(R.string.qntyEmpty), Toast.LENGTH_LONG)
								.show();
					} else {
						// Only a cart that is not empty and has no zero quantity reaches the price
						// confirmation, carrying the typed comment.
						createNotificationPrice(comment.getText().toString());
					}

				} else {
					showDialogMissingMandatory();
				}

			}
		});

		alert.show();
	}

	private void createNotificationPrice(final String comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		double sum = 0.0;
		// price is a String; a value that parseDouble cannot read throws NumberFormatException
		// here.
		for (int l = 0; l < DreamsServiceCategory.selectedTailorItems.size(); l++) {
			sum = sum
					+ Double.parseDouble(DreamsServiceCategory.selectedTailorItems
							.get(l).price)
							* DreamsServiceCategory.selectedTailorItems.get(l).quantity;
		}
		// An empty percentage falls back to the flat price; when a percentage is set, the flat
		// price is ignored.
		if (Loader.hotelSettings.roomServiceChargePercentage
				.equalsIgnoreCase(""))
		{
			if (!Loader.hotelSettings.roomServiceChargePrice
					.equalsIgnoreCase("")) {
				sum = sum
						+ Integer.parseInt(Loader.hotelSettings.roomServiceChargePrice);
			}
		} else {
			// The int percentage times the double sum is computed in double, so 15 percent of 7.0
			// adds 1.05 without truncation.
			sum = sum
					+ (Integer
							.parseInt(Loader.hotelSettings.roomServiceChargePercentage)
							* sum / 100);
		}
		// The total is printed through String.valueOf(double), so 33 appears as "33.0", followed
		// by the currency.
		builder.setMessage(
				getString(R.string.room_service_price) + " " + String.valueOf(sum)
				+ " " + Loader.hotelSettings.currency)
				.setPositiveButton(R.string.toggleYes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The service call receives the cart list object itself;
						// CheckoutDreamService then runs it off the UI thread.
						dreamservice = new DreamServiceCall(comment,
								DreamsServiceCategory.selectedTailorItems);
						new CheckoutDreamService().execute();
					}
				})
				.setNegativeButton(R.string.toggleNo,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Create the AlertDialog object and show it
		Dialog d = builder.create();
		d.show();
	}

	/**
	 * true shows a cancelable panel dialog over the screen and keeps it in overlayDialog; false
	 * dismisses the panel from the last true call, so a false call needs an earlier true call.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	/**
	 * pos indexes the cart list, not the category list, because it comes from a row of the preview
	 * dialog.
	 */
	public void descriptionInfo(View v, int pos) {
		this.createToast(
				getActivity(),
				String.valueOf(DreamsServiceCategory.selectedTailorItems
						.get(pos).name + "\n\n"
						+ DreamsServiceCategory.selectedTailorItems.get(pos).description),
						v);
	}

	/**
	 * A long toast alone stays up only briefly. The timer shows it again every 1000 ms for 5000 ms
	 * so the text stays visible longer, and it stops as soon as the toast's view is no longer
	 * attached to a window.
	 */
	public void createToast(Context context, String s, View v) {
		final Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		int secs = 5000;// duration in milliseconds
		// Keep re-showing the toast while it is still attached to a window
		CountDownTimer c = new CountDownTimer(secs, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// A null window token means that the toast's view has left the screen, so the
				// timer is cancelled instead of reopening it.
				if (toast.getView().getWindowToken() != null) {
					toast.show();

				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A last show at the 5000 ms mark, under the same attached-window check.
				if (toast.getView().getWindowToken() != null) {
					toast.show();

				} else {
					cancel();
				}
			}
		};
		c.start();

	}

	/**
	 * Actions for a row of the cart preview: change the quantity or delete the entry. The menu ids
	 * are resolved by name at click time, and any other id returns false so that the click is
	 * passed on.
	 */
	private void popupMenu1(final Objects.TailorItem tailorItem, final View v) {
		// Creating the instance of PopupMenu

		PopupMenu popup = new PopupMenu(getActivity(), v);
		// Inflating the Popup using xml file
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				int i = item.getItemId();
				int res_action;
				int res_action_qty;

				res_action = getResources().getIdentifier("action_delete", "id",
						getActivity().getPackageName());
				res_action_qty = getResources().getIdentifier("action_qty", "id",
						getActivity().getPackageName());

				if (i == res_action_qty) {
					createNumberPicker(tailorItem);
				} else if (i == res_action) {
					deleteSelectedItemAndUpdateList(tailorItem);
				} else {
					return false;
				}
				return true;
			}
		});

		inflater.inflate(R.menu.action_order_food_item, popup.getMenu());
		popup.show();
	}

	private void createNumberPicker(final Objects.TailorItem item) {
		final android.widget.NumberPicker np;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final Dialog d = alert.create();
		alert.setTitle("Select quantity");
		np = new NumberPicker(this.getActivity());
		// The labels match the picker values, so nums[v - 1] is the text shown for value v,
		// covering 1 to 10.
		String[] nums = new String[10];
		for (int i = 1; i < 11; i++)
			nums[i - 1] = Integer.toString(i);

		np.setMinValue(1);
		np.setMaxValue(nums.length);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(nums);
		// Wrapping is turned off first, so setValue clamps a quantity outside 1 to 10 to the
		// nearest end.
		np.setValue(item.quantity);
		alert.setView(np);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sets the quantity on the first cart entry whose id matches, ignoring case, then
				// rebuilds the cart list and the grid so that both show the change.
				for (int i = 0; i < DreamsServiceCategory.selectedTailorItems.size(); i++) {
					if (item.id
							.equalsIgnoreCase(DreamsServiceCategory.selectedTailorItems
									.get(i).id)) {
						DreamsServiceCategory.selectedTailorItems.get(i).quantity = np
								.getValue();
						listView.setAdapter(new MyAdapter1(getActivity(),
								getResources()
								.getIdentifier("simple_list_item_1",
										"layout",
										getActivity().getPackageName()),
										0,
										DreamsServiceCategory.selectedTailorItems));
						grid.setAdapter(new MyAdapter(getActivity(),
								getResources()
								.getIdentifier("simple_list_item_1",
										"layout",
										getActivity().getPackageName()),
										0,
										DreamsServiceCategory.list
										.get(category_pos).dreams));

						break;
					}
				}
				d.dismiss();
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				d.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Used from the preview dialog. Removes the first cart entry with the item's id and shows a
	 * toast; nothing happens when no entry matches.
	 */
	private void deleteSelectedItemAndUpdateList(final Objects.TailorItem item) {
		// Remove the item from the cart, then update the grid and the cart list
		for (int i = 0; i < DreamsServiceCategory.selectedTailorItems.size(); i++) {
			if (item.id
					.equalsIgnoreCase(DreamsServiceCategory.selectedTailorItems
							.get(i).id)) {
				DreamsServiceCategory.selectedTailorItems.remove(i);
				Toast.makeText(getActivity(),
						getString(R.string.remove_dreams_success),
						Toast.LENGTH_LONG).show();

				// The flags are recomputed only if the removed item belongs to this category; an
				// entry from another category leaves helper_cart unchanged.
				for (int l = 0; l < DreamsServiceCategory.list.get(category_pos).dreams
						.size(); l++)
				{
					if (item.id
							.equalsIgnoreCase(DreamsServiceCategory.list
									.get(category_pos).dreams.get(l).id)) {

						// Rebuild the cart flags, all false at first
						helper_cart = new ArrayList<Boolean>();
						for (int j = 0; j < DreamsServiceCategory.list
								.get(category_pos).dreams
								.size(); j++)
						{
							helper_cart.add(false);

						}
						// Flag every item of the category that is still in the cart
						for (int k = 0; k < DreamsServiceCategory.list
								.get(category_pos).dreams
								.size(); k++)
						{
							// The inner loop writes false after each miss, then writes true and
							// stops on a hit, so a flag ends true only if some cart id matches.
							// With an empty cart the false from the first pass stays.
							for (int m = 0; m < DreamsServiceCategory.selectedTailorItems
									.size(); m++) {
								if (DreamsServiceCategory.selectedTailorItems
										.get(m).id
										.equalsIgnoreCase(DreamsServiceCategory.list
												.get(category_pos).dreams.get(k).id))
								{
									helper_cart.set(k, true);
									break;
								}
								helper_cart.set(k, false);
							}

						}

						grid.setAdapter(new MyAdapter(getActivity(),
								getResources()
								.getIdentifier("simple_list_item_1",
										"layout",
										getActivity().getPackageName()),
										0,
										DreamsServiceCategory.list
										.get(category_pos).dreams));

					}
				}
				// The cart list is rebuilt after any removal, then the method returns, so indexes
				// shifted by remove are not scanned further.
				listView.setAdapter(new MyAdapter1(getActivity(), getResources()
						.getIdentifier("simple_list_item_1", "layout",
								getActivity().getPackageName()), 0,
								DreamsServiceCategory.selectedTailorItems));
				return;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.dreams_selected_category,
				container, false);
		// The root layout is found by the id name "layout" and kept in layout_2, which onResume
		// passes to the welcome message.
		layout_2 = (RelativeLayout) rootView.findViewById(getResources()
				.getIdentifier("layout", "id", getActivity().getPackageName()));
		layout_2.setBackgroundResource(getResources().getIdentifier(
				"bg_service", "drawable", getActivity().getPackageName()));
		grid = (ListView) rootView.findViewById(R.id.gridView);
		loading = (ProgressBar) rootView.findViewById(R.id.loader);
		// The loader stays hidden; during checkout the activity's title-bar indicator shows
		// progress instead.
		loading.setVisibility(View.GONE);
		// Cart flags for the items of this category, all false at first
		for (int i = 0; i < DreamsServiceCategory.list.get(category_pos).dreams
				.size(); i++)
		{
			helper_cart.add(false);

		}
		// Flag every item of the category that is already in the cart
		for (int i = 0; i < DreamsServiceCategory.list.get(category_pos).dreams
				.size(); i++)
		{
			// Uses the same id matching as deleteSelectedItemAndUpdateList, so the marks reflect
			// any cart entries made earlier, including ones from other screens.
			for (int l = 0; l < DreamsServiceCategory.selectedTailorItems
					.size(); l++) {
				if (DreamsServiceCategory.selectedTailorItems
						.get(l).id
						.equalsIgnoreCase(DreamsServiceCategory.list
								.get(category_pos).dreams.get(i).id))
				{
					helper_cart.set(i, true);
					break;
				}
				helper_cart.set(i, false);
			}

		}

		grid.setAdapter(new MyAdapter(getActivity(), getResources().getIdentifier(
				"simple_list_item_1", "layout", getActivity().getPackageName()),
				0, DreamsServiceCategory.list.get(category_pos).dreams));

		return rootView;
	}

	@Override
	public void onResume() {
		// The welcome message is shown only for a non-empty Loader.username while Loader.SCREEN_ON
		// is set.
		if (!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON) {
			Loader.showWelcomeMsg(getActivity(), layout_2);
		}
		// The title colour is the hex string Loader.actionBarColorText placed in an HTML font tag;
		// for example "FFFFFF" becomes color='#FFFFFF'.
		getActivity()
		.getActionBar()
		.setTitle(
				Html.fromHtml("<font color='#" + Loader.actionBarColorText
						+ "'>"
						+ getString(getResources().getIdentifier(
								"dream_title", "string",
								getActivity().getPackageName())) + "</font>"));
		super.onResume();
	}

	/**
	 * Sends the cart on a background thread and handles the result on the UI thread; dreamservice
	 * must be assigned before execute is called.
	 */
	public class CheckoutDreamService extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A JSONException is only printed, and status then keeps whatever value it had
				// before.
				status = dreamservice.runDreamServiceCall();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no activity the fragment is detached, so only the shared cart and
			// Loader.exeption are updated and no view or dialog is touched.
			if (DreamsSelectedCategory.this.getActivity() == null) {
				// The screen is gone, but an accepted order still empties the cart.
				if (Loader.exeption.equalsIgnoreCase("") && status.nor.equalsIgnoreCase("1"))
					DreamsServiceCategory.selectedTailorItems = new ArrayList<Objects.TailorItem>();
				Loader.exeption = "";
				return;
			}

			DreamsSelectedCategory.this.getActivity()
			.setProgressBarIndeterminateVisibility(false);
			DreamsSelectedCategory.this.disableAnyInput(false);
			// A non-empty Loader.exeption takes precedence over status; its handled message is
			// shown as a toast and it is then cleared.
			if (!Loader.exeption.equalsIgnoreCase("")) {

				try {
					Toast.makeText(
							DreamsSelectedCategory.this.getActivity(),
							Loader.handleException(
									DreamsSelectedCategory.this.getActivity(),
									Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (status.nor.equalsIgnoreCase("1")) { // Order placed: empty the cart
				// The cart is replaced by a new list rather than cleared, the flags are all reset
				// and the grid gets a new adapter so that the check marks disappear.
				DreamsServiceCategory.selectedTailorItems = new ArrayList<Objects.TailorItem>();
				for (int i = 0; i < helper_cart.size(); i++) {
					helper_cart.set(i, false);
				}
				grid.setAdapter(new MyAdapter(getActivity(), getResources()
						.getIdentifier("simple_list_item_1", "layout",
								getActivity().getPackageName()), 0,
								DreamsServiceCategory.list.get(category_pos).dreams));
				Toast.makeText(DreamsSelectedCategory.this.getActivity(),
						status.msg, Toast.LENGTH_LONG).show();

			} else if (status.nor.equalsIgnoreCase("3")) {
				// nor "3" shows the DOWN dialog and leaves the screen open; any other value shows
				// the ERROR dialog and finishes the host activity.
				Loader.showResult(DreamsSelectedCategory.this
						.getActivity(), status,
						Loader.DialogType.DOWN, "Dream Service");

			} else {
				Loader.showResult(DreamsSelectedCategory.this
						.getActivity(), status,
						Loader.DialogType.ERROR, "Dream Service");
				DreamsSelectedCategory.this.getActivity().finish();
			}

		}

		@Override
		protected void onPreExecute() {
			// onPreExecute is invoked on the UI thread before the task is executed

			DreamsSelectedCategory.this.getActivity()
			.setProgressBarIndeterminateVisibility(true);
			// Input is blocked before the background call starts. If the screen is still there,
			// onPostExecute removes the overlay before any other step.
			DreamsSelectedCategory.this.disableAnyInput(true);

		}

	}

	/**
	 * Rows of the category list. Each row takes its item from the category list by position, shows
	 * a check mark from helper_cart at the same index and opens the add or remove popup.
	 */
	private class MyAdapter extends ArrayAdapter<Objects.TailorItem> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<Objects.TailorItem> list) {
			super(context, resource, textViewResourceId, list);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;

			final Objects.TailorItem food;

			food = DreamsServiceCategory.list.get(category_pos).dreams
					.get(position);

			// A new row is inflated from the "dreams_item" layout when the given row is missing or
			// has no tag.
			if ((row == null) || (row.getTag() == null)) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								getActivity().LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier(
						"dreams_item", "layout",
						getActivity().getPackageName()), parent, false);

				holder.title = (TextView) row.findViewById(R.id.title);
				holder.ic_accept = (ImageView) row.findViewById(R.id.added);
				holder.price = (TextView) row.findViewById(R.id.price);
				holder.actions = (Button) row.findViewById(R.id.actions);
				// The position stored on the button is what the click handler reads back to choose
				// the item.
				holder.actions.setTag(position);
			}

			else {
				holder = (ViewHolder) row.getTag();
			}

			if (helper_cart.get(position)) {
				holder.ic_accept.setVisibility(View.VISIBLE);
			} else {
				holder.ic_accept.setVisibility(View.GONE);
			}
			holder.title.setText(food.name);
			holder.price.setText(food.price + " "
					+ Loader.hotelSettings.currency);

			holder.actions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { // tapped item actions button
					// added is worked out from the cart by id at click time, not from helper_cart,
					// so the popup offers remove exactly for items that are in the cart.
					int pos = (Integer) v.getTag();
					boolean added = false;
					for (int l = 0; l < DreamsServiceCategory.selectedTailorItems
							.size(); l++) {
						if (DreamsServiceCategory.list.get(category_pos).dreams
								.get(pos).id.equalsIgnoreCase(DreamsServiceCategory.selectedTailorItems
										.get(l).id)) {
							added = true;
							break;
						}
					}
					DreamsSelectedCategory.this
					.popupMenu(
							DreamsServiceCategory.list.get(category_pos).dreams
							.get(pos), v, added);
				}
			});

			return row;
		}
	}

	/**
	 * Inflates the remove menu for an item already in the cart and the add menu otherwise; add and
	 * remove ids are resolved by name at click time.
	 */
	private void popupMenu(final Objects.TailorItem tailorItem, final View v,
			boolean added) {
		// Creating the instance of PopupMenu

		PopupMenu popup = new PopupMenu(getActivity(), v);
		// Inflating the Popup using xml file
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				int i = item.getItemId();
				int res_action_add;
				int res_action_remove;

				res_action_add = getResources().getIdentifier("action_add", "id",
						getActivity().getPackageName());
				res_action_remove = getResources().getIdentifier("action_remove",
						"id", getActivity().getPackageName());

				if (i == res_action_add) {
					// A new cart line starts at quantity 1. The cart stores the same object as the
					// category list, so a later quantity change is seen through both lists.
					tailorItem.quantity = 1;
					DreamsServiceCategory.selectedTailorItems.add(tailorItem);
					// Mark the item as added in the grid
					for (int l = 0; l < DreamsServiceCategory.list.get(category_pos).dreams
							.size(); l++) {
						// The flag is set, and the toast shown, only for the matching index in
						// this category.
						if (tailorItem.id
								.equalsIgnoreCase(DreamsServiceCategory.list
										.get(category_pos).dreams.get(l).id)) {
							helper_cart.set(l, true);
							Toast.makeText(getActivity(),
									getString(R.string.add_dreams_success),
									Toast.LENGTH_LONG).show();
							break;
						}

					}
					grid.setAdapter(new MyAdapter(getActivity(), getResources()
							.getIdentifier("simple_list_item_1", "layout",
									getActivity().getPackageName()), 0,
									DreamsServiceCategory.list.get(category_pos).dreams));
					return true;
				} else if (i == res_action_remove) {
					// deleteSelectedItem clears only that item's flag, then the grid is rebuilt so
					// its check mark disappears.
					deleteSelectedItem(tailorItem);
					grid.setAdapter(new MyAdapter(getActivity(), getResources()
							.getIdentifier("simple_list_item_1", "layout",
									getActivity().getPackageName()), 0,
									DreamsServiceCategory.list.get(category_pos).dreams));
				} else {
					return false;
				}
				return true;
			}
		});
		if (added) {
			inflater.inflate(R.menu.action_dream_item_remove, popup.getMenu());
		} else {
			inflater.inflate(R.menu.action_dream_item_add, popup.getMenu());
		}
		popup.show(); // showing popup menu

	}

	/**
	 * Removes the first cart entry with the item's id and clears its flag in this category;
	 * nothing happens if the item is not in the cart.
	 */
	private void deleteSelectedItem(final Objects.TailorItem item) {
		// Remove the item from the cart and unmark it in the grid
		for (int i = 0; i < DreamsServiceCategory.selectedTailorItems.size(); i++) {
			if (item.id
					.equalsIgnoreCase(DreamsServiceCategory.selectedTailorItems
							.get(i).id)) {
				DreamsServiceCategory.selectedTailorItems.remove(i);
				for (int l = 0; l < DreamsServiceCategory.list.get(category_pos).dreams
						.size(); l++)
				{
					if (item.id
							.equalsIgnoreCase(DreamsServiceCategory.list
									.get(category_pos).dreams.get(l).id)) {

						helper_cart.set(l, false);
						Toast.makeText(getActivity(),
								getString(R.string.remove_dreams_success),
								Toast.LENGTH_LONG).show();
						break;
					}

				}
				return;
			}
		}

	}

	/**
	 * These lifecycle callbacks only call the superclass.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
	 * Views of one category row: title, price with currency, check mark and actions button.
	 */
	static class ViewHolder {
		public TextView title;
		public ImageView ic_accept;
		public TextView price;
		public Button actions;
	}

	/**
	 * Views of one row in the cart preview.
	 */
	static class ViewHolder1 {
		public TextView title;
		public TextView price;
		public TextView qty;
		public TextView price_tag;
		public TextView qty_tag;
		public Button actions;
	}

	/**
	 * Rows of the cart preview. Each row shows the name, the raw price without currency and the
	 * quantity of the entry from selectedTailorItems at that position, and its actions button
	 * opens popupMenu1 for that entry.
	 */
	private class MyAdapter1 extends ArrayAdapter<Objects.TailorItem> {

		public MyAdapter1(Context context, int resource, int textViewResourceId,
				ArrayList<Objects.TailorItem> list) {
			super(context, resource, textViewResourceId, list);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// A new row is inflated from the "dreams_selected_item" layout when the given row is
			// missing or has no tag.
			if ((row == null) || (row.getTag() == null)) {
				holder1 = new ViewHolder1();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								getActivity().LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier(
						"dreams_selected_item", "layout",
						getActivity().getPackageName()), parent, false);

				holder1.title = (TextView) row.findViewById(R.id.title);
				holder1.price = (TextView) row.findViewById(R.id.price);
				holder1.qty = (TextView) row.findViewById(R.id.qty);
				holder1.price_tag = (TextView) row.findViewById(R.id.price_tag);
				holder1.qty_tag = (TextView) row.findViewById(R.id.qty_tag);
				holder1.actions = (Button) row.findViewById(R.id.actions);
				holder1.actions.setTag(position);
			}

			else {
				holder1 = (ViewHolder1) row.getTag();
			}

			holder1.title
			.setText(DreamsServiceCategory.selectedTailorItems.get(position).name);
			holder1.price
			.setText((DreamsServiceCategory.selectedTailorItems.get(position).price));
			holder1.qty
			.setText(String
					.valueOf((DreamsServiceCategory.selectedTailorItems
							.get(position).quantity)));
			holder1.actions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { // tapped item actions button
					// The position stored on the button chooses the cart entry, so the popup acts
					// on that entry's object.
					int pos = (Integer) v.getTag();
					DreamsSelectedCategory.this
					.popupMenu1(
							DreamsServiceCategory.selectedTailorItems.get(pos),
							v);
				}
			});

			return row;
		}
	}

}
