/*
 * Lets the guest pick one image of a Postcard screen node and send it with to, from and message
 * texts. onCreate reads the node named by the title extra and fills a pager through
 * PostcardAdapter, whose LoadImage tasks decode each drawable at a reduced sample size. The send
 * menu item checks the fields and the connection, then runs SendPostCard. Its onPreExecute builds
 * the SendAPostCard request from the page on screen and covers the form, doInBackground runs the
 * request, and onPostExecute reports either Loader.exeption or the answer's nor code.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbelio.mHospitality.InternetStatus;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.SendAPostCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Postcard screen of a "Postcard" node: its images in a pager, fields for to, from and a message.
 * Send posts the card on screen (its image name is the post id) through SendAPostCard.
 */
public class PostCard extends Activity {

	RawJsonObjects.ScreensDataReturnObject object;
	RawJsonObjects.PC postcardObject;
	String title;
	String TITLE = "title";
	ViewPager mPager;
	EditText to, from, message;
	ProgressBar mProgress;
	RelativeLayout layout_2;
	/**
	 * disableAnyInput(true) creates this dialog and disableAnyInput(false) dismisses it, so every
	 * true call must be followed by a false call.
	 */
	Dialog overlayDialog;
	/**
	 * Both postcard and status are set only inside SendPostCard: postcard in onPreExecute, status
	 * in doInBackground. Status is read back in onPostExecute.
	 */
	SendAPostCard postcard;
	Objects.Generic status;
	// the images are decoded to about this many pixels a side
	static final int MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(getResources().getIdentifier(
							"bar_top", "drawable" , getPackageName())));
		}else{
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}

		setContentView(R.layout.postcard);

		getActionBar().setIcon(getResources().getIdentifier(
				"btn_home", "drawable" , getPackageName()));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		title = getIntent().getStringExtra(TITLE);
		addToAnalytics(title);

		try {
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// postcardObject holds the title and the image names that the action bar, the pager
		// adapter and the send request all read.
		postcardObject = object.PC;

		getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+postcardObject.Title+"</font>"));

		layout_2 = (RelativeLayout) findViewById(R.id.layout);
		layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getPackageName()));
		mProgress = (ProgressBar) findViewById(R.id.loader);
		// The progress bar stays hidden until a send starts, and SendPostCard hides it again when
		// the send ends.
		mProgress.setVisibility(View.GONE);
		to = (EditText) findViewById(R.id.editText1);
		from = (EditText) findViewById(R.id.editText2);
		message = (EditText) findViewById(R.id.editText3);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PostcardAdapter());

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON)
			Loader.showWelcomeMsg(this, layout_2);
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu and the icon are looked up by name at run time, so each app package must ship a
		// "send" menu and a "btn_send" drawable.
		getMenuInflater().inflate(getResources().getIdentifier("send", "menu", getPackageName()), menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getPackageName()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onAction;
		// To and from are required; an empty message is asked about, and can still be sent.
		if (item.getItemId() == R.id.action_send) {
			onAction = true;
			// A card with no images counts as missing data, just like an empty to or from field.
			// The checks compare against "" exactly, so a field holding only spaces passes.
			if (postcardObject.images.size() == 0
					|| to.getText().toString().equalsIgnoreCase("")
					|| from.getText().toString().equalsIgnoreCase("")) {
				missingMandatoryData();
			} else if (message.getText().toString().equalsIgnoreCase("")) {
				missingData();
			} else {
				send();
			}
		} else {
			// Every other item, including the home-as-up arrow, goes to the Activity's default
			// handling.
			onAction = super.onOptionsItemSelected(item);
		}
		return onAction;
	}

	private void send() {
		// Only the connection is checked here, because the fields were already checked in
		// onOptionsItemSelected or the empty message was confirmed in missingData.
		if (!InternetStatus.getInstance(this).isOnline(this)) {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
		} else {
			new SendPostCard().execute();
		}
	}

	/**
	 * Shows one OK button that only closes the dialog; the form keeps what was typed.
	 */
	private void missingMandatoryData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.postcard_missing_items))
				.setPositiveButton(
						getResources().getText(getResources().getIdentifier("btn_ok", "string", getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * Asks about an empty message: the positive button still sends through send(), and the
	 * negative button just closes the dialog.
	 */
	private void missingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.postcard_missing_comment))
				.setPositiveButton(
						getResources().getText(getResources().getIdentifier("btn_send", "string", getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								send();
							}
						})
				.setNegativeButton(
						getResources().getText(getResources().getIdentifier("btn_cancel", "string", getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * With true, shows an empty full-screen panel dialog that takes touches away from the form
	 * while the send runs; with false, dismisses the last one shown. The dialog is cancelable, so
	 * Back can remove it early.
	 */
	public void disableAnyInput(boolean status) {
		if (status) {
			overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		} else {
			overlayDialog.dismiss();
		}
	}

	/**
	 * Sends the card: the request is built on the UI thread, run on a background thread, and its
	 * result is reported back on the UI thread.
	 */
	public class SendPostCard extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// the card on screen is the one sent
			postcard = new SendAPostCard(Loader.globals.hotelId,
					to.getText().toString(), from.getText().toString(),
					postcardObject.images.get(mPager.getCurrentItem()),
					message.getText().toString());
			// The progress bar and the input cover go up only after the request has copied the
			// fields' values; onPostExecute takes both down again.
			mProgress.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Runs the request on the background thread; a JSONException is printed and
				// onPostExecute still runs.
				status = postcard.runSendAPostCard();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.GONE);
			disableAnyInput(false);
			// Loader.exeption is a shared error string. When it is not empty it takes priority
			// over status: it is shown as a toast through Loader.handleException, then cleared so
			// the next request starts clean.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(PostCard.this, Loader.handleException(PostCard.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (status.nor.equalsIgnoreCase("1")) {
				Toast.makeText(PostCard.this, status.msg, Toast.LENGTH_LONG).show();
				finish();
			} else if (status.nor.equalsIgnoreCase("3")) {
				Loader.showResult(PostCard.this, status, Loader.DialogType.DOWN, "Postcard");
			} else {
				Loader.showResult(PostCard.this, status, Loader.DialogType.ERROR, "Postcard");
			}
		}
	}

	/**
	 * One page per postcard image, each in postcard_image_fragment. The drawable is the image
	 * name without its 4-character extension.
	 */
	class PostcardAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With no images the pager is empty, and onOptionsItemSelected refuses to send.
			return postcardObject.images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without attaching it, then added to the container explicitly so
			// that the same view is in the pager and returned as the page's key.
			View page = getLayoutInflater().inflate(R.layout.postcard_image_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.imageView);
			String image = postcardObject.images.get(position);
			// The drawable name drops the file's 4-character extension; for example, "beach.jpg"
			// becomes "beach". getIdentifier returns 0 when no drawable has that name, and
			// LoadImage then leaves the page blank.
			new LoadImage(imageView).execute(getResources().getIdentifier(
					image.substring(0, image.length() - 4), "drawable", getPackageName()));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Decodes one drawable resource, shrunk by a power-of-two sample size, off the main thread.
	 */
	class LoadImage extends AsyncTask<Integer, Void, Bitmap> {
		ImageView imageView;

		LoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// 0 is the id that getIdentifier returns when no resource was found, so there is
			// nothing to decode.
			if (params[0] == 0)
				return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image's width and height, not its pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), params[0], options);
			int scale = 1;
			// Doubles the sample size while both halved dimensions are still at least MAX_SIZE.
			// For a 4000x3000 image, 2000x1500 passes, so scale becomes 2; 1000x750 fails, so the
			// decode yields 2000x1500. An image whose shorter side is under 2048 keeps scale 1.
			while (options.outWidth / (scale * 2) >= MAX_SIZE
					&& options.outHeight / (scale * 2) >= MAX_SIZE) {
				scale *= 2;
			}
			// New options are created so that inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeResource(getResources(), params[0], options);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null)
				imageView.setImageBitmap(result);
		}
	}

	/**
	 * Adds a visit entry for node to Loader.analytics with a yyyy-MM-dd HH:mm:ss local timestamp;
	 * a JSONException is only printed.
	 */
	private void addToAnalytics(String node) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String timeStamp = sdf.format(Calendar.getInstance().getTime());

		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
