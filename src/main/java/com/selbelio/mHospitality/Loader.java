/*
 * Holds process-wide state as static fields: login, server, hotel settings, colours, map position,
 * the analytics queue and the push registration id. It also provides the dialog and banner helpers
 * screens use to show messages. Fields are written by other classes and read here. showWelcomeMsg
 * needs mainColor, textColor and username set first. showResult builds its dialog from the
 * DialogType and the status fields, and handleException turns an error code into a user-facing
 * string.
 */
package com.selbelio.mHospitality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class Loader {

	public static String exeption = "";
	public static SharedPreferences settings;
	public static String json;
	public static HttpClient client;
	public static String serverUrl;
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
	// Set before Splash runs too: a push can start the process without it.
	public static String PUSH_FILTER = "com.selbelio.action_mHospitality";
	public static String regID;
	public static String projectId;
	public static int zoomLvl;
	/**
	 * The analytics queue: AnalyticsHandler reads its "events" array and swaps in a fresh object
	 * before each upload.
	 */
	public static JSONObject analytics;
	public static Objects.HotelSetings hotelSettings;
	public static RawJsonObjects.Globals globals;
	public static String username = "";
	public static String password = "";
	public static String mainColor;
	public static int textColor;
	public static boolean SCREEN_ON;
	public static String feedbackQuestionCategories;
	public static String hotelID;
	public static double superMapLon;
	public static double superMapLat;
	public static String actionBarColorText;
	public static ColorDrawable actionBar_background;
	public static int finalViewColor;
	public static int finalViewBgTextColor;

	public enum DialogType {
		DOWN, ERROR
	}

	/**
	 * The button label is looked up by resource name at runtime. If "btn_ok" is absent,
	 * getIdentifier returns 0 and getText throws Resources.NotFoundException.
	 */
	public static void showDialog(Context con, String title) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

		alertDialogBuilder.setMessage(title).setPositiveButton(
				con.getResources().getText(
						con.getResources().getIdentifier("btn_ok", "string",
								con.getPackageName())),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	public static void showWelcomeMsg(Context con, RelativeLayout layout) {
		final TextView text = new TextView(con);
		SCREEN_ON=false;
		// Color.parseColor throws IllegalArgumentException unless mainColor holds a colour string
		// such as "#336699", so mainColor must be set before this call.
		text.setBackgroundColor(Color.parseColor(Loader.mainColor));
		text.setTextColor(Loader.textColor);
		text.setText(con.getText(R.string.wellcome_msg) + " " + Loader.username);
		text.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		text.setPadding(0, 16, 0, 16);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative top margin places the banner above the top of the layout, out of sight. The
		// 500-pixel downward translation then brings it into view.
		layoutParams.topMargin =-160;
		layout.addView(text, layoutParams);

		// slide the message down, then back up once it has arrived
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0,
				500);
		mAnimation.setDuration(2000);
		// setFillAfter keeps the banner at the end position of the slide. Without it, the banner
		// would jump back above the layout before the return animation starts.
		mAnimation.setFillAfter(true);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {


			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// This runs from 500 back to 0, returning the banner to its hidden start. With the
				// first slide, the whole sequence takes 4000 ms.
				TranslateAnimation mAnimation = new TranslateAnimation(
						0, 0, 500, 0);
				mAnimation.setDuration(2000);
				mAnimation.setFillAfter(true);
				text.startAnimation(mAnimation);

			}
		});
		text.startAnimation(mAnimation);
	}

	/**
	 * DOWN offers Call and Email buttons that use status.phone and status.email. ERROR offers only
	 * OK. In both cases status.msg is the message and the dialog is shown at once.
	 */
	public static void showResult(final Context con, final Objects.Generic status,
			DialogType type, final String service) {
		CharSequence title;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

		switch (type) {
		case DOWN:
			title = con.getResources().getText(
					con.getResources().getIdentifier("alert_dialog_title",
							"string", con.getPackageName()));
			alertDialogBuilder
					.setMessage(status.msg)
					.setTitle(title)
					.setIcon(
							Resources.getSystem().getIdentifier(
									"ic_dialog_alert", "drawable",
									"android"));
			alertDialogBuilder
					.setPositiveButton(
							con.getResources().getText(
									con.getResources().getIdentifier(
											"btn_call", "string",
											con.getPackageName())),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// ACTION_CALL places the call directly rather than opening the
									// dialer. For example, a phone of "5551234" becomes the URI
									// "tel:5551234".
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ status.phone));
									con.startActivity(intent);
								}
							});
			alertDialogBuilder
					.setNegativeButton(
							con.getResources().getText(
									con.getResources().getIdentifier(
											"btn_email", "string",
											con.getPackageName())),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Intent intent = new Intent(
											Intent.ACTION_SEND);
									// EXTRA_EMAIL expects a String array, so the single address is
									// wrapped in one.
									intent.putExtra(Intent.EXTRA_EMAIL,
											new String[] { status.email });
									// For example, a service of "Spa" gives the subject "Spa
									// service".
									intent.putExtra(Intent.EXTRA_SUBJECT, service
											+ " service");
									intent.putExtra(Intent.EXTRA_TEXT,
											status.msg);
									// The message/rfc822 type limits the chooser to apps that
									// handle email.
									intent.setType("message/rfc822");
									con.startActivity(Intent.createChooser(
											intent, "Choose an Email client :"));
								}
							});
			break;
		case ERROR:
			title = con.getResources().getText(
					con.getResources().getIdentifier("alert_dialog_title",
							"string", con.getPackageName()));
			alertDialogBuilder
					.setMessage(status.msg)
					.setTitle(title)
					.setIcon(
							Resources.getSystem().getIdentifier(
									"ic_dialog_alert", "drawable",
									"android"));
			alertDialogBuilder
					.setPositiveButton(
							con.getResources().getText(
									con.getResources().getIdentifier(
											"btn_ok", "string",
											con.getPackageName())),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			break;
		default:
			break;
		}

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * The match is case-insensitive and only "INTERNET" maps to issue1. "CLIENT" and every other
	 * code map to issue, and a null error throws NullPointerException.
	 */
	public static String handleException(Context con, String error) {

		if (error.equalsIgnoreCase("CLIENT"))
			error = con.getString(R.string.issue);
		else if (error.equalsIgnoreCase("INTERNET"))
			error = con.getString(R.string.issue1);
		else
			error = con.getString(R.string.issue);

		return error;
	}

}
