/*
 * Loads a club's class schedule week by week for the schedule screen and keeps each fetched week
 * in memory. A requested day is mapped to its week key. A cached week is answered at once;
 * otherwise one fetch runs per week. That fetch goes to the network or the local database, chosen
 * by a force flag or by the club's cache lifetime. Results are stored and then delivered only if
 * the most recently requested day still falls in that week. Toggling a user's subscription patches
 * the cached week and re-sends the current day to the view.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Schedule;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;

public class SchedulePresenter extends BaseAppPresenter<ScheduleFragment> {

    /**
     * Weeks already fetched. Entries stay until clearCache, so later requests for any day in them
     * do no I/O.
     */
    final Map<WeekYear, Schedule> mSchedules = new HashMap<>();
    /**
     * Weeks with a fetch in flight. An entry is removed on success or on error, so the week can be
     * requested again.
     */
    final Set<WeekYear> mRequests = new HashSet<>();
    FranchiseSettings mFranchiseSettings;

    /**
     * Day most recently asked for by the view. A completing fetch delivers this day, not the day
     * it was started with.
     */
    DateTime mLastRequestedDay;

    /**
     * Franchise settings are read from cache once here and reused for every per-day schedule
     * lookup.
     */
    public SchedulePresenter() {
        loadSettings();
    }

    /**
     * Only stored weeks are dropped. Fetches still in flight store their results when they finish.
     */
    public void clearCache() {
        mSchedules.clear();
    }

    public void loadClub(final long clubId, final boolean forced) {
        ClubService.getInstance().getClubFromDb(clubId).subscribe(new PresenterRxObserver<Club>() {
            @Override
            public void onNext(final Club club) {
                // forced is passed through unchanged, so the view can tell a forced reload from a
                // normal one.
                runViewAction(() -> getView().onClubLoaded(club, forced));
            }
        });
    }

    public void loadSchedule(final long clubId, final DateTime day, final boolean forced) {
        // Updated even when a fetch for this week is already running, so that fetch delivers the
        // newest day.
        mLastRequestedDay = day;
        final WeekYear weekYear = WeekYear.getInstance(day);
        Schedule schedule = mSchedules.get(weekYear);
        if (schedule != null) {

            // A cache hit is delivered directly and only to an attached view. Nothing is queued
            // for later.
            if (isViewAttached()) {
                getView().onScheduleLoaded(day, schedule.getScheduleForDay(day, mFranchiseSettings));
            }

        } else {
            // A second call for a week that is already in flight ends here without starting a new
            // fetch.
            if (!mRequests.contains(weekYear)) {
                mRequests.add(weekYear);

                SchedulePresenter presenter = this;

                // forced skips the staleness check. A true result picks the network source, and
                // false picks the database copy.
                Observable.just(forced)
                        .flatMap(force -> force ? Observable.just(true) : presenter.isScheduleUpdateRequiredObservable(clubId))
                        .flatMap(isNeedUpdate -> isNeedUpdate ?
                                ScheduleService.getInstance().getMainSchedule(clubId, weekYear.year, weekYear.week) :
                                ScheduleService.getInstance().getScheduleFromDb(clubId, weekYear.year, weekYear.week))
                        .subscribe(new PresenterRxObserver<List<ScheduleItem>>() {

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mRequests.remove(weekYear);
                            }

                            @Override
                            public void onNext(List<ScheduleItem> scheduleItems) {
                                mRequests.remove(weekYear);
                                // An empty result from an unforced load triggers one forced retry,
                                // and the forced call does not retry again. The last requested day
                                // is saved and restored because the retry overwrites it with day.
                                if (scheduleItems.isEmpty() && !forced) {
                                    final DateTime lastRequestedDay = mLastRequestedDay;
                                    loadSchedule(clubId, day, true);
                                    mLastRequestedDay = lastRequestedDay;
                                } else {
                                    Schedule schedule = new Schedule(scheduleItems);
                                    mSchedules.put(weekYear, schedule);
                                    // If the user moved to another week in the meantime, this week
                                    // is only cached and not shown.
                                    if (WeekYear.getInstance(mLastRequestedDay).equals(weekYear) && isViewAttached()) {
                                        getView().onScheduleLoaded(mLastRequestedDay, schedule.getScheduleForDay(mLastRequestedDay, mFranchiseSettings));
                                    }

                                    // Emptiness is reported in addition to the per-day delivery
                                    // above.
                                    if (schedule.isEmpty()) {
                                        runViewAction(() -> getView().onEmptyScheduleLoaded(day));
                                    }

                                }
                            }
                        });

            }
        }
    }

    /**
     * Emits true when no update timestamp was ever stored, or when the stored one is older than
     * the club's cache lifetime. Example: 3 cache hours is 10,800,000 ms. A last update 4 hours
     * ago gives a delta of 14,400,000, which exceeds it, so the result is true.
     */
    private Observable<Boolean> isScheduleUpdateRequiredObservable(long clubId) {
        return ClubService.getInstance().getClubFromDb(clubId).map(club -> {
            Boolean needUpdate;
            if (!Prefs.contains(R.string.pref_last_schedule_update_timestamp)) {
                needUpdate = true;
            } else {
                long scheduleCacheTime = club.getScheduleCacheHours() * 60 * 60 * 1000;
                long lastScheduleUpdateTimestamp = Prefs.getLong(R.string.pref_last_schedule_update_timestamp);
                long now = DateTime.now().getMillis();
                long delta = now - lastScheduleUpdateTimestamp;
                needUpdate = scheduleCacheTime < delta;
            }
            return needUpdate;
        });
    }

    /**
     * Compares only the week-of-weekyear number of the last requested day, not the year. Returns
     * false before any request.
     */
    public boolean isWeekLoaded(int weekOfWeekYear) {
        return mLastRequestedDay != null && mLastRequestedDay.getWeekOfWeekyear() == weekOfWeekYear;
    }

    private void loadSettings() {
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    public void toggleUserSchedule(final long clubId, String id) {
        // The item is read synchronously. Its subscription state before the call decides whether
        // to add or remove it.
        final ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(id);

        final boolean isSubscribed = item.isSubscribed();
        Observable<ScheduleItem> observable;
        if (isSubscribed) {
            observable = ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId());
        } else {
            observable = ScheduleService.getInstance().addToUserSchedule(item.getId());
        }
        observable.subscribe(new SimpleRxSubscriber<ScheduleItem>() {
            @Override
            public void onNext(ScheduleItem item) {
                // The week to patch comes from the view's current day, not from the toggled item's
                // date.
                WeekYear weekYear = WeekYear.getInstance(mLastRequestedDay);

                Schedule schedule = mSchedules.get(weekYear);
                if (schedule != null) {
                    schedule.updateItem(item);
                    // That week is cached, so this call takes the cache branch and re-sends the
                    // patched day to the view without a fetch.
                    loadSchedule(clubId, mLastRequestedDay, true);
                }

                if (isViewAttached()) {
                    // Reports the new state, which is the opposite of the state read before the
                    // request.
                    getView().onToggleUserScheduleSuccess(!isSubscribed);
                }
            }
        });
    }

}
