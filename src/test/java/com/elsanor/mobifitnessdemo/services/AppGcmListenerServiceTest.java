/*
 * Feeds push payloads to the push listener service and follows each one to the screen it opens.
 * push builds the payload, targets turns the service's static task stack into class names, and
 * notifications gives the manager whose Robolectric shadow holds what was posted. The tests cover
 * a news push from start to end, the screen stack chosen for each push type including a malformed
 * club id, and which messages are dropped or shown as plain messages.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppGcmListenerServiceTest extends AppTest {

    /**
     * Reads the arguments as key, value, key, value. push("type", "news") gives the single entry
     * type=news, and push() gives an empty Bundle. An odd count throws
     * ArrayIndexOutOfBoundsException when it reads the value after the last key.
     */
    private static Bundle push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the class name of each intent in the stack for this push type, in stack order, so
     * index 0 is the root screen.
     */
    private static String[] targets(int type, Bundle data) {
        Intent[] intents = AppGcmListenerService.getTaskStackBuilder(RuntimeEnvironment.getApplication(), type, data).getIntents();
        String[] names = new String[intents.length];
        for (int i = 0; i < intents.length; i++) names[i] = intents[i].getComponent().getClassName();
        return names;
    }

    @Test
    public void newsPushIsCountedShownAndItsTapOpensTheNews() {
        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        service.onMessageReceived("sender", push("type", "news", "message", "The new pool is open", "newsId", "1"));

        // The counter is read straight after the call but the notification is waited for. So the
        // count must already be set when onMessageReceived returns, while the notification may be
        // posted later.
        assertEquals(1, Prefs.getUnreadNotificationCount());
        waitUntil(() -> shadowOf(notifications()).size() == 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("The new pool is open", shadowOf(shown).getContentText());

        // The tap opens SplashActivity, not the news screen. The news screen is expected to be the
        // activity the splash starts next, and it must carry news id 1 as a long.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        assertEquals(1L, details.getIntent().getLongExtra("EXTRA_ID", 0));
    }

    @Test
    public void pushTypesRouteToTheirScreens() {
        assertEquals(NotificationsActivity.class.getName(), targets(AppGcmListenerService.PUSH_NOTIFICATION, push())[0]);
        assertEquals(PointsActivity.class.getName(), targets(AppGcmListenerService.PUSH_LOYALTY, push())[0]);
        // For news, the details screen is the second intent, on top of the root screen at index 0.
        assertEquals(NewsDetailsActivity.class.getName(), targets(AppGcmListenerService.PUSH_NEWS, push("newsId", "2"))[1]);

        Intent[] schedule = AppGcmListenerService.getTaskStackBuilder(RuntimeEnvironment.getApplication(),
                AppGcmListenerService.PUSH_SCHEDULE_ITEM, push("scheduleItemId", "s7", "clubId", "3")).getIntents();
        assertEquals(ScheduleActivity.class.getName(), schedule[0].getComponent().getClassName());
        assertEquals(3L, schedule[0].getLongExtra("club_id", 0));
        assertEquals(ScheduleItemActivity.class.getName(), schedule[1].getComponent().getClassName());
        assertEquals("s7", schedule[1].getStringExtra("EXTRA_ID"));

        // "12a" does not parse as a number, so the details intent falls back to the stored default
        // club, 2. The valid "3" above lands under club_id on the schedule intent instead.
        Prefs.putLong(R.string.pref_default_club_id, 2L);
        Intent[] badClub = AppGcmListenerService.getTaskStackBuilder(RuntimeEnvironment.getApplication(),
                AppGcmListenerService.PUSH_SCHEDULE_ITEM, push("scheduleItemId", "s7", "clubId", "12a")).getIntents();
        assertEquals(2L, badClub[1].getLongExtra("EXTRA_CLUB_ID", 0));
    }

    @Test
    public void unknownTypeIsAPlainMessageAndEmptyTextIsDropped() {
        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        service.onMessageReceived("sender", push("type", "loyalty", "message", ""));
        service.onMessageReceived("sender", push("message", "no type"));
        // Neither the empty message nor the payload without a type raises the unread count.
        assertEquals(0, Prefs.getUnreadNotificationCount());

        service.onMessageReceived("sender", push("type", "promo", "message", "Hello"));
        waitUntil(() -> shadowOf(notifications()).size() == 1);
        Intent tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // An unknown type such as promo is shown as a plain message. Its tap carries the
        // PUSH_NOTIFICATION type as an int under EXTRA_ID and keeps the payload under data.
        assertEquals(AppGcmListenerService.PUSH_NOTIFICATION, tap.getIntExtra("EXTRA_ID", -1));
        assertTrue(tap.hasExtra("data"));
    }
}
