/*
 * Holds a schedule filter made of selected trainer ids, workout ids, day periods and a mode, and
 * decides whether a ScheduleItem passes it. itemSatisfiesFilter branches on the mode and combines
 * a check of the item's time against the franchise's period ranges with a trainer or workout test.
 * The total trainer and workout counts arrive through setTrainerCount and setWorkoutCount and
 * start at zero. The "all selected" and "enabled" checks compare set sizes with these counts, so
 * the counts must be set before those checks are used.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

public class ScheduleFilter {
    public enum Type {
        TRAINER,
        WORKOUT,
        NONE
    }

    public enum DayPeriod {
        MORNING,
        AFTERNOON,
        EVENING,
    }

    //TRAINERS
    private final HashSet<String> mTrainers;

    private Type mCurrentType;

    private EnumSet<DayPeriod> mDayPeriods;

    //WORKOUTS
    private HashSet<String> mWorkouts;

    //counts
    private int mTrainerCount;
    private int mWorkoutCount;

    public ScheduleFilter() {
        mTrainers = new HashSet<>();
        mCurrentType = Type.NONE;
        mDayPeriods = EnumSet.noneOf(DayPeriod.class);
        mWorkouts = new HashSet<>();
    }

    public boolean isPeriodSelected(DayPeriod period) {
        return mDayPeriods.contains(period);
    }

    public void setPeriodSelected(DayPeriod period, boolean selected) {
        if (selected) {
            mDayPeriods.add(period);
        } else {
            mDayPeriods.remove(period);
        }
    }

    public void clearTrainers() {
        mTrainers.clear();
    }

    public boolean containsTrainer(String trainerId) {
        return mTrainers.contains(trainerId);
    }

    /**
     * Copies the ids into the existing final set, so later toggles leave the caller's set
     * untouched.
     */
    public void setTrainers(HashSet<String> trainers) {
        mTrainers.clear();
        mTrainers.addAll(trainers);
    }

    public void toggleTrainer(String trainerId) {
        if (mTrainers.contains(trainerId)) {
            mTrainers.remove(trainerId);
        } else {
            mTrainers.add(trainerId);
        }
    }

    /**
     * Example: with a count of 5 and 5 ids selected this is true; with the count still 0 it is
     * true only while the set is empty.
     */
    public boolean containsAllTrainers() {
        return mTrainers.size() == mTrainerCount;
    }

    public Type getCurrentType() {
        return mCurrentType;
    }

    public void setCurrentType(Type type) {
        mCurrentType = type;
    }

    public HashSet<String> getWorkouts() {
        return mWorkouts;
    }

    /**
     * Keeps the passed set itself, so toggleWorkout and the add and remove methods also change the
     * caller's set.
     */
    public void setWorkouts(HashSet<String> workouts) {
        mWorkouts = workouts;
    }

    public void clearWorkouts() {
        mWorkouts.clear();
    }

    public void toggleWorkout(String workoutId) {
        if (mWorkouts.contains(workoutId)) {
            mWorkouts.remove(workoutId);
        } else {
            mWorkouts.add(workoutId);
        }
    }

    public void removeAllWorkouts(Collection<String> collection) {
        mWorkouts.removeAll(collection);
    }

    public void addAllWorkouts(Collection<String> collection) {
        mWorkouts.addAll(collection);
    }

    /**
     * In WORKOUT mode the item needs a non-null workout whose id is selected and a time inside a
     * selected period. With workouts {"w1"} and morning selected, a "w1" item in the morning range
     * passes. An item with no workout fails before its time is read.
     */
    public boolean itemSatisfiesFilter(ScheduleItem scheduleItem, FranchiseSettings settings) {
        switch (mCurrentType) {
            case NONE:
                return true;
            case TRAINER:
                return timeIsInRange(scheduleItem, settings) && itemSatisfiesTrainer(scheduleItem);
            case WORKOUT:
                return scheduleItem.getWorkout() != null &&
                        mWorkouts.contains(scheduleItem.getWorkout().getId()) &&
                        timeIsInRange(scheduleItem, settings);
            default:
                throw new RuntimeException();
        }
    }

    /**
     * The cases are checked in this order: if every trainer is selected, every item passes, even
     * one without trainers. If the selection is empty, only items without trainers pass. Otherwise
     * at least one of the item's trainer ids must be selected.
     */
    private boolean itemSatisfiesTrainer(ScheduleItem item) {
        if (containsAllTrainers()) {
            return true;
        } else if (mTrainers.isEmpty()) {
            //if item doesn't have trainers, then satisfies
            return item.getTrainers() == null || item.getTrainers().isEmpty();
        } else {
            //if at least one person of this workout is included in filter, then satisfies
            return item.getTrainers() != null &&
                    Stream.of(item.getTrainers())
                            .map(Trainer::getId)
                            .distinct()
                            .filter(mTrainers::contains)
                            .findFirst()
                            .isPresent();
        }
    }

    /**
     * Without settings every time passes. Otherwise the item's time must fall in the franchise
     * range of a selected period, so with no periods selected every item is rejected. && binds
     * tighter than ||.
     */
    private boolean timeIsInRange(ScheduleItem scheduleItem, FranchiseSettings settings) {
        if (settings == null) {
            return true;
        }
        Franchise franchise = settings.getFranchise();
        long millis = scheduleItem.getDateInCurrentTimeZone().getMillis();
        return isPeriodSelected(DayPeriod.MORNING) && franchise.getMorning().contains(millis) ||
                isPeriodSelected(DayPeriod.AFTERNOON) && franchise.getAfternoon().contains(millis) ||
                isPeriodSelected(DayPeriod.EVENING) && franchise.getEvening().contains(millis);
    }

    public void setTrainerCount(int trainerCount) {
        mTrainerCount = trainerCount;
    }

    /**
     * True if a period is deselected or fewer workouts than the total are selected. With all three
     * periods and 4 of 4 workouts selected it is false. isTrainerEnabled uses != instead of <.
     */
    public boolean isWorkoutEnabled() {
        return mDayPeriods.size() < DayPeriod.values().length || mWorkouts.size() < mWorkoutCount;
    }

    public boolean isTrainerEnabled() {
        return mDayPeriods.size() < DayPeriod.values().length || mTrainers.size() != mTrainerCount;
    }

    public boolean containsAllWorkouts() {
        return mWorkouts.size() == mWorkoutCount;
    }

    public void setWorkoutCount(int workoutCount) {
        mWorkoutCount = workoutCount;
    }
}
