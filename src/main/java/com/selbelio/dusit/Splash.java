/*
 * Splash screen that seeds shared display settings in Loader, schedules a repeating analytics
 * broadcast, loads saved credentials and, after a 3-second delay, reads theme_config.json from
 * assets and fetches hotel settings in ParseJSON. Once that finishes it checks Google Play
 * Services, gets the GCM registration id, and then either advertises the device and opens Main,
 * or, when launched from a push carrying a "notificationflag" extra, reports the opened message
 * and dispatches on the redirect code. The dispatcher chains AsyncTasks (login test, login,
 * request show, voucher use, new-time reply). Each task stores its result in an activity field
 * that the next task's onPostExecute reads, so they must run in that order. Shared state lives in
 * static Loader fields and in the "dusit" SharedPreferences.
 */
package com.selbelio.dusit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selbelio.mHospitality.AlarmHandler;
import com.selbelio.mHospitality.AnalyticsHandler;
import com.selbelio.mHospitality.InternetStatus;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.ScreenReceiverService;
import com.selbelio.mHospitality.layouts.ImgView;
import com.selbelio.mHospitality.layouts.PostCard;
import com.selbelio.mHospitality.layouts.SingleService;
import com.selbelio.mHospitality.layouts.SubView;
import com.selbelio.mHospitality.layouts.SuperMap;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;
import com.selbelio.mHospitality.services.ConsumeVoucher;
import com.selbelio.mHospitality.services.HotelSettings;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;
import com.selbelio.mHospitality.services.MessageOPEN;
import com.selbelio.mHospitality.services.NewTime;
import com.selbelio.mHospitality.services.RequestShow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity; most of its work runs in the inner AsyncTasks, which read and write the fields
 * below instead of passing results as parameters.
 */
public class Splash extends Activity {

    ImageView imageView1;
    Handler handler;
    /**
     * Request code handed to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Keys in the "dusit" preferences for the saved credentials; checkIfUserIsLoggedIn reads them
     * and login2 writes them after a successful login.
     */
    public static String USERNAME = "username", PASSWORD = "password";
    /**
     * FLAG, ID and TITLE are intent-extra keys; most of the rest are FLAG values sent to
     * SingleService, and some double as the service titles that redirect "10" matches
     * case-insensitively.
     */
    String FLAG = "flag", ID = "id", RESERVATION = "reservation",
            RESERVATION_SPA = "reservationspa",
            RESERVATION_RESTAURANT = "reservationrestaurant",
            RESERVATION_ALL = "reservationall", MESSAGES = "messages",
            FEEDBACK = "feedback", FEEDBACKGEN = "feedbackgen",
            ROOMSERVICE = "roomservice", BOOK = "book", BOOK_URL = "bookurl",
            NO = "no", FINALVIEW = "FinalView", SCROLLVIEW = "ScrollView",
            SERVICE = "Service", IMGVIEW = "ImgView", SUPERMAP = "SuperMap",
            ADVERT = "Advert", POSTCARD = "postcard", CHECKIN = "checkin",
            WEATHER = "weather", WAKEUP = "wakeup", AMENITY = "amenity",
            TURNDOWN = "turndown", CLEANING = "cleaning",
            MAINTENANCE = "maintenance", EARLYCO = "earlyco",
            AUTOREGISTER = "auto_register", TITLE = "title";
    /**
     * Built in ParseJSON's background step from the hotel id in the asset config.
     */
    HotelSettings hotelSetingsService;
    /**
     * Gathered in onCreate and sent to the server by the Advertise task when it builds its
     * request.
     */
    String macAddress, hardwareVersion, softwareVersion;
    com.selbelio.mHospitality.services.Advertise advertise;
    WifiManager wifiManager;
    WifiInfo wInfo;
    /**
     * loginObject serves the normal dialog login (login2); loginObjectPush serves the alarm flow
     * (Login2AfterPush). Both are built with the csrf of their own preceding login test.
     */
    Login loginObject, loginObjectPush;
    Objects.Generic gen, generic;
    /**
     * loginAttempt is filled by login1 and loginAttemptPush by Login1AfterPush; their csrf feeds
     * the matching Login. log and logPush hold the login replies.
     */
    Objects.LoginAttempt loginAttempt, loginAttemptPush, log, logPush;
    /**
     * Point at the fields of the last login dialog built; login2 reads them again after the server
     * accepts the login, so they must still be that dialog's fields.
     */
    EditText userText;
    EditText passText;
    NewTime time;
    ConsumeVoucher consume;
    /**
     * The redirect code and id come from the launch intent's "notificationflag" and "id" extras
     * and stay null when the activity was not started from a push; screens_data is taken from the
     * config in ParseJSON.
     */
    String PUSHNOTIFICATIONREDIRECT, PUSHNOTIFICATIONID, screens_data;
    /**
     * reqShow is created by redirect "13" or "14" and run by Show, which stores the server's item
     * in itemShow.
     */
    RequestShow reqShow;
    Objects.RequestShowItem itemShow;
    /**
     * Built and run in PushMessageOpen's background step to tell the server which push was opened.
     */
    MessageOPEN openPush;
    Objects.CampainMessageOpen openMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These Loader defaults must be set before any other screen opens because other screens
        // read them; ParseJSON later overwrites mainColor with "#FFFFFF".
        Loader.actionBarColorText = "FFFFFF";
        Loader.mainColor = "#88FFFFFF";
        Loader.actionBar_background = new ColorDrawable(
                Color.parseColor("#FFFFFF"));
        Loader.feedbackQuestionCategories = "000000";
        Loader.textColor = Color.parseColor("#000000");
        Loader.finalViewColor = Color.parseColor("#FFFFFF");
        Loader.finalViewBgTextColor = Color.parseColor("#BB000000");
        // Map Opening coordinates and zoom level
        Loader.superMapLat = 14.548496;
        Loader.superMapLon = 121.026033;
        Loader.zoomLvl = 11;

