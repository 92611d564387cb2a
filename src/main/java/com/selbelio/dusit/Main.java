/*
 * Drives the app's home screen: onCreate reads the root screen entry from Loader.json, sets
 * backgrounds from its image names, and turns each configured root button into a background-less
 * Button whose click routes by destination and title to another screen, a service flag or an
 * external link. Two drawers sit on a DrawerLayout: a left one opened from the menu icon and a
 * right account drawer that setupRightDrawerView fills for a logged-in guest. A chain of
 * AsyncTasks handles manual login (a test call that yields a csrf value, then the login call),
 * auto-login from stored preferences, logout and a promotional banner, passing results through
 * fields of the activity. While a drawer or the login flow is up, hideSlideBtns(true) hides the
 * sliding controls and blocks the top bar, and hideSlideBtns(false) restores them from the
 * visibility flags that Open and Close keep.
 */
package com.selbelio.dusit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.AppRater;
import com.selbelio.mHospitality.InternetStatus;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.Objects.LoginAttempt;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.RawJsonObjects.Btn;
import com.selbelio.mHospitality.RawJsonObjects.ROOT;
import com.selbelio.mHospitality.RawJsonObjects.ScreensDataReturnObject;
import com.selbelio.mHospitality.imageLoader.ImageLoader;
import com.selbelio.mHospitality.layouts.ImgView;
import com.selbelio.mHospitality.layouts.PostCard;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.layouts.SubView;
import com.selbelio.mHospitality.layouts.SuperMap;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.BannerClick;
import com.selbelio.mHospitality.services.BannerDisplay;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Activity for the home screen; it reads no extras from its starting Intent and takes all its data
 * from Loader statics.
 */
public class Main extends Activity {
	
	String tag;
	/**
	 * Display density factor, used to turn the 120 dp slide distance into pixels.
	 */
	float density;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	
	RelativeLayout mDrawerListLeft;
	RelativeLayout mDrawerListRight;
	
	/**
	 * Slide distance in pixels, 120 dp scaled by density; with density 2.0 it is 240, so the panel
	 * moves 240 px left when opened.
	 */
	int slideTheSlideBtn;
	
	/**
	 * Built once in onCreate and reused on every Open and Close; each run of Open or Close
	 * replaces the listener on its animation.
	 */
	TranslateAnimation rightLeftAnim ;
	TranslateAnimation leftRightAnim ;
	/**
	 * These flags record what the slide controls should show once hideSlideBtns(false) restores
	 * them; the Open and Close animation callbacks update them, and onCreate starts with only the
	 * open button shown.
	 */
	boolean reserveVisibility;
	boolean openVisibility;
	boolean closeVisibility;
	/**
	 * Chooses the login dialog title: false gives the plain login title and flips to true, so
	 * later dialogs shown without a reset get the login/register title. The profile button and the
	 * action-bar item reset it to false before the login flow; the service buttons do not.
	 */
	boolean mainFlag=false;
	Button openbut,btn1,btn2,btn3,closebut;
	Button reservebut;
	
	/**
	 * Screen data for the root node; rootObject is its ROOT part and supplies the button list and
	 * the two background image names.
	 */
	ScreensDataReturnObject object;
	ROOT rootObject;
		
	/**
	 * Gets one entry per root button in the same order as the created Buttons, so index i here
	 * matches tag i on the i-th Button.
	 */
	ArrayList<Btn> list_buttons=new ArrayList<Btn>();
	
	RelativeLayout slidingLayout;
	LinearLayout buttonLayout;
	RelativeLayout layout;
	
	/**
	 * Keys compared case-insensitively against the JSON button titles and destinations, and passed
	 * as the FLAG extra to SingleService.
	 */
	String RESERVATION="reservation";
	String RESERVATION_SPA="reservationspa";
	String RESERVATION_RESTAURANT="reservationrestaurant";
	String RESERVATION_ALL="reservationall";
	String MESSAGES="messages";
	String FEEDBACK="feedback";
	String FEEDBACKGEN="feedbackgen";
	String ROOMSERVICE="roomservice";
	String FINALVIEW="FinalView";
	String SCROLLVIEW="ScrollView";
	String SERVICE="Service";
	String IMGVIEW="ImgView";
	String SUPERMAP="SuperMap";
	String ADVERT="Advert";
	String POSTCARD="postcard";
	
	String CHECKIN="checkin";
	String WEATHER="weather";
	String WAKEUP="wakeup";
	String AMENITY="amenity";
	String TURNDOWN="turndown";
	String CLEANING="cleaning";
	String MAINTENANCE="maintenance";
	String EARLYCO="earlyco";
	String AUTOREGISTER = "auto_register"; 
	String VOUCHERS ="vouchers";
	String MYREQUESTS ="myrequests";
	String NEWSPAPER ="newspaper";
	String MYRESERVATIONS ="myreservations";
	
	/**
	 * Extra names used on the Intents this screen starts.
	 */
	String TITLE="title";
	String FLAG="flag";
	String ID="id";

	/**
	 * gen holds the response of ClickBanner's background call; bannerObject is set by GetBanner
	 * and later read by ClickBanner to choose the redirect, so a click redirects only after a
	 * banner has loaded.
	 */
	Objects.Generic gen;
	BannerDisplay displayBanner;
	BannerClick clickBanner;
	Objects.Banner bannerObject;
	
	ImageView banner,logo_image,booking_img,btn_main_menu;
	
	TextView welcome_text;
	ImageView btn_profile, btn_weather,btn_contact;
	
	EditText userText,passText;
	
	ImageView messages_icon,feedback_icon,settings_icon,vouch_icon,logout_icon,res_icon,req_icon;
	TextView messages_text,feedback_text,settings_text,vouch_text,logout_text,req_text,res_text;
	RelativeLayout layout_messages,layout_feedback,layout_settings,layout_vouchers,layout_reservations,layout_requests;
	
	ProgressBar loading;
	/**
	 * Service results: loginAttempt and autoLoginAttempt come from the login test and supply the
	 * csrf value the matching Login object needs, while loginResult and autoLoginResult come from
	 * the login call itself.
	 */
	LoginAttempt loginAttempt,loginResult,autoLoginResult,autoLoginAttempt;
	Login loginObject,autoLogin;
	com.selbelio.mHospitality.services.Logout logoutAttempt;
	LoginAttempt logoutTry;
	
	ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// The theme is applied before any view is inflated so activity_main picks up its styles.
		setTheme(R.style.app_theme1);
		
