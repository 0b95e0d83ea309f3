/*
 * Exports a booked class to the calendar and checks the insert intent that results. The test first
 * loads the clubs and syncs the user's classes. It then calls Utils.startCalendarInsertEvent from
 * a bare activity and waits for the calendar screen to be started.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.api.services.ClubService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.annaWithClassTomorrow;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.syncMyClasses;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTest {

    @Test
    public void calendarExportInsertsTheClassInClubTime() {
        String id = annaWithClassTomorrow("c1g");
        // A one-element array lets the subscriber lambda set a flag that the wait can read, since
        // captured locals must be effectively final.
        boolean[] clubsLoaded = {false};
        ClubService.getInstance().getClubs().subscribe(clubs -> clubsLoaded[0] = true);
        waitUntil(() -> clubsLoaded[0]);
        syncMyClasses();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.startCalendarInsertEvent(host, id);

        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that the wait found.
        waitUntil(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        // The expected start is 20:30 tomorrow at UTC+3, with "tomorrow" also taken in that
        // offset, so the time is club time whatever the device zone. The event is expected to end
        // one hour later.
        long start = OffsetDateTime.of(LocalDate.now(ZoneOffset.ofHours(3)).plusDays(1), LocalTime.of(20, 30), ZoneOffset.ofHours(3)).toInstant().toEpochMilli();
        assertEquals(Intent.ACTION_INSERT, next[0].getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, next[0].getData());
        assertEquals(start, next[0].getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(start + 3600_000L, next[0].getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Boxing", next[0].getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Tverskaya St. 10", next[0].getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }
}
