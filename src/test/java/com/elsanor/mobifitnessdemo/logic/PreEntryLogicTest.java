/*
 * Loads a class from a club at UTC+5 and checks cancellation around a cutoff measured in hours
 * before the start. A cutoff one hour below the hours remaining allows cancellation. A cutoff one
 * hour above, or no cutoff at all, refuses it.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreEntryLogicTest extends TimetableAppTest {

    @Test
    public void cancellationClosesTheGivenHoursBeforeTheStartInTheClubsZone() {
        startAtHome(1);
        ZoneOffset ural = ZoneOffset.of("+05:00");
        String id = classId("c3a", "+05:00", 1);
        ScheduleItem[] loaded = new ScheduleItem[1];
        ScheduleService.getInstance().getItem(id, 3).subscribe(item -> loaded[0] = item);
        waitUntil(() -> loaded[0] != null);

        // The start is built as tomorrow at 08:00 in the club's own offset, so hoursLeft does not
        // depend on the device zone.
        OffsetDateTime start = OffsetDateTime.of(LocalDate.now(ural).plusDays(1), LocalTime.of(8, 0), ural);
        // toHours truncates, and the one-hour margins on each side keep both checks clear of the
        // boundary. For example, 30 hours left makes a cutoff of 29 allowed and 31 refused.
        int hoursLeft = (int) Duration.between(OffsetDateTime.now(), start).toHours();
        assertTrue(PreEntryLogic.isCancellationAvailable(loaded[0], hoursLeft - 1));
        assertFalse(PreEntryLogic.isCancellationAvailable(loaded[0], hoursLeft + 1));
        // With a null cutoff, cancellation is reported as unavailable.
        assertFalse(PreEntryLogic.isCancellationAvailable(loaded[0], null));
    }
}
