/*
 * Checks the reminders MainActivity schedules, with the main looper's clock moved only through
 * later(). The first reminder is not posted at 12 hours. Scheduling again at that point moves it
 * back, and it is then posted with its channel, title, text and tap target. After the posted
 * notifications are cleared, the week's reminder still arrives. The shadow of the notification
 * manager sees exactly what the queued work posts as the clock passes each due time.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** The reminders MainActivity queues on start: after a day and after a week; queuing again replaces. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void remindersArePostedWhenTheirDayComes() throws Exception {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        later(Duration.ofHours(12));
        // Half a day in, the first reminder is not yet due.
        assertNull(notifications.getNotification(9570));
        // queued again at 12 hours: the pending reminders now fall 12 hours later
        main.scheduleNotifications(main.getApplicationContext());
        // 25 hours in, the first 24-hour slot has passed, but after rescheduling the reminder is
        // due at 36 hours, so nothing is posted yet.
        later(Duration.ofHours(13));
        assertNull(notifications.getNotification(9570));
        // 37 hours in, past the rescheduled 36-hour mark, so the reminder is now posted.
        later(Duration.ofHours(12));
        Notification posted = notifications.getNotification(9570);
        assertNotNull(posted);
        assertEquals("updates", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel("updates"));
        assertEquals(main.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.notification_text), posted.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the content PendingIntent shows where a tap on the reminder leads.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Clearing what was posted means the next assertion can only pass on a notification posted
        // after this point.
        manager.cancelAll();
        // Six more days puts the clock at 7 days 13 hours, past a week from the first scheduling
        // and from the second.
        later(Duration.ofDays(6));
        assertNotNull("the week's reminder", notifications.getNotification(9570));
    }

    /**
     * Advances the paused main looper's clock by the duration, running every task that falls due
     * on the way.
     */
    private static void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
