/*
 * Shows the images in the app's images directory as swipeable, zoomable full-screen pages,
 * starting at the page given by the intent's position extra. onCreate styles the action bar,
 * records the visit in the analytics object, and reads the node named by the title extra to get
 * its title. It then lists the image files and hands them to AlbumAdapter. The adapter makes a
 * TouchImageView for each page and starts a LoadPage task that decodes the file off the main
 * thread and sets the bitmap once it is ready.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.gallery.GalleryViewPager;
import com.selbelio.mHospitality.gallery.LazyImageAdapter;
import com.selbelio.mHospitality.gallery.TouchImageView;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Full screen pager over the images that ImgView copied, in the grid's order, opened at the tapped
 * position. Each page is a TouchImageView, so an image can be zoomed and panned.
 */
public class PhotoAlbum extends Activity {

	GalleryViewPager mPager;
	RelativeLayout layout_2;
	RawJsonObjects.ScreensDataReturnObject object;
	String mImagesPath;
	String[] mImages;
	String title;
	/**
	 * Intent extra keys: TITLE names the screen node that is looked up in Loader.json, and
	 * POSITION gives the page to open.
	 */
	String TITLE = "title";
	String POSITION = "position";
	// pages are decoded to about this many pixels a side
	static final int MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only this one package takes its bar background from its own "bar_top" drawable; every
		// other package uses the shared Loader.actionBar_background.
		if(getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(getResources().getIdentifier(
							"bar_top", "drawable" , getPackageName())));
		}else{
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}

		setContentView(R.layout.photo_album);

		getActionBar().setIcon(getResources().getIdentifier(
				"btn_home", "drawable" , getPackageName()));

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The same title string is used twice: as the analytics node name and as the key for
		// RawJsonParser.getItemFromScreenData.
		title = getIntent().getStringExtra(TITLE);

		addToAnalytics(title);

		try {
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The title is wrapped in a font tag so that Html.fromHtml colours it with
		// Loader.actionBarColorText, which is written here without its leading '#'.
		getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+object.IMGVIEW.Title+"</font>"));

		layout_2 = (RelativeLayout) findViewById(R.id.layout);

		// the same directory and order as ImgView's grid
		mImagesPath = getFilesDir().getParent() + "/images/";
		// mImages holds bare file names; LoadPage puts mImagesPath in front of each one, so both
		// values must come from the same directory.
		mImages = LazyImageAdapter.listImages(mImagesPath);

		mPager = (GalleryViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new AlbumAdapter());
		// This runs after setAdapter so the pager already has a page count to place the position
		// against; when the extra is missing, the first image opens.
		mPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The welcome message shows only when a user is logged in (Loader.username is not empty)
		// and Loader.SCREEN_ON is set; it is attached to layout_2.
		if(!Loader.username.equalsIgnoreCase(""))
			if (Loader.SCREEN_ON)
				Loader.showWelcomeMsg(this, layout_2);
		super.onResume();
	}

	/**
	 * The page count is mImages.length, so the file list must be loaded before this adapter is set
	 * on the pager.
	 */
	class AlbumAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page starts empty and gets its bitmap only when its own LoadPage finishes, so a
			// page can show blank for a moment after a fast swipe.
			TouchImageView page = new TouchImageView(PhotoAlbum.this);
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			new LoadPage(page, mImagesPath + mImages[position]).execute();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's offscreen range are removed here; scrolling back
			// creates a new view and decodes the file again.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object that instantiateItem returns is the page view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// GalleryViewPager asks the current page whether it may page
			((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
		}
	}

	/**
	 * Decodes one image file on a background thread, then sets the result on its page on the UI
	 * thread.
	 */
	class LoadPage extends AsyncTask<Void, Void, Bitmap> {
		TouchImageView page;
		String path;

		LoadPage(TouchImageView page, String path) {
			this.page = page;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return LazyImageAdapter.decodeFile(path, MAX_SIZE);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// When a file fails to decode, the result is null and the page is left as it was.
			if (result != null)
				page.setImageBitmap(result);
		}
	}

	/**
	 * Adds a visit entry for node to Loader.analytics, stamped with the device's local time in the
	 * form yyyy-MM-dd HH:mm:ss; a JSONException is only printed.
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
