/*
 * Loads the club list, keeps it as the unfiltered source, and pushes a title-filtered copy to
 * ClubsActivity; it also sets the default club while marking a blocking request. New data and
 * filter changes both go through updateData, which cancels any pending filter run and schedules a
 * new one after a delay, so quick typing yields only the last result. The filtered list is built
 * when the RxJava timer fires, off the main thread, and is delivered on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ClubsPresenter extends BlockingPresenter<ClubsActivity> {

    /**
     * Full list from the last load; while it is null or empty, getFilteredItems returns an empty
     * list.
     */
    private List<Club> mClubs;
    /**
     * Kept trimmed and lower-cased; empty means every club is shown.
     */
    private String mFilter = "";
    /**
     * The pending timer run, replaced on each updateData call so only the newest filter result
     * reaches the view.
     */
    private Subscription mSubscription;

    public void loadClubs() {
        ClubService.getInstance()
                .getClubs()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(final List<Club> clubs) {
                        setData(clubs);
                    }
                });
    }

    public void setDefaultClub(long clubId) {
        setExecutingRequest(true);
        ClubService.getInstance()
                .setDefaultClub(clubId)
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        // The blocking flag is cleared on success here and on error below, so the
                        // screen is not left marked as executing.
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onDefaultClubSet());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }

    private void setData(List<Club> data) {
        mClubs = data;
        // New data is shown with no delay, still filtered by the current filter text.
        updateData(0);
    }

    public void setFilter(String filter) {
        mFilter = filter == null ? "" : filter.trim().toLowerCase();
        // The 250 ms pause lets each keystroke cancel the previous run. For example, typing "gym"
        // quickly filters once for "gym" rather than for "g", "gy" and "gym".
        updateData(250);
    }

    /**
     * Synchronized so cancelling and replacing mSubscription cannot interleave between callers on
     * different threads.
     */
    private synchronized void updateData(long delay) {
        stopFilterExecution();
        mSubscription = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .map(tick -> getFilteredItems())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(List<Club> filteredData) {
                        showData(filteredData);
                    }
                });
    }

    private void stopFilterExecution() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private List<Club> getFilteredItems() {
        List<Club> displayedList = new ArrayList<>();
        if (mClubs == null || mClubs.isEmpty()) {
            return displayedList;
        }
        if (mFilter == null || mFilter.isEmpty()) {
            displayedList.addAll(mClubs);
        } else {
            for (Club club : mClubs) {
                if (filterItem(club)) {
                    displayedList.add(club);
                }
            }
        }
        return displayedList;
    }

    private boolean filterItem(Club club) {
        // Case-insensitive substring match on the title, e.g. filter "fit" matches "FitLife". A
        // null club or a null title never matches a non-empty filter.
        return mFilter.isEmpty() || club != null && club.getTitle() != null && club.getTitle().toLowerCase().contains(mFilter);
    }

    private void showData(List<Club> filteredData) {
        if (isViewAttached()) {
            getView().onClubsLoaded(filteredData);
        }
    }
}
