/*
 * Shows a detail screen for the entry named by the "title" intent extra, looked up in the JSON
 * held by Loader. Its images page through a ViewPager, and each page can set its own action-bar
 * title and HTML text. A slide-out panel button (slideBtn) and an action-bar item (hiddenBtn),
 * both chosen by strings in the screen data, lead to reservation screens, booking URLs, a
 * call/email dialog, a map screen or directions. Images are decoded on AsyncTasks; those larger
 * than 1024 px are split into tiles, and decoded bitmaps are cached by resource id. Reservations
 * need a logged-in user, so two chained tasks fetch a login token and then post the entered
 * credentials.
 */
package com.selbelio.dusit;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.selbelio.mHospitality.HtmlTagHandler;
import com.selbelio.mHospitality.InternetStatus;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.layouts.SuperMap;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * The activity is its own location-client callback target, so a directions request made in
 * onOptionsItemSelected finishes in onConnected.
 */
public class FinalView extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * The upper-case strings are intent-extra keys or the values that slideBtn and hiddenBtn are
	 * compared against, always ignoring case; title holds the extra that picks this screen's data.
	 */
	String tag, TITLE = "title",RESERVATION = "reservation", RESERVATION_SPA = "reservationspa", RESERVATION_RESTAURANT = "reservationrestaurant", RESERVATION_ALL = "reservationall",BOOK = "book", BOOK_URL = "bookurl",DIRECTIONS = "directions", SHOWING_MAPS = "showingmap", NO = "no",AUTOREGISTER = "auto_register", FLAG = "flag", title;
	RelativeLayout layout;
	RawJsonObjects.ScreensDataReturnObject object;
	Bitmap cachedBitmap, bitmap;
	/**
	 * The cache is keyed by String.valueOf(resource id); it is filled by BitmapWorkerTask and
	 * checked by loadBitmap.
	 */
	LruCache<String, Bitmap> mMemoryCache;
	ProgressBar loading;
	Button buttonup;
	Button down;
	/**
	 * Static so the static PageListener and ImageDetailFragment can read it; onCreate must assign
	 * it before any page or fragment uses it.
	 */
	static RawJsonObjects.FV finalViewObject;
	/**
	 * Drawable ids in the same order as finalViewObject.images, so pager position n reads entry n.
	 */
	static ArrayList<Integer> list_images_resources;
	TranslateAnimation RightLeft1, LeftRight1;
	/**
	 * Static, like actionbar below, so the static PageListener can update them on page changes.
	 */
	static TextView text;
	/**
	 * Slide distance in pixels for the reservation panel: 120 dp times density, e.g. 240 px at
	 * density 2.0.
	 */
	int slideTheSlideBtn;
	ImageView booking_img;
	float density;
	android.widget.ScrollView scroller;
	static Bitmap currentBitmap;
	Button openbut, closebut, reservebut;
	RelativeLayout slideLayout;
	static ActionBar actionbar;
	EditText userText, passText;
	Login loginObject;
	Objects.LoginAttempt loginAttempt;
	Objects.LoginAttempt log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static page index outlives an instance, so it is reset here; onConnected reads it to
		// pick the destination coordinates.
		currentPage = 0;
		getActionBar().setBackgroundDrawable(Loader.actionBar_background);

		setContentView(R.layout.final_view);
		getActionBar()
				.setIcon(
						getResources().getIdentifier("btn_home", "drawable",
								getPackageName()));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		tag = getResources().getString(R.string.tag);

		density = getResources().getDisplayMetrics().density;
		slideTheSlideBtn = (int) (120 * density);

		// RightLeft1 moves the panel from 120 dp off to its resting place, and LeftRight1 moves it
		// back out; fillAfter keeps the panel where each animation ends.
		RightLeft1 = new TranslateAnimation(slideTheSlideBtn, 0, 0, 0);
		LeftRight1 = new TranslateAnimation(0, slideTheSlideBtn, 0, 0);
		RightLeft1.setDuration(1000);
		RightLeft1.setFillAfter(true);
		LeftRight1.setDuration(1000);
		LeftRight1.setFillAfter(true);

		// The cache limit is one eighth of the heap ceiling counted in kilobytes, e.g. a 64 MB
		// ceiling gives 65536 / 8 = 8192.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry is weighed by its pixel buffer, row bytes times height.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};

		// The title extra both keys the screen lookup and is recorded in analytics with the
		// current time.
		title = getIntent().getStringExtra(TITLE);
		addToAnalytics(title);
		try {
			// A JSONException is only printed, which leaves object unset.
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		finalViewObject = object.FINALVIEW;

		list_images_resources = new ArrayList<Integer>();
		// This must run before the adapter is set, because fragments index this list by their page
		// position.
		convertAllImagesToResources(list_images_resources);

		layout = (RelativeLayout) findViewById(R.id.layout);
		openbut = (Button) findViewById(R.id.open);
		// The open button starts hidden; Close shows it again after the panel slides out.
		openbut.setVisibility(View.GONE);
		closebut = (Button) findViewById(R.id.close);
		reservebut = (Button) findViewById(R.id.reservation);
		slideLayout = (RelativeLayout) findViewById(R.id.ll3);
		booking_img = (ImageView) findViewById(R.id.bookingimg);

		// An empty slideBtn hides the whole panel and its buttons. Each known value picks the
		// panel's button image, and any other value keeps the image set in the layout.
		if (finalViewObject.slideBtn.equalsIgnoreCase("")) {
			slideLayout.setVisibility(View.GONE);
			reservebut.setVisibility(View.GONE);
			booking_img.setVisibility(View.GONE);
			openbut.setVisibility(View.GONE);
			closebut.setVisibility(View.GONE);
		} else if (finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION)) {
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
		} else if(finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_ALL)){
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
		} else if (finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_RESTAURANT)) {
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_table", "drawable", getPackageName()));
		} else if (finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_SPA)) {
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_treatment", "drawable", getPackageName()));
		} else if (finalViewObject.slideBtn.equalsIgnoreCase(BOOK)) {
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
		} else if (finalViewObject.slideBtn.equalsIgnoreCase(BOOK_URL)) {
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
		}

		// The progress bar is shown only while a login task or a location connection is running.
		loading = (ProgressBar) findViewById(R.id.progressBar1);
		loading.setVisibility(View.GONE);
		down = (Button) findViewById(R.id.buttondown);
		down.setBackgroundResource(getResources().getIdentifier("btn_down", "drawable", getPackageName()));
		down.setVisibility(View.GONE);
		buttonup = (Button) findViewById(R.id.buttonup);
		buttonup.setBackgroundResource(getResources().getIdentifier("btn_up", "drawable", getPackageName()));
		text = (TextView) findViewById(R.id.text);
		text.setClickable(true);
		text.setTextColor(Loader.textColor);
		// LinkMovementMethod makes the links in the HTML text clickable.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		scroller = (android.widget.ScrollView) findViewById(R.id.scroller);
		// The description text stays hidden until ButtonUp fades it in.
		scroller.setVisibility(View.GONE);
		

		mPager = (ViewPager) findViewById(R.id.pager);
		

		pageListener = new PageListener();
		mPager.setOnPageChangeListener(pageListener);

		// With no text the up button is hidden, so the text panel can never be opened; otherwise
		// the first page's text is shown at once.
		if (finalViewObject.text.size() == 0) {
			buttonup.setVisibility(View.GONE);
		} else {
			text.setText(Html.fromHtml(finalViewObject.text.get(0), null,new HtmlTagHandler()));
		}
		
		actionbar = getActionBar();

		// The title is wrapped in a font tag coloured with Loader.actionBarColorText; PageListener
		// repeats this for later pages.
		actionbar.setTitle(Html.fromHtml("<font color='#"+ Loader.actionBarColorText + "'>"+ finalViewObject.Title.get(0) + "</font>"));
		// This replaces the action bar background set at the top of onCreate with the bar_top
		// drawable.
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_top));
		
		// One pager page per image name in the screen data.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), finalViewObject.images.size());
		mPager.setAdapter(mAdapter);
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Slides the panel in; when the animation starts the open button hides, and when it ends the
	 * close and reserve buttons appear.
	 */
	public void Open(View v) {
		slideLayout.startAnimation(RightLeft1);
		
		RightLeft1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				openbut.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				closebut.setVisibility(View.VISIBLE);
				reservebut.setVisibility(View.VISIBLE);
				
			}
		});
	}

	/**
	 * Reverse of Open: close and reserve hide when the slide-out starts, and open reappears when
	 * it ends.
	 */
	public void Close(View v) {
		slideLayout.startAnimation(LeftRight1);
		LeftRight1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				closebut.setVisibility(View.GONE);
				reservebut.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				openbut.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Reveals the text scroller and the down button with a fade-in and hides the up button;
	 * visibility changes at once, and the animations are only visual.
	 */
	public void ButtonUp(View v) {
		buttonup.setVisibility(View.GONE);
		scroller.setVisibility(View.VISIBLE);
		down.setVisibility(View.VISIBLE);
		Animation myFadeInAnimation, myFadeOutAnimation;
		myFadeInAnimation = AnimationUtils.loadAnimation(this,R.layout.fadein);
		myFadeOutAnimation = AnimationUtils.loadAnimation(this,R.layout.fadeout);
		buttonup.startAnimation(myFadeOutAnimation);
		down.startAnimation(myFadeInAnimation);
		scroller.startAnimation(myFadeInAnimation);
	}

	/**
	 * Reverse of ButtonUp, returning the screen to images only.
	 */
	public void ButtonDown(View v) {
		buttonup.setVisibility(View.VISIBLE);
		down.setVisibility(View.GONE);
		scroller.setVisibility(View.GONE);
		Animation myFadeInAnimation, myFadeOutAnimation;
		myFadeInAnimation = AnimationUtils.loadAnimation(this,R.layout.fadein);
		myFadeOutAnimation = AnimationUtils.loadAnimation(this,R.layout.fadeout);
		buttonup.startAnimation(myFadeInAnimation);
		down.startAnimation(myFadeOutAnimation);
		scroller.startAnimation(myFadeOutAnimation);
	}

	/**
	 * Acts on slideBtn. The three SingleService values need a connection and a stored username,
	 * then pass the same value as FLAG. The restaurant value opens the call/email dialog, BOOK
	 * opens the global booking URL and BOOK_URL opens this screen's url. An empty or unknown value
	 * does nothing.
	 */
	public void Reservation(View v) {
		if(!(finalViewObject.slideBtn.equalsIgnoreCase(""))){
			if(finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION)){
				if(!InternetStatus.getInstance(this).isOnline(this)){
					Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
				}else{
					// With no username the login flow starts instead, and the user has to tap
					// again after logging in.
					if (Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					} else {
						Intent intent = new Intent(this, SingleService.class);
						intent.putExtra(FLAG, RESERVATION);
						startActivity(intent);
					}
				}
			}else if(finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_ALL)){
				if(!InternetStatus.getInstance(this).isOnline(this)){
					Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
				}else{
					if (Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					} else {
						Intent intent = new Intent(this, SingleService.class);
						intent.putExtra(FLAG, RESERVATION_ALL);
						startActivity(intent);
					}
				}
			}else if(finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_RESTAURANT)){
				createDialogPopUp();
			}else if(finalViewObject.slideBtn.equalsIgnoreCase(RESERVATION_SPA)){
				if(!InternetStatus.getInstance(this).isOnline(this)){
					Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
				}else{
					if (Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					} else {
						Intent intent = new Intent(this, SingleService.class);
						intent.putExtra(FLAG, RESERVATION_SPA);
						startActivity(intent);
					}
				}
			}else if (finalViewObject.slideBtn.equalsIgnoreCase(BOOK)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(Loader.globals.booking));
				startActivity(i);
			}else if (finalViewObject.slideBtn.equalsIgnoreCase(BOOK_URL)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(finalViewObject.url));
				startActivity(i);
			} 
		}
	}

	/**
	 * Bundle key under which each fragment keeps its page position.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";

	/**
	 * Largest tile edge, in pixels, that createLargeDrawable decodes in one region.
	 */
	private static final int MAX_SIZE = 1024;

	ImagePagerAdapter mAdapter;

	ViewPager mPager;

	PageListener pageListener;

	/**
	 * Strips the last four characters, e.g. "lobby.jpg" becomes "lobby", and looks that name up as
	 * a drawable; getIdentifier gives 0 for an unknown name. A name shorter than four characters
	 * makes substring throw.
	 */
	private void convertAllImagesToResources(ArrayList<Integer> lista) {
		for (int r = 0; r < finalViewObject.images.size(); r++) {
			String curent = finalViewObject.images.get(r);
			String img1 = curent.substring(0, curent.length() - 4);
			int res = getResources().getIdentifier(img1, "drawable",getPackageName());
			lista.add(res);
		}
	}

	
	/**
	 * The page count is fixed when the adapter is built; FragmentStatePagerAdapter destroys
	 * fragments for pages far from the current one and rebuilds them through getItem.
	 */
	public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Only the position is passed; the fragment resolves the drawable id itself.
			return ImageDetailFragment.newInstance(position);
		}
	}

	/**
	 * On ViewPager page change, updates the action bar title and the
	 * description text for the selected page.
	 */
	private static class PageListener extends
			ViewPager.SimpleOnPageChangeListener {
		/**
		 * Records the page for directions. With more than one title, the title and text follow the
		 * page index, so text must then have an entry for every page. With one title, every page
		 * shows the first title and text.
		 */
		@Override
		public void onPageSelected(int position) {

			currentPage = position;

			if (finalViewObject.Title.size() > 1) {

				actionbar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"+ finalViewObject.Title.get(position) + "</font>"));

				if (finalViewObject.text.size() != 0) {
					text.setText(Html.fromHtml(finalViewObject.text.get(position), null,new HtmlTagHandler()));
					
				}
			} else {

				actionbar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>"+ finalViewObject.Title.get(0) + "</font>"));

				if (finalViewObject.text.size() != 0) {
					text.setText(Html.fromHtml(finalViewObject.text.get(0), null,new HtmlTagHandler()));
				}
			}

		}
	}

	/**
	 * The welcome message appears on every resume while a username is stored and Loader.SCREEN_ON
	 * is set.
	 */
	@Override
	protected void onResume() {
		if (!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON) {
			Loader.showWelcomeMsg(this, layout);
		}
		super.onResume();

	}

	/**
	 * The fragment which shows a single image of the pager.
	 */
	public static class ImageDetailFragment extends Fragment {

		private int mImageNum;

		private ImageView mImageView;

		/**
		 * The position goes into arguments rather than a field so it survives the fragment being
		 * recreated.
		 */
		static ImageDetailFragment newInstance(int imageNum) {
			final ImageDetailFragment f = new ImageDetailFragment();

			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, imageNum);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Without arguments the index is -1, which is not a valid list index.
			mImageNum = getArguments() != null ? getArguments().getInt(
					IMAGE_DATA_EXTRA) : -1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the pager attaches the returned view itself.
			View v = inflater.inflate(R.layout.postcard_image_fragment,
					container, false);
			mImageView = (ImageView) v.findViewById(R.id.imageView);

			return v;
		}

		/**
		 * Image loading waits until the activity exists, because it needs FinalView.loadBitmap and
		 * the resource list built in onCreate.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (FinalView.class.isInstance(getActivity())) {
				while (finalViewObject.images.size() == 0) {
					
				}

				final int resId = list_images_resources.get(mImageNum);
				try {
					((FinalView) getActivity()).loadBitmap(resId, mImageView);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a drawable for a raw image resource. If either side exceeds 1024 px it decodes tiles
	 * of up to 1024 × 1024 and stacks them in a LayerDrawable; otherwise it wraps the whole
	 * stream. The region decoder is recycled on every path.
	 */
	private Drawable createLargeDrawable(int resId) throws IOException {
		InputStream is = getResources().openRawResource(resId);
		BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(is, true);
		try {

			if (brd.getWidth() > MAX_SIZE || brd.getHeight() > MAX_SIZE) {
				// Tile counts round up, e.g. 2500 × 1500 gives 3 columns and 2 rows, where the
				// last column spans 2048..2500 and the last row 1024..1500.
				int heightParts = (int) Math.ceil(((float) brd.getHeight())
						/ MAX_SIZE);
				int widthParts = (int) Math.ceil(((float) brd.getWidth())
						/ MAX_SIZE);

				BitmapDrawable[] bitmapDrawables = new BitmapDrawable[heightParts
						* widthParts];
				for (int j = 0; j < heightParts; j++) {
					int bottom = j * MAX_SIZE;
					if (j == heightParts - 1) {
						bottom = brd.getHeight();
					} else {
						bottom += MAX_SIZE;
					}

					for (int i = 0; i < widthParts; i++) {
						int right = i * MAX_SIZE;
						if (i == widthParts - 1) {
							right = brd.getWidth();
						} else {
							right += MAX_SIZE;
						}

						Rect rect = new Rect(i * MAX_SIZE, j * MAX_SIZE,
								right, bottom);
						Bitmap bitmap = brd.decodeRegion(rect, null);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								getResources(), bitmap);
						// Top-left gravity draws each tile at its natural size from its layer's
						// corner instead of stretching it.
						bitmapDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
						// Tiles are stored row by row; the same j * widthParts + i index is used
						// when setting insets below.
						bitmapDrawables[j * widthParts + i] = bitmapDrawable;
					}
				}

				LayerDrawable layerDrawable = new LayerDrawable(bitmapDrawables);
				for (int j = 0; j < heightParts; j++) {
					for (int i = 0; i < widthParts; i++) {
						// Each layer is offset left by i * 1024 and down by j * 1024, which puts
						// the tile back at its place in the full image.
						layerDrawable.setLayerInset(j * widthParts + i, i
								* MAX_SIZE, j * MAX_SIZE, 0, 0);
					}
				}

				return layerDrawable;
			} else {
				// Small images skip tiling and are decoded from a fresh stream of the same
				// resource.
				return new BitmapDrawable(getResources(), getResources().openRawResource(resId));
			}
		} finally {
			brd.recycle();
		}
	}

	/**
	 * Decodes an image off the UI thread for one ImageView, held weakly so a pending task does not
	 * keep the view alive.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Resource id of this job; cancelPotentialWork compares it to tell whether a request is
		 * already in progress.
		 */
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Drawable doInBackground(Integer... params) {
			data = params[0];
			Drawable drawableImage = null;
			try {
				drawableImage = FinalView.this.createLargeDrawable(data);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Besides the drawable it returns, the task decodes a bitmap for the cache: at density
			// 1 it is sampled to about 320 × 480, otherwise it is decoded at full size. That
			// bitmap is cached and stored through setBit.
			if (density == 1) {
				bitmap = decodeSampledBitmapFromResource(getResources(), data,320, 480);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),params[0]);
			}
			addBitmapToMemoryCache( String.valueOf(data),bitmap);
			FinalView.this.setBit(bitmap);
			
			return drawableImage;
		}

		@Override
		protected void onPostExecute(Drawable drawableImage) {
			// A cancelled task clears the shared bitmap field, so the check below shows nothing.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// The result is applied only if the view's placeholder still points to this task;
				// a reused view may belong to a newer request by now.
				final BitmapWorkerTask bitmapWorkerTask =getBitmapWorkerTask(imageView);
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageDrawable(drawableImage);
				}
			}
		}
	}

	/**
	 * Placeholder drawable that links an ImageView to its running task through a weak reference;
	 * getBitmapWorkerTask finds the task from the view.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * A cached id rebuilds the drawable on the calling thread. Otherwise the view is cleared, any
	 * task for another id is cancelled, and a new task starts behind an AsyncDrawable placeholder.
	 */
	public void loadBitmap(int resId, ImageView imageView) throws IOException {
		final String imageKey = String.valueOf(resId);
		cachedBitmap = mMemoryCache.get(imageKey);
		
		if (cachedBitmap != null) {
			imageView.setImageDrawable(createLargeDrawable(resId));
		} else {
			imageView.setImageResource(0);
			if (cancelPotentialWork(resId, imageView)) {
				BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(resId);
			} else {
				currentBitmap = getBit();
				currentBitmap.recycle();
			}
		}
		
		
	}
	
	/**
	 * Requests garbage collection twice, through System and through Runtime.
	 */
	public void clearAllResources(){
		System.gc();
		Runtime.getRuntime().gc();
	}

	public static Bitmap getBit() {
		return currentBitmap;
	}

	public void setBit(Bitmap newBitmap) {
		currentBitmap = newBitmap;

	}

	/**
	 * The first bitmap stored for a key is kept; later puts for the same key are skipped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * The menu depends on hiddenBtn: the four reservation values share one menu, the two book
	 * values share another, and directions and map each have their own. It returns true only when
	 * a menu was inflated; an empty or unknown value shows none.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnType = false;
		if (!finalViewObject.hiddenBtn.equalsIgnoreCase("")) {
			MenuInflater inflater = getMenuInflater();

			if (finalViewObject.hiddenBtn.equalsIgnoreCase(RESERVATION)) {
				inflater.inflate(getResources().getIdentifier(
						"final_view_reservation", "menu", getPackageName()),
						menu);
				MenuItem item = menu.findItem(R.id.action_reserve);
				item.setIcon(getResources().getIdentifier("btn_reserve_bar", "drawable", getPackageName()));
			} else if (finalViewObject.hiddenBtn.equalsIgnoreCase(RESERVATION_SPA)) {
				inflater.inflate(getResources().getIdentifier(
						"final_view_reservation", "menu", getPackageName()),
						menu);
				MenuItem item = menu.findItem(R.id.action_reserve);
				item.setIcon(getResources().getIdentifier("btn_reserve_bar", "drawable", getPackageName()));
			} else   if (finalViewObject.hiddenBtn.equalsIgnoreCase(RESERVATION_RESTAURANT)) {
				inflater.inflate(getResources().getIdentifier(
						"final_view_reservation", "menu", getPackageName()),
						menu);
				MenuItem item = menu.findItem(R.id.action_reserve);
				item.setIcon(getResources().getIdentifier("btn_reserve_bar", "drawable", getPackageName()));
			}  else   if (finalViewObject.hiddenBtn.equalsIgnoreCase(RESERVATION_ALL)) {
				inflater.inflate(getResources().getIdentifier(
						"final_view_reservation", "menu", getPackageName()),
						menu);
				MenuItem item = menu.findItem(R.id.action_reserve);
				item.setIcon(getResources().getIdentifier("btn_reserve_bar", "drawable", getPackageName()));
			}else if (finalViewObject.hiddenBtn.equalsIgnoreCase(BOOK)) {
				inflater.inflate(getResources().getIdentifier("final_view_book","menu", getPackageName()), menu);
				MenuItem item = menu.findItem(R.id.action_book);
				item.setIcon(getResources().getIdentifier("btn_book", "drawable", getPackageName()));
			} else if (finalViewObject.hiddenBtn.equalsIgnoreCase(BOOK_URL)) {
				inflater.inflate(getResources().getIdentifier("final_view_book","menu", getPackageName()), menu);
				MenuItem item = menu.findItem(R.id.action_book);
				item.setIcon(getResources().getIdentifier("btn_book", "drawable", getPackageName()));
			} else if (finalViewObject.hiddenBtn.equalsIgnoreCase(DIRECTIONS)) {
				inflater.inflate(getResources().getIdentifier("final_view_directions", "menu", getPackageName()), menu);
				MenuItem item = menu.findItem(R.id.action_directions);
				item.setIcon(getResources().getIdentifier("btn_directions","drawable", getPackageName()));
			} else if (finalViewObject.hiddenBtn.equalsIgnoreCase(SHOWING_MAPS)) {
				inflater.inflate(getResources().getIdentifier("final_view_map","menu", getPackageName()), menu);
				MenuItem item = menu.findItem(R.id.action_map);
				item.setIcon(getResources().getIdentifier("btn_show_map_bar","drawable", getPackageName()));

			} else {
				return returnType;
			}

			returnType = true;
		}
		return returnType;
	}

	/**
	 * Item ids are resolved by name at runtime, matching the menus inflated in
	 * onCreateOptionsMenu. Reserve repeats the slide-button checks but passes hiddenBtn as FLAG.
	 * Directions only starts a location connection and finishes in onConnected. Any other item
	 * goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnType = true;
		// Handle item selection
		int itemId = item.getItemId();

		int btn_reserve = getResources().getIdentifier("action_reserve", "id",
				getPackageName());
		int btn_book = getResources().getIdentifier("action_book", "id",
				getPackageName());
		int btn_directions = getResources().getIdentifier("action_directions",
				"id", getPackageName());
		int btn_map = getResources().getIdentifier("action_map", "id",
				getPackageName());

		if (itemId == btn_reserve) {
			if (finalViewObject.hiddenBtn.equalsIgnoreCase(RESERVATION_RESTAURANT)) {
				createDialogPopUp();
			}else{
				if (!InternetStatus.getInstance(this).isOnline(this)) {
					Toast.makeText(this, R.string.no_internet,
							Toast.LENGTH_LONG).show();
				} else {
					if (Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					} else {
						Intent intent = new Intent(this, SingleService.class);
						intent.putExtra(FLAG, finalViewObject.hiddenBtn);
						startActivity(intent);
					}
				}
			}
		} else if (itemId == btn_book) {
			// BOOK uses the global booking URL; every other value reaching here, i.e. BOOK_URL,
			// uses this screen's own url.
			if (finalViewObject.hiddenBtn.equalsIgnoreCase(BOOK)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(Loader.globals.booking));
				startActivity(i);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(finalViewObject.url));
				startActivity(i);
			}
		} else if (itemId == btn_directions) {
			loading.setVisibility(View.VISIBLE);
			// A new client is made for each tap; this activity serves as both connection and
			// failure callback.
			mLocationClient = new LocationClient(this, this, this);
			mLocationClient.connect();
		} else if (itemId == btn_map) {
			Intent intent = new Intent(this, SuperMap.class);
			intent.putExtra(TITLE, title);
			startActivity(intent);
		} else {
			returnType = super.onOptionsItemSelected(item);
		}

		return returnType;
	}

	
	

	LocationClient mLocationClient;
	Location mCurrentLocation;
	static int currentPage;

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {
		loading.setVisibility(View.GONE);

		// getLastLocation may return null when no fix is known.
		mCurrentLocation = mLocationClient.getLastLocation();
		// With no known location the start point is left out.
		String source = mCurrentLocation == null ? "" : "saddr="+ String.valueOf(mCurrentLocation.getLatitude())+ ","+ String.valueOf(mCurrentLocation.getLongitude())+ "&";

		// The page's coordinates become daddr, e.g. a fix at 10.5, 20.25 and a page at 11.0, 21.0
		// give "saddr=10.5,20.25&daddr=11.0,21.0". The latitude and longitude lists need an entry
		// for currentPage.
		Intent intent = new Intent(
				android.content.Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?"+ source + "daddr=" + finalViewObject.latitude.get(currentPage)+ "," + finalViewObject.longitude.get(currentPage)));
		startActivity(intent);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Both ratios are rounded and the smaller one is used, e.g. 1000 × 1000 against 320 × 480
	 * gives round(2.08) = 2 and round(3.13) = 3, so 2. Images within both limits keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = Math.round((float) height/ (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);
			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
		}

		return inSampleSize;
	}

	/**
	 * The first pass only reads the dimensions, without allocating pixels; the second decodes
	 * using the sample size computed from them.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,int resId, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Returns true when a new task should start: either the view has no task, or its task was
	 * loading another id and has been cancelled with interruption.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		boolean result = true;
		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.data;
		
			
			if (bitmapData != data) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				result = false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled.
		return result;
	}

	/**
	 * Returns null for a null view, a view whose drawable is not a placeholder, or a placeholder
	 * whose task has been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	/**
	 * Fetches a login token and status in the background. A non-empty Loader.exeption is shown as
	 * a toast and then reset to "", so the next request does not see it. Otherwise a nor of "0"
	 * opens the login dialog, whose submit depends on loginAttempt.csrf from this task.
	 */
	public class login1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loginAttempt = LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			if (!(Loader.exeption.equalsIgnoreCase(""))) {
				try {
					Toast.makeText(FinalView.this,Loader.handleException(FinalView.this, Loader.exeption),Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
				Loader.exeption = "";
			} else {
				if (loginAttempt.nor.equalsIgnoreCase("0")) {
				createDialogLogin();
				} 
			}
		}

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

	}

	private void login_register_dialog() {
		new login1().execute();
	}

	/**
	 * The EditTexts are stored in fields because login2 reads them after the dialog has closed.
	 * Empty input gives a toast; otherwise a Login is built with the token from login1, the hotel
	 * id, platform "android" and Loader.regID, and login2 runs.
	 */
	private void createDialogLogin() {

		final View view = getLayoutInflater().inflate(R.layout.dialog_login,null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		userText = (EditText) view.findViewById(R.id.editText1);
		passText = (EditText) view.findViewById(R.id.editText2);
		final TextView register_text = (TextView) view.findViewById(R.id.register_text);

		builder.setTitle(getResources().getString(R.string.login_register_text))
				.setPositiveButton(getResources().getText(getResources().getIdentifier("login_btn", "string", getPackageName())),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								if (checkIfNull(userText.getText().toString(),passText.getText().toString())) {
									Toast.makeText(FinalView.this,getResources().getIdentifier("missing_user_pass","string", getPackageName()), Toast.LENGTH_LONG).show();
								} else {

									loginObject = new Login(userText.getText().toString(),passText.getText().toString(), loginAttempt.csrf, Loader.globals.hotelId, "android",Loader.regID);
									new login2().execute();
								}
							}

						}).setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getPackageName())),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// The dialog is created before the register listener is attached, so that listener can
		// cancel it before opening SingleService with FLAG auto_register.
		final AlertDialog alert = builder.create();

		register_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.cancel();
				Intent intent = new Intent(FinalView.this, SingleService.class);
				intent.putExtra(FLAG, AUTOREGISTER);
				startActivity(intent);

			}
		});

		alert.show();

	}

	/**
	 * Returns true if either field is empty; the input is not trimmed, so a field of spaces counts
	 * as filled.
	 */
	private boolean checkIfNull(String username, String password) {
		boolean returnTyp = false;
		if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
			returnTyp = true;
		}

		return returnTyp;

	}

	/**
	 * Posts the credentials in the background. Errors are shown and reset as in login1. A nor of
	 * "1" stores the username and password in Loader and in SharedPreferences (commit writes
	 * synchronously) and shows the welcome message; any other value shows log.msg.
	 */
	public class login2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			if (!(Loader.exeption.equalsIgnoreCase(""))) {
				try {
					Toast.makeText(FinalView.this,Loader.handleException(FinalView.this, Loader.exeption),Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
				Loader.exeption = "";
			} else if (log.nor.equalsIgnoreCase("1")) {
				Loader.username = userText.getText().toString();
				Loader.password = passText.getText().toString();
				SharedPreferences.Editor edit = Loader.settings.edit();
				edit.putString(Loader.USERNAME, userText.getText().toString());
				edit.putString(Loader.PASSWORD, passText.getText().toString());
				edit.commit();

				Loader.showWelcomeMsg(FinalView.this, layout);
			} else {
				Toast.makeText(FinalView.this, log.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Records the screen name with a local-time "yyyy-MM-dd HH:mm:ss" timestamp in
	 * Loader.analytics; a JSONException is only printed.
	 */
	private void addToAnalytics(String node) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTimeStamp = sdf.format(Calendar.getInstance().getTime());
		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node,currentTimeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers a call or an email for restaurant bookings. ACTION_CALL dials at once and needs the
	 * CALL_PHONE permission. The email intent has type message/rfc822 so the chooser offers mail
	 * apps, with the recipient and a localized subject filled in.
	 */
	private void createDialogPopUp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(getResources().getIdentifier("click_to_call_email","string", getPackageName())));

		builder.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_call","string", getPackageName())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:+15555550100"));
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getResources().getText(getResources()
														.getIdentifier("btn_email","string", getPackageName())),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL,new String[] { "sales@hotel.example" });
						email.putExtra(Intent.EXTRA_SUBJECT,getResources()
								.getText(getResources().getIdentifier("book_reservation","string", 	getPackageName())));
						email.setType("message/rfc822");
						
						startActivity(Intent.createChooser(email, "Choose an Email client :"));
						
			           }
					});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
}
