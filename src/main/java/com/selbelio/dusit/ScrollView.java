/*
 * An Android screen that builds a vertical list of buttons from a screen entry in the app's shared
 * JSON, found by the title passed in the launching Intent. Each button, the banner and the
 * slide-out reservation panel send the user to another screen, an external browser or a service
 * screen, usually tagged with a flag string in the Intent. Most service routes need a network
 * connection and a non-empty Loader.username. Without a username, a two-step background login
 * runs: a login test, then a credentials dialog and a login request. The banner is fetched in the
 * background when online, and a tap on it reports the click and then follows the banner's redirect
 * code. State is shared through static fields of Loader (json, username, globals, analytics,
 * exeption), which the click handlers and the background tasks both read and write.
 */
package com.selbelio.dusit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.InternetStatus;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.RawJsonObjects;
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
import java.util.Calendar;

import org.json.JSONException;

public class ScrollView extends Activity {
	/**
	 * Display density factor, used to turn the slide distance from dp into pixels.
	 */
	float density;
	/**
	 * Horizontal distance in pixels that the slide panel moves; at density 1.5 it is 120 × 1.5 =
	 * 180.
	 */
	int slideTheSlideBtn;
	String tag;
	/**
	 * Screen entry looked up by this Activity's title; its SCROLLVIEW part supplies the buttons,
	 * background images and slide button type.
	 */
	RawJsonObjects.ScreensDataReturnObject object;
	String title;
	ProgressBar loading; 
	EditText userText;
	EditText passText;
	/**
	 * loginAttempt holds the login test result, whose csrf value goes into the Login request; log
	 * holds the login result, where nor "1" means success.
	 */
	Objects.LoginAttempt loginAttempt, log;
	/**
	 * Built in the dialog's positive handler just before login2 starts, and read by login2 on its
	 * background thread.
	 */
	Login loginObject;
	/**
	 * RightLeft1 moves the panel from the slide offset back to its layout position (opening);
	 * LeftRight1 moves it out by the offset (closing).
	 */
	TranslateAnimation  LeftRight1, RightLeft1;
	/**
	 * Mirror the visibility of the open, close and reserve buttons; set in onCreate, in the slider
	 * setup and in the animation listeners.
	 */
	boolean openVisibility, closeVisibility, reserveVisibility;
	/**
	 * Used only to load the banner image into the banner view once GetBanner has a result.
	 */
	ImageLoader imageLoader = new ImageLoader(this,1024);
	
	/**
	 * Intent extra key carrying a screen title; the next screen uses it to look up its own entry
	 * in the shared JSON.
	 */
	String TITLE = "title";

	/**
	 * Intent extra key that tells SingleService which service to show; SubView gets a node or
	 * button id under the same key.
	 */
	String FLAG = "flag";
	/**
	 * Intent extra key for a feedback id, sent with the feedback flags.
	 */
	String ID = "id";
	/**
	 * Flag values below are sent to SingleService and are also compared, ignoring case, with
	 * service titles and SlideBtn values.
	 */
	String RESERVATION = "reservation";
	String RESERVATION_SPA = "reservationspa";
	String RESERVATION_RESTAURANT = "reservationrestaurant";
	String RESERVATION_ALL = "reservationall";
	String MESSAGES = "messages";
	String FEEDBACK = "feedback";
	String FEEDBACKGEN = "feedbackgen";
	String ROOMSERVICE = "roomservice";
	String BOOK = "book";
	String BOOK_URL = "bookurl";
	String NEWSPAPER = "newspaper";
	String NEWS = "news";
	String DREAMSERVICE = "dreamservice";
	String NO = "no";
	
	/**
	 * Destination names, compared ignoring case with a button's destination to choose the target
	 * Activity.
	 */
	String FINALVIEW = "FinalView";
	String SCROLLVIEW = "ScrollView";
	String SERVICE = "Service";
	String IMGVIEW = "ImgView";
	String SUPERMAP = "SuperMap";
	String ADVERT = "Advert";
	String POSTCARD = "postcard";
	
