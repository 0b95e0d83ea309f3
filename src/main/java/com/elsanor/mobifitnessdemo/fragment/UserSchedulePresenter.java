/*
 * Builds the user's schedule for the current week and handles actions on its entries. loadSchedule
 * asks for the user's class bookings by week-year and for the personal workouts from the week's
 * start. It zips both results into one list of UserScheduleItem wrappers sorted by date and passes
 * that list to the fragment. Each of the other public methods starts one service call and reports
 * its outcome to the view only when a view is present, so they can be called in any order.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;

public class UserSchedulePresenter extends BaseAppPresenter<UserScheduleFragment> {

    /**
     * forceReload is not read here; both service calls run on every call.
     */
    public void loadSchedule(boolean forceReload) {
        // The week comes from the device clock at call time, so a call made just after the week
        // rolls over loads the new week.
        WeekYear weekYear = WeekYear.getInstance(new DateTime());
        // zip waits for both sources and pairs their emissions in order, so the view gets nothing
        // until both the user schedule and the personal schedule have arrived.
        Observable
                .zip(
                        ScheduleService.getInstance().getUserSchedule(weekYear.year, weekYear.week),
                        ScheduleService.getInstance().getPersonalSchedule(weekYear.getStartOfWeek()),
                        this::unionSchedules
                )
                .subscribe(new PresenterRxObserver<List<UserScheduleItem>>() {
                    @Override
                    public void onNext(List<UserScheduleItem> userSchedules) {
                        runViewAction(() -> getView().onScheduleLoaded(userSchedules));
                    }
                });
    }

    /**
     * Class bookings go in first and personal workouts after them; one sort then orders the merged
     * list by date.
     */
    private List<UserScheduleItem> unionSchedules(List<ScheduleItem> schedule, List<PersonalScheduleItem> personalSchedule) {
        List<UserScheduleItem> userSchedule = new ArrayList<>();
        addScheduleItem(userSchedule, schedule);
        addPersonalScheduleItem(userSchedule, personalSchedule);
        sortUserSchedules(userSchedule);
        return userSchedule;
    }

    private void addScheduleItem(List<UserScheduleItem> userSchedules, List<ScheduleItem> schedules) {
        // A null or empty source adds nothing instead of failing, so when one side is empty the
        // other side's entries still come through.
        if (schedules == null || schedules.isEmpty()) {
            return;
        }
        for (ScheduleItem scheduleItem : schedules) {
            userSchedules.add(new UserScheduleItem(scheduleItem, null));
        }
    }

    private void addPersonalScheduleItem(List<UserScheduleItem> userSchedules, List<PersonalScheduleItem> personalSchedules) {
        if (personalSchedules == null || personalSchedules.isEmpty()) {
            return;
        }
        for (PersonalScheduleItem personalScheduleItem : personalSchedules) {
            userSchedules.add(new UserScheduleItem(null, personalScheduleItem));
        }
    }

    private void sortUserSchedules(List<UserScheduleItem> userSchedules) {
        if (userSchedules.isEmpty()) {
            return;
        }
        // An entry with a null date compares greater than any dated entry, so it ends up at the
        // tail: (null, d) returns 1 and (d, null) returns -1. Collections.sort is stable, so
        // entries with equal dates keep the booking-before-personal order.
        Collections.sort(userSchedules, (o1, o2) -> {
            if (o1.getDate() == null) {
                return o2.getDate() == null ? 0 : 1;
            }
            if (o2.getDate() == null) {
                return -1;
            }
            return o1.getDate().compareTo(o2.getDate());
        });
    }

    public void removePersonalWorkout(PersonalScheduleItem item) {
        ScheduleService.getInstance().removeFromPersonalSchedule(item.getId()).subscribe(new PresenterRxObserver<Void>() {
            @Override
            public void onCompleted() {
                if (isViewAttached()) {
                    getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
                }
            }
        });
    }

    /**
     * isSubscribed is read from the locally stored item before the request, and the success
     * callback reports its opposite as the new state. Unsubscribing also needs the stored
     * subscription id.
     */
    public void toggleUserSchedule(String id) {
        ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(id);
        final boolean isSubscribed = item.isSubscribed();
        Observable<ScheduleItem> obs;
        if (isSubscribed) {
            obs = ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId());
        }
        else {
            obs = ScheduleService.getInstance().addToUserSchedule(item.getId());
        }
        obs.subscribe(new PresenterRxObserver<ScheduleItem>() {
            @Override
            public void onNext(ScheduleItem scheduleItem) {
                if (isViewAttached()) {
                    getView().onToggleUserScheduleSuccess(!isSubscribed);
                }
            }
        });
    }

    public void showPreEntryCallDialog(long clubId) {
        ClubService.getInstance().getClubFromDb(clubId).subscribe(new PresenterRxObserver<Club>() {
            @Override
            public void onNext(Club club) {
                super.onNext(club);
                runViewAction(() -> CallForPreEntryDialog.showDialog(getView().getActivity(), club.getPhone(), true));
            }
        });
    }

    /**
     * Wraps one entry of either kind; this presenter always fills exactly one of the two fields
     * and leaves the other null.
     */
    public static class UserScheduleItem {
        public final ScheduleItem item;
        public final PersonalScheduleItem personalItem;

        public UserScheduleItem(ScheduleItem item, PersonalScheduleItem personalItem) {
            this.item = item;
            this.personalItem = personalItem;
        }

        public DateTime getDate() {
            // The class booking's date is used when the booking is set; otherwise the personal
            // workout's date is used.
            return item != null ? item.getDateInCurrentTimeZone() : personalItem.getDateInCurrentTimeZone();
        }
    }
}
