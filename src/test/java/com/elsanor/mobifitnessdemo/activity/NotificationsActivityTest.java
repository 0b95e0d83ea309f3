/*
 * Drives the notifications inbox under Robolectric, starting from the home screen. The first test
 * feeds a push straight into the GCM listener service, opens the inbox, and checks the listed
 * server messages, the unread counter, the stored last-read id and the drawer badge. The second
 * test loads the inbox online, then builds a new inbox with the stub server unreachable and
 * expects the same two rows.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class NotificationsActivityTest extends HomeScreenAppTest {

    /** A push raises the unread counter; the inbox lists the server's messages newest first and marks them all read. */
    @Test
    public void inboxListsServerMessagesAndClearsUnreadCounter() {
        StartActivity home = reachHome();
        Bundle push = new Bundle();
        push.putString("type", "message");
        push.putString("message", "The pool closes at 20:00 today.");
        // onMessageReceived is called directly on a service built by Robolectric, so no messaging
        // connection is needed; a "message" push must raise the unread count to 1.
        Robolectric.buildService(AppGcmListenerService.class).create().get().onMessageReceived("sender", push);
        assertEquals(1, Prefs.getUnreadNotificationCount());

        clickText(home, "Notifications");
        NotificationsActivity inbox = followStartedActivity(NotificationsActivity.class);
        ListView list = inbox.findViewById(R.id.listView);
        // The adapter fills asynchronously, so the test waits for both rows before reading item 0,
        // which is the newer message.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("The new pool is open.", ((UserNotificationModel) list.getAdapter().getItem(0)).getMessage());
        assertEquals("Welcome to FitDemo! Check the timetable and book your first class.",
                ((UserNotificationModel) list.getAdapter().getItem(1)).getMessage());

        assertEquals(0, Prefs.getUnreadNotificationCount());
        // Opening the inbox also stores 2 as the last read server notification id, next to the
        // counter reset.
        assertEquals(2L, Prefs.getLong(R.string.pref_server_notifications_last_read_id));
        // The drawer row is found through its label, and its parent holds the counter badge, which
        // is hidden once nothing is unread.
        View row = (View) findText(inbox.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment).getView(), "Notifications").getParent();
        assertEquals(View.GONE, row.findViewById(R.id.notificationCounter).getVisibility());
    }

    @Test
    public void inboxShowsTheSavedMessagesWhenTheServerCannotBeReached() {
        StartActivity home = reachHome();
        clickText(home, "Notifications");
        NotificationsActivity inbox = followStartedActivity(NotificationsActivity.class);
        waitUntil(() -> ((ListView) inbox.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        // The server is cut only after the first load, so the second activity depends on what the
        // first one kept.
        StubServer.setUnreachable(true);
        NotificationsActivity offline = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        waitUntil(() -> ((ListView) offline.findViewById(R.id.listView)).getAdapter().getCount() == 2);
    }
}
