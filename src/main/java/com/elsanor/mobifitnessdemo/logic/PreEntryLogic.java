/*
 * Answers pre-entry (advance booking) questions for a schedule item: whether the feature applies,
 * where "now" falls in its booking window, and whether it can be cancelled. Most checks return
 * false for a null item; isPreEntryRunning is built from the two window checks rather than reading
 * the item directly.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class PreEntryLogic extends BaseLogic {

    private PreEntryLogic() {
    }

    /**
     * Both the franchise-wide switch and the item's own flag must be on.
     */
    public static boolean isPreEntryEnabled(final FranchiseSettings franchiseSettings, final ScheduleItem scheduleItem) {
        return franchiseSettings != null && scheduleItem != null &&
                franchiseSettings.getFranchise().isPreEntryEnabled() &&
                scheduleItem.isPreEntry();
    }

    public static boolean isPreEntryEnded(final ScheduleItem scheduleItem) {
        // Only a time-limited pre-entry can end, so an item without a limit never reports ended
        // here.
        return scheduleItem != null && scheduleItem.isPreEntryTimeLimited() && scheduleItem.getPreEntryRealEndDate().isBeforeNow();
    }

    public static boolean isPreEntryStartsLater(final ScheduleItem scheduleItem) {
        return scheduleItem != null && scheduleItem.getPreEntryRealStartDate().isAfterNow();
    }

    public static boolean isPreEntryRunning(final ScheduleItem scheduleItem) {
        // Running means the window has opened and has not ended, so an untimed pre-entry that has
        // opened stays running.
        return !isPreEntryStartsLater(scheduleItem) && !isPreEntryEnded(scheduleItem);
    }

    public static boolean isReserved(final ScheduleItem scheduleItem) {
        return scheduleItem != null && scheduleItem.isReserved();
    }

    public static boolean isNotifyEntryStartedNeeded(final ScheduleItem scheduleItem) {
        return scheduleItem != null && scheduleItem.shouldNotifyPreEntryStarted();
    }

    public static boolean isCancellationAvailable(final ScheduleItem scheduleItem, final Integer permittedHours) {
        // Cancellation is open while now is earlier than the class time minus permittedHours; for
        // a class at 18:00 with 3 hours, that means before 15:00. The class time used already
        // accounts for any schedule change, and a null limit blocks cancellation.
        return scheduleItem != null && permittedHours != null && scheduleItem.getRealDateAccountingForChange().minusHours(permittedHours).isAfterNow();
    }

    public static boolean isTemporarilyReserved(final ScheduleItem scheduleItem) {
        return scheduleItem != null && scheduleItem.isTemporarilyReserved();
    }
}
