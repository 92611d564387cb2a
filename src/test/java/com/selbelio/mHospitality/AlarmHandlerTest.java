/*
 * Sends an explicit broadcast to AlarmHandler with a title and a new time. It drains the main
 * looper so the receiver runs, then reads notification id 1 back from the shadow
 * NotificationManager and checks that its content title combines both extras.
 */
package com.selbelio.mHospitality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The reminder alarm: AlarmHandler posts notification 1 with the request's title and new time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlerTest {

    @Test
    public void reminderPostsNotificationWithTitleAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent(context, AlarmHandler.class);
        alarm.putExtra("title", "Wake-up call");
        alarm.putExtra("newtime", "07:30");
        context.sendBroadcast(alarm);
        // sendBroadcast only queues the intent; idling the main looper delivers it to
        // AlarmHandler.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under id 1, which the next line turns into a
        // failure.
        Notification n = Shadows.shadowOf(manager).getNotification(1);
        assertNotNull(n);
        assertEquals("This is a reminder for use Wake-up call at 07:30",
                Shadows.shadowOf(n).getContentTitle().toString());
    }
}