	/**
	 * Further service titles that button and banner routes match to pick a SingleService flag.
	 */
	String CHECKIN = "checkin";
	String WEATHER = "weather";
	String WAKEUP = "wakeup";
	String AMENITY = "amenity";
	String TURNDOWN = "turndown";
	String CLEANING = "cleaning";
	String MAINTENANCE = "maintenance";
	String EARLYCO = "earlyco";
	String AUTOREGISTER = "auto_register";
	String TRANSPORTATION = "transportation";
	String VALETPARKING = "valetparking";
	String LAUNDRY = "laundry";
	String LOST = "lost";
	String FINDAFLIGHT = "findaflight";

	/**
	 * SCROLLVIEW part of object; the button list, slider, title and background setup all read it,
	 * so it must be set first.
	 */
	RawJsonObjects.SV scrollViewObject;
	/**
	 * Created in GetBanner.onPreExecute on the UI thread, then used in its doInBackground.
	 */
	BannerDisplay displayBanner;
	/**
	 * Created in ClickBanner.onPreExecute for each click, then used in its doInBackground.
	 */
	BannerClick clickBanner;
	RelativeLayout layout;
	ActionBar actionbar;
	
	//banner
	Objects.Banner bannerObject;
	/**
	 * Holds the result of the banner click report from ClickBanner.
	 */
	Objects.Generic gen;
	ImageView logo, banner,booking_img;
	RelativeLayout  ll3;
	LinearLayout ll;
	Button openbut, closebut, reservebut;
	HorizontalScrollView scroll;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.scroll_view_vertical);
        // Loader's background is applied here; the bar_top drawable set later in onCreate replaces
        // it.
        this.getActionBar().setBackgroundDrawable(Loader.actionBar_background);
        tag = getResources().getString(R.string.tag);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		
		// 120 dp converted to pixels, so the panel slides the same physical distance on every
		// screen density.
		slideTheSlideBtn = (int)(120f*density);
		
        // TranslateAnimation takes fromX, toX, fromY, toY. Opening runs from +offset to 0 and
        // closing from 0 to +offset, each for 1000 ms. setFillAfter keeps the panel at its final
        // position once the animation ends.
        RightLeft1 = new TranslateAnimation(slideTheSlideBtn, 0, 0, 0);
        LeftRight1 = new TranslateAnimation(0, slideTheSlideBtn, 0, 0);
		RightLeft1.setDuration(1000);
		RightLeft1.setFillAfter(true);
		LeftRight1.setDuration(1000);
		LeftRight1.setFillAfter(true);
		
        // This title drives the JSON lookup, the analytics entry and both banner requests.
        title = getIntent().getStringExtra(TITLE);
		 try {
			// Finds this screen's entry by title in the JSON held by Loader; a JSONException is
			// only printed.
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Records a visit to this screen, with a timestamp, in Loader.analytics.
        addToAnalytics(title);

        scrollViewObject = object.SCROLLVIEW;
        layout =(RelativeLayout)findViewById(R.id.layout);
        
        loading = (ProgressBar)findViewById(R.id.progressBar1);
        // The spinner stays hidden until a login task starts.
        loading.setVisibility(View.GONE);
        
		openbut = (Button) findViewById(R.id.open);
		// The panel starts open: the open button is hidden while close and reserve show;
		// instantiateTheSlider may hide all three.
		openbut.setVisibility(View.GONE);
		openVisibility = false;
		closebut = (Button) findViewById(R.id.close);
		reservebut = (Button) findViewById(R.id.reservation);
		closeVisibility = true;
		reserveVisibility = true;
		
        ll3 = (RelativeLayout)findViewById(R.id.ll3);
        booking_img = (ImageView)findViewById(R.id.bookingimg);
        ll = (LinearLayout)findViewById(R.id.ll);
        
        
        
		banner = (ImageView) findViewById(R.id.banner);
		
		// A banner tap needs a connection; ClickBanner reports the click and then follows the
		// redirect of the banner fetched earlier.
		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
				}else {
				new ClickBanner().execute();
				}
			}
		});
		// The banner is requested only when online; offline, the banner view keeps whatever the
		// layout gives it.
		if (InternetStatus.getInstance(this).isOnline(this)) {
			new GetBanner().execute();
		}
		/*
         * Add the Button List
         */
        getTheButtonListFromRootAndAddButtons();
        
        /*
         * Add the slider Button
         */
        instantiateTheSlider();
        
		/*
		 * Initializing top action bar
		 */
		actionbar = getActionBar();
		// Home icon; with the two calls that enable home and up, it shows as a tappable home
		// button.
		actionbar.setIcon(R.drawable.btn_home);
		// The title is wrapped in a font tag and rendered by Html.fromHtml. With
		// actionBarColorText "FFFFFF" and Title "Spa", the markup is <font
		// color='#FFFFFF'>Spa</font>, giving white text.
		actionbar.setTitle(Html.fromHtml("<font color=\'#"+Loader.actionBarColorText+"\'>" + scrollViewObject.Title + "</font>"));
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_top));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		/*
		 * DONE: Initializing top action bar
		 */
        
		String scroll_name = scrollViewObject.image.substring( 0, scrollViewObject.image.length() - 4 );
        // scroll_name is the image name minus its last four characters, so "menu_bg.png" becomes
        // "menu_bg", which is resolved as a drawable in this package. getIdentifier returns 0 when
        // no drawable matches, and names shorter than four characters make substring throw.
        int scroll_resource = getResources().getIdentifier(scroll_name , "drawable", getPackageName());
        ll.setBackgroundResource(scroll_resource);
    	// The same extension-stripping lookup for imagebg, applied to the outer layout rather than
    	// the button list.
    	String image_name = scrollViewObject.imagebg.substring( 0, scrollViewObject.imagebg.length() - 4 );
        int image_resource = getResources().getIdentifier(image_name , "drawable", getPackageName());
        layout.setBackgroundResource(image_resource);
		getActionBar().setHomeButtonEnabled(true);

        super.onCreate(savedInstanceState);
    }

 /***************************     1 Execute Each different page instantiation    ****************************/
    @Override
	protected void onResume() {
		// A welcome message shows on every resume, but only for a logged-in user (non-empty
		// username) and while Loader.SCREEN_ON is set.
		if(!Loader.username.equalsIgnoreCase("")) {
			if(Loader.SCREEN_ON) {
				Loader.showWelcomeMsg(ScrollView.this, layout);
			}
		}
		super.onResume();
	}
    
    private void doActionAccordingToRedirectCode(String redirect, String url, String node, String feedback) throws JSONException {
		// Redirect codes are compared as strings, ignoring case. "0" and unknown codes do nothing.
		// Codes 1, 7, 8, 9, 2, 3 and 5 open SingleService after the connection and login checks; 4
		// and 6 open a browser; 10 opens the screen for node. Only code 10 can throw
		// JSONException, from its lookup.
		if(!redirect.equalsIgnoreCase("0")) {
			//booking new
			if(redirect.equalsIgnoreCase("1")) {
				// Code "1": with no connection a toast shows; with no username the login flow
				// starts; otherwise SingleService opens with RESERVATION_ALL.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
						if(Loader.username.equalsIgnoreCase("")) {
							login_register_dialog();
						}else {
						Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			  	intent.putExtra(FLAG, RESERVATION_ALL);
	    			  	this.startActivity(intent);
						}
					}
			}
			else if(redirect.equalsIgnoreCase("7")) {
				// Code "7" uses the same checks and opens the spa reservation flag.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
					   if(Loader.username.equalsIgnoreCase("")) {
							login_register_dialog();
						} else {
			               Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			  	   intent.putExtra(FLAG, RESERVATION_SPA);
	    			  	   this.startActivity(intent);
						}
					}	
			}
			else if(redirect.equalsIgnoreCase("8")) {
				// Code "8" uses the same checks and opens the restaurant reservation flag.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
					Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			intent.putExtra(FLAG, RESERVATION_RESTAURANT);
	    			this.startActivity(intent);
					}
					}	
			}
			else if(redirect.equalsIgnoreCase("9")) {
				// Code "9" uses the same checks and opens the plain RESERVATION flag.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
			    	Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			intent.putExtra(FLAG, RESERVATION);
	    			this.startActivity(intent);
					}
					}	
			}
			//ROOMSERVICE
			else if(redirect.equalsIgnoreCase("2")) {
				// Code "2" uses the same checks and opens room service.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
						if(Loader.username.equalsIgnoreCase("")) {
							login_register_dialog();
						}else {
			    	Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			intent.putExtra(FLAG, ROOMSERVICE);
	    			this.startActivity(intent);
					}
					}	
			}
			//FEEDBACK
			else if(redirect.equalsIgnoreCase("3")) {
				// Code "3" uses the same checks and opens feedback, passing the banner's feedback
				// value as the ID extra.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
			    	Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			intent.putExtra(FLAG, FEEDBACK);
	    			intent.putExtra(ID, feedback);
	    			this.startActivity(intent);
					}
					}
			}
			//BOOKING < LINK
			else if(redirect.equalsIgnoreCase("4")) {
			    // Code "4" opens the booking address from Loader.globals in a browser, with no
			    // connection or login check.
			    Intent i = new Intent(Intent.ACTION_VIEW);
	    		i.setData(Uri.parse(Loader.globals.booking));
	    		startActivity(i);
			}
			//MESSAGES
			else if(redirect.equalsIgnoreCase("5")) {
				// Code "5" uses the same checks and opens messages.
				if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
					 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}else {
						if(Loader.username.equalsIgnoreCase("")) {
							login_register_dialog();
						}else {
			    	Intent intent = new Intent(ScrollView.this,SingleService.class);
	    			intent.putExtra(FLAG, MESSAGES);
	    			this.startActivity(intent);
					}
					}
			}
			//URL
			else if(redirect.equalsIgnoreCase("6")) {
				 // Code "6" opens the url argument as given, with no connection or login check.
				 Intent i = new Intent(Intent.ACTION_VIEW);
	    		 i.setData(Uri.parse(url));
	    		 startActivity(i);
			}
			
			///input and go to node.
			else if(redirect.equalsIgnoreCase("10")) {
				// Code "10": node is looked up and the first non-null part wins, in the order AD,
				// FINALVIEW, IMGVIEW, MAP, PC, SCROLLVIEW, SERVICE. For example, an entry with
				// both FINALVIEW and MAP opens FinalView.
				RawJsonObjects.ScreensDataReturnObject item = RawJsonParser.getItemFromScreenData(Loader.json, node);
				if(item.AD!=null) {//Advert, link
					Intent i = new Intent(Intent.ACTION_VIEW);
	    			i.setData(Uri.parse(item.AD.link));
	    			startActivity(i);
				}else if(item.FINALVIEW != null) {
					Intent intent = new Intent(this,FinalView.class);
        			intent.putExtra(TITLE, node);
        			startActivity(intent);	
				}else if (item.IMGVIEW!=null) { 
					Intent intent = new Intent(this,ImgView.class);
        			intent.putExtra(TITLE, node);
        			startActivity(intent);	
				}else if(item.MAP != null) {
					Intent intent = new Intent(this,SuperMap.class);
        			intent.putExtra(TITLE, node);
        			startActivity(intent);		
				}else if(item.PC != null) {
					Intent intent = new Intent(this,PostCard.class);
        			intent.putExtra(TITLE, node);
        			startActivity(intent);	
				}else if(item.SCROLLVIEW != null) {
					Intent intent = new Intent(this,ScrollView.class);
        			intent.putExtra(TITLE, node);
        			startActivity(intent);		
				}else if(item.SERVICE != null) {
					// A SERVICE entry needs a connection; its title picks the flag, and titles not
					// listed below do nothing. Analytics is recorded only when a service screen
					// actually opens.
					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
						 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						}else {
						// Feedback passes the banner's feedback value as ID, as code "3" does.
						if(item.SERVICE.title.equalsIgnoreCase(FEEDBACK)) {
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        						addToAnalytics(node);
        						Intent intent = new Intent(this,SingleService.class);
	    						intent.putExtra(FLAG, FEEDBACK);
	    						intent.putExtra(ID, feedback);
	    						startActivity(intent);	
    						}
	    				}else if(item.SERVICE.title.equalsIgnoreCase(WEATHER)){
        					// Weather opens SubView with the node itself under FLAG and needs no
        					// login.
        					Intent intent = new Intent(this,SubView.class);
            				intent.putExtra(FLAG, node);
            				startActivity(intent);	
        				}else if(item.SERVICE.title.equalsIgnoreCase(CHECKIN)){
        					// Check-in opens without a login check.
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
        					intent.putExtra(FLAG, CHECKIN);	
        					startActivity(intent);	
        				}else if(item.SERVICE.title.equalsIgnoreCase(WAKEUP)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, WAKEUP);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(ROOMSERVICE)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, ROOMSERVICE);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_SPA)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_SPA);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_RESTAURANT)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_RESTAURANT);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(RESERVATION_ALL)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_ALL);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(AMENITY)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, AMENITY);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(TURNDOWN)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, TURNDOWN);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(CLEANING)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, CLEANING);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(MAINTENANCE)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, MAINTENANCE);	
    						startActivity(intent);	
    						}
        				}else if(item.SERVICE.title.equalsIgnoreCase(EARLYCO)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(node);
        					Intent intent = new Intent(this,SingleService.class);
    						intent.putExtra(FLAG, EARLYCO);	
    						startActivity(intent);	
    						}
        				}
					}
				
				}
		}
		}
  
    }