        // Action string kept in Loader for push-related intents.
        Loader.PUSH_FILTER = "com.selbelio.action_mHospitality";
        // The theme is applied before setContentView so the splash layout inflates with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        setContentView(R.layout.splash);
        // Starts ScreenReceiverService on every launch of the splash.
        startService(new Intent(this, ScreenReceiverService.class));

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Finds the "splash" drawable by name at runtime; getIdentifier returns 0 when no such
        // resource exists.
        imageView1.setImageResource(getResources().getIdentifier("splash",
                "drawable", getPackageName()));
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Connection info is read once here; macAddress is taken from it further down.
        wInfo = wifiManager.getConnectionInfo();

        try {
            // Creates a new in-memory analytics object on each launch; addToAnalytics appends
            // screens to it. If creation throws, Loader.analytics keeps its previous value.
            Loader.analytics = JsonRequests.createNewAnalyticsObject();
        } catch (JSONException e2) {
            e2.printStackTrace();
        } // ...create the Analytics Object

        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent mNotificationReceiverIntent = new Intent(Splash.this,
                AnalyticsHandler.class);
        // Request code 0 with no flags yields the same PendingIntent on every launch, so
        // AlarmManager replaces the earlier schedule instead of adding another.
        PendingIntent mNotificationReceiverPendingIntent = PendingIntent
                .getBroadcast(Splash.this, 0, mNotificationReceiverIntent, 0);
        // First broadcast to AnalyticsHandler fires 300000 ms (5 minutes) from now, then repeats
        // every 5 minutes, waking the device if needed.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
                .getInstance().getTimeInMillis()
                + 300000, 300000,
                mNotificationReceiverPendingIntent);

        // Must be assigned before checkIfUserIsLoggedIn, which reads from it.
        Loader.settings = getSharedPreferences("dusit", 0);

        // Both fields become "" when nothing is saved; across this class an empty Loader.username
        // is the only test for "no user".
        checkIfUserIsLoggedIn();
        // Get hardware version e.g HTC desire123
        hardwareVersion = Build.MANUFACTURER + " " + Build.MODEL;
        // Get software version e.g android 2.2, 2.3
        softwareVersion = Build.VERSION.RELEASE;
        // Sent to the server by Advertise together with the build strings above.
        macAddress = wInfo.getMacAddress();
        // Writing the parser to run 3 seconds later
        handler = new Handler();
        // Posted on the main-thread handler, so the splash layout shows for at least 3000 ms
        // before the config is read and the rest of the start-up chain runs.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new ParseJSON().execute();
            }
        }, 3000);

    }

    // Check if Google Playservices is installed in Device or not
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows Google's resolution dialog and
        // leaves the activity open; any other error finishes it. In both failure cases ParseJSON
        // stops the start-up chain there.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    // Retrieves the saved credentials of the user (if any), without
    // verifying them against the server.
    private void checkIfUserIsLoggedIn() {
        // A missing key yields "", which the dispatcher treats as "not logged in" and answers with
        // the login dialog flow.
        Loader.username = Loader.settings.getString(USERNAME, "");
        Loader.password = Loader.settings.getString(PASSWORD, "");
    }

    // Call an activity (or dialog) according to the redirect code.
    private void doActionAccordingToRedirectCode(String redirect, String url,
            String node, String feedback) throws JSONException {
        // Codes are compared as strings, ignoring case. A code that matches no branch starts
        // nothing, and the splash stays on screen.
        if (redirect.equalsIgnoreCase("0")) {
            // Code "0" opens Main without checking connectivity or login.
            Intent intent = new Intent(Splash.this, Main.class);
            startActivity(intent);
        } else if (redirect.equalsIgnoreCase("1")) {

            // Most codes follow this pattern: offline means a toast and finish. With no saved
            // user, login1 runs, shows the login dialog, and login2 calls this method again with
            // the same code once the login succeeds. Otherwise SingleService opens with the FLAG
            // value for the code. For example, code "7" with a saved user opens SingleService with
            // FLAG "reservationspa".
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, RESERVATION_ALL);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("7")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, RESERVATION_SPA);
                    startActivity(intent);
                }

            }
        } else if (redirect.equalsIgnoreCase("8")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, RESERVATION_RESTAURANT);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("9")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, RESERVATION);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("2")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, ROOMSERVICE);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("3")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, FEEDBACK);
                    // The feedback argument, which both callers fill with the push id, becomes the
                    // ID extra for the feedback screen.
                    intent.putExtra(ID, feedback);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("4")) {
            // Code "4" opens the booking address from the parsed config with ACTION_VIEW;
            // Loader.globals must already be set by ParseJSON.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(Loader.globals.booking));
            startActivity(i);
        } else if (redirect.equalsIgnoreCase("5")) {
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                } else {
                    Intent intent = new Intent(Splash.this, SingleService.class);
                    intent.putExtra(FLAG, MESSAGES);
                    startActivity(intent);
                }
            }
        } else if (redirect.equalsIgnoreCase("6")) {
            // Codes "6" and "12" open url. Both callers pass PUSHNOTIFICATIONID as url, so the
            // push id itself is treated as the address.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (redirect.equalsIgnoreCase("10")) {
            // Code "10" looks up the node (again the push id) in the loaded config. The first
            // non-null field decides the screen, tested in this order: AD, FINALVIEW, IMGVIEW,
            // MAP, PC, SCROLLVIEW, SERVICE.
            RawJsonObjects.ScreensDataReturnObject item = RawJsonParser
                    .getItemFromScreenData(Loader.json, node);
            if (item.AD != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(item.AD.link));
                startActivity(i);
            } else if (item.FINALVIEW != null) {
                Intent intent = new Intent(Splash.this,
                        FinalView.class);
                // The target screen receives the node name under TITLE.
                intent.putExtra(TITLE, node);
                startActivity(intent);
            } else if (item.IMGVIEW != null) {
                Intent intent = new Intent(Splash.this, ImgView.class);
                intent.putExtra(TITLE, node);
                startActivity(intent);
            } else if (item.MAP != null) {
                Intent intent = new Intent(Splash.this, SuperMap.class);
                intent.putExtra(TITLE, node);
                startActivity(intent);
            } else if (item.PC != null) {
                Intent intent = new Intent(Splash.this, PostCard.class);
                intent.putExtra(TITLE, node);
                startActivity(intent);
            } else if (item.SCROLLVIEW != null) {
                Intent intent = new Intent(Splash.this, ScrollView.class);
                intent.putExtra(TITLE, node);
                startActivity(intent);
            } else if (item.SERVICE != null) {
                // Every SERVICE target, even those that need no login, requires a connection.
                if (!InternetStatus.getInstance(this).isOnline(this)) {
                    Toast.makeText(Splash.this, R.string.no_internet,
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The service title is matched against the FLAG constants. Checkin skips the
                    // login check, and weather opens SubView with the node itself as FLAG. A title
                    // that matches none of them starts nothing.
                    if (item.SERVICE.title.equalsIgnoreCase(FEEDBACK)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            // The screen is recorded in the analytics object only on the paths
                            // that actually open it.
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, FEEDBACK);
                            intent.putExtra(ID, feedback);
                            startActivity(intent);
                        }
                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(WEATHER)) {

                        Intent intent = new Intent(Splash.this, SubView.class);
                        intent.putExtra(FLAG, node);
                        startActivity(intent);

                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(CHECKIN)) {
                        addToAnalytics(node);
                        Intent intent = new Intent(Splash.this,
                                SingleService.class);
                        intent.putExtra(FLAG, CHECKIN);
                        startActivity(intent);

                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(WAKEUP)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, WAKEUP);
                            startActivity(intent);

                        }
                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(ROOMSERVICE)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, ROOMSERVICE);
                            startActivity(intent);

                        }

                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(RESERVATION)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);

                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, RESERVATION);
                            startActivity(intent);
                        }

                    }

                    else if (item.SERVICE.title
                            .equalsIgnoreCase(RESERVATION_SPA)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, RESERVATION_SPA);
                            startActivity(intent);
                        }
                    }

                    else if (item.SERVICE.title
                            .equalsIgnoreCase(RESERVATION_RESTAURANT)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, RESERVATION_RESTAURANT);
                            startActivity(intent);
                        }
                    }

                    else if (item.SERVICE.title
                            .equalsIgnoreCase(RESERVATION_ALL)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, RESERVATION_ALL);
                            startActivity(intent);
                        }

                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(AMENITY)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, AMENITY);
                            startActivity(intent);
                        }

                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(TURNDOWN)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, TURNDOWN);
                            startActivity(intent);
                        }
                    } else if (item.SERVICE.title.equalsIgnoreCase(CLEANING)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, CLEANING);
                            startActivity(intent);
                        }
                    }

                    else if (item.SERVICE.title
                            .equalsIgnoreCase(MAINTENANCE)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, MAINTENANCE);
                            startActivity(intent);
                        }
                    }

                    else if (item.SERVICE.title.equalsIgnoreCase(EARLYCO)) {
                        if (Loader.username.equalsIgnoreCase("")) {
                            login_register_dialog();
                        } else {
                            addToAnalytics(node);
                            Intent intent = new Intent(Splash.this,
                                    SingleService.class);
                            intent.putExtra(FLAG, EARLYCO);
                            startActivity(intent);
                        }
                    }
                }

            }
        } else if (redirect.equalsIgnoreCase("11")) {
            // Consume the voucher of the push
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Code "11" consumes the voucher named by the push id; Consume then shows a toast
                // and finishes whatever the server replies.
                consume = new ConsumeVoucher(PUSHNOTIFICATIONID);
                new Consume().execute();
            }

        } else if (redirect.equalsIgnoreCase("12")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (redirect.equalsIgnoreCase("13")) {
            // Hospitality Alarms
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Code "13" runs the chain Login1AfterPush, then Login2AfterPush if a login is
                // needed, then Show, which schedules the alarm or asks about a new time.
                reqShow = new RequestShow(PUSHNOTIFICATIONID);
                new Login1AfterPush().execute();
            }

        }

        else if (redirect.equalsIgnoreCase("14")) {
            // Hospitality Alarms, offering a login if no user is saved
            if (!InternetStatus.getInstance(this).isOnline(this)) {
                Toast.makeText(Splash.this, R.string.no_internet,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                // With no saved user, login1's dialog flow is started as well; the request chain
                // below starts in both cases.
                if (Loader.username.equalsIgnoreCase("")) {
                    login_register_dialog();
                }

                reqShow = new RequestShow(PUSHNOTIFICATIONID);
                new Login1AfterPush().execute();

            }

        }
    }

    /**
     * Shows the proposed time item.newtime. Yes or No sends that answer for this push id through
     * newTime1, which finishes the activity once the call returns.
     */
    private void newTimeDialog(Objects.RequestShowItem item) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                Splash.this);
        String message = getResources().getString(R.string.new_time_change)
                + "\n" + getResources().getString(R.string.new_time) + " "
                + item.newtime + "\n\n"
                + getResources().getString(R.string.change_time);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(
                getResources().getString(R.string.toggleNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        time = new NewTime(PUSHNOTIFICATIONID, "no");
                        new newTime1().execute();
                    }
                });
        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.toggleYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        time = new NewTime(PUSHNOTIFICATIONID, "yes");
                        new newTime1().execute();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Timestamps use a 24-hour "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone. If
     * adding the screen throws, it is logged and the screen goes unrecorded.
     */
    private void addToAnalytics(String node) {
        // ...Add this screen to the analytics object in memory
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String timeStamp = dateTimeFormat.format(Calendar.getInstance()
                .getTime());
        try {
            JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node,
                    timeStamp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The dialog is not shown right away: login1 first runs a login test in the background and
     * shows the dialog only when its nor is "0".
     */
    private void login_register_dialog() {
        new login1().execute();
    }

    /**
     * Returns true if either value is empty. For example, ("guest", "") gives true, and the caller
     * shows a toast instead of logging in. Null arguments would throw.
     */
    private boolean checkIfNull(String username, String password) {
        if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Needs loginAttempt from login1 for the csrf, so it is only called from login1's
     * onPostExecute.
     */
    private void createDialogLogin() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_login, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                Splash.this);
        builder.setView(view);
        userText = (EditText) view.findViewById(R.id.editText1);
        passText = (EditText) view.findViewById(R.id.editText2);
        TextView register_text = (TextView) view
                .findViewById(R.id.register_text);
        // Button labels are looked up by resource name at runtime.
        builder.setTitle(getResources().getString(R.string.login_register_text))
                .setPositiveButton(
                        getResources().getText(
                                getResources().getIdentifier("login_btn",
                                        "string", getPackageName())),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The dialog closes before validation, so after the
                                // "missing_user_pass" toast the user must trigger the action again
                                // to get a new dialog.
                                dialog.cancel();
                                if (checkIfNull(userText.getText().toString(),
                                        passText.getText().toString()))
                                    Toast.makeText(
                                            Splash.this,
                                            getResources()
                                                    .getIdentifier(
                                                            "missing_user_pass",
                                                            "string",
                                                            getPackageName()),
                                            Toast.LENGTH_LONG).show();
                                else {
                                    // Combines the typed credentials with the csrf from the
                                    // preceding login test, the hotel id from the config and the
                                    // GCM registration id.
                                    loginObject = new Login(userText.getText()
                                            .toString(), passText.getText()
                                            .toString(), loginAttempt.csrf,
                                            Loader.globals.hotelId, "android",
                                            Loader.regID);
                                    new login2().execute();

                                }
                            }
                        })
                .setNegativeButton(
                        getResources().getText(
                                getResources().getIdentifier("btn_cancel",
                                        "string", getPackageName())),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        });
        final android.app.AlertDialog alert = builder.create();
        // The listener is attached after create() so it can cancel this same dialog instance
        // before opening self-registration.
        register_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.cancel();
                Intent intent = new Intent(Splash.this, SingleService.class);
                intent.putExtra(FLAG, AUTOREGISTER);
                startActivity(intent);
            }
        });
        alert.show();
    }

    /**
     * Has only a Yes button, which opens Main; the splash itself is not finished here.
     */
    private void informUserToGoToMyRequest() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                Splash.this);
        String message = getResources().getString(
                R.string.go_to_my_requests);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.toggleYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Intent intent = new Intent(Splash.this, Main.class);
                        startActivity(intent);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reuses the login layout but hides both registration views, because this login only serves
     * the alarm flow.
     */
    private void informUserToLoginToSetAlarm() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_login, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                Splash.this);
        builder.setView(view);
        userText = (EditText) view.findViewById(R.id.editText1);
        passText = (EditText) view.findViewById(R.id.editText2);
        TextView register_text = (TextView) view
                .findViewById(R.id.register_text);
        TextView register_tag = (TextView) view
                .findViewById(R.id.register_tag);
        register_text.setVisibility(View.GONE);
        register_tag.setVisibility(View.GONE);
        builder.setTitle(
                getResources().getString(R.string.login_for_alarm))
                .setPositiveButton(
                        getResources().getText(
                                getResources().getIdentifier("login_btn",
                                        "string", getPackageName())),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                if (checkIfNull(userText.getText().toString(),
                                        passText.getText().toString()))
                                    Toast.makeText(
                                            Splash.this,
                                            getResources()
                                                    .getIdentifier(
                                                            "missing_user_pass",
                                                            "string",
                                                            getPackageName()),
                                            Toast.LENGTH_LONG).show();
                                else {
                                    // Uses loginAttemptPush's csrf, which Login1AfterPush fetched,
                                    // not the one from the normal dialog flow.
                                    loginObjectPush = new Login(userText
                                            .getText().toString(), passText
                                            .getText().toString(),
                                            loginAttemptPush.csrf,
                                            Loader.globals.hotelId, "android",
                                            Loader.regID);
                                    // Login2AfterPush always goes on to Show, whatever the login
                                    // reply.
                                    new Login2AfterPush().execute();

                                }
                            }
                        })
                .setNegativeButton(
                        getResources().getText(
                                getResources().getIdentifier("btn_cancel",
                                        "string", getPackageName())),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                // Cancelling leaves the alarm unset and opens Main.
                                Intent intent = new Intent(Splash.this, Main.class);
                                startActivity(intent);
                            }
                        });
        final android.app.AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * onPreExecute creates the HTTP client on the UI thread. doInBackground reads the asset config
     * and calls the hotel-settings service. onPostExecute chooses the next step from the
     * registration id and the launch intent.
     */
    public class ParseJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // If Play Services is missing, nothing further happens: neither Main nor the push
            // dispatcher is reached.
            if (checkPlayServices()) {

                // Getting registration ID
                Loader.projectId = "YOUR_GCM_SENDER_ID";
                // Reset so that the equals("") test below reflects only what GCMRegistrar returns,
                // which is "" when the device has no stored registration.
                Loader.regID = "";
                GCMRegistrar.checkDevice(Splash.this);
                GCMRegistrar.checkManifest(Splash.this);
                Loader.regID = GCMRegistrar.getRegistrationId(Splash.this);
                if (Loader.regID.equals("")) {
                    // Registration runs asynchronously, so Advertise is sent at once with an empty
                    // regID. Push extras are ignored on this path.
                    GCMRegistrar.register(Splash.this, Loader.projectId);
                    new Advertise().execute();
                } else {
                    // Go to main menu or in case of a push, redirect there
                    if (getIntent().hasExtra("notificationflag")) {
                        // The redirect code picks the branch in doActionAccordingToRedirectCode.
                        PUSHNOTIFICATIONREDIRECT = getIntent().getStringExtra(
                                "notificationflag");
                        if (getIntent().hasExtra("notificationflag")) {
                            // getStringExtra returns null when the "id" extra is absent.
                            PUSHNOTIFICATIONID = getIntent().getStringExtra(
                                    "id");
                        }
                        new PushMessageOpen().execute();
                    } else {
                        // The id comes after the first start's advertisement, so the device
                        // advertises it now; Advertise then opens Main.
                        new Advertise().execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // A new client is stored in Loader each time this task runs, before any network call
            // in doInBackground.
            Loader.client = new DefaultHttpClient();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Getting String Data from the asset file
            BufferedReader reader = null;
            try {
                // Lines are joined with a space instead of their newline. For example, "{",
                // "\"a\":1", "}" becomes "{ \"a\":1 } ", which parses the same because whitespace
                // between JSON tokens does not matter.
                reader = new BufferedReader(
                        new InputStreamReader(getAssets().open(
                                "theme_config.json")));

                // read the file line by line until its end
                StringBuilder sb = new StringBuilder();
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    sb.append(mLine + " ");
                }

                Loader.json = sb.toString();

                // Get Globals
                Loader.globals = RawJsonParser.getGlobalsFromRawJson(Loader.json);
                Loader.hotelID = Loader.globals.hotelId;
                Loader.serverUrl = Loader.globals.globalUrl;
                JSONObject object = new JSONObject(Loader.json);
                // getString throws if "screens_data" is missing, which skips the settings call.
                screens_data = object.getString("screens_data");
                hotelSetingsService = new HotelSettings(Loader.globals.hotelId);
                // Runs on the background thread; a null result is replaced by an object of six
                // empty strings so later readers get a non-null value.
                Loader.hotelSettings = hotelSetingsService.runHotelSettings();
                if (Loader.hotelSettings == null)
                    Loader.hotelSettings = new Objects.HotelSetings(
                            "",
                            "",
                            "",
                            "",
                            "", "");
                Loader.mainColor = "#FFFFFF";

            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The asset stream is closed whether or not reading and parsing succeeded.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

    }

    /**
     * The background step runs a login test into loginAttemptPush, and onPostExecute chooses
     * between logging in first and going straight to Show.
     */
    public class Login1AfterPush extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // When nor is not "0", Show runs at once without a login. When it is "0", a login
            // comes first, as below.
            if (loginAttemptPush.nor.equalsIgnoreCase("0")) {
                // Code "14" without a saved user only offers to open Main and skips Show. Code
                // "13" without a user asks for credentials through the alarm login dialog.
                if (PUSHNOTIFICATIONREDIRECT.equalsIgnoreCase("14")) {
                    if (Loader.username.equalsIgnoreCase("")) {
                        informUserToGoToMyRequest();
                    } else {
                        // With a saved user, the stored credentials log in silently using the
                        // fresh csrf.
                        loginObjectPush = new Login(Loader.username,
                                Loader.password, loginAttemptPush.csrf,
                                Loader.globals.hotelId, "android", Loader.regID);
                        new Login2AfterPush().execute();
                    }

                } else {
                    if (Loader.username.equalsIgnoreCase("")) {
                        informUserToLoginToSetAlarm();
                    } else {
                        loginObjectPush = new Login(Loader.username,
                                Loader.password, loginAttemptPush.csrf,
                                Loader.globals.hotelId, "android", Loader.regID);
                        new Login2AfterPush().execute();
                    }

                }

            } else {
                new Show().execute();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            loginAttemptPush = LoginTest.runLoginTest();
            return null;
        }
    }

    public class Login2AfterPush extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {

            // Show runs whatever logPush contains.
            new Show().execute();

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            logPush = loginObjectPush.runLogin();
            return null;
        }
    }

    public class Show extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Status "8" means the reply carries a proposed new time, which goes to the yes/no
            // dialog. Any other status schedules a local alarm at newtime.
            if (itemShow.status.equalsIgnoreCase("8")) {
                newTimeDialog(itemShow);
            } else {
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date day = null;
                try {
                    // The string is read in the device's default time zone; if it does not match
                    // the pattern, the activity finishes and no alarm is set.
                    day = dateTimeFormat.parse(itemShow.newtime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }

                AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent mNotificationReceiverIntent = new Intent(Splash.this,
                        AlarmHandler.class);
                // AlarmHandler receives the request type and time as the "title" and "newtime"
                // extras when the alarm fires.
                mNotificationReceiverIntent.putExtra("title", itemShow.type);
                mNotificationReceiverIntent.putExtra("newtime",
                        itemShow.newtime);
                // The numeric request id is the PendingIntent request code, so each request gets
                // its own alarm. For id "42", scheduling again replaces alarm 42 and
                // FLAG_UPDATE_CURRENT refreshes its extras. A non-numeric id makes parseInt throw.
                PendingIntent mNotificationReceiverPendingIntent = PendingIntent
                        .getBroadcast(Splash.this, Integer.parseInt(itemShow.id),
                                mNotificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A one-shot alarm that wakes the device at the parsed time.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, day.getTime(),
                        mNotificationReceiverPendingIntent);

                Toast.makeText(Splash.this, R.string.notify, Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            itemShow = reqShow.runRequestShow();
            return null;
        }
    }

    public class Consume extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // The toast and finish happen even when runConsume threw and generic was not set.
            Toast.makeText(Splash.this, R.string.use, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                generic = consume.runConsume();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class newTime1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            finish();

        }

        @Override
        protected void onPreExecute() {
            // Cleared before the call so a failed call leaves null instead of a stale reply from
            // Advertise, which shares the same field.
            gen = null;

        }

        @Override
        protected Void doInBackground(Void... params) {
            gen = time.runNewTime();
            return null;
        }
    }

    public class login1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // The dialog appears only when nor is "0"; for any other value the user gets no dialog
            // and no message.
            if (loginAttempt.nor.equalsIgnoreCase("0")) {
                createDialogLogin();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            loginAttempt = LoginTest.runLoginTest();
            return null;
        }
    }

    public class login2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // nor "1" is the only value treated as success here.
            if (log.nor.equalsIgnoreCase("1")) {
                Loader.username = userText.getText().toString();
                Loader.password = passText.getText().toString();
                // commit() writes synchronously, so the credentials are on disk before the
                // original redirect runs again.
                Loader.settings.edit().putString(USERNAME, Loader.username)
                        .putString(PASSWORD, Loader.password).commit();
                try {
                    // Re-runs the dispatcher with the same push code now that Loader.username is
                    // set. For example, a user who arrived with code "2" now reaches SingleService
                    // with FLAG "roomservice".
                    doActionAccordingToRedirectCode(PUSHNOTIFICATIONREDIRECT,
                            PUSHNOTIFICATIONID, PUSHNOTIFICATIONID,
                            PUSHNOTIFICATIONID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shows the server's message text as the failure toast.
                Toast.makeText(Splash.this, log.msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            log = loginObject.runLogin();

            return null;
        }
    }

    public class Advertise extends AsyncTask<Void, Void, Void> {

        /**
         * Main opens whatever the advertise call returned; the splash is not finished here.
         */
        @Override
        protected void onPostExecute(Void result) {

            Intent intent = new Intent(Splash.this, Main.class);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread from values that are already set: regID (possibly "" right
            // after registering), the hotel id from the config, the full locale string such as
            // "en_US" and its country part such as "US".
            advertise = new com.selbelio.mHospitality.services.Advertise("android",
                    Loader.regID, Loader.globals.hotelId, Locale.getDefault()
                            .toString(), softwareVersion, hardwareVersion,
                    Locale.getDefault().getCountry(), macAddress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cleared first so that a JSONException leaves null instead of an earlier reply.
                gen = null;
                gen = advertise.runAdvertise();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class PushMessageOpen extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dispatches on the push code whatever the message-open call returned.
                doActionAccordingToRedirectCode(PUSHNOTIFICATIONREDIRECT,
                        PUSHNOTIFICATIONID, PUSHNOTIFICATIONID,
                        PUSHNOTIFICATIONID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Tells the server which push was opened, identified by the push id and this device's
            // registration id.
            openPush = new MessageOPEN(PUSHNOTIFICATIONID, Loader.regID);
            openMessage = openPush.runMessageOPEN();
            return null;
        }
    }

}
