/*
 * Loads and caches the club's upcoming bookings and history, and cancels bookings, passing the
 * results to SalonMyRecordsActivity through runViewAction. Each list is kept after it loads, and a
 * later non-forced request replays the cached list instead of calling SalonRecordingService. A
 * cancel marks the presenter busy with setExecutingRequest, sends the cancel, then refetches the
 * bookings so the upcoming tab shows the server's list afterwards.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.SalonBooking;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SalonMyRecordsPresenter extends BlockingPresenter<SalonMyRecordsActivity> {

    /**
     * Fixed at construction and sent with every service call.
     */
    private String mClubId;
    private List<SalonBooking> mBookingList = new ArrayList<>();
    private List<SalonBooking> mHistoryList = new ArrayList<>();

    public SalonMyRecordsPresenter(String clubId) {
        // With no club id given, the default club id stored in preferences is used as text; for
        // example, a stored 42 becomes "42".
        mClubId = clubId == null ? String.valueOf(Prefs.getLong(R.string.pref_default_club_id)) : clubId;
    }

    public void cancelBooking(String id) {
        // A null or empty id returns at once, without marking the presenter busy.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        setExecutingRequest(true);

        SalonMyRecordsPresenter presenter = this;
        // The cancel runs first, and only when it emits does flatMap fetch the fresh booking list.
        // That list replaces the cache and is pushed to the view.
        SalonRecordingService.getInstance().cancel(mClubId, id)
                .flatMap(ignored ->
                        SalonRecordingService.getInstance().getBookings(presenter.mClubId))
                .subscribe(new PresenterRxObserver<List<SalonBooking>>() {
                    @Override
                    public void onNext(List<SalonBooking> list) {
                        updateBookingList(list);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The busy flag is cleared on error as well as on success, so a failed
                        // cancel does not leave the presenter busy.
                        setExecutingRequest(false);
                    }
                });
    }

    private void updateBookingList(List<SalonBooking> bookings) {
        // The cache is replaced even when a cached list is only being replayed, where it is the
        // same list.
        mBookingList = bookings;
        SalonMyRecordsPresenter presenter = this;
        runViewAction(() ->
                presenter.getView().onBookingsLoaded(bookings));
    }

    public void loadBookings(boolean forceUpdate) {
        // A forced load, or an empty cache, fetches from the service. A club with no bookings is
        // therefore refetched on every non-forced request.
        if (!forceUpdate && !mBookingList.isEmpty()) {
            updateBookingList(mBookingList);
            return;
        }

        SalonRecordingService.getInstance().getBookings(mClubId)
                .subscribe(new PresenterRxObserver<List<SalonBooking>>() {
                    @Override
                    public void onNext(List<SalonBooking> list) {
                        updateBookingList(list);
                    }
                });
    }

    public void loadHistory(boolean forceUpdate) {
        // Same rule as loadBookings: an empty history is never served from the cache.
        if (!forceUpdate && !mHistoryList.isEmpty()) {
            updateHistory(mHistoryList);
            return;
        }

        SalonRecordingService.getInstance().getHistory(mClubId)
                .subscribe(new PresenterRxObserver<List<SalonBooking>>() {
                    @Override
                    public void onNext(List<SalonBooking> list) {
                        super.onNext(list);
                        updateHistory(list);
                    }
                });
    }

    private void updateHistory(List<SalonBooking> histories) {
        // The new history replaces the cache before the view is updated, so the next non-forced
        // load replays this list.
        mHistoryList = histories;

        SalonMyRecordsPresenter presenter = this;
        runViewAction(() -> presenter.getView().onHistoryLoaded(histories));
    }
}