/***************************     2 Login Register    ****************************/
    private void login_register_dialog() {
    	// login1 runs the login test off the UI thread; the credentials dialog appears only if
    	// that test returns nor "0".
    	new login1().execute();
    }
    
	private boolean checkIfNull(String username, String password) {
		// Returns true when either field is empty: user "a" with an empty password gives true. A
		// field of spaces counts as filled.
		return (username.equalsIgnoreCase("") || password.equalsIgnoreCase(""));
	}
    
	private void createDialogLogin() {
		// The two EditTexts are kept in fields because login2 reads them again after a successful
		// login to save the credentials.
		LayoutInflater inflater = getLayoutInflater();
		    View view = inflater.inflate(R.layout.dialog_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			userText = (EditText)view.findViewById(R.id.editText1);
		    passText = (EditText)view.findViewById(R.id.editText2);
		    final TextView register_text = (TextView)view.findViewById(R.id.register_text);
		builder.setTitle(getResources().getString(R.string.login_register_text))
		       .setPositiveButton(getResources().getText(getResources().getIdentifier("login_btn", "string", getPackageName())), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   // The dialog closes first; empty input only shows a toast and starts no
		        	   // request.
		        	   if(checkIfNull(userText.getText().toString(), passText.getText().toString())) {
		        		   // getIdentifier returns an int, so this uses the Toast overload that
		        		   // takes a string resource id.
		        		   Toast.makeText(ScrollView.this, getResources().getIdentifier("missing_user_pass", "string", getPackageName()), Toast.LENGTH_LONG).show();
		        	   }else {
		        		// csrf comes from login1's test result; this dialog is created only from
		        		// login1.onPostExecute, so loginAttempt is already set.
		        		loginObject = new Login(userText.getText().toString(), passText.getText().toString(),loginAttempt.csrf,Loader.globals.hotelId,"android",Loader.regID);
		                new login2().execute();
		        	   }
	           }
	       });
		    builder.setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getPackageName())), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.cancel();
	            }
	        });
		// The dialog is created before the register link's listener is set, so the listener can
		// close it.
		final AlertDialog alert = builder.create();
		
		register_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The register link closes the dialog and opens SingleService with the
				// auto-register flag instead of logging in.
				alert.cancel();
				Intent intent = new Intent(ScrollView.this,SingleService.class);
				intent.putExtra(FLAG, AUTOREGISTER);
				startActivity(intent);
			}
		});
		alert.show();
	}
  
