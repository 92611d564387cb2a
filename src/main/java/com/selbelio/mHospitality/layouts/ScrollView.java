/*
 * Activity that shows one screen from the app's JSON screen data as a horizontal row of buttons
 * over background images, with an optional slide panel and a banner. onCreate takes the screen key
 * from the "title" intent extra, looks it up in Loader.json and builds the screen from its
 * SCROLLVIEW part. Each button, and the banner's redirect code, routes to another activity;
 * service screens first check connectivity, and most of them also need a user. With no user, a
 * two-step login runs: login1 fetches a login test result whose csrf the dialog needs, then login2
 * submits the entered credentials. Background tasks pass results through activity fields
 * (loginAttempt, loginObject, bannerObject, bmp) and report errors through the shared
 * Loader.exeption string, which each task clears after showing it.
 */
package com.selbelio.mHospitality.layouts;

import com.selbelio.dusit.FinalView;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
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
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.BannerClick;
import com.selbelio.mHospitality.services.BannerDisplay;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public class ScrollView extends Activity{
	
	ActionBar actionbar;
	LinearLayout ll;
	RelativeLayout layout_2;
	HorizontalScrollView scroll; 
	String tag;
	float density;
	RelativeLayout ll3;
	ImageView booking_img;
	Button closebut;
	Button openbut;
	Button reservebut;
	/**
	 * Horizontal travel of the slide animations in pixels: 120 dp scaled by screen density, so
	 * density 1.5 gives 180 px and density 2.0 gives 240 px.
	 */
	int slideTheSlideBtn;
	
	/**
	 * Written by IMAGE.doInBackground on the worker thread and read by IMAGE.onPostExecute on the
	 * UI thread.
	 */
	Bitmap bmp;
	ImageView banner;
	ProgressBar loading;
	
	/**
	 * Screen-data entry for this activity's title; scrollViewObject is its SCROLLVIEW part, which
	 * supplies the buttons, slide-button type, action bar title and both background images.
	 */
	RawJsonObjects.ScreensDataReturnObject object;
	RawJsonObjects.SV scrollViewObject;
	String title;
	/**
	 * Built in onCreate: RightLeft1 moves a view left by slideTheSlideBtn from where it sits, and
	 * LeftRight1 moves it from that offset back to where it started.
	 */
	TranslateAnimation RightLeft1, LeftRight1;
	
	/**
	 * Intent extra keys shared by every activity this screen launches.
	 */
	String TITLE = "title";
	String FLAG = "flag";
	String ID = "id";
	
	/**
	 * Values sent as the FLAG extra to SingleService; they are also compared, ignoring case,
	 * against SlideBtn and service titles from the screen data.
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
	String NO = "no";
	
	/**
	 * Destination names compared, ignoring case, against each button's destination field.
	 */
	String FINALVIEW = "FinalView";
	String SCROLLVIEW = "ScrollView";
	String SERVICE = "Service";
	String IMGVIEW = "ImgView";
	String SUPERMAP = "SuperMap";
	String ADVERT = "Advert";
	String POSTCARD = "postcard";
	
	/**
	 * Further service titles and SingleService flags; auto_register opens registration from the
	 * login dialog.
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
	
	/**
	 * loginObject is built from the dialog's input and run by login2, which stores its result in
	 * log.
	 */
	Login loginObject;
	Objects.LoginAttempt log;
	
	/**
	 * Filled by login1; the dialog's login button reads its csrf, so login1 must finish before
	 * that button is used.
	 */
	Objects.LoginAttempt loginAttempt;
	EditText userText;
	EditText passText;
	
	/**
	 * displayBanner is created in GetBanner.onPreExecute; its result bannerObject supplies both
	 * the banner image URL and the redirect data used when the banner is tapped.
	 */
	BannerDisplay displayBanner;
	Objects.Banner bannerObject;
	
	/**
	 * clickBanner is created in ClickBanner.onPreExecute; gen receives the click response.
	 */
	BannerClick clickBanner;
	Objects.Generic gen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The icon drawable is looked up by name at runtime; getIdentifier returns 0 when no
		// drawable "btn_home" exists.
		this.getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		setContentView(R.layout.scroll_view_horizontal);
		getActionBar().setIcon(getResources().getIdentifier("btn_home", "drawable", getPackageName()));
		
		tag = getResources().getString(R.string.tag);
		
		// Density is the dp-to-pixel factor and is reused for the button height in
		// getTheButtonListFromRootAndAddButtons.
		density = getResources().getDisplayMetrics().density;
		slideTheSlideBtn = (int)(120 * density);
		
		// TranslateAnimation takes fromX, toX, fromY, toY, so both animations are horizontal only;
		// each runs 1000 ms and fillAfter keeps the view drawn at its end position.
		RightLeft1 = new TranslateAnimation(0,-slideTheSlideBtn, 0, 0);
		LeftRight1 = new TranslateAnimation(-slideTheSlideBtn, 0, 0, 0);
		RightLeft1.setDuration(1000);
		RightLeft1.setFillAfter(true);
		LeftRight1.setDuration(1000);
		LeftRight1.setFillAfter(true);

		// The title extra is the key of the screen-data entry. A JSONException from the lookup is
		// only printed, and onCreate carries on.
		Intent originIntent = getIntent();
		title = originIntent.getStringExtra(TITLE);
		try {
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e){
			e.printStackTrace();
		}
		
		// Records this screen with the current timestamp in the shared analytics object.
		addToAnalytics(title);
		
		// The progress spinner and the open button start hidden; the login and banner tasks show
		// and hide the spinner.
		scrollViewObject = object.SCROLLVIEW;
		layout_2 = (RelativeLayout) findViewById(R.id.layout);
		loading = (ProgressBar) findViewById(R.id.progressBar1);
		loading.setVisibility(View.GONE);
		openbut = (Button) findViewById(R.id.open);
		openbut.setVisibility(View.GONE);
		closebut = (Button) findViewById(R.id.close);
		reservebut = (Button)findViewById(R.id.reservation);
		
		ll3 = (RelativeLayout) findViewById(R.id.ll3); 
		
		booking_img = (ImageView) findViewById(R.id.bookingimg);
		scroll = (HorizontalScrollView) findViewById(R.id.scroll);
		ll = (LinearLayout) findViewById(R.id.ll);
		
		banner = (ImageView)findViewById(R.id.banner);
		// A banner tap shows a toast when offline; otherwise ClickBanner reports the click and
		// then routes through doActionAccordingToRedirectCode.
		banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this))
					Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
				else
					new ClickBanner().execute();
			}
		});
		
		// The banner is requested only when online; when offline, the banner view keeps whatever
		// the layout gives it.
		if (InternetStatus.getInstance(this).isOnline(this))
			new GetBanner().execute();
		
		// Adds one button per entry before the slide panel is set up below.
		getTheButtonListFromRootAndAddButtons();
		// SlideBtn picks the slide image. An empty value hides the whole slide panel and its
		// buttons. "reservation" and "reservationall" share the experience image, and "book" and
		// "bookurl" share the reserve image. Matching ignores case, so "ReservationSpa" gets
		// btn_slide_treatment. A value not listed leaves the panel visible with the layout's own
		// image.
		if (scrollViewObject.SlideBtn.equalsIgnoreCase(""))
		{
			ll3.setVisibility(View.GONE);
			reservebut.setVisibility(View.GONE);
			booking_img.setVisibility(View.GONE);
			openbut.setVisibility(View.GONE);
			closebut.setVisibility(View.GONE);
		}
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_ALL))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_experience", "drawable", getPackageName()));
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_RESTAURANT))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_table", "drawable", getPackageName()));
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(RESERVATION_SPA))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_treatment", "drawable", getPackageName()));
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(BOOK))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
		else if (scrollViewObject.SlideBtn.equalsIgnoreCase(BOOK_URL))
			booking_img.setImageResource(getResources().getIdentifier("btn_slide_reserve", "drawable", getPackageName()));
			
		// Colours the title with Loader.actionBarColorText used as a hex colour; for example
		// "FFFFFF" and title "Spa" give <font color='#FFFFFF'>Spa</font>.
		actionbar = getActionBar();
		actionbar.setTitle(Html.fromHtml("<font color='#" + Loader.actionBarColorText + "'>" + scrollViewObject.Title + "</font>"));
		// Scroll
		String scroll_name = scrollViewObject.image.substring(0, scrollViewObject.image.length() - 4);
		// The name above drops the last four characters of the image field, so "scroll.png"
		// becomes "scroll", and the name must be at least four characters long. getIdentifier
		// returns 0 for an unknown name, and a background resource of 0 means no background.
		int scroll_resource = getResources().getIdentifier(scroll_name, "drawable", getPackageName());
		ll.setBackgroundResource(scroll_resource);
		// Background
		String image_name = scrollViewObject.imagebg.substring(0, scrollViewObject.imagebg.length() - 4);
		// Same rule for the page background: "bg.jpg" resolves the drawable "bg" and sets it on
		// the outer layout.
		int image_resource = getResources().getIdentifier(image_name, "drawable", getPackageName());
		layout_2.setBackgroundResource(image_resource);

		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Shows the welcome message each time the activity returns to the foreground while a user
		// name is stored and Loader.SCREEN_ON is set.
		if((!Loader.username.equalsIgnoreCase("")) && (Loader.SCREEN_ON)){							
			Loader.showWelcomeMsg(this, layout_2);
		}
		super.onResume();
	}
	
	/**
	 * Maps a banner's redirect code to an action. Codes are compared as strings, so "07" does not
	 * match "7". Codes not handled below do nothing. url is used only by code "6", node only by
	 * "10" and feedback only by code "3" and by a feedback service under "10". The JSONException
	 * can come only from the node lookup in case "10".
	 */
	private void doActionAccordingToRedirectCode(String redirect, String url, String node, String feedback) throws JSONException{
		// Code "0" means the banner has no action.
		if (!redirect.equalsIgnoreCase("0")){
			// Codes 1, 7, 8, 9, 2, 3 and 5 share one pattern: when offline, show a toast and stop;
			// with no user, start the login flow instead of the screen; otherwise open
			// SingleService with the matching flag. The flags are reservationall, reservationspa,
			// reservationrestaurant, reservation, roomservice, feedback and messages.
			if (redirect.equalsIgnoreCase("1")){
				if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
					Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					return;
				}
				if (Loader.username.equalsIgnoreCase(""))
					login_register_dialog();
				else{
					Intent intent = new Intent(ScrollView.this, SingleService.class);
					intent.putExtra(FLAG, RESERVATION_ALL);
					startActivity(intent);
				}
			}else{
				if (redirect.equalsIgnoreCase("7")){
					if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
						Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
						return;
					}
					if (Loader.username.equalsIgnoreCase(""))
						login_register_dialog();
					else{
						Intent intent = new Intent(ScrollView.this, SingleService.class);
						intent.putExtra(FLAG, RESERVATION_SPA);
						startActivity(intent);			
					}
				}else{
					if (redirect.equalsIgnoreCase("8")){
						if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
							Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
							return;
						}
						if (Loader.username.equalsIgnoreCase(""))
							login_register_dialog();
						else{
							Intent intent = new Intent(ScrollView.this, SingleService.class);
							intent.putExtra(FLAG, RESERVATION_RESTAURANT);
							startActivity(intent);
						}
					}else{
						if (redirect.equalsIgnoreCase("9")){
							if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
								Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
								return;
							}
							if (Loader.username.equalsIgnoreCase(""))
								login_register_dialog();
							else{
								Intent intent = new Intent(ScrollView.this, SingleService.class);
								intent.putExtra(FLAG, RESERVATION);
								startActivity(intent);
							}
						}else{
							if (redirect.equalsIgnoreCase("2")){
								if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
									Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
									return;
								}
								if (Loader.username.equalsIgnoreCase(""))
									login_register_dialog();
								else{
									Intent intent = new Intent(ScrollView.this, SingleService.class);
									intent.putExtra(FLAG, ROOMSERVICE);
									startActivity(intent);
								}
							}else{
								if (redirect.equalsIgnoreCase("3")){
									if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
										Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
										return;
									}
									if (Loader.username.equalsIgnoreCase(""))
										login_register_dialog();
									else{
										Intent intent = new Intent(ScrollView.this, SingleService.class);
										intent.putExtra(FLAG,FEEDBACK);
										// The banner's feedback value is passed through as the ID
										// extra.
										intent.putExtra(ID, feedback);
										startActivity(intent);
									}
								}else{
									// Code "4" opens the global booking link in an external
									// viewer, with no connectivity or login check.
									if (redirect.equalsIgnoreCase("4")){
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(Loader.globals.booking));
										startActivity(i);
									}else{
										if (redirect.equalsIgnoreCase("5")){
											if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
												Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
												return;
											}
											if (Loader.username.equalsIgnoreCase(""))
												login_register_dialog();
											else{
												Intent intent = new Intent(ScrollView.this, SingleService.class);
												intent.putExtra(FLAG, MESSAGES);
												startActivity(intent);
											}
										}else{
											if (redirect.equalsIgnoreCase("6")){
												// Code "6" opens the banner's own URL the same way.
												Intent i = new Intent(Intent.ACTION_VIEW);
												i.setData(Uri.parse(url));
												startActivity(i);
											}else{
												if (redirect.equalsIgnoreCase("10")){
													// Code "10" resolves node in the screen data and
													// checks its parts in a fixed order: AD, FINALVIEW,
													// IMGVIEW, MAP, PC, SCROLLVIEW, SERVICE. The first
													// non-null part decides. An advert opens its link;
													// the others launch their activity with node as the
													// TITLE extra.
													RawJsonObjects.ScreensDataReturnObject item = RawJsonParser.getItemFromScreenData(Loader.json, node);
													if (item.AD != null){
														Intent i = new Intent(Intent.ACTION_VIEW);
														i.setData(Uri.parse(item.AD.link));
														startActivity(i);
													}else{
														if (item.FINALVIEW != null){
															Intent intent = new Intent(ScrollView.this, FinalView.class);
															intent.putExtra(TITLE, node);
															startActivity(intent);
														}else{
															if (item.IMGVIEW != null){
																Intent intent = new Intent(ScrollView.this, ImgView.class);
																intent.putExtra(TITLE, node);
																startActivity(intent);
															}else{
																if (item.MAP != null){
																	Intent intent = new Intent(ScrollView.this, SuperMap.class);
																	intent.putExtra(TITLE, node);
																	startActivity(intent);
																}else{
																	if (item.PC != null){
																		Intent intent = new Intent(ScrollView.this, PostCard.class);
																		intent.putExtra(TITLE, node);
																		startActivity(intent);
																	}else{
																		if (item.SCROLLVIEW != null){
																			// A nested scroll screen opens a new instance of
																			// this same activity.
																			Intent intent = new Intent(ScrollView.this, ScrollView.class);
																			intent.putExtra(TITLE, node);
																			startActivity(intent);
																		}else{
																			if (item.SERVICE != null){
																				// For a service node, connectivity is checked once
																				// for every service title. Analytics for node is
																				// recorded only when the screen actually opens, not
																				// when login is requested. A service title not
																				// listed does nothing.
																				if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
																					Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
																					return;
																				}
																				// A feedback service passes the banner's feedback
																				// value as ID, unlike the feedback button below,
																				// which sends "-1".
																				if (item.SERVICE.title.equalsIgnoreCase(FEEDBACK)){
																					if (Loader.username.equalsIgnoreCase(""))
																						login_register_dialog();
																					else{
																						addToAnalytics(node);
																						Intent intent = new Intent(ScrollView.this, SingleService.class);
																						intent.putExtra(FLAG, FEEDBACK);
																						intent.putExtra(ID, feedback);
																						startActivity(intent);
																					}
																				}else{
																					if (item.SERVICE.title.equalsIgnoreCase(WEATHER)){
																						// Weather needs no login and goes to SubView with
																						// node as the FLAG extra.
																						Intent intent = new Intent(ScrollView.this, SubView.class);
																						intent.putExtra(FLAG, node);
																						startActivity(intent);
																					}else{
																						if (item.SERVICE.title.equalsIgnoreCase(CHECKIN)){
																							// Check-in needs no login; every other service title
																							// below needs a user.
																							addToAnalytics(node);
																							Intent intent = new Intent(ScrollView.this, SingleService.class);
																							intent.putExtra(FLAG, CHECKIN);
																							startActivity(intent);
																						}else{
																							if (item.SERVICE.title.equalsIgnoreCase(WAKEUP)){
																								if (Loader.username.equalsIgnoreCase(""))
																									login_register_dialog();
																								else{
																									addToAnalytics(node);
																									Intent intent = new Intent(ScrollView.this, SingleService.class);
																									intent.putExtra(FLAG, WAKEUP);
																									startActivity(intent);
																								}
																							}else{
																								if (item.SERVICE.title.equalsIgnoreCase(ROOMSERVICE)){
																									if (Loader.username.equalsIgnoreCase(""))
																										login_register_dialog();
																									else{
																										addToAnalytics(node);
																										Intent intent = new Intent(ScrollView.this, SingleService.class);
																										intent.putExtra(FLAG, ROOMSERVICE);
																										startActivity(intent);
																									}
																								}else{
																									if (item.SERVICE.title.equalsIgnoreCase(RESERVATION)){
																										if (Loader.username.equalsIgnoreCase(""))
																											login_register_dialog();
																										else{
																											addToAnalytics(node);
																											Intent intent = new Intent(ScrollView.this, SingleService.class);
																											intent.putExtra(FLAG, RESERVATION);
																											startActivity(intent);
																										}
																									}else{
																										if (item.SERVICE.title.equalsIgnoreCase(RESERVATION_SPA)){
																											if (Loader.username.equalsIgnoreCase(""))
																												login_register_dialog();
																											else{
																												addToAnalytics(node);
																												Intent intent = new Intent(ScrollView.this, SingleService.class);
																												intent.putExtra(FLAG, RESERVATION_SPA);
																												startActivity(intent);
																											}
																										}else{
																											if (item.SERVICE.title.equalsIgnoreCase(RESERVATION_RESTAURANT)){
																												if (Loader.username.equalsIgnoreCase(""))
																													login_register_dialog();
																												else{
																													addToAnalytics(node);
																													Intent intent = new Intent(ScrollView.this, SingleService.class);
																													intent.putExtra(FLAG, RESERVATION_RESTAURANT);
																													startActivity(intent);
																												}
																											}else{
																												if (item.SERVICE.title.equalsIgnoreCase(RESERVATION_ALL)){
																													if (Loader.username.equalsIgnoreCase(""))
																														login_register_dialog();
																													else{
																														addToAnalytics(node);
																														Intent intent = new Intent(ScrollView.this, SingleService.class);
																														intent.putExtra(FLAG, RESERVATION_ALL);
																														startActivity(intent);
																													}
																												}else{
																													if (item.SERVICE.title.equalsIgnoreCase(AMENITY)){
																														if (Loader.username.equalsIgnoreCase(""))
																															login_register_dialog();
																														else{
																															addToAnalytics(node);
																															Intent intent = new Intent(ScrollView.this, SingleService.class);
																															intent.putExtra(FLAG, AMENITY);
																															startActivity(intent);
																														}
																													}else{
																														if (item.SERVICE.title.equalsIgnoreCase(TURNDOWN)){
																															if (Loader.username.equalsIgnoreCase(""))
																																login_register_dialog();
																															else{
																																addToAnalytics(node);
																																Intent intent = new Intent(ScrollView.this, SingleService.class);
																																intent.putExtra(FLAG, TURNDOWN);
																																startActivity(intent);
																															}
																														}else{
																															if (item.SERVICE.title.equalsIgnoreCase(CLEANING)){
																																if (Loader.username.equalsIgnoreCase(""))
																																	login_register_dialog();
																																else{
																																	addToAnalytics(node);
																																	Intent intent = new Intent(ScrollView.this, SingleService.class);
																																	intent.putExtra(FLAG, CLEANING);
																																	startActivity(intent);
																																}
																															}else{
																																if (item.SERVICE.title.equalsIgnoreCase(MAINTENANCE)){
																																	if (Loader.username.equalsIgnoreCase(""))
																																		login_register_dialog();
																																	else{
																																		addToAnalytics(node);
																																		Intent intent = new Intent(ScrollView.this, SingleService.class);
																																		intent.putExtra(FLAG, MAINTENANCE);
																																		startActivity(intent);
																																	}
																																}else{
																																	if (item.SERVICE.title.equalsIgnoreCase(EARLYCO)){
																																		if (Loader.username.equalsIgnoreCase(""))
																																			login_register_dialog();
																																		else{
																																			addToAnalytics(node);
																																			Intent intent = new Intent(ScrollView.this, SingleService.class);
																																			intent.putExtra(FLAG, EARLYCO);
																																			startActivity(intent);
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/** LOGIN **/
	private void login_register_dialog(){
		// Starts the login flow: login1 fetches the login test on a worker thread and shows the
		// dialog only if its result allows it.
		new login1().execute();
	}
	
	/**
	 * Returns true when either field is empty; ("guest", "") gives true, while a single space
	 * counts as filled and gives false.
	 */
	private boolean checkIfNull(String username, String password){
		if(username.equalsIgnoreCase("") || password.equalsIgnoreCase(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Builds the login dialog. The two text fields are kept in fields so the button listener can
	 * read them after the dialog closes. The login button reads loginAttempt.csrf, so this must
	 * run only after login1 has set loginAttempt, which is why only login1 calls it.
	 */
	private void createDialogLogin(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ScrollView.this);
		builder.setView(view);
		userText = (EditText) view.findViewById(R.id.editText1);
		passText = (EditText) view.findViewById(R.id.editText2);
		TextView register_text = (TextView) view.findViewById(R.id.register_text);
		builder.setTitle(getResources().getString(R.string.login_register_text))
		       .setPositiveButton(getResources().getText(getResources().getIdentifier("login_btn", "string", getPackageName())), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The dialog closes before validation, so a missing field shows a toast and
		        	   // the user has to start the flow again.
		        	   dialog.cancel();
		        	   if (checkIfNull(userText.getText().toString(), passText.getText().toString())){
		        		   Toast.makeText(ScrollView.this, getResources().getIdentifier("missing_user_pass", "string", getPackageName()), Toast.LENGTH_LONG).show();
		        	   }else
		        	   {
						   // Login receives the entered username and password, the csrf from
						   // login1, the hotel id, the platform string "android" and Loader.regID;
						   // login2 then submits it in the background.
						   loginObject = new Login(userText.getText().toString(), passText.getText().toString(), loginAttempt.csrf, Loader.globals.hotelId, "android", Loader.regID);
						   new login2().execute();
		        	   }
		           }
		       })
		       .setNegativeButton(getResources().getText(getResources().getIdentifier("btn_cancel", "string", getPackageName())), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		// The dialog is created before the register listener so the listener can close it.
		final AlertDialog alert = builder.create();
		register_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The register link closes the dialog and opens SingleService in auto-registration
				// mode.
				alert.cancel();
				Intent intent = new Intent(ScrollView.this, SingleService.class);
				intent.putExtra(FLAG, AUTOREGISTER);
				startActivity(intent);
			}
		});
		alert.show();
	}
	
	/**
	 * First login step. The spinner is shown in onPreExecute and hidden in onPostExecute;
	 * LoginTest.runLoginTest runs off the UI thread.
	 */
	public class login1 extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			loginAttempt = LoginTest.runLoginTest();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			// Errors arrive through the shared Loader.exeption string, not through the task
			// result. A non-empty value is shown as a toast using the message from
			// Loader.handleException.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(ScrollView.this, Loader.handleException(ScrollView.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				// Cleared so the next task that checks Loader.exeption does not report this error
				// again.
				Loader.exeption = "";
			}else{
				// The dialog opens only when nor equals "0"; any other value ends the flow without
				// a message.
				if (loginAttempt.nor.equalsIgnoreCase("0"))
					createDialogLogin();
			}
		}
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Second login step: submits loginObject, built by the dialog's login button, and stores the
	 * response in log.
	 */
	public class login2 extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			log = loginObject.runLogin();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			// Same error handling as login1: show the handled message once, then clear the shared
			// string.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(ScrollView.this, Loader.handleException(ScrollView.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else{		
				// On success, shows the same welcome message that onResume shows once a user name
				// is stored.
				Loader.showWelcomeMsg(ScrollView.this, layout_2);
			}
		}
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Appends an entry for node, with a local timestamp in year-month-day hour:minute:second form
	 * on a 24-hour clock, to Loader.analytics. A JSON failure is printed and the entry is dropped.
	 */
	private void addToAnalytics(String node){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(Calendar.getInstance().getTime());			
		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, currentDateandTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getTheButtonListFromRootAndAddButtons(){
		// Builds one button per entry in list order; an empty list adds none. Each button is 50 dp
		// high (100 px at density 2) and as wide as its content.
		for (int index = 0; index < scrollViewObject.buttons.size(); index++) {
			Button tempButton = new Button(this);
			// The tag stores the entry's index so each click listener can find its entry.
			tempButton.setTag(Integer.valueOf(index));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(50 * density));
			tempButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes by the entry's destination, ignoring case: ScrollView, Service,
					// ImgView, FinalView, SuperMap, Advert or postcard. For every destination
					// except Service, the entry's title is the screen-data key passed as the TITLE
					// extra. An unmatched destination does nothing.
					int position = (Integer)v.getTag();
					if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SCROLLVIEW)){
						String scrollViewId = scrollViewObject.buttons.get(position).title;
						Intent intent = new Intent(ScrollView.this, ScrollView.class);
						intent.putExtra(TITLE, scrollViewId);
						startActivity(intent);
					}else {
						// Service buttons check connectivity first, then pick the SingleService
						// flag from the entry's title. Analytics uses the entry's id, not its
						// title, and is recorded only when the screen opens.
						if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SERVICE)){
							if (!InternetStatus.getInstance(ScrollView.this).isOnline(ScrollView.this)){
								Toast.makeText(ScrollView.this, R.string.no_internet, Toast.LENGTH_LONG).show();
								return;
							}
							// Feedback from a button uses the feedbackgen flag with ID "-1".
							if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(FEEDBACK)){
								if (Loader.username.equalsIgnoreCase("")){
									login_register_dialog();
								}else{
									addToAnalytics(scrollViewObject.buttons.get(position).id);
									Intent intent = new Intent(ScrollView.this, SingleService.class);
									intent.putExtra(FLAG, FEEDBACKGEN);
									intent.putExtra(ID, "-1");
									startActivity(intent);
								}
							}else{
								// Weather needs no login and sends the entry's id, not its title,
								// to SubView as the FLAG extra.
								if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(WEATHER)){
									Intent intent = new Intent(ScrollView.this, SubView.class);
									intent.putExtra(FLAG, scrollViewObject.buttons.get(position).id);
									startActivity(intent);
								}else{
									// Check-in opens without a login; every service title after it
									// needs a user.
									if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(CHECKIN)){
										addToAnalytics(scrollViewObject.buttons.get(position).id);
										Intent intent = new Intent(ScrollView.this, SingleService.class);
										intent.putExtra(FLAG, CHECKIN);
										startActivity(intent);
									}else{
										if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(WAKEUP)){
											if (Loader.username.equalsIgnoreCase(""))
												login_register_dialog();
											else{
												addToAnalytics(scrollViewObject.buttons.get(position).id);
												Intent intent = new Intent(ScrollView.this, SingleService.class);
												intent.putExtra(FLAG, WAKEUP);
												startActivity(intent);
											}
										}else{
											if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(ROOMSERVICE)){
												if (Loader.username.equalsIgnoreCase(""))
													login_register_dialog();
												else{
													addToAnalytics(scrollViewObject.buttons.get(position).id);
													Intent intent = new Intent(ScrollView.this, SingleService.class);
													intent.putExtra(FLAG, ROOMSERVICE);
													startActivity(intent);
												}
											}else{
												if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION)){
													if (Loader.username.equalsIgnoreCase(""))
														login_register_dialog();
													else{
														addToAnalytics(scrollViewObject.buttons.get(position).id);
														Intent intent = new Intent(ScrollView.this, SingleService.class);
														intent.putExtra(FLAG, RESERVATION);
														startActivity(intent);
													}
												}else{
													if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_SPA)){
														if (Loader.username.equalsIgnoreCase(""))
															login_register_dialog();
														else{
															addToAnalytics(scrollViewObject.buttons.get(position).id);
															Intent intent = new Intent(ScrollView.this, SingleService.class);
															intent.putExtra(FLAG, RESERVATION_SPA);
															startActivity(intent);
														}
													}else{
														if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_RESTAURANT)){
															if (Loader.username.equalsIgnoreCase(""))
																login_register_dialog();
															else{
																addToAnalytics(scrollViewObject.buttons.get(position).id);
																Intent intent = new Intent(ScrollView.this, SingleService.class);
																intent.putExtra(FLAG, RESERVATION_RESTAURANT);
																startActivity(intent);
															}
														}else{
															if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(RESERVATION_ALL)){
																if (Loader.username.equalsIgnoreCase(""))
																	login_register_dialog();
																else{
																	addToAnalytics(scrollViewObject.buttons.get(position).id);
																	Intent intent = new Intent(ScrollView.this, SingleService.class);
																	intent.putExtra(FLAG, RESERVATION_ALL);
																	startActivity(intent);
																}
															}else{
																if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(AMENITY)){
																	if (Loader.username.equalsIgnoreCase(""))
																		login_register_dialog();
																	else{
																		addToAnalytics(scrollViewObject.buttons.get(position).id);
																		Intent intent = new Intent(ScrollView.this, SingleService.class);
																		intent.putExtra(FLAG, AMENITY);
																		startActivity(intent);
																	}
																}else{
																	if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(TURNDOWN)){
																		if (Loader.username.equalsIgnoreCase(""))
																			login_register_dialog();
																		else{
																			addToAnalytics(scrollViewObject.buttons.get(position).id);
																			Intent intent = new Intent(ScrollView.this, SingleService.class);
																			intent.putExtra(FLAG, TURNDOWN);
																			startActivity(intent);
																		}
																	}else{
																		if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(CLEANING)){
																			if (Loader.username.equalsIgnoreCase(""))
																				login_register_dialog();
																			else{
																				addToAnalytics(scrollViewObject.buttons.get(position).id);
																				Intent intent = new Intent(ScrollView.this, SingleService.class);
																				intent.putExtra(FLAG, CLEANING);
																				startActivity(intent);
																			}
																		}else{
																			if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(MAINTENANCE)){
																				if (Loader.username.equalsIgnoreCase(""))
																					login_register_dialog();
																				else{
																					addToAnalytics(scrollViewObject.buttons.get(position).id);
																					Intent intent = new Intent(ScrollView.this, SingleService.class);
																					intent.putExtra(FLAG, MAINTENANCE);
																					startActivity(intent);
																				}
																			}else{
																				if (scrollViewObject.buttons.get(position).title.equalsIgnoreCase(EARLYCO)){
																					if (Loader.username.equalsIgnoreCase(""))
																						login_register_dialog();
																					else{
																						addToAnalytics(scrollViewObject.buttons.get(position).id);
																						Intent intent = new Intent(ScrollView.this, SingleService.class);
																						intent.putExtra(FLAG, EARLYCO);
																						startActivity(intent);
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}else{
							if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(IMGVIEW)){
								String imageViewId = scrollViewObject.buttons.get(position).title;
								Intent intent = new Intent(ScrollView.this, ImgView.class);
								intent.putExtra(TITLE, imageViewId);
								startActivity(intent);
							}else{
								if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(FINALVIEW)){
									String finalViewId = scrollViewObject.buttons.get(position).title;
									Intent intent = new Intent(ScrollView.this, FinalView.class);
									intent.putExtra(TITLE, finalViewId);
									startActivity(intent);
								}else{									 
									if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(SUPERMAP)){
										String superMapId = scrollViewObject.buttons.get(position).title;
										Intent intent = new Intent(ScrollView.this, SuperMap.class);
										intent.putExtra(TITLE, superMapId);
										startActivity(intent);
									}else{
										// Advert records analytics under its key, looks up its
										// screen-data entry and opens the advert link externally.
										// A lookup exception is only printed.
										if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(ADVERT)){
											String advertId = scrollViewObject.buttons.get(position).title;
											addToAnalytics(advertId);
											RawJsonObjects.ScreensDataReturnObject objectCurrent = null;
											try {
												objectCurrent = RawJsonParser.getItemFromScreenData(Loader.json, advertId);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											RawJsonObjects.Advert advert = objectCurrent.AD;
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(advert.link));
											startActivity(i);
										}else{
											if (scrollViewObject.buttons.get(position).destination.equalsIgnoreCase(POSTCARD)){
												String postcardId = scrollViewObject.buttons.get(position).title;
												Intent intent = new Intent(ScrollView.this, PostCard.class);
												intent.putExtra(TITLE, postcardId);
												startActivity(intent);
											}
										}
									}
								}
							}
						}
					}
				}
			});
			// The button is attached with the 50 dp height parameters built above.
			ll.addView(tempButton, params);
		}
	}
	
	/**
	 * Downloads and decodes an image over HTTP on the calling thread, so it is called only from
	 * IMAGE's background step here. The nested finally blocks close the stream and then
	 * disconnect, even if decoding throws. An IOException gives null, and
	 * BitmapFactory.decodeStream also returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
	
	/**
	 * Reports a banner tap. BannerClick is built on the UI thread from this screen's title and
	 * Loader.regID, and its request runs in the background.
	 */
	public class ClickBanner extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			gen = clickBanner.runBannerClick();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// After an error is shown, no routing happens. On success, routing uses the redirect
			// data GetBanner stored earlier; if no banner was loaded, the tap does nothing.
			if (!Loader.exeption.equalsIgnoreCase("")){
				try {
					Toast.makeText(ScrollView.this, Loader.handleException(ScrollView.this, Loader.exeption), Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Loader.exeption = "";
			}else{
				try {
					if (bannerObject != null)
						doActionAccordingToRedirectCode(bannerObject.redirect, bannerObject.url, bannerObject.node, bannerObject.feedback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			clickBanner = new BannerClick(title, Loader.regID);
		}
	}
	
	/**
	 * Fetches banner data for this screen. A non-null result starts IMAGE with the banner's
	 * image_pad URL; a null result leaves the banner view untouched.
	 */
	public class GetBanner extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			bannerObject = displayBanner.runBannerDisplay();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (bannerObject != null){
				new IMAGE().execute(bannerObject.image_pad);
			}
		}
		
		@Override
		protected void onPreExecute() {
			displayBanner = new BannerDisplay(title, Loader.regID);
		}
	}
	
	/**
	 * Loads the banner bitmap in the background and sets it on the UI thread.
	 */
	public class IMAGE extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			// A failed download clears the banner, because setImageResource(0) removes the image.
			if (bmp != null)
				banner.setImageBitmap(bmp);
			else
				banner.setImageResource(0);
		}
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(String... params) {
			bmp = getBitmapFromURL(params[0]);
			return null;
		}
		
	}

}
