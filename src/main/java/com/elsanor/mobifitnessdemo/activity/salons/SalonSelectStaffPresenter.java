/*
 * Holds the staff list and the user's selection for SalonSelectStaffActivity and loads the list
 * from SalonRecordingService for one club, service and time. The activity calls onLoadData, and on
 * success reads getData inside onDataLoaded. It records the selection with onItemChanged and reads
 * it back with getSelectedItem. The selection survives saveState and restoreState as JSON.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.os.Bundle;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

class SalonSelectStaffPresenter extends BaseAppPresenter<SalonSelectStaffActivity> {

    private final static String STATE_STAFF = "selected_staff";

    private final DateTime mDate;
    private final String mServiceId;
    private String mClubId;

    private SalonStaff mSelectedItem;
    List<SalonStaff> mData;

    public SalonSelectStaffPresenter(String clubId, String serviceId, String dateStr) {
        // A null club id falls back to the stored default club preference, converted to a string.
        mClubId = (clubId == null) ? String.valueOf(Prefs.getLong(R.string.pref_default_club_id)) : clubId;
        mServiceId = serviceId;
        // dateStr must be in a form DateTime.parse accepts, and null leaves mDate null.
        mDate = (dateStr == null) ? null : DateTime.parse(dateStr);
    }

    public void onItemChanged(SalonStaff item) {
        mSelectedItem = item;
    }

    public void onLoadData(boolean reset) {
        // A non-empty cached list is reused unless reset is true; an empty or null list always
        // refetches.
        boolean cacheExist = mData != null && !mData.isEmpty();
        if (!reset && cacheExist){
            runViewAction(() -> getView().onDataLoaded());
            return;
        }

        SalonRecordingService.getInstance()
                .getStaffs(mClubId, mServiceId, mDate)
                .subscribe(new PresenterRxObserver<List<SalonStaff>>() {
                    @Override
                    public void onNext(List<SalonStaff> salonStaffs) {
                        super.onNext(salonStaffs);
                        mData = salonStaffs;
                        runViewAction(() -> getView().onDataLoaded());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list becomes empty rather than null, so getData never
                        // returns the earlier list and the next load fetches again.
                        mData = Collections.emptyList();
                        super.onError(e);
                    }
                });
    }

    public SalonStaff getSelectedItem() {
        return mSelectedItem;
    }

    public List<SalonStaff> getData() {
        return mData;
    }

    @Override
    public Bundle saveState() {
        Bundle state = super.saveState();

        // A null selection is stored as the JSON text null, which Gson decodes back to null on
        // restore.
        String staffJson = new Gson().toJson(mSelectedItem);
        state.putString(STATE_STAFF, staffJson);

        return state;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        String json = savedState.getString(STATE_STAFF);
        SalonStaff staff = json == null ? null : new Gson().fromJson(json, SalonStaff.class);
        // A stored null keeps the current selection instead of clearing it.
        mSelectedItem = staff == null ? mSelectedItem : staff;
    }
}
