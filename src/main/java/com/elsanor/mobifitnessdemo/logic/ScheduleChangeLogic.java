/*
 * Builds the texts shown for a changed schedule item: a short announcement of what changed and a
 * longer description with details. A non-empty server title overrides the announcement; otherwise
 * both texts are chosen by the change type, some through SpellingResHelper and some from plain
 * resources. Types not listed raise a RuntimeException.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import org.joda.time.format.DateTimeFormat;

public class ScheduleChangeLogic extends BaseLogic {

    /**
     * The title wins whenever it is non-null and non-empty; only then is the type used.
     */
    public static String getChangeAnnouncement(ScheduleChange scheduleChange) {
        String title = scheduleChange.getTitle();
        if (title != null && !title.isEmpty()) {
            return title;
        }

        switch (scheduleChange.getType()) {
            case CANCELED:
                return SpellingResHelper.getString(R.string.schedule_change_canceled);
            case RESCHEDULED:
                return getAppContext().getString(R.string.schedule_change_rescheduled);
            case TRAINER_CHANGED:
                return SpellingResHelper.getString(R.string.schedule_change_trainer_changed);
            case REPLACED:
                return getAppContext().getString(R.string.schedule_change_replaced);
            case CAPACITY_CHANGED:
                return getAppContext().getString(R.string.schedule_change_capacity);
            case ROOM_CHANGED:
                return getAppContext().getString(R.string.schedule_change_room);
            case UNKNOWN:
                return getAppContext().getString(R.string.schedule_change_unknown);
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Returns null when there is no change or no type, an empty string for types that have no
     * details, and formatted text otherwise.
     */
    public static String getChangeDescriptionText(ScheduleItem scheduleItem) {
        ScheduleChange scheduleChange = scheduleItem.getChange();

        if (scheduleChange == null || scheduleChange.getType() == null) {
            return null;
        }

        switch (scheduleChange.getType()) {

            case RESCHEDULED:
                // The new date is shown in the device's current time zone, in Joda's
                // locale-dependent short date-time style.
                return SpellingResHelper.getString(R.string.schedule_change_rescheduled_description, scheduleChange
                        .getDateInCurrentTimeZone().toString(DateTimeFormat.shortDateTime()));

            case TRAINER_CHANGED:
                // More than one trainer selects the plural resource; both forms take the joined
                // trainer names as their format argument.
                return getString(scheduleItem.getTrainers().size() > 1 ?
                        R.string.schedule_change_trainers_changed_description :
                        R.string.schedule_change_trainer_changed_description,
                        scheduleItem.getTrainersNames());

            case REPLACED:
                // The replacement workout's title goes into the base sentence, and the trainer
                // sentence is appended after a space only when trainers exist.
                String description = SpellingResHelper.getString(R.string.schedule_change_replaced_description, scheduleItem.getWorkout().getTitle());
                if (!scheduleItem.getTrainers().isEmpty()) {
                    description += " " + getString(scheduleItem.getTrainers().size() > 1 ?
                            R.string.schedule_change_trainers_changed_description :
                            R.string.schedule_change_trainer_changed_description,
                            scheduleItem.getTrainersNames());
                }
                return description;

            // These change types have no detail text, so callers get "" rather than null.
            case CANCELED:
            case UNKNOWN:
            case ROOM_CHANGED:
            case CAPACITY_CHANGED:
                return "";
            default:
                throw new RuntimeException();
        }

    }

    /**
     * Passes args to Context.getString as format arguments for the resource string.
     */
    private static String getString(int stringResourceId, Object... args) {
        return getAppContext().getString(stringResourceId, args);
    }

}
