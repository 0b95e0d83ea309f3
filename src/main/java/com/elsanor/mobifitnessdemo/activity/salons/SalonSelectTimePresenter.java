/*
 * Fetches bookable dates and time slots from SalonRecordingService for one club, optional trainer
 * and duration, and keeps the user's selected slot. loadDates turns the dates into day strings for
 * the activity, which then calls onCurrentDateChanged to fetch that day's slots. Each slot is
 * sorted into the morning, afternoon or evening DayInterval by its clock time; the three lists go
 * into a DayContainer, which is passed back along with the date that was requested. The selection
 * is cleared on a day change, toggled by setSelectedSlotTime and read by the activity's adapters
 * and commit button.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.DayInterval;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

class SalonSelectTimePresenter extends BaseAppPresenter<SalonSelectTimeActivity> {

	private final String mClubId;

	@Nullable private final String mTrainerId;
	@Nullable private final Integer mDuration;

    /**
     * Null means nothing is selected; the activity enables commit only when this is non-null.
     */
    private SlotTime mSelectedSlotTime;
    /**
     * The day whose slots were last requested; onCurrentDateChanged compares against it, and
     * hourFilter uses it.
     */
    private DateTime mCurrentDate;

    private DayInterval intervalMorning;
    private DayInterval intervalAfternoon;
    private DayInterval intervalEvening;

	public SalonSelectTimePresenter(FranchiseSettings franchiseSettings, @Nullable String clubIdExtra, @Nullable String trainerIdExtra, @Nullable Integer durationExtra) {
		// Without a club extra, the default club id stored in Prefs is converted to a string.
		mClubId = clubIdExtra != null ? clubIdExtra : String.valueOf(Prefs.getLong(R.string.pref_default_club_id));
		mTrainerId = trainerIdExtra;
		mDuration = durationExtra;
        initDayIntervals(franchiseSettings);
	}
    
    /**
     * Intervals from the franchise take priority; any still null (or all three, when
     * franchiseSettings is null) get the defaults below.
     */
    private void initDayIntervals(FranchiseSettings franchiseSettings) {
        if (franchiseSettings != null) {
            intervalMorning = franchiseSettings.getFranchise().getMorning();
            intervalAfternoon = franchiseSettings.getFranchise().getAfternoon();
            intervalEvening = franchiseSettings.getFranchise().getEvening();
        }

        if (intervalMorning == null) {
            // Multiplying before dividing keeps integer precision: 1440 * 6 / 12 = 720, whereas 6
            // / 12 alone would be 0. The defaults are therefore 0–720, 720–1080 and 1080–1440.
            intervalMorning = new DayInterval(DateTimeConstants.MINUTES_PER_DAY * 0, DateTimeConstants.MINUTES_PER_DAY * 6

                    / 12);
        }
        if (intervalAfternoon == null) {
            intervalAfternoon = new DayInterval(DateTimeConstants.MINUTES_PER_DAY * 6
                    / 12, DateTimeConstants.MINUTES_PER_DAY * 9 / 12);
        }
        if (intervalEvening == null) {
            intervalEvening = new DayInterval(DateTimeConstants.MINUTES_PER_DAY * 9
                    / 12, DateTimeConstants.MINUTES_PER_DAY * 12 / 12);
        }
    }

    public void loadDates() {
        // Each date is reduced to a "yyyy-MM-dd" string and gathered into a set, so several
        // entries for one day collapse into one.
        SalonRecordingService.getInstance().getDates(mClubId, mTrainerId, null, null, null, mDuration)
                .map(dateTimes -> Stream.of(dateTimes).map(dateTime -> dateTime.toString("yyyy-MM-dd")).collect(Collectors.toSet()))
                .subscribe(new PresenterRxObserver<Set<String>>() {
                    @Override
                    public void onNext(Set<String> dates) {
                        super.onNext(dates);

                        runViewAction(() -> getView().onDatesLoaded(dates));
                    }
                });
    }

    public void onCurrentDateChanged(DateTime currentDate) {
        // The selection is kept only when the same day is reloaded; the first call or a different
        // day clears it.
        if ((mCurrentDate == null) || !currentDate.isEqual(mCurrentDate)) {
            mSelectedSlotTime = null;
        }

        mCurrentDate = currentDate;

        // The captured currentDate, not the field, is passed back, so the activity can drop
        // results for a day no longer shown.
        SalonRecordingService.getInstance().getTimes(mCurrentDate, mClubId, mTrainerId, null, mDuration)
                .map(slotTimes -> new DayContainer(getMorning(slotTimes), getAfternoon(slotTimes), getEvening(slotTimes)))
                .subscribe(new PresenterRxObserver<DayContainer>() {
                    @Override
                    public void onNext(DayContainer dayContainer) {
                        super.onNext(dayContainer);

                        runViewAction(() -> getView().onTimesLoaded(currentDate, dayContainer));
                    }
                });
    }

    private List<SlotTime> getMorning(List<SlotTime> slotTimes) {
        return hourFilter(slotTimes, intervalMorning);
    }

    private List<SlotTime> getAfternoon(List<SlotTime> slotTimes) {
        return hourFilter(slotTimes, intervalAfternoon);
    }

    private List<SlotTime> getEvening(List<SlotTime> slotTimes) {
        return hourFilter(slotTimes, intervalEvening);
    }

    /**
     * Each slot's hour and minute are moved onto mCurrentDate with zero seconds, so the check uses
     * that clock time on the selected day; for example, a 14:30 slot is tested as 14:30:00.000 on
     * mCurrentDate. The kept slots are sorted in SlotTime's natural order.
     */
    private List<SlotTime> hourFilter(List<SlotTime> slotTimes, DayInterval interval) {
        return Stream.of(slotTimes).filter(slotTime -> {
            int hour = slotTime.getDateTime().getHourOfDay();
            int minute = slotTime.getDateTime().getMinuteOfHour();

            long startTime = new DateTime(mCurrentDate).withTime(hour, minute, 0, 0).getMillis();
            return interval.contains(startTime);
        }).sorted().collect(Collectors.toList());
    }

    public SlotTime getSelectedSlotTime() {
        return mSelectedSlotTime;
    }

    public void setSelectedSlotTime(SlotTime selectedSlotTime) {
        // Acts as a toggle: passing the slot that is already selected clears the selection, and
        // any other slot replaces it.
        if (selectedSlotTime.equals(mSelectedSlotTime)) {
            mSelectedSlotTime = null;
        } else {
            mSelectedSlotTime = selectedSlotTime;
        }
    }

    /**
     * Holds one day's slots split into the three sections, in the same order the activity shows
     * them.
     */
    class DayContainer {
        
        private final List<SlotTime> morning;
        private final List<SlotTime> afternoon;
        private final List<SlotTime> evening;


        DayContainer(List<SlotTime> morning, List<SlotTime> afternoon, List<SlotTime> evening) {
            this.morning = morning;
            this.afternoon = afternoon;
            this.evening = evening;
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
         * True only when all three lists are empty; the activity then shows the no-slots message.
         */
        public boolean isEmpty() {
            return morning.isEmpty() && afternoon.isEmpty() && evening.isEmpty();
        }

        @Override
        public String toString() {
            // Reports only the list sizes, not the slots themselves.
            return "DayContainer{" +
                    "morning=" + morning.size() +
                    ", afternoon=" + afternoon.size() +
                    ", evening=" + evening.size() +
                    '}';
        }
    }
}