		tag=getResources().getString(R.string.tag);
		density = getResources().getDisplayMetrics().density;
		getActionBar().hide();
		slideTheSlideBtn=(int) (120*density);
		// Both animations move only along x, between 0 and the negative slide offset.
		rightLeftAnim = new TranslateAnimation( 0,-slideTheSlideBtn,0,0 );
		leftRightAnim = new TranslateAnimation( -slideTheSlideBtn,0,0,0 );
		// fillAfter keeps the panel at its end offset after the 1000 ms run instead of snapping
		// back.
		rightLeftAnim.setDuration(1000);
		rightLeftAnim.setFillAfter(true);
		leftRightAnim.setDuration(1000);
		leftRightAnim.setFillAfter(true);
		
		try {
			// Looks up the root screen entry by Loader.globals.rootId; a JSONException is printed
			// and not rethrown.
			object=RawJsonParser.getItemFromScreenData(Loader.json, Loader.globals.rootId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This loader is used only to draw the banner image in GetBanner.onPostExecute.
		imageLoader=new ImageLoader(this, 1024);
		rootObject=object.ROOT;
		
		// Records a visit to the root node with the current time.
		addToAnalytics(Loader.globals.rootId);
		
		// The content view must be set before setupRightDrawerView and the findViewById calls
		// below, which all look up views in activity_main.
		setContentView(R.layout.activity_main);
		setupRightDrawerView();
		
		layout=(RelativeLayout) findViewById(R.id.layout);
		mDrawerListLeft = (RelativeLayout) findViewById(R.id.left_drawer);
		mDrawerListRight=(RelativeLayout) findViewById(R.id.right_drawer);

		buttonLayout=(LinearLayout) findViewById(R.id.ll);
		
		openbut=(Button) findViewById( R.id.open );
		// Initial state: only the open button is shown; close and reservation appear after Open's
		// animation ends.
		openVisibility=true;
		closebut=(Button) findViewById(R.id.close);
		closebut.setVisibility(View.GONE);
		closeVisibility=false;
		reservebut=(Button) findViewById( R.id.reservation );
		reservebut.setVisibility(View.GONE);
		reserveVisibility=false;
		
		// slidingLayout is the panel moved by the Open and Close animations.
		slidingLayout=(RelativeLayout) findViewById( R.id.ll3 );
		booking_img=(ImageView) findViewById( R.id.bookingimg );
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		btn_contact = (ImageView) findViewById(R.id.btn_contact);
		btn_profile = (ImageView) findViewById(R.id.btn_prof);
		btn_weather = (ImageView) findViewById(R.id.btn_weather); 
		logo_image = (ImageView) findViewById(R.id.logo_image);
		
		logo_image.setImageResource(R.drawable.main_logo);
		
		btn_main_menu=(ImageView) findViewById(R.id.btn_main_menu);
		// Toggles the left drawer. Opening first closes the right drawer and hides the slide
		// controls so they can't be tapped over the drawer; closing restores them.
		btn_main_menu.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(mDrawerListLeft))
				{
					mDrawerLayout.closeDrawer(Gravity.START);
					hideSlideBtns(false);
				}
				else
				{
					if(mDrawerLayout.isDrawerOpen(mDrawerListRight))
						mDrawerLayout.closeDrawer(Gravity.END);
					hideSlideBtns(true);
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}
		});
		
		// btn1, btn2 and btn3 each open a fixed screen key passed as is in TITLE; the three are
		// hidden while the slide panel is open or a drawer covers them.
		btn1=(Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Main.this, FinalView.class);
				intent.putExtra(TITLE,"30");
				
				startActivity(intent);
			}
		});
		
		btn2=(Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Main.this, FinalView.class);
				intent.putExtra(TITLE,"31");
				
				startActivity(intent);
			}
		});
		
		btn3=(Button) findViewById( R.id.btn3 );
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Main.this, ImgView.class);
				intent.putExtra(TITLE,"32");
				
				startActivity(intent);
			}
		});
		
		// Weather needs a connection and opens SubView with an empty FLAG, whereas the weather
		// service button passes its button id.
		btn_weather.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
					Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
				else
				{
					Intent intent=new Intent(Main.this, SubView.class);
					intent.putExtra(FLAG,"");
					startActivity(intent);
				}
			}
		});
		
		// Contact opens FinalView with the contact key from Loader.globals and does no connection
		// check.
		btn_contact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					Intent intent=new Intent(Main.this, FinalView.class);
					intent.putExtra(TITLE,Loader.globals.contact);
					
					startActivity(intent);
			}
		});

		// Acts as the right-drawer toggle. With the right drawer closed, the left one is closed
		// and the slide controls hidden first. Then an open right drawer is closed and the
		// controls restored; otherwise a logged-out user (empty Loader.username) starts the login
		// flow with the plain title, and a logged-in one gets the right drawer. For a logged-out
		// tap: controls hidden, login1 runs, and they come back when login1 fails, the dialog is
		// cancelled, or login2 finishes.
		btn_profile.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(!mDrawerLayout.isDrawerOpen(mDrawerListRight))
				{
					mDrawerLayout.closeDrawer(Gravity.START);
					hideSlideBtns(true);
				}
				
				if(mDrawerLayout.isDrawerOpen(mDrawerListRight)) { 
					mDrawerLayout.closeDrawer(Gravity.END);
					hideSlideBtns(false);
				}
				else 
				{
					if(Loader.username.equalsIgnoreCase(""))
					{
						mainFlag=false;		
						login_register_dialog();
					}
					else
						mDrawerLayout.openDrawer(Gravity.END);
				}
				
			}
		});
		
		// Spinner shown by each AsyncTask's onPreExecute and hidden in its onPostExecute.
		loading=(ProgressBar) findViewById(R.id.progressBar1);
		loading.setVisibility(View.GONE);		
		
		
		banner=(ImageView) findViewById(R.id.banner);
		// A banner tap sends the click only when online; whether it redirects depends on
		// bannerObject from GetBanner.
		banner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
					Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
				else
					new ClickBanner().execute();
			}
		});
		
		// Offline at start, no banner is fetched, so a later click call finds bannerObject null
		// and does not redirect.
		if(InternetStatus.getInstance(this).isOnline(this))
			new GetBanner().execute();

		// Builds the dynamic button column; it needs buttonLayout, found above.
		getTheButtonListFromRootAndAddButtons();
		
		
		// Image names become drawable names by dropping the last four characters, e.g.
		// "bg_home.png" becomes "bg_home", which is then looked up in this package. A name shorter
		// than four characters makes substring throw; a name with no matching drawable gives id 0,
		// which clears the background.
		String curent=rootObject.imagebg;
		String bgName=curent.substring(0, curent.length()-4);
		int bgResId=getResources().getIdentifier( bgName, "drawable", getPackageName());
		mDrawerLayout.setBackgroundResource(bgResId);
		
		String curentScroll=rootObject.image;
		// The scroll image name is reduced the same way and drawn behind the dynamic buttons.
		String currentScrollName=curentScroll.substring(0, curentScroll.length()-4);
		int scrollResId=getResources().getIdentifier( currentScrollName, "drawable", getPackageName());
		// Both drawers get plain white backgrounds whatever the JSON images are.
		mDrawerListLeft.setBackgroundColor(Color.WHITE);
		mDrawerListRight.setBackgroundColor(Color.WHITE);
		buttonLayout.setBackgroundResource(scrollResId);
		
		getActionBar().setTitle("");
        getActionBar().setHomeButtonEnabled(true);
		
		// Toggle icon and strings are found by name at runtime. onDrawerClosed restores the
		// controls whenever the right drawer is not open after the close, which covers closing
		// either drawer; onDrawerOpened hides them only when the right drawer is open, since
		// btn_main_menu handles the left one. Both invalidate the options menu so
		// onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
				getResources().getIdentifier( "ic_drawer", "drawable", getPackageName()),
				getResources().getIdentifier( "drawer_open", "string", getPackageName()), 
				getResources().getIdentifier( "drawer_close", "string", getPackageName())
				) {
			
			public void onDrawerClosed(View view) {
				if(!mDrawerLayout.isDrawerOpen(mDrawerListRight))
				hideSlideBtns(false);
				invalidateOptionsMenu(); 
			}
   
            public void onDrawerOpened(View drawerView) {
            	if(mDrawerLayout.isDrawerOpen(mDrawerListRight))
                    hideSlideBtns(true);
            	invalidateOptionsMenu(); 
            }
        };
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Starts silent auto-login when a username is saved in preferences.
		checkIfUserIsLoggedIn();	 
		super.onCreate(savedInstanceState);
	
	}
	
	/**
	 * Rebuilds the right drawer for the current login state; called from onCreate and again after
	 * a login succeeds or a logout completes. Logged out, it shows the have-to-login text and
	 * hides every icon and label; logged in, it shows them, attaches click handlers, picks icon
	 * colours and hides sections switched off in Loader.globals.
	 */
	private void setupRightDrawerView() {
		logout_text=(TextView)findViewById(R.id.logout_text);
		welcome_text=(TextView) findViewById(R.id.welcome_text);
		messages_icon=(ImageView)findViewById(R.id.messages_icon);
		feedback_icon=(ImageView)findViewById(R.id.feedback_icon);
		settings_icon=(ImageView)findViewById(R.id.settings_icon);
		vouch_icon=(ImageView)findViewById(R.id.vouch_icon);
		logout_icon=(ImageView)findViewById(R.id.logout_icon);
		res_icon=(ImageView)findViewById(R.id.res_icon);
		req_icon=(ImageView)findViewById(R.id.req_icon);
		
		feedback_text=(TextView)findViewById(R.id.feedback_text);
		settings_text=(TextView)findViewById(R.id.settings_text);
		messages_text=(TextView)findViewById(R.id.messages_text);
		vouch_text=(TextView)findViewById(R.id.vouch_text);
		req_text=(TextView)findViewById(R.id.req_text);
		res_text=(TextView)findViewById(R.id.res_text);
		
		// Empty Loader.username means logged out. Only visibility changes here, so listeners
		// attached by an earlier logged-in call stay on the now hidden views.
		if(Loader.username.equalsIgnoreCase("")){
			welcome_text.setText(R.string.have_to_login);
			logout_text.setVisibility(View.GONE);
			
			messages_icon.setVisibility(View.GONE);
			feedback_icon.setVisibility(View.GONE);
			settings_icon.setVisibility(View.GONE);
			vouch_icon.setVisibility(View.GONE);
			logout_icon.setVisibility(View.GONE);
			res_icon.setVisibility(View.GONE);
			req_icon.setVisibility(View.GONE);
			
			feedback_text.setVisibility(View.GONE);
			settings_text.setVisibility(View.GONE);
			messages_text.setVisibility(View.GONE);
			vouch_text.setVisibility(View.GONE);
			req_text.setVisibility(View.GONE);
			res_text.setVisibility(View.GONE);
		}
		else
		{
			welcome_text.setText(R.string.wellcome_msg);
			logout_text.setVisibility(View.VISIBLE);
			
			messages_icon.setVisibility(View.VISIBLE);
			feedback_icon.setVisibility(View.VISIBLE);
			settings_icon.setVisibility(View.VISIBLE);
			vouch_icon.setVisibility(View.VISIBLE);
			logout_icon.setVisibility(View.VISIBLE);
			res_icon.setVisibility(View.VISIBLE);
			req_icon.setVisibility(View.VISIBLE);
			
			feedback_text.setVisibility(View.VISIBLE);
			settings_text.setVisibility(View.VISIBLE);
			messages_text.setVisibility(View.VISIBLE);
			vouch_text.setVisibility(View.VISIBLE);
			req_text.setVisibility(View.VISIBLE);
			res_text.setVisibility(View.VISIBLE);
			
			// Each drawer entry closes the right drawer first; every entry except settings then
			// checks for a connection and shows the no-internet toast instead of acting. An icon
			// and its label start the same screen with the same extras.
			messages_icon.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,MESSAGES);
						startActivity(intent);
					}
				}
			});
			
			feedback_icon.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,FEEDBACK);
						// Drawer feedback passes ID "-1", while a banner redirect passes the
						// banner's feedback value.
						intent.putExtra(ID,"-1");
						startActivity(intent);
					}
				}
			});
			
			// Profile settings open without a connection check.
			settings_icon.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					startActivity(new Intent(Main.this, SingleService.class).putExtra(FLAG, "profile"));
				}
			});
			
			vouch_icon.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this,SingleService.class);
						intent.putExtra(FLAG,VOUCHERS);
						startActivity(intent);
					}
				}
			});
			
			res_icon.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,MYRESERVATIONS);
						startActivity(intent);
					}
				}
			});
			req_icon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,MYREQUESTS);
						startActivity(intent);
					}
				}
			});
			
			// Logout runs only online; the drawer closes before the request, and
			// Logout.onPostExecute clears the stored credentials only when the server answers nor
			// "0".
			logout_icon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
						new Logout().execute();
				}
			});
			
			feedback_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,FEEDBACK);
						intent.putExtra(ID,"-1");
						
						startActivity(intent);
					}
				}
			});
			
			settings_text.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					startActivity(new Intent(Main.this, SingleService.class).putExtra(FLAG, "profile"));
				}
			});
			
			messages_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this,SingleService.class);
						intent.putExtra(FLAG,MESSAGES);
						startActivity(intent);
					}
				}
			});
			
			vouch_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,VOUCHERS);
						startActivity(intent);
					}
				}
			});
			
			res_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,MYRESERVATIONS);
						startActivity(intent);
					}
				}
			});
			
			req_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent=new Intent(Main.this, SingleService.class);
						intent.putExtra(FLAG,MYREQUESTS);
						startActivity(intent);
					}
				}
			});
			
			logout_text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					
					if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
						Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					else
						new Logout().execute();
				}
			});
			
			// Section rows are looked up only in the logged-in branch, for the visibility switches
			// below.
			layout_messages=(RelativeLayout)findViewById(R.id.layout_messages);
			layout_requests=(RelativeLayout)findViewById(R.id.layout_requests);
			layout_reservations=(RelativeLayout)findViewById(R.id.layout_reservations);
			
			layout_feedback=(RelativeLayout)findViewById(R.id.layout_feedback);
			layout_vouchers=(RelativeLayout)findViewById(R.id.layout_vouchers);
			layout_settings=(RelativeLayout)findViewById(R.id.layout_settings);
			
			
			
			// menuDark "1" (any case) picks the white icon variants, any other value the plain
			// ones; all icon ids are resolved by name.
			if(Loader.globals.menuDark.equalsIgnoreCase("1")){
				
				int messages=getResources().getIdentifier( "menu_icon_messages_white", "drawable", getPackageName());
				int requests=getResources().getIdentifier( "menu_icon_requests_white", "drawable", getPackageName());
				int reservations=getResources().getIdentifier( "menu_icon_reservations_white", "drawable", getPackageName());
				int feedback=getResources().getIdentifier( "menu_icon_feedback_white", "drawable", getPackageName());
				int settings=getResources().getIdentifier( "menu_icon_settings_white", "drawable", getPackageName());
				
				int vouchers=getResources().getIdentifier( "menu_icon_vouchers_white", "drawable", getPackageName());
				int logout=getResources().getIdentifier( "menu_icon_logout_white", "drawable", getPackageName());
				
				messages_icon.setImageResource(messages);
				req_icon.setImageResource(requests);
				res_icon.setImageResource(reservations);
				
				feedback_icon.setImageResource(feedback);
				settings_icon.setImageResource(settings);
				
				vouch_icon.setImageResource(vouchers);
				logout_icon.setImageResource(logout);
			}
			else{
				
				int messages=getResources().getIdentifier( "menu_icon_messages", "drawable", getPackageName());
				int requests=getResources().getIdentifier( "menu_icon_requests", "drawable", getPackageName());
				int reservations=getResources().getIdentifier( "menu_icon_reservations", "drawable", getPackageName());
				int feedback=getResources().getIdentifier( "menu_icon_feedback", "drawable", getPackageName());
				int settings=getResources().getIdentifier( "menu_icon_settings", "drawable", getPackageName());
				
				int vouchers=getResources().getIdentifier( "menu_icon_vouchers", "drawable", getPackageName());
				int logout=getResources().getIdentifier( "menu_icon_logout", "drawable", getPackageName());
				
				messages_icon.setImageResource(messages);
				req_icon.setImageResource(requests);
				res_icon.setImageResource(reservations);
				
				feedback_icon.setImageResource(feedback);
				settings_icon.setImageResource(settings);
				
				vouch_icon.setImageResource(vouchers);
				logout_icon.setImageResource(logout);	
			}
			
			

			// Each section stays visible only when its flag equals "1" ignoring case; this code
			// only sets GONE, so a row hidden here is not shown again by a later call.
			if(!Loader.globals.requestBool.equalsIgnoreCase("1")){
				layout_requests.setVisibility(View.GONE);
			}
			if(!Loader.globals.reservationsBool.equalsIgnoreCase("1")){
				layout_reservations.setVisibility(View.GONE);
			}
			if(!Loader.globals.feedbackBool.equalsIgnoreCase("1")){
				layout_feedback.setVisibility(View.GONE);
			}
			if(!Loader.globals.settingsBool.equalsIgnoreCase("1")){
				layout_settings.setVisibility(View.GONE);
			}
			if(!Loader.globals.messagesBool.equalsIgnoreCase("1")){
				layout_messages.setVisibility(View.GONE);
			}
			if(!Loader.globals.voucherBool.equalsIgnoreCase("1")){
				layout_vouchers.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * A non-empty stored username starts login1a, which fetches the csrf value and then logs in
	 * with the stored password through login2a.
	 */
	private void checkIfUserIsLoggedIn() {
		if(!Loader.settings.getString(Loader.USERNAME, "").equalsIgnoreCase(""))
			new login1a().execute();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle indicator with the drawer state once the activity's state has been
		// restored.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Passes configuration changes to the toggle so its indicator is updated.
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}
		
	/**
	 * Adds one full-size Button to buttonLayout per root button, in list order. The index is
	 * stored as the view tag so the shared click logic can find its entry; with three entries the
	 * tags are 0, 1 and 2.
	 */
	private void getTheButtonListFromRootAndAddButtons() {
		for(int i=0;i<rootObject.buttons.size();i++){
			list_buttons.add(rootObject.buttons.get(i));
			
			Button tempButton=new Button(this);
			tempButton.setTag(i);
			// Resource 0 clears the default button background, leaving only buttonLayout's
			// background image beneath.
			tempButton.setBackgroundResource(0);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tempButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes first by destination, then, for Service, by title; comparisons ignore
					// case, and a destination or title that matches no branch does nothing.
					int position=(Integer)v.getTag();
					
					// ScrollView, ImgView, FinalView, SuperMap and postcard destinations pass the
					// button title as the screen key in TITLE.
					if(rootObject.buttons.get(position).destination.equalsIgnoreCase(SCROLLVIEW)){
						String scrollViewId=rootObject.buttons.get(position).title;
						
						Intent intent=new Intent(Main.this, ScrollView.class);
						intent.putExtra(TITLE,scrollViewId);
						startActivity(intent);
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(SERVICE)){
						// Service buttons all need a connection. Check-in, weather and newspaper
						// then open directly; every other listed service requires a logged-in
						// guest and otherwise starts the login flow instead.
						if(InternetStatus.getInstance(Main.this).isOnline(Main.this)==false)
							Toast.makeText(Main.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						else
						{
							// General feedback uses the FEEDBACKGEN flag with ID "-1", not the
							// FEEDBACK flag the drawer uses.
							if(rootObject.buttons.get(position).title.equalsIgnoreCase(FEEDBACK))
							{
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									// Analytics record the button id only when a screen is
									// actually started; weather and newspaper record nothing.
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,FEEDBACKGEN);
									intent.putExtra(ID,"-1");
									
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(WEATHER)){
								// Weather hands the button id to SubView as FLAG.
								Intent intent=new Intent(Main.this, SubView.class);
								intent.putExtra(FLAG,rootObject.buttons.get(position).id);
								startActivity(intent);
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(NEWSPAPER)){
								Intent intent=new Intent(Main.this, SingleService.class);
								intent.putExtra(FLAG,NEWSPAPER);
								startActivity(intent);
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(CHECKIN)){
								addToAnalytics(rootObject.buttons.get(position).id);
								
								Intent intent=new Intent(Main.this, SingleService.class);
								intent.putExtra(FLAG,CHECKIN);
								startActivity(intent);
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(WAKEUP)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,WAKEUP);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(ROOMSERVICE)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,ROOMSERVICE);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,RESERVATION);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_SPA)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,RESERVATION_SPA);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_RESTAURANT)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,RESERVATION_RESTAURANT);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_ALL)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,RESERVATION_ALL);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(AMENITY)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,AMENITY);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(TURNDOWN)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,TURNDOWN);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(CLEANING)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,CLEANING);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(MAINTENANCE)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,MAINTENANCE);
									startActivity(intent);
								}
							}
							else if(rootObject.buttons.get(position).title.equalsIgnoreCase(EARLYCO)){
								if(Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else
								{
									addToAnalytics(rootObject.buttons.get(position).id);
									
									Intent intent=new Intent(Main.this, SingleService.class);
									intent.putExtra(FLAG,EARLYCO);
									startActivity(intent);
								}
							}
						}
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(IMGVIEW)){
						String imageViewId=rootObject.buttons.get(position).title;
						
						Intent intent=new Intent(Main.this, ImgView.class);
						intent.putExtra(TITLE,imageViewId);
						startActivity(intent);
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(FINALVIEW)){
						String finalViewId=rootObject.buttons.get(position).title;
						
						Intent intent=new Intent(Main.this, FinalView.class);
						intent.putExtra(TITLE,finalViewId);
						startActivity(intent);
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(SUPERMAP)){
						String superMapId=rootObject.buttons.get(position).title;
						
						Intent intent=new Intent(Main.this, SuperMap.class);
						intent.putExtra(TITLE,superMapId);
						startActivity(intent);
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(ADVERT)){
						// Adverts record the title as analytics node, look up that node's screen
						// data and open its link with ACTION_VIEW in whichever app handles the
						// URI.
						String advertId=rootObject.buttons.get(position).title;
						addToAnalytics(advertId);
						
						ScreensDataReturnObject objectCurrent = null;
						
						try {
							objectCurrent=RawJsonParser.getItemFromScreenData(Loader.json, advertId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						RawJsonObjects.Advert advert=objectCurrent.AD;
						
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(advert.link));
						startActivity(i);
					}
					else if(rootObject.buttons.get(position).destination.equalsIgnoreCase(POSTCARD)){
						String postcardId=rootObject.buttons.get(position).title;
						
						Intent intent=new Intent(Main.this, PostCard.class);
						intent.putExtra(TITLE,postcardId);
						startActivity(intent);
					}
				}
			});
			
			buttonLayout.addView(tempButton, params);
		}
	}
	
	/**
	 * Every login prompt starts with login1, which fetches the csrf value and version before the
	 * dialog is built.
	 */
	private void login_register_dialog(){
		new login1().execute();
	}

	@Override
	protected void onResume() {
		// Shows the welcome message on return when someone is logged in and Loader.SCREEN_ON is
		// set.
		if(!Loader.username.equalsIgnoreCase("") && Loader.SCREEN_ON)
			Loader.showWelcomeMsg(Main.this, layout);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Hides the send and date/time actions while the left drawer is open. If the menu has no
		// action_send item, it returns true without calling super.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerListLeft);
		
		if(menu.findItem( getResources().getIdentifier( "action_send", "id", getPackageName())) != null){
			menu.findItem( getResources().getIdentifier( "action_send", "id", getPackageName())).setVisible(!drawerOpen);
			
			if(menu.findItem( getResources().getIdentifier( "action_date_time", "id", getPackageName())) != null)
				menu.findItem( getResources().getIdentifier( "action_date_time", "id", getPackageName())).setVisible(!drawerOpen);
			
			return super.onPrepareOptionsMenu(menu);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action_right_drawer item, resolved by name, behaves like the profile button. Other
		// items go to the drawer toggle, which handles the home button by opening or closing the
		// left drawer.
		int itemId = item.getItemId();
		int menuBtnId1=getResources().getIdentifier( "action_right_drawer", "id", getPackageName());
		
		if (itemId == menuBtnId1) {
			if(!mDrawerLayout.isDrawerOpen(mDrawerListRight))
			{
				mDrawerLayout.closeDrawer(Gravity.START);
				hideSlideBtns(true);
			}
			
			if(mDrawerLayout.isDrawerOpen(mDrawerListRight)) { 
				mDrawerLayout.closeDrawer(Gravity.END);
				hideSlideBtns(false);
			}
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
				{
					mainFlag=false;
					login_register_dialog();
				}
				else
					mDrawerLayout.openDrawer(Gravity.END);
			}
		}
		else if (mDrawerToggle.onOptionsItemSelected(item)) 
		{
			// A toggle click that moved the left drawer also closes an open right drawer.
			if(mDrawerLayout.isDrawerOpen(mDrawerListRight)) { 
				mDrawerLayout.closeDrawer(Gravity.END);
			}
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Adds an analytics entry for node, stamped with local time as yyyy-MM-dd HH:mm:ss; HH is
	 * 24-hour, so 2 pm gives hour 14. A JSONException is printed and not rethrown.
	 */
	private void addToAnalytics(String node){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String timeStamp=sdf.format(Calendar.getInstance().getTime());
		
		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the login dialog. It must run after login1 has set loginAttempt, since the login
	 * button reads loginAttempt.csrf. The title depends on mainFlag, which becomes true after the
	 * first plain-login title.
	 */
	private void createDialogLogin() {
		View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(view);
		
		userText=(EditText) view.findViewById(R.id.editText1);
		passText=(EditText) view.findViewById(R.id.editText2);
		
		TextView register_text=(TextView) view.findViewById(R.id.register_text);
		
		if(mainFlag)
		{
			alertDialogBuilder.setTitle(getResources().getString(R.string.login_register_text));
		}
		else
		{
			mainFlag=true;
			alertDialogBuilder.setTitle(getResources().getString(R.string.login_text));
		}
		
		alertDialogBuilder.setPositiveButton(getResources().getText(
				getResources().getIdentifier( "login_btn", "string", getPackageName())), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// cancel also fires the cancel listener below, so the slide controls come back
				// before the login request runs.
				dialog.cancel();
									
				// An empty username or password shows the missing-credentials toast and sends
				// nothing; the dialog is already closed, so the user must start again.
				if(checkIfNull(userText.getText().toString(),passText.getText().toString()))
					Toast.makeText(Main.this, getResources().getIdentifier( "missing_user_pass", 
							"string", getPackageName()), Toast.LENGTH_LONG).show();
				else
				{
					// Login is built on the UI thread from the entered values, the csrf value from
					// login1, the hotel id, the platform name and the registration id; login2 then
					// runs it.
					loginObject=new Login(userText.getText().toString(), passText.getText().toString(),
							loginAttempt.csrf,Loader.globals.hotelId,"android",Loader.regID);
					new login2().execute();
				}
			}
		});
		
		// Cancelling restores the controls here, and the cancel listener restores them on back or
		// outside taps too.
		alertDialogBuilder.setNegativeButton(getResources().getText(
				getResources().getIdentifier( "btn_cancel", "string", getPackageName())),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
				hideSlideBtns(false);
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
				hideSlideBtns(false);
			}
		});
		// dismiss, used by the register link, does not fire the cancel listener, so that handler
		// restores the controls itself before opening self-registration.
		final AlertDialog alert = alertDialogBuilder.create();
		register_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				hideSlideBtns(false);
				Intent intent=new Intent(Main.this, SingleService.class);
				intent.putExtra(FLAG,AUTOREGISTER);
				startActivity(intent);
			}
		});
		alert.show();
	}
	
	/**
	 * True when either value is empty; a value of only spaces counts as filled.
	 */
	private boolean checkIfNull(String username, String password) {
		if(username.equalsIgnoreCase("") || password.equalsIgnoreCase(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Acts on a banner redirect code. "0" does nothing; "1", "7", "8" and "9" open the all, spa,
	 * restaurant and plain reservation screens, "2" room service, "3" feedback, "5" messages, each
	 * needing a connection and a login. "4" opens the booking URL and "6" the given link with no
	 * checks. "10" looks up node and opens it by which part of its screen data is set. Any other
	 * code does nothing.
	 */
	private void doActionAccordingToRedirectCode(String redirect,String link, String node,String feedback) throws JSONException{
	   if(redirect.equalsIgnoreCase("0"))
	   {}
	   else if(redirect.equalsIgnoreCase("1"))//reservations
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,RESERVATION_ALL);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("7"))//reservations
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,RESERVATION_SPA);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("8"))//reservations
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,RESERVATION_RESTAURANT);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("9"))//reservations
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,RESERVATION);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("2"))//room service
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,ROOMSERVICE);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("3"))//Feedback
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,FEEDBACK);
					// Banner feedback passes the banner's feedback value as ID instead of "-1".
					intent.putExtra(ID, feedback);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("4"))//booking url
	   {
		   Intent i = new Intent(Intent.ACTION_VIEW);
		   i.setData(Uri.parse(Loader.globals.booking));
		   startActivity(i);
	   }
	   else if(redirect.equalsIgnoreCase("5"))//messages
	   {
		   if(InternetStatus.getInstance(this).isOnline(this)==false)
				Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			else
			{
				if(Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else
				{
					Intent intent=new Intent(this, SingleService.class);
					intent.putExtra(FLAG,MESSAGES);
					startActivity(intent);
				}
			}
	   }
	   else if(redirect.equalsIgnoreCase("6"))//external link
	   {
		   Intent i = new Intent(Intent.ACTION_VIEW);
		   i.setData(Uri.parse(link));
		   startActivity(i);
	   }
	   else if(redirect.equalsIgnoreCase("10"))//menu item - node
	   {
		   // The node's parts are checked in a fixed order, advert, final view, image view, map,
		   // postcard, scroll view, service, and the first non-null one wins; a JSONException from
		   // the lookup goes to the caller.
		   ScreensDataReturnObject item=RawJsonParser.getItemFromScreenData(Loader.json, node);
		   
		   if(item.AD!=null)
		   {
			   Intent i = new Intent(Intent.ACTION_VIEW);
			   i.setData(Uri.parse(item.AD.link));
			   startActivity(i);
		   }
		   else if(item.FINALVIEW!=null)
		   {
			   Intent intent=new Intent(Main.this, FinalView.class);
			   intent.putExtra(TITLE,node);
			   startActivity(intent);
		   }
		   else if(item.IMGVIEW!=null)
		   {
			   Intent intent=new Intent(Main.this, ImgView.class);
			   intent.putExtra(TITLE,node);
			   startActivity(intent);
		   }
		   else if(item.MAP!=null)
		   {
			   Intent intent=new Intent(Main.this, SuperMap.class);
			   intent.putExtra(TITLE,node);
			   startActivity(intent);
		   }
		   else if(item.PC!=null)
		   {
			   Intent intent=new Intent(Main.this, PostCard.class);
			   intent.putExtra(TITLE,node);
			   startActivity(intent);
		   }
		   else if(item.SCROLLVIEW!=null)
		   {
			   Intent intent=new Intent(Main.this, ScrollView.class);
			   intent.putExtra(TITLE,node);
			   startActivity(intent);
		   }
		   else if(item.SERVICE!=null)
		   {
			   // Node services follow the root button rules, except that feedback uses the
			   // FEEDBACK flag with the banner's feedback value and newspaper has no branch.
			   if(InternetStatus.getInstance(this).isOnline(this)==false)
					Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
				else
				{
					if(item.SERVICE.title.equalsIgnoreCase(FEEDBACK))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,FEEDBACK);
							intent.putExtra(ID, feedback);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(WEATHER))
					{
						Intent intent=new Intent(this, SubView.class);
						// Node weather passes the node key as FLAG.
						intent.putExtra(FLAG,node);
						startActivity(intent);
					}
					else if(item.SERVICE.title.equalsIgnoreCase(CHECKIN)){
						addToAnalytics(node);
						
						// check-in needs no login
						Intent intent=new Intent(this, SingleService.class);
						intent.putExtra(FLAG,CHECKIN);
						startActivity(intent);
					}
					else if(item.SERVICE.title.equalsIgnoreCase(WAKEUP))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,WAKEUP);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(ROOMSERVICE)) {
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,ROOMSERVICE);
							startActivity(intent);
						}	
					}
					else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,RESERVATION);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_SPA))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,RESERVATION_SPA);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_RESTAURANT))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,RESERVATION_RESTAURANT);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_ALL))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,RESERVATION_ALL);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(AMENITY))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,AMENITY);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(TURNDOWN))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,TURNDOWN);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(CLEANING))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,CLEANING);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(MAINTENANCE))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,MAINTENANCE);
							startActivity(intent);
						}
					}
					else if(item.SERVICE.title.equalsIgnoreCase(EARLYCO))
					{
						if(Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else
						{
							addToAnalytics(node);
							
							Intent intent=new Intent(this, SingleService.class);
							intent.putExtra(FLAG,EARLYCO);
							startActivity(intent);
						}
					}
				}
		   }
	   }
	}
	
	/**
	 * Slides the panel left by slideTheSlideBtn. When the slide begins the open button is hidden;
	 * when it ends close and reservation are shown and btn1 to btn3 hidden, and the flags are set
	 * so hideSlideBtns can restore this state. The View argument is not read.
	 */
	public void Open(View v){
		slidingLayout.startAnimation(rightLeftAnim);
		rightLeftAnim.setAnimationListener(new AnimationListener() 
		{
	        @Override
	        public void onAnimationStart(Animation animation)
	        {               
	        	openbut.setVisibility(View.GONE);
	        	openVisibility=false;
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation)
	        {}
	        @Override
	        public void onAnimationEnd(Animation animation)
	        {
	        	closebut.setVisibility(View.VISIBLE);
	        	reservebut.setVisibility(View.VISIBLE);
	        	btn1.setVisibility(View.GONE);
	    		btn2.setVisibility(View.GONE);
	    		btn3.setVisibility(View.GONE);
	        	closeVisibility=true;
	        	reserveVisibility=true;
	        } 
	    });  
    }
	
	/**
	 * Reverse of Open: close and reservation vanish as the panel slides back, then the open button
	 * and btn1 to btn3 return; closeVisibility and reserveVisibility become false and
	 * openVisibility true.
	 */
	public void Close(View v){
		slidingLayout.startAnimation(leftRightAnim);
		leftRightAnim.setAnimationListener(new AnimationListener() 
		{
	        @Override
	        public void onAnimationStart(Animation animation)
	        {
	        	closebut.setVisibility(View.GONE);
	        	reservebut.setVisibility(View.GONE);
	        	closeVisibility=false;
	    		reserveVisibility=false;
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation)
	        {}
	        @Override
	        public void onAnimationEnd(Animation animation)
	        {
	        	openbut.setVisibility(View.VISIBLE);
	        	btn1.setVisibility(View.VISIBLE);
	    		btn2.setVisibility(View.VISIBLE);
	    		btn3.setVisibility(View.VISIBLE);
	        	openVisibility=true;
	        }
	    });
	}
	
	/**
	 * Opens the hotel booking URL from Loader.globals with ACTION_VIEW.
	 */
	public void Reservation(View v)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Loader.globals.booking));
		startActivity(i);
	}
	
	/**
	 * true hides btn1 to btn3 and the slide controls and makes the banner and top-bar icons
	 * unclickable, leaving the visibility flags unchanged; false re-enables the clicks and shows
	 * each control whose flag is set, with btn1 to btn3 back only when openVisibility is true,
	 * that is, the panel is closed.
	 */
	private void hideSlideBtns(boolean status){
		if(status == true)
		{
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			
			banner.setClickable(false);
			btn_main_menu.setClickable(false);
			btn_weather.setClickable(false);
			btn_contact.setClickable(false);
			btn_profile.setClickable(false);
			
			if(openbut.getVisibility()==View.VISIBLE)
				openbut.setVisibility(View.GONE);
			if(closebut.getVisibility()==View.VISIBLE)
				closebut.setVisibility(View.GONE);
			if(reservebut.getVisibility()==View.VISIBLE)
				reservebut.setVisibility(View.GONE);
		}
		else
		{
			banner.setClickable(true);
			
			if(openVisibility)
			{
				btn1.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
			}
			
			btn_main_menu.setClickable(true);
			btn_weather.setClickable(true);
			btn_contact.setClickable(true);
			btn_profile.setClickable(true);
			
			if(reserveVisibility)
				reservebut.setVisibility(View.VISIBLE);
			if(openVisibility)
				openbut.setVisibility(View.VISIBLE);
			if(closeVisibility)
				closebut.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Shows a non-cancelable dialog whose only button finishes this activity and opens this
	 * package's store page; back and outside taps cannot dismiss it.
	 */
	private void informUserToUpdate() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.update_app);
		alertDialogBuilder.setPositiveButton(getResources().getText(
				getResources().getIdentifier( "go_store", "string", getPackageName())), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
				
				Main.this.finish();
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				Main.this.finish();
			}
		});
		
		final AlertDialog alert = alertDialogBuilder.create();
		alert.setCancelable(false);
		alert.show();
	}
	

	@Override
    public void onStart() {
        super.onStart();
    	// AppRater is created and notified on every start with the hotel name and package name.
    	AppRater app=new AppRater(Loader.globals.hotelName,getPackageName());
        app.app_launched(this);
    }
    
	/**
	 * Fetches the banner: onPreExecute builds BannerDisplay on the UI thread, doInBackground
	 * stores the result in bannerObject, and onPostExecute draws its image_pad into the banner
	 * view if one came back.
	 */
	public class GetBanner extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			bannerObject=displayBanner.runBannerDisplay();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(bannerObject!=null)
				imageLoader.DisplayImage(bannerObject.image_pad, banner);
		}
		@Override
		protected void onPreExecute() {
			displayBanner=new BannerDisplay(Loader.globals.rootId,Loader.regID);
		}
	}
	
	/**
	 * Reports a banner click in the background, storing the response in gen, then redirects using
	 * the loaded banner's redirect, url, node and feedback values.
	 */
	public class ClickBanner extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			gen=clickBanner.runBannerClick();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// no banner has been loaded, so there is nowhere to redirect
			if(bannerObject==null)
				return;
			// A JSONException from a node lookup is printed and no screen opens.
			try {
				doActionAccordingToRedirectCode(bannerObject.redirect,bannerObject.url,bannerObject.node,bannerObject.feedback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			clickBanner=new BannerClick(Loader.globals.rootId,Loader.regID);
		}
	}
	
	/**
	 * First step of manual login. A non-empty Loader.exeption is shown, cleared so later tasks
	 * start clean, and the controls restored. With nor "0" the login dialog is built; otherwise
	 * the controls are restored and, when the reported version differs from
	 * Loader.globals.version, the update dialog is shown.
	 */
	public class login1 extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			loginAttempt=LoginTest.runLoginTest();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(Main.this, 
							Loader.handleException(Main.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
				
				hideSlideBtns(false);
			}
			else
			{
				if(loginAttempt.nor.equalsIgnoreCase("0")){
					
					loading.setVisibility(View.GONE);
					
					createDialogLogin();
				
				}else{
					
					loading.setVisibility(View.GONE);
					
					if(!loginAttempt.version.equalsIgnoreCase(Loader.globals.version)){
						

						informUserToUpdate();
						hideSlideBtns(false);
					}
					hideSlideBtns(false);
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * First step of auto-login, with no dialog: nor "0" moves on to login2a, which needs
	 * autoLoginAttempt.csrf; any other answer only checks the version. Errors are shown and
	 * cleared, and the slide controls are not touched.
	 */
	public class login1a extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			autoLoginAttempt=LoginTest.runLoginTest();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(Main.this, 
							Loader.handleException(Main.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				if(autoLoginAttempt.nor.equalsIgnoreCase("0")){
					
					loading.setVisibility(View.GONE);
					new login2a().execute();
					
				}else{
					
					loading.setVisibility(View.GONE);
					
					if(!autoLoginAttempt.version.equalsIgnoreCase(Loader.globals.version)){
						
						informUserToUpdate();
					}
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the login built in createDialogLogin. nor "1" counts as success; any other value shows
	 * the server message as a toast and restores the controls.
	 */
	public class login2 extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			loginResult=loginObject.runLogin();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(Main.this, 
							Loader.handleException(Main.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
				
				hideSlideBtns(false);
			}
			else
			{
				if(loginResult.nor.equalsIgnoreCase("1")){
					
					// Credentials are read again from the dialog fields, kept in Loader for this
					// run and committed synchronously to preferences so checkIfUserIsLoggedIn can
					// log in on the next start.
					Loader.username=userText.getText().toString();
					Loader.password=passText.getText().toString();
					
					SharedPreferences.Editor editor=Loader.settings.edit();
					editor.putString(Loader.USERNAME, userText.getText().toString());
					editor.putString(Loader.PASSWORD, passText.getText().toString());
					editor.commit();
					
					// Rebuilding the drawer shows the logged-in entries and attaches their
					// handlers.
					setupRightDrawerView();
					
					Loader.showDialog(Main.this, loginResult.msg);
					
					hideSlideBtns(false);
					
					if(!loginResult.version.equalsIgnoreCase(Loader.globals.version)){
						
						informUserToUpdate();
						hideSlideBtns(false);
					}
				}
				else
				{
					Toast.makeText(Main.this, loginResult.msg, Toast.LENGTH_LONG).show();
					
					hideSlideBtns(false);
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Logs in with the stored username and password. Success shows the welcome message and checks
	 * the version; failure shows the server message. Stored credentials are kept either way.
	 */
	public class login2a extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			autoLoginResult=autoLogin.runLogin();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(Main.this, 
							Loader.handleException(Main.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				if(autoLoginResult.nor.equalsIgnoreCase("1")){
					
					Loader.showWelcomeMsg(Main.this, layout);
					
					if(!autoLoginResult.version.equalsIgnoreCase(Loader.globals.version)){
						
						informUserToUpdate();
					}
				}
				else
				{
					Toast.makeText(Main.this, autoLoginResult.msg, Toast.LENGTH_LONG).show();
				}
			}
		}
		@Override
		protected void onPreExecute() {
			// Built in onPreExecute so it reads autoLoginAttempt.csrf, which login1a set before
			// starting this task.
			autoLogin=new Login(Loader.settings.getString(Loader.USERNAME, ""), Loader.settings.getString(Loader.PASSWORD, ""),
					autoLoginAttempt.csrf,Loader.globals.hotelId,"android",Loader.regID);
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Logs out on the server. nor "0" counts as success: stored and in-memory credentials are
	 * emptied, the right drawer closed and rebuilt in its logged-out state, and a toast shown. Any
	 * other value only hides the spinner and leaves the user logged in.
	 */
	public class Logout extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			logoutTry=com.selbelio.mHospitality.services.Logout.runLogout();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			
			if(!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(Main.this, 
							Loader.handleException(Main.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				if(logoutTry.nor.equalsIgnoreCase("0")){
					
					loading.setVisibility(View.GONE);
					
					SharedPreferences.Editor editor=Loader.settings.edit();
					editor.putString(Loader.USERNAME, "");
					editor.putString(Loader.PASSWORD, "");
					editor.commit();
					
					Loader.username="";
					Loader.password="";
										
					mDrawerLayout.closeDrawer(Gravity.END);
					setupRightDrawerView();
					
					Toast.makeText(Main.this, getResources().getString(R.string.logged_out), Toast.LENGTH_LONG).show();
					
				}else{
					loading.setVisibility(View.GONE);
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
	}
}