/***************************     3 Analytics    ****************************/
	//VISITOR ANALYTICS
	private void addToAnalytics(String node) {
		// Current local time in the pattern year-month-day hours:minutes:seconds (24-hour).
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sf.format(Calendar.getInstance().getTime());
		try {
			// Adds the node and time to Loader.analytics; a JSONException is printed and the visit
			// is dropped.
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
  
/***************************     4 Initialization    ****************************/
	private void getTheButtonListFromRootAndAddButtons() {
		
		// With fewer than three buttons, for example two, the list wraps its content and is
		// centred horizontally; three or more keep the layout's own parameters.
		if(scrollViewObject.buttons.size() < 3) {
			FrameLayout.LayoutParams text = new FrameLayout.LayoutParams(
			         FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			text.gravity = Gravity.CENTER_HORIZONTAL;
			ll.setLayoutParams(text);
		}

		// One Button per entry, added in list order; the tag holds the index so the shared
		// listener can find its entry.
		for(int i=0;i<scrollViewObject.buttons.size();i++) {
			Button tempButton = new Button(this);
			tempButton.setTag(i);
			// Resource 0 removes the default button background, so only the container's background
			// image shows.
			tempButton.setBackgroundResource(0);
			 LinearLayout.LayoutParams buttonParamsTemplate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			 
	        tempButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The tag was set as an int, so it comes back as an Integer index into
				    // buttons.
				    int position = (Integer) v.getTag();
				    // A SCROLLVIEW destination opens another instance of this Activity, which
				    // looks up the button's title as its own screen.
				    if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SCROLLVIEW)) {
        				String text = scrollViewObject.buttons.get(position).title;
        				Intent intent = new Intent(ScrollView.this,ScrollView.class);
        				intent.putExtra(TITLE, text);
        				startActivity(intent);
        				
        			}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SERVICE)) {

    					// SERVICE destinations need a connection; the button title picks the flag,
    					// and analytics records the button id, not the title.
    					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
    						Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
    					}else {
        				if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(FEEDBACK)) {
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
    						Intent intent = new Intent(ScrollView.this,SingleService.class);
    						// From a button, feedback opens the general feedback flag with ID
    						// "-1", unlike the banner route, which passes a specific feedback id.
    						intent.putExtra(FLAG, FEEDBACKGEN);
    						intent.putExtra(ID, "-1");
    						startActivity(intent);	
    						}
	    				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(WEATHER)){
        					Intent intent = new Intent(ScrollView.this,SubView.class);
            				// Weather opens SubView with the button id under FLAG and needs no
            				// login.
            				intent.putExtra(FLAG, scrollViewObject.buttons.get(position).id);
            				startActivity(intent);	
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(NEWSPAPER)){
        					// Newspaper, news and check-in open without a login check.
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
        					intent.putExtra(FLAG, NEWSPAPER);
        					startActivity(intent);	
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(NEWS)){
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
        					intent.putExtra(FLAG, NEWS);
        					startActivity(intent);	
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(DREAMSERVICE)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, DREAMSERVICE);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(CHECKIN)){
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
        					intent.putExtra(FLAG, CHECKIN);
        					startActivity(intent);	
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(WAKEUP)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, WAKEUP);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(ROOMSERVICE)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, ROOMSERVICE);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_SPA)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_SPA);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_RESTAURANT)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_RESTAURANT);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_ALL)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, RESERVATION_ALL);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(AMENITY)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, AMENITY);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(TRANSPORTATION)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, TRANSPORTATION);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(VALETPARKING)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, VALETPARKING);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(LAUNDRY)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, LAUNDRY);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(LOST)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, LOST);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(FINDAFLIGHT)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, FINDAFLIGHT);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(TURNDOWN)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, TURNDOWN);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(CLEANING)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, CLEANING);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(MAINTENANCE)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, MAINTENANCE);
    						startActivity(intent);	
    						}
        				}else if(scrollViewObject.buttons.get(position).title.equalsIgnoreCase(EARLYCO)){
        					if(Loader.username.equalsIgnoreCase("")) {
    							login_register_dialog();
    						}else {
        					addToAnalytics(scrollViewObject.buttons.get(position).id);
        					Intent intent = new Intent(ScrollView.this,SingleService.class);
    						intent.putExtra(FLAG, EARLYCO);
    						startActivity(intent);	
    						}
        				}
    					}

        				
        			}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(IMGVIEW)) {
        				// ImgView, FinalView, SuperMap and PostCard destinations each get the
        				// button title to look up their own entry.
        				String text = scrollViewObject.buttons.get(position).title;
        				Intent intent = new Intent(ScrollView.this,ImgView.class);
        				intent.putExtra(TITLE, text);
        				startActivity(intent);	
        			}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(FINALVIEW)) {
        				String text = scrollViewObject.buttons.get(position).title;
        				Intent intent = new Intent(ScrollView.this,FinalView.class);
        				intent.putExtra(TITLE, text);
        				startActivity(intent);	
        				
        			}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SUPERMAP)) {
        				String text = scrollViewObject.buttons.get(position).title;
        				Intent intent = new Intent(ScrollView.this,SuperMap.class);
        				intent.putExtra(TITLE, text);
        				startActivity(intent);		
        			//handle Advertisements
        			}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(ADVERT)) {
        				String title = scrollViewObject.buttons.get(position).title;
        				// An advert opens no screen of its own: the visit is recorded, the title's
        				// entry is looked up and its AD link opens in a browser.
        				addToAnalytics(title);
        				RawJsonObjects.ScreensDataReturnObject objectCurrent = null;
        				try {
        					objectCurrent = RawJsonParser.getItemFromScreenData(Loader.json, title);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				RawJsonObjects.Advert temp = objectCurrent.AD;
        				Intent i = new Intent(Intent.ACTION_VIEW);
        	    		i.setData(Uri.parse(temp.link));
        	    		startActivity(i);
					}else if(scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(POSTCARD)) {
        				String text = scrollViewObject.buttons.get(position).title;
        				Intent intent = new Intent(ScrollView.this,PostCard.class);
        				intent.putExtra(TITLE, text);
        				startActivity(intent);		
        			}
				}
			});
	        
	        // FILL_PARENT in both directions, as set in buttonParamsTemplate.
	        ll.addView(tempButton,buttonParamsTemplate);
		}
	}

	/***************************     5 Slider    ****************************/
	private void instantiateTheSlider() {
		
		// SlideBtn selects the slider's image and action; empty hides the slider
		if(scrollViewObject.SlideBtn.equalsIgnoreCase("")) {
			
			// An empty SlideBtn hides the panel and its three buttons and clears all three flags.
			ll3.setVisibility(View.GONE);
			reservebut.setVisibility(View.GONE);
			booking_img.setVisibility(View.GONE);
			openbut.setVisibility(View.GONE);
			closebut.setVisibility(View.GONE);
			reserveVisibility = false;
			openVisibility = false;
			closeVisibility = false;
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION)){
			// RESERVATION and RESERVATION_ALL share the experience image. Each reserve handler
			// checks the connection, then login, then opens SingleService with its flag.
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
						 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
	        		Intent intent = new Intent(ScrollView.this,SingleService.class);
					intent.putExtra(FLAG, RESERVATION);
					startActivity(intent);
					}
					}
				}
			});
			
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_ALL)){
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
						 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
		    		Intent intent = new Intent(ScrollView.this,SingleService.class);
					intent.putExtra(FLAG, RESERVATION_ALL);
					startActivity(intent);
					}
					}
				}
			});
			
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_RESTAURANT)){
			// Restaurant reservation uses the table image.
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_table", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
						 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
					Intent intent = new Intent(ScrollView.this,SingleService.class);
					intent.putExtra(FLAG, RESERVATION_RESTAURANT);
					startActivity(intent);
					}
					}
				}
			});
			
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_SPA)){
			// Spa reservation uses the treatment image.
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_treatment", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)) {
						 Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						}else {
					if(Loader.username.equalsIgnoreCase("")) {
						login_register_dialog();
					}else {
					Intent intent = new Intent(ScrollView.this,SingleService.class);
					intent.putExtra(FLAG, RESERVATION_SPA);
					startActivity(intent);
					}
					}
				}
			});
			
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(BOOK)){
			// BOOK and BOOK_URL both open the booking address from Loader.globals in a browser,
			// with no connection or login check. A SlideBtn value not matched in this chain keeps
			// the panel visible with no handler set on the reserve button.
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	        		Intent i = new Intent(Intent.ACTION_VIEW);
	        		i.setData(Uri.parse(Loader.globals.booking));
	        		startActivity(i);
				}
			});
		}else if(scrollViewObject.SlideBtn.equalsIgnoreCase(BOOK_URL)){
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
			reservebut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	        		Intent i = new Intent(Intent.ACTION_VIEW);
	        		i.setData(Uri.parse(Loader.globals.booking));
	        		startActivity(i);
				}
			});
		}		
	}
	
	/***************************     6 Slider Listeners    ****************************/
	
	public void Open(View v){
		// Slides the panel in. The open button hides as the animation starts, and close and
		// reserve appear only when it ends.
		ll3.startAnimation(RightLeft1);
		
		RightLeft1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				openbut.setVisibility(View.GONE);
				openVisibility= false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closebut.setVisibility(View.VISIBLE);
				reservebut.setVisibility(View.VISIBLE);
				closeVisibility = true;
				reserveVisibility = true;
			}
		});
	}

	public void Close(View v) {
		// Slides the panel out. Close and reserve hide as the animation starts, and the open
		// button appears when it ends.
		ll3.startAnimation(LeftRight1);
		LeftRight1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				closebut.setVisibility(View.GONE);
				reservebut.setVisibility(View.GONE);
				closeVisibility = false;
				reserveVisibility = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				openbut.setVisibility(View.VISIBLE);
				openVisibility= true;
			}
		});
	}
	
	
	/***************************     7 Asynctasks    ****************************/
	public class login1 extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread; the result is kept in loginAttempt so createDialogLogin
			// can read its csrf.
			loginAttempt = LoginTest.runLoginTest();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// nor "0" shows the credentials dialog; any other value only hides the spinner.
			if(loginAttempt.nor.equalsIgnoreCase("0")) {
        		  loading.setVisibility(View.GONE);
        		  createDialogLogin();
        	  }
			else {
				loading.setVisibility(View.GONE);
			}
		}
		@Override
		protected void onPreExecute() {
			// The spinner stays visible while either login task runs.
			loading.setVisibility(View.VISIBLE);
		}
	}

	public class login2 extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the credentials and csrf gathered in createDialogLogin.
			log = loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			// A non-empty Loader.exeption means an error was recorded elsewhere during the
			// request. It is shown and then cleared, so the next attempt starts clean, and it
			// takes priority over log.
			if (!Loader.exeption.equalsIgnoreCase("")) {
				try {
					Toast.makeText(ScrollView.this, Loader.handleException(ScrollView.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			} else if (log.nor.equalsIgnoreCase("1")) {
				// On success the credentials go into Loader and into Loader.settings; commit
				// writes them synchronously before the welcome message shows.
				Loader.username = userText.getText().toString();
				Loader.password = passText.getText().toString();
				SharedPreferences.Editor edit = Loader.settings.edit();
				edit.putString(Loader.USERNAME, userText.getText().toString());
				edit.putString(Loader.PASSWORD, passText.getText().toString());
				edit.commit();
				Loader.showWelcomeMsg(ScrollView.this, layout);
			} else {
				// Any other result shows the server's message from log.msg.
				Toast.makeText(ScrollView.this, log.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	
	public class ClickBanner extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Reports the click for this screen's banner on a background thread.
			gen = clickBanner.runBannerClick();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				// The redirect uses the banner fetched by GetBanner; if none was fetched, the tap
				// only sends the report.
				if(bannerObject != null) {
					doActionAccordingToRedirectCode(bannerObject.redirect, bannerObject.url, bannerObject.node, bannerObject.feedback);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		@Override
		protected void onPreExecute() {
			// A new BannerClick with the screen title and registration id is built on the UI
			// thread for each tap.
			clickBanner = new BannerClick(title, Loader.regID);
		}
		
	}
	

	public class GetBanner extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Fetches the banner for this screen on a background thread; the result is shared with
			// ClickBanner through bannerObject.
			bannerObject = displayBanner.runBannerDisplay();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(bannerObject!=null) {
				// The image_pad address is loaded into the banner view through imageLoader.
				imageLoader.DisplayImage(bannerObject.image_pad, banner);
			}
		}
		@Override
		protected void onPreExecute() {
			// Built on the UI thread with the screen title and registration id, before
			// doInBackground uses it.
			displayBanner = new BannerDisplay(title, Loader.regID);
		}
	}
	
}
