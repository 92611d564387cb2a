package com.selbelio.mHospitality;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

/**
 * Every reminder reuses notification id 1, so a new alarm replaces the one still showing instead
 * of adding another.
 */
public class AlarmHandler extends BroadcastReceiver {

    private static final String TAG = "AlarmNotificationReceiver";
    private static final int MY_NOTIFICATION_ID = 1;
    // notification vibrate variable
    private long[] mVibratePattern = { 0, 200, 200, 300 };  
       
 /* onReceive method, called when recieving an intent from the AlarmManager
  * the intent holds the extras 'title' and 'newtime'
  */

    private PendingIntent mContentIntent;
    // create a new Intent
    private Intent mNotificationIntent;        
    private CharSequence contentTitle, contentText;
    
    @Override
	public void onReceive(Context context, Intent intent)
	{
			    
        // create an instance of a notification builder object 
        Notification.Builder builder;
        
        //Intent to start the main Activity
        mNotificationIntent = new Intent("com.selbelio.action_mHospitality");         
        
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action and request code 0,
        // so only the newest one stays valid.
        mContentIntent = PendingIntent.getActivity(context, 0, mNotificationIntent,
                 PendingIntent.FLAG_CANCEL_CURRENT);
           
       // fill the intent with the extras from the parent intent
       CharSequence date = intent.getStringExtra("title") ;
       CharSequence time = intent.getStringExtra("newtime") ;
       // A missing extra shows up as the word "null" in the text, because string concatenation
       // turns a null into that word.
       contentTitle ="This is a reminder for use "+ date + " at "+ time;
       contentText = contentTitle;
    
		// The vibrate pattern is off/on times in ms: start at once, buzz 200, pause 200, buzz 300.
		builder = new Notification.Builder(context)
		.setSmallIcon(android.R.drawable.stat_sys_warning)
		.setAutoCancel(true)
		.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setContentIntent(mContentIntent)
		.setVibrate(mVibratePattern);

        // Retrieve the notification manager service object
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Pass the notification id and built notification to the notification manager
        mNotificationManager.notify(MY_NOTIFICATION_ID, builder.build());
        
        // Log the notification
        Log.i(TAG, 
                "Sending notification at:" + 
                DateFormat.getDateTimeInstance().format(new Date()));
        
    }      
}
