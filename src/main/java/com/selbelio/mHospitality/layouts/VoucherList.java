/*
 * Shows one tab of a voucher list: section number 0 lists used vouchers and any other number lists
 * unused ones. When the view is created, and again when the tab becomes visible, getVouchers
 * fetches every voucher off the UI thread, then keeps only this tab's vouchers and binds them to
 * the list. Tapping a row opens a preview dialog whose picture the IMAGE task loads into the
 * fragment's shared view fields. From the unused dialog, a popup menu's use action runs
 * ConsumeVoucher, which reloads the list when it succeeds. Each task reports errors through the
 * static Loader.exeption string, shows it as a toast, then clears it.
 */
package com.selbelio.mHospitality.layouts;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.Objects.Voucher;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.MyVouchers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class VoucherList extends Fragment {
	ListView list;
	ProgressBar loading;
	RelativeLayout layout_2;
	Objects.Generic gen;
	/**
	 * Full result of the last fetch, replaced as a whole by each getVouchers run and then split
	 * into the two lists below.
	 */
	ArrayList<Voucher> list_voucher = new ArrayList<Voucher>();
	ArrayList<Voucher> list_voucher_used = new ArrayList<Voucher>();
	ArrayList<Voucher> list_voucher_unused = new ArrayList<Voucher>();
	MyVouchers vouchers;
	/**
	 * Section number from the arguments; 0 selects the used list in the click handler, in getView
	 * and in onPostExecute.
	 */
	int POSITION;

	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * The section number goes into the arguments bundle so that onCreateView can read it back,
	 * also after the system recreates the fragment.
	 */
	public static VoucherList newInstance(int sectionNumber) {
		VoucherList fragment = new VoucherList();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shared by all calls: holder is reassigned on every getView, bmp is written by IMAGE in the
	 * background and read in its onPostExecute, and the last two point at the views of the most
	 * recently opened preview dialog.
	 */
	ViewHolder holder;
	Bitmap bmp;
	ProgressBar progressBar1;
	ImageView imge_voucher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.room_service_parent_category,
				container, false);
		layout_2 = (RelativeLayout) rootView.findViewById(R.id.layout);
		list = (ListView) rootView.findViewById(R.id.listView);
		loading = (ProgressBar) rootView.findViewById(R.id.loader);
		loading.setVisibility(View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// The row index is looked up in the same list the adapter was built from, so the
				// tab's POSITION must match the one used in onPostExecute.
				if (POSITION==0) {
					createVoucherPreviewDialogUsed(list_voucher_used.get(position));
				} else {
					createVoucherPreviewDialog(list_voucher_unused.get(position));
				}
			}

		});
		// Must be read before getVouchers starts, because its onPostExecute branches on POSITION
		// to choose which list to build.
		POSITION = getArguments().getInt(ARG_SECTION_NUMBER);
		new getVouchers().execute();
		return rootView;
	}

	// The pager keeps the other tab alive, so a tab shown again reloads to list the vouchers
	// used meanwhile.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isResumed() keeps this from loading before onCreateView has set up list and loading,
		// since the hint can arrive before the view exists.
		if (isVisibleToUser && isResumed())
			new getVouchers().execute();
	}

	// IMPLEMENTATION OF ADAPTER
	private class MyAdapter extends ArrayAdapter<Voucher> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<Voucher> list) {
			super(context, resource, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView reads the fragment's list for this tab rather than the adapter's own items;
			// onPostExecute passes that same list to the adapter, so the two stay in step.
			View row = convertView;

			// reuse the holder of a recycled row if it has one,
			// otherwise inflate the row and look up its views
			if (row != null && row.getTag() != null) {
				holder = (ViewHolder) row.getTag();
			} else {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier("voucher_item", "layout", getActivity().getPackageName()), parent, false);

				holder.title_voucher = (TextView) row.findViewById(getResources().getIdentifier(
						"title_voucher", "id", getActivity().getPackageName()));
				holder.voucher_id = (TextView) row.findViewById(getResources().getIdentifier(
						"voucher_id", "id", getActivity().getPackageName()));
				holder.date_tag = (TextView) row.findViewById(getResources().getIdentifier(
						"date", "id", getActivity().getPackageName()));
				holder.date = (TextView) row.findViewById(getResources().getIdentifier(
						"date", "id", getActivity().getPackageName()));
			}
			Voucher item;
			if (POSITION==0) {
				item = list_voucher_used.get(position);
			} else {
				item = list_voucher_unused.get(position);
			}
			holder.title_voucher.setText(item.title);
			holder.voucher_id.setText(item.code);

			// The expiry is expected in this pattern; on success it is shown as weekday
			// abbreviation, two-digit day, month abbreviation and four-digit year, joined by
			// spaces, in the default locale.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = s.parse(item.expiry);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// An expiry in another form is shown as it came.
			holder.date.setText(date == null ? item.expiry : new SimpleDateFormat("EEE").format(date) + " "
					+ new SimpleDateFormat("dd").format(date) + " "
					+ new SimpleDateFormat("MMM").format(date) + " "
					+ new SimpleDateFormat("yyyy").format(date));

			return row;
		}

	}

	// views of a voucher row
	static class ViewHolder {
		public TextView date;
		public TextView date_tag;
		public TextView title_voucher;
		public TextView voucher_id;
	}

	// GET VOUCHERS
	public class getVouchers extends AsyncTask<Void, Void, Void> {

		/**
		 * A new MyVouchers is made for each run, so reloads never share a request object.
		 */
		protected void onPreExecute() {
			vouchers = new MyVouchers();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a background thread and only swaps the reference; the filtering and adapter
			// work wait for onPostExecute on the UI thread.
			list_voucher = vouchers.runMyRequest();
			return null;
		}

		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			//IF EXCEPTION IS OCCURED
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption) ,Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (isAdded()) {
			// Only the list for this tab is rebuilt from the fresh data. The fragment may have
			// been detached while loading; without it, getActivity() and getResources() are
			// unavailable.
			if (POSITION == 0) {
				list_voucher_used = getUsedVouchersList(list_voucher);
				list.setAdapter(new MyAdapter(getActivity(), getResources()
						.getIdentifier("simple_list_item_1", "layout",
								getActivity().getPackageName()), 0,
								list_voucher_used));
			} else {
				list_voucher_unused = getUnusedVouchersList(list_voucher);
				list.setAdapter(new MyAdapter(getActivity(), getResources()
						.getIdentifier("simple_list_item_1", "layout",
								getActivity().getPackageName()), 0,
								list_voucher_unused));
			}
			}
		}
	}

	/**
	 * Keeps the input order and returns a new list; an empty input gives an empty list. For
	 * example, [A used, B unused, C used] gives [A, C].
	 */
	private ArrayList<Voucher> getUsedVouchersList(ArrayList<Voucher> lista) {
		ArrayList<Voucher> list_voucher_Used = new ArrayList<Voucher>();
		for (int i = 0; i < lista.size(); i++) {
			Voucher temp = lista.get(i);
			if (temp.used) {
				list_voucher_Used.add(temp);
			}
		}
		return list_voucher_Used;
	}

	/**
	 * Complement of getUsedVouchersList: with [A used, B unused, C used] it gives [B].
	 */
	private ArrayList<Voucher> getUnusedVouchersList(ArrayList<Voucher> lista) {
		ArrayList<Voucher> list_voucher_Unused = new ArrayList<Voucher>();
		for (int i = 0; i < lista.size(); i++) {
			Voucher temp = lista.get(i);
			if (!temp.used) {
				list_voucher_Unused.add(temp);
			}
		}
		return list_voucher_Unused;
	}

	// CREATE ALERT DIALOG FOR VOUCHERS IS USED
	private void createVoucherPreviewDialogUsed(final Voucher item) {
		// The used variant hides the actions button and leaves the stamp visible, so nothing can
		// be done with the voucher.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// INFLATE THE LAYOUT OF ALERT DIALOG
		View view = inflater.inflate(R.layout.dialog_voucher, null);

		// CREATE ALERT DIALOG
		AlertDialog.Builder alert_confirmation = new AlertDialog.Builder(
				getActivity());
		// SET THE VIEW TO ALERT DIALOG
		alert_confirmation.setView(view);

		// GET THE ELEMENTS OF VIEW
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView code = (TextView) view.findViewById(R.id.code);
		// imge_voucher and progressBar1 must be assigned before IMAGE starts, because its
		// onPreExecute and onPostExecute read these fields.
		imge_voucher = (ImageView) view.findViewById(R.id.image_voucher);
		TextView expire = (TextView) view.findViewById(R.id.expire);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		Button actions = (Button) view.findViewById(R.id.actions);
		actions.setVisibility(View.GONE);

		// SETTING VALUES TO VIEWS
		title.setText(item.title);
		description.setText(item.description);
		// The picture loads asynchronously; the dialog is shown right away with the progress bar
		// running until the bitmap arrives.
		new IMAGE().execute(item.image);
		code.setText(item.code);

		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = s.parse(item.expiry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		expire.setText(date == null ? item.expiry : new SimpleDateFormat("EEE").format(date) + " "
				+ new SimpleDateFormat("dd").format(date) + " "
				+ new SimpleDateFormat("MMM").format(date) + " "
				+ new SimpleDateFormat("yyyy").format(date));

		AlertDialog alert = alert_confirmation.create();
		alert.show();
	}

	// CREATE ALERT DIALOG FOR VOUCHERS THAT ARE FREE TO USE
	private void createVoucherPreviewDialog(final Voucher item) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// INFLATE THE LAYOUT OF ALERT DIALOG
		View view = inflater.inflate(R.layout.dialog_voucher, null);

		// CREATE ALERT DIALOG
		AlertDialog.Builder alert_confirmation = new AlertDialog.Builder(
				getActivity());
		// SET THE VIEW TO ALERT DIALOG
		alert_confirmation.setView(view);

		// The stamp is hidden because this voucher has not been used.
		ImageView stamp = (ImageView) view.findViewById(R.id.stamp);
		stamp.setVisibility(View.GONE);
		// GET THE ELEMENTS OF VIEW
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView code = (TextView) view.findViewById(R.id.code);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		imge_voucher = (ImageView) view.findViewById(R.id.image_voucher);
		TextView expire = (TextView) view.findViewById(R.id.expire);
		Button actions = (Button) view.findViewById(R.id.actions);

		// SETTING VALUES TO VIEWS
		title.setText(item.title);
		description.setText(item.description);
		new IMAGE().execute(item.image);
		code.setText(item.code);
		// The button opens a popup menu anchored to itself; using the voucher goes through that
		// menu, not through the button directly.
		actions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu(item, v);
			}
		});
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = s.parse(item.expiry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		expire.setText(date == null ? item.expiry : new SimpleDateFormat("EEE").format(date) + " "
				+ new SimpleDateFormat("dd").format(date) + " "
				+ new SimpleDateFormat("MMM").format(date) + " "
				+ new SimpleDateFormat("yyyy").format(date));

		AlertDialog alert = alert_confirmation.create();
		alert.show();
	}

	/**
	 * The menu comes from R.menu.use. Only the item whose id matches "action_use", looked up by
	 * name, is handled and returns true; any other item returns false so the default handling
	 * applies.
	 */
	private void popupMenu(final Voucher itemVoucher, View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				if (itemId == getResources().getIdentifier("action_use", "id",
						getActivity().getPackageName())) {
					//IF USE CLICKED
					useCurrentVoucher(itemVoucher);
					return true;
				}
				return false;
			}
		});
		inflater.inflate(R.menu.use, popup.getMenu());
		popup.show();
	}

	com.selbelio.mHospitality.services.ConsumeVoucher consume;
	//USE CURRENT VOUCHER
	private void useCurrentVoucher(final Voucher item) {
		// The flag is set on the shared Voucher object straight away, but the tab lists are
		// rebuilt only when getVouchers reloads after a successful consume.
		item.used = true;
		// The consume field must be set before the task starts, because doInBackground reads it.
		consume = new com.selbelio.mHospitality.services.ConsumeVoucher(item.code);
		new ConsumeVoucher().execute();
	}
	
	//CONSUME VOUCHER
	public class ConsumeVoucher extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// On JSONException, gen keeps whatever value it held before.
				gen = consume.runConsume();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			loading.setVisibility(View.GONE);
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					if (getActivity() != null)
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption) ,Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (gen.nor.equalsIgnoreCase("1") && isAdded()) {
				Toast.makeText(getActivity(), getResources().getString(R.string.use), Toast.LENGTH_LONG).show();
				new getVouchers().execute();
			}
		}
	}

	// IMAGE
	public class IMAGE extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// The first parameter is the image URL; a null result from the download is handled in
			// onPostExecute.
			bmp = getBitmapFromURL(arg0[0]);
			return null;
		}

		protected void onPostExecute(Void unused) {
			progressBar1.setVisibility(View.GONE);
			if (bmp!=null) {
				imge_voucher.setImageBitmap(bmp);
			} else {
				// Resource id 0 clears any earlier image, so a failed load leaves the view empty
				// rather than showing a stale picture.
				imge_voucher.setImageResource(0);
			}
		}
	}

	/**
	 * Blocking download, for use off the UI thread only. The nested finally blocks close the
	 * stream and disconnect even if decoding throws. Any IOException, including a malformed URL,
	 * returns null, and decodeStream itself returns null for data it cannot decode.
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

	@Override
	public void onResume() {
		// The welcome message appears only when a username is set and the Loader.SCREEN_ON flag is
		// true; it is added to layout_2, the root layout found in onCreateView.
		if (!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON) {
			Loader.showWelcomeMsg(getActivity(), layout_2);
		}
		super.onResume();
	}

}
