/*
 * Holds the loaded staff list, a filtered copy of it, the filter text, the selected staff member
 * and the club id for the staff activity. onLoadData fetches staff through SalonRecordingService
 * unless a non-empty filtered list is already cached. The fetched list is stored raw and passed
 * through updateData. setFilter runs updateData too, but after a 250 ms delay. Each pass waits on
 * a timer, filters on the computation scheduler, stores the result on the main thread and tells
 * the view through onDataLoaded. The selection is saved and restored as JSON.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.os.Bundle;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class SalonStaffsPresenter extends BaseAppPresenter<SalonStaffsActivity> {
    private static final String STATE_STAFF = "selected_staff";

    /**
     * Null until the first filter pass completes, and empty after a load error or when no title
     * matches.
     */
    List<SalonStaff> mFilteredData;

    private List<SalonStaff> mRawData;

    private String mFilter;

    private SalonStaff mSelectedItem;

    private String mClubId;

    public SalonStaffsPresenter(String clubId) {
        // A null club id falls back to the default club id from preferences, turned into a string.
        mClubId = clubId != null ? clubId : String.valueOf(Prefs.getLong(R.string.pref_default_club_id));
    }

    public void onItemChanged(SalonStaff staff) {
        mSelectedItem = staff;
    }

    public void setFilter(String filter) {
        // Null becomes empty; other input is trimmed and lowercased, so "  Ann " is stored as
        // "ann" and matching ignores case.
        if (filter == null) {
            mFilter = "";
        } else {
            mFilter = filter.trim().toLowerCase();
        }
        updateData(250);
    }

    public void onLoadData(boolean forceUpdate) {
        // Any empty cached list causes a new fetch, including one left by an error or by a filter
        // that matched nobody.
        if (!forceUpdate && mFilteredData != null && !mFilteredData.isEmpty()) {
            runViewAction(() -> getView().onDataLoaded());
            return;
        }
        SalonRecordingService service = SalonRecordingService.getInstance();
        service.getStaffs(mClubId, null, null)
                .subscribe(new PresenterRxObserver<List<SalonStaff>>() {
                    @Override
                    public void onNext(List<SalonStaff> staffs) {
                        super.onNext(staffs);
                        mRawData = staffs;
                        // Zero delay filters the fresh list straight away with the current filter.
                        updateData(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Setting an empty list makes the next non-forced load fetch again instead
                        // of reusing stale data.
                        mFilteredData = Collections.emptyList();
                        super.onError(e);
                    }
                });
    }

    /**
     * Cancels the pending pass first, so only the newest request delivers. filterItems reads
     * mRawData and mFilter when the timer fires, not when the pass is scheduled.
     */
    private synchronized void updateData(long delayMillis) {
        stopFilterExecution();
        mSubscription = Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .map(timeChanged -> filterItems(mRawData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new PresenterRxObserver<List<SalonStaff>>() {
                    @Override
                    public void onNext(List<SalonStaff> staffs) {
                        super.onNext(staffs);
                        mFilteredData = staffs;
                        runViewAction(() -> getView().onDataLoaded());
                    }
                });
    }

    /**
     * The one pending or running filter pass, replaced by every updateData call.
     */
    private Subscription mSubscription;

    private void stopFilterExecution() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private List<SalonStaff> filterItems(List<SalonStaff> rawData) {
        // Copies the filter once so the whole pass uses a single value. With "an", titles "Anna"
        // and "Ivan" pass, while a null title passes only when the filter is empty.
        final String filter = mFilter;
        if (rawData == null) {
            return Collections.emptyList();
        }
        return Stream.of(rawData)
                .filter(staff -> TextUtils.isEmpty(filter) || staff.getTitle() != null && staff.getTitle().toLowerCase().contains(filter))
                .collect(Collectors.toList());
    }


    public SalonStaff getSelectedItem() {
        return mSelectedItem;
    }

    public List<SalonStaff> getData() {
        return mFilteredData;
    }

    @Override
    public Bundle saveState() {
        Bundle state = super.saveState();
        // The selection is stored as a JSON string under STATE_STAFF.
        final String trainerJson = new Gson().toJson(mSelectedItem);
        state.putString(STATE_STAFF, trainerJson);
        return state;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        final String trainerJson = state.getString(STATE_STAFF);
        final SalonStaff selectedStaff = trainerJson == null ? null : new Gson().fromJson(trainerJson, SalonStaff.class);
        // Keeps the current selection when the bundle holds no staff JSON or the JSON decodes to
        // null.
        mSelectedItem = selectedStaff == null ? mSelectedItem : selectedStaff;
    }
}
