/*
 * Loads personal-training availability for one club, trainer and service and hands it to
 * SelectTimeActivity. loadDates fetches the days that have slots as a set of date strings.
 * onCurrentDateChanged fetches one day's slots and splits them into morning, afternoon and evening
 * lists by the franchise's day intervals, then reports them along with the requested date. The
 * presenter also owns the selected slot: it clears it when the day changes and toggles it on a
 * repeat tap. mCurrentDate must be set before the split runs, because the filter moves slot times
 * onto it.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.DayInterval;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

class SelectTimePresenter extends BaseAppPresenter<SelectTimeActivity> {

    private final String mClubId;
    private final String mTrainerId;
    private final String mServiceId;

    private DayInterval intervalMorning;
    private DayInterval intervalAfternoon;
    private DayInterval intervalEvening;

    private DateTime mCurrentDate;
    private SlotTime mSelectedSlotTime;

    public SelectTimePresenter(FranchiseSettings mFranchiseSettings,  String clubId, String trainerId, String serviceId) {
        // A null club id falls back to the default club id stored in preferences, as a string.
        mClubId = clubId == null ? String.valueOf(Prefs.getLong(R.string.pref_default_club_id)) : clubId;
        mServiceId = serviceId;
        mTrainerId = trainerId;

        initDayIntervals(mFranchiseSettings);
    }

    /**
     * Intervals come from the franchise when settings exist; any still null afterwards gets a
     * default, so all three are set once the constructor returns.
     */
    private void initDayIntervals(FranchiseSettings mFranchiseSettings) {
        if (mFranchiseSettings != null) {
            intervalMorning = mFranchiseSettings.getFranchise().getMorning();
            intervalAfternoon = mFranchiseSettings.getFranchise().getAfternoon();
            intervalEvening = mFranchiseSettings.getFranchise().getEvening();
        }
        // Defaults for intervals the franchise does not define
        if (intervalMorning == null) {
            // Together the defaults span 0 to 1440 and meet at 720 and 1080.
            intervalMorning = new DayInterval(0, 720);
        }
        if (intervalAfternoon == null) {
            intervalAfternoon = new DayInterval(720, 1080);
        }
        if (intervalEvening == null) {
            intervalEvening = new DayInterval(1080, 1440);
        }
    }

    public void loadDates() {
        // Days are formatted as yyyy-MM-dd and collected into a set, so two entries on the same
        // day give one string.
        PersonalTrainingService
                .getInstance()
                .getDates(mClubId, mTrainerId, mServiceId)
                .map(days -> Stream.of(days)
                        .map(d -> d.toString("yyyy-MM-dd"))
                        .collect(Collectors.toSet())
                )
                .subscribe(new PresenterRxObserver<Set<String>>() {
                    @Override
                    public void onNext(Set<String> activeDates) {
                        super.onNext(activeDates);
                        runViewAction(() -> getView().onDatesLoaded(activeDates));
                    }
                });
    }

    /**
     * The first call, or a different day, drops the selection; reloading the same day keeps it, so
     * a pull-to-refresh does not lose the pick. For example, a 10:00 pick on one day is cleared by
     * moving to the next day.
     */
    public void onCurrentDateChanged(DateTime date) {
        if (mCurrentDate == null || !date.isEqual(mCurrentDate)) {
            mSelectedSlotTime = null;
        }
        // Set before the request because hourFilter reads it while splitting the response.
        mCurrentDate = date;
        PersonalTrainingService
                .getInstance()
                .getSlotTimes(mCurrentDate, mClubId, mTrainerId, mServiceId)
                .map(list -> new DayContainer(
                        getMorning(list),
                        getAfternoon(list),
                        getEvening(list)
                ))
                .subscribe(new PresenterRxObserver<DayContainer>() {
                    @Override
                    public void onNext(DayContainer dayContainer) {
                        super.onNext(dayContainer);
                        // Passes the requested date rather than mCurrentDate, so the view can drop
                        // a response for a day it has left.
                        runViewAction(() -> getView().onTimesLoaded(date, dayContainer));
                    }
                });
    }

    private List<SlotTime> getMorning(List<SlotTime> list) {
        return hourFilter(list, intervalMorning);
    }

    private List<SlotTime> getAfternoon(List<SlotTime> list) {
        return hourFilter(list, intervalAfternoon);
    }

    private List<SlotTime> getEvening(List<SlotTime> list) {
        return hourFilter(list, intervalEvening);
    }

    // Keeps the slots whose time of day, moved onto the current date, falls into the interval
    private List<SlotTime> hourFilter(List<SlotTime> list, DayInterval dayInterval) {
        // Keeps only the hour and minute, with seconds and millis zeroed; for example, a slot at
        // 18:45 becomes 18:45:00.000 on the current date, and that instant is tested. Results are
        // sorted in SlotTime's natural order. A slot can appear in several lists if the intervals
        // overlap.
        return Stream.of(list)
                .filter(hour -> {
                    final int hourOfDay = hour.getDateTime().getHourOfDay();
                    final int minuteOfHour = hour.getDateTime().getMinuteOfHour();
                    long time = new DateTime(mCurrentDate).withTime(hourOfDay, minuteOfHour, 0, 0).getMillis();
                    return dayInterval.contains(time);
                })
                .sorted()
                .collect(Collectors.toList());
    }

    public SlotTime getSelectedSlotTime() {
        return mSelectedSlotTime;
    }

    /**
     * Passing the selected slot again clears the selection; slotTime must be non-null, since
     * equals is called on it.
     */
    public void setSelectedSlotTime(SlotTime slotTime) {
        if (slotTime.equals(mSelectedSlotTime)) {
            mSelectedSlotTime = null;
        } else {
            mSelectedSlotTime = slotTime;
        }
    }


    /**
     * One day's slots in three lists, held as passed rather than copied.
     */
    class DayContainer {
        private final List<SlotTime> morning;
        private final List<SlotTime> afternoon;
        private final List<SlotTime> evening;

        DayContainer(List<SlotTime> morning, List<SlotTime> afternoon, List<SlotTime> evening) {
            this.morning = morning;
            this.afternoon = afternoon;
            this.evening= evening;
        }

        public List<SlotTime> getMorning() {
            return morning;
        }

        public List<SlotTime> getAfternoon() {
            return afternoon;
        }

        public List<SlotTime> getEvening() {
            return evening;
        }

        /**
         * True only when all three lists are empty; the activity uses it for the no-slots message.
         */
        public boolean isEmpty() {
            return morning.isEmpty() && afternoon.isEmpty() && evening.isEmpty();
        }

        @Override
        public String toString() {
            // Shows only the list sizes, not the slots themselves.
            return "DayContainer{" +
                    "morning=" + morning.size() +
                    ", afternoon=" + afternoon.size() +
                    ", evening=" + evening.size() +
                    '}';
        }
    }
}
