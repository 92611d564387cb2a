/*
 * Shows a weather screen: onCreate sets up the action bar, logs the screen to analytics, binds the
 * layout's views and starts a background task. The task downloads JSON from the URL in
 * Loader.globals.Weather. It reads the current condition, the feels-like temperature and a per-day
 * forecast into parallel lists, then posts the texts to the UI thread. It next downloads four icon
 * bitmaps into fields and posts a second runnable that shows them and picks a background image
 * from the condition text. The package name alone decides whether temperatures are read and
 * labelled in Fahrenheit or Celsius.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.parsers.JsonRequests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubView extends Activity {

	TextView high, low, text1, text2, day1, day2, textDay1, textDay2, textDay3, textDay1Low, textDay1High, textDay2High, textDay3High, textDay2Low, textDay3Low, temp_c, textTemp, condition, textCondition;
	ProgressBar prg;
	/**
	 * weather and feels are written by the background task and read later by UI-thread runnables;
	 * tempo is reused as a scratch value for each text that is set.
	 */
	String Url, cond, weather, feels, tempo;
	/**
	 * Static, so one stream slot is shared by every instance of this class; doInBackground resets
	 * it to null before each request and treats null as the sign that no response arrived.
	 */
	static InputStream is = null;
	FrameLayout frame;
	static JSONObject jObj = null;
	/**
	 * Static holder for the last raw response text, with its lines joined by spaces.
	 */
	static String json = "";
	ImageView imageView1, imageDay1, imageDay2, imageDay3, imageCurrent;
	/**
	 * bmp holds the icon for forecast index 0, shown in imageCurrent, and bmp1 to bmp3 hold those
	 * for indexes 1 to 3; loadBitmap fills them off the UI thread.
	 */
	Bitmap bmp, bmp1, bmp2, bmp3;
	/**
	 * listDay, listHigh, listLow and listCondition (icon URLs) are parallel lists with one entry
	 * per forecast day at the same index.
	 */
	ArrayList<String> listArTime, listStatus, listDay, listDepTime, listTerminal, listLow, listHigh, listCondition, listTemp_c;
	/**
	 * The screen name passed to analytics comes in the "flag" extra, where every caller puts it.
	 */
	String temp, TITLE = "title", title;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The "com.selbelio.dusit" package takes its bar background from a drawable named "bar_top".
		// Every other package uses the shared Loader background.
		if (getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
			getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("bar_top", "drawable", getPackageName())));
		} else {
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}

		super.onCreate(savedInstanceState);
		listTerminal = new ArrayList<String>();
		listCondition = new ArrayList<String>();
		listHigh = new ArrayList<String>();
		listDepTime = new ArrayList<String>();
		listLow = new ArrayList<String>();
		listTemp_c = new ArrayList<String>();
		listArTime = new ArrayList<String>();
		listStatus = new ArrayList<String>();
		listDay = new ArrayList<String>();

		setContentView(R.layout.weather);
		title = getIntent().getStringExtra("flag");
		// getStringExtra gives null when the extra is absent, and that null is passed on as the
		// screen name.
		addToAnalytics(title);
		getActionBar().setIcon(getResources().getIdentifier("btn_home", "drawable", getPackageName()));
		// The title is the weather_title string resource looked up by name and wrapped in a font
		// tag for Html.fromHtml; Loader.actionBarColorText follows a '#', so it must be a hex
		// colour without the hash.
		getActionBar().setTitle(Html.fromHtml("<font color='#" +Loader.actionBarColorText+ "'>"+getString(getResources().getIdentifier("weather_title", "string", getPackageName()))+"</font>"));
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		frame = (FrameLayout) findViewById(R.id.frame);
		imageCurrent = (ImageView) findViewById(R.id.imageCurrent);
		imageDay1 = (ImageView) findViewById(R.id.imageDay1);
		imageDay2 = (ImageView) findViewById(R.id.imageDay2);
		imageDay3 = (ImageView) findViewById(R.id.imageDay3);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		textDay1Low = (TextView) findViewById(R.id.textDay1Low);
		textDay1High = (TextView) findViewById(R.id.textDay1High);
		textDay2High = (TextView) findViewById(R.id.textDay2High);
		textDay2Low = (TextView) findViewById(R.id.textDay2Low);
		textDay3High = (TextView) findViewById(R.id.textDay3High);
		textDay3Low = (TextView) findViewById(R.id.textDay3Low);
		textDay1 = (TextView) findViewById(R.id.textDay1);
		textDay2 = (TextView) findViewById(R.id.textDay2);
		textDay3 = (TextView) findViewById(R.id.textDay3);
		textCondition = (TextView) findViewById(R.id.textCondition);
		textTemp = (TextView) findViewById(R.id.textTemp);
		high = (TextView) findViewById(R.id.textHigh);
		low = (TextView) findViewById(R.id.textLow);
		prg = (ProgressBar) findViewById(R.id.progressBar1);
		// Stays hidden until the task's onPreExecute shows it.
		prg.setVisibility(View.GONE);
		new backgroundLoadListView().execute();
	}
	
	/**
	 * Runs the download and parse off the UI thread. onPreExecute and onPostExecute show and hide
	 * the progress bar around it, while doInBackground pushes each result to the views through
	 * runOnUiThread.
	 */
	public class backgroundLoadListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			prg.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {

			prg.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(Loader.globals.Weather);

			// New lists on each run, so forecast entries from an earlier run are not appended to.
			listTerminal = new ArrayList<String>();
			listCondition = new ArrayList<String>();
			listHigh = new ArrayList<String>();
			listDepTime = new ArrayList<String>();
			listLow = new ArrayList<String>();
			listTemp_c = new ArrayList<String>();
			listArTime = new ArrayList<String>();
			listStatus = new ArrayList<String>();
			listDay = new ArrayList<String>();
			is = null;
			try {
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity httpEntity = response.getEntity();
				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// No response stream was ever obtained
			if (is == null) {
				return null;
			}
			try {

				// Decodes the body as ISO-8859-1, one char per byte, through an 8-char buffer and
				// joins lines with a space; JSON ignores that whitespace, so the lines {"a": and
				// 1} become {"a": 1} with a trailing space.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + " ");
					}
				} finally {
					// Closed in finally so a read error does not leave the stream open.
					is.close();
				}
				json = sb.toString();

				try {

					// Any missing key makes getJSONObject or getString throw JSONException, which
					// skips both UI runnables below and leaves the views as laid out.
					JSONObject jObject = new JSONObject(json);
					JSONObject jCurrent = jObject.getJSONObject("current_observation");
					weather = jCurrent.getString("weather");
					// Only the "com.selbelio.hotelg" package reads Fahrenheit fields. All others
					// read Celsius. The unit symbol added to each value on the UI thread must
					// follow the same rule.
					if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
						feels = jCurrent.getString("feelslike_f");
					} else {
						feels = jCurrent.getString("feelslike_c");
					}
					JSONObject jForecast = jObject.getJSONObject("forecast");
					JSONObject jSimple = jForecast.getJSONObject("simpleforecast");
					JSONArray forecast = jSimple.getJSONArray("forecastday");
					
					// Each forecastday entry adds one item to listDay, listHigh, listLow and
					// listCondition at the same index.
					for (int i = 0; i < forecast.length(); i++) {
						JSONObject actor = forecast.getJSONObject(i);
						JSONObject date = actor.getJSONObject("date");
						String day = date.getString("weekday_short");
						listDay.add(day);
						JSONObject jHigh = actor.getJSONObject("high");
						// This local string hides the high TextView field, so the field is not
						// touched here; the same holds for low below.
						String high = "";
						if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
							high = jHigh.getString("fahrenheit");
						} else {
							high  = jHigh.getString("celsius");
						}
						listHigh.add(high);
						JSONObject jLow = actor.getJSONObject("low");
						String low = "";
						if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
							low = jLow.getString("fahrenheit");
						} else {
							low  = jLow.getString("celsius");
						}
						listLow.add(low);
						String img = actor.getString("icon_url");
						listCondition.add(img);
					}
					// The runnable reads indexes 0 to 3, so the feed must hold at least four
					// forecast days: index 0 fills text1 and text2, and indexes 1 to 3 fill the
					// three day slots.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textTemp.setText(feels + "\u2109");
							} else {
								textTemp.setText(feels + "\u2103");
							}
							textCondition.setText(weather);
							tempo = listHigh.get(0);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								text1.setText(tempo + "\u2109");
							} else {
								text1.setText(tempo + "\u2103");
							}
							tempo = listLow.get(0);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								text2.setText(tempo + "\u2109");
							} else {
								text2.setText(tempo + "\u2103");
							}
							tempo = listHigh.get(1);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay1High.setText(tempo + "\u2109");
							} else {
								textDay1High.setText(tempo + "\u2103");
							}
							tempo = listHigh.get(2);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay2High.setText(tempo + "\u2109");
							} else {
								textDay2High.setText(tempo + "\u2103");
							}
							tempo = listHigh.get(3);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay3High.setText(tempo + "\u2109");
							} else {
								textDay3High.setText(tempo + "\u2103");
							}
							tempo = listLow.get(1);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay1Low.setText(tempo + "\u2109");
							} else {
								textDay1Low.setText(tempo + "\u2103");
							}
							tempo = listLow.get(2);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay2Low.setText(tempo + "\u2109");
							} else {
								textDay2Low.setText(tempo + "\u2103");
							}
							tempo = listLow.get(3);
							if (getPackageName().equalsIgnoreCase("com.selbelio.hotelg")) {
								textDay3Low.setText(tempo + "\u2109");
							} else {
								textDay3Low.setText(tempo + "\u2103");
							}
							tempo = listDay.get(1);
							textDay1.setText(tempo);
							tempo = listDay.get(2);
							textDay2.setText(tempo);
							tempo = listDay.get(3);
							textDay3.setText(tempo);
						}
					});
					// The texts are posted before the icons download, so they can show while the
					// four blocking downloads run.
					try {

						// Downloads run one after another; an exception stops the rest, and the
						// later bmp fields keep their earlier values, null on a first run.
						URL url = new URL(listCondition.get(0));
						bmp = loadBitmap(url);
						URL url1 = new URL(listCondition.get(1));
						bmp1 = loadBitmap(url1);
						URL url2 = new URL(listCondition.get(2));
						bmp2 = loadBitmap(url2);
						URL url3 = new URL(listCondition.get(3));
						bmp3 = loadBitmap(url3);

					} catch (MalformedURLException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageCurrent.setImageBitmap(bmp);
							imageDay1.setImageBitmap(bmp1);
							imageDay2.setImageBitmap(bmp2);
							imageDay3.setImageBitmap(bmp3);
							// Maps the condition text to a background by exact, case-insensitive
							// match; a value in none of the lists, such as Light Rain, leaves the
							// frame background unchanged.
							if (weather.equalsIgnoreCase("Cloudy") || weather.equalsIgnoreCase("Partly Sunny") || weather.equalsIgnoreCase("Overcast") || weather.equalsIgnoreCase("Mostly Cloudy") || weather.equalsIgnoreCase("Fog")) {
								frame.setBackgroundResource(R.drawable.cloudw);
							} else if (weather.equalsIgnoreCase("Sunny") || weather.equalsIgnoreCase("Clear")) {
								frame.setBackgroundResource(R.drawable.sunnw);
							} else if (weather.equalsIgnoreCase("Partly Cloudy") || weather.equalsIgnoreCase("Mostly Sunny") || weather.equalsIgnoreCase("Scattered Clouds") || weather.equalsIgnoreCase("Haze")) {
								frame.setBackgroundResource(R.drawable.goodw);
							} else if (weather.equalsIgnoreCase("Thunderstorms") || weather.equalsIgnoreCase("Thunderstorm") || weather.equalsIgnoreCase("Unknown") || weather.equalsIgnoreCase("Rain") || weather.equalsIgnoreCase("Chance of Thunderstorms") || weather.equalsIgnoreCase("Chance of Thunderstorm") || weather.equalsIgnoreCase("Chance of Rain")) {
								frame.setBackgroundResource(R.drawable.rainw);
							} else if (weather.equalsIgnoreCase("Snow") || weather.equalsIgnoreCase("Sleet") || weather.equalsIgnoreCase("Freezing Rain") || weather.equalsIgnoreCase("Flurries") || weather.equalsIgnoreCase("Chance of Flurries") || weather.equalsIgnoreCase("Chance of Snow") || weather.equalsIgnoreCase("Chance of Sleet") || weather.equalsIgnoreCase("Chance of Freezing Rain")) {
								frame.setBackgroundResource(R.drawable.badw);
							}
						}
					});
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}
	}
	
	/**
	 * Stamps the screen name with the current local time as yyyy-MM-dd HH:mm:ss on a 24-hour clock
	 * and hands both to JsonRequests to record in Loader.analytics; a JSONException is only
	 * logged.
	 */
	private void addToAnalytics(String node){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStamp = df.format(Calendar.getInstance().getTime());
		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks on a network read, so it must run off the UI thread as doInBackground does.
	 * BitmapFactory returns null for data it cannot decode, and the stream is closed even if
	 * decoding throws.
	 */
	private static Bitmap loadBitmap(URL url) throws IOException {
		InputStream in = url.openConnection().getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
