package com.selbelio.mHospitality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches and the days since the first one in SharedPreferences. Past both thresholds
 * it asks the guest to rate the app: Rate opens the store page of the package, Later starts the
 * count again, No never asks again.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static String PREFS = "apprater";
	private final static String DONT_SHOW = "dontshowagain";
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String FIRST_LAUNCH = "date_firstlaunch";

	String APP_TITLE;
	String APP_PNAME;

	public AppRater(String appTitle, String appPackageName) {
		APP_TITLE = appTitle;
		APP_PNAME = appPackageName;
	}

	public void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean(DONT_SHOW, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launch_count);

		long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, date_firstLaunch);
		}

		// both thresholds must be passed before the guest is asked
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
			showRateDialog(mContext);
		}
		editor.commit();
	}

	private void showRateDialog(final Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.rate_title, APP_TITLE))
				.setMessage(mContext.getString(R.string.rate_message, APP_TITLE))
				.setPositiveButton(R.string.rate_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								prefs.edit().putBoolean(DONT_SHOW, true).commit();
								mContext.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + APP_PNAME)));
								dialog.dismiss();
							}
						})
				.setNeutralButton(R.string.rate_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// count again from now
								prefs.edit().putLong(LAUNCH_COUNT, 0)
										.putLong(FIRST_LAUNCH, System.currentTimeMillis())
										.commit();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.rate_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								prefs.edit().putBoolean(DONT_SHOW, true).commit();
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
}
