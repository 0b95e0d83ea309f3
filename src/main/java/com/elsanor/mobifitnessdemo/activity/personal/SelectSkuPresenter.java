/*
 * Loads nomenclatures for one club, trainer and slot, caches them for the activity and holds the
 * SKU the user last picked. onLoadData reuses the cached list unless a refresh is asked for; a
 * successful fetch replaces the cache and calls onDataLoaded on the view.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

class SelectSkuPresenter extends BaseAppPresenter<SelectSkuActivity> {

    List<Nomenclature> mData = new ArrayList<>(0);
    private final String mClubId;
    private final DateTime mSlotDate;
    private final String mTrainerId;
    private Sku mSelectedItem;

    public SelectSkuPresenter(String clubId, String trainerId, DateTime slotTime) {
        // Without a club id the stored default club id is used as a string, e.g. a stored 42
        // becomes "42".
        this.mClubId = clubId == null ? String.valueOf(Prefs.getLong(R.string.pref_default_club_id)) : clubId;
        this.mSlotDate = slotTime;
        this.mTrainerId = trainerId;
    }

    public void onItemChanged(Sku item) {
        this.mSelectedItem = item;
    }

    public void onLoadData(boolean refreshing) {
        // The list starts empty, so the first call fetches; an empty cached result also forces a
        // new fetch.
        if (!refreshing && mData != null && !mData.isEmpty()) {
            runViewAction(() -> getView().onDataLoaded());
            return;
        }
        PersonalTrainingService
                .getInstance()
                .getNomenclatures(mClubId, mTrainerId, mSlotDate, mSlotDate)
                .subscribe(new PresenterRxObserver<List<Nomenclature>>() {
                    @Override
                    public void onNext(List<Nomenclature> nomenclatures) {
                        super.onNext(nomenclatures);
                        mData = nomenclatures;
                        runViewAction(() -> getView().onDataLoaded());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the cache on failure makes the next non-refresh load fetch
                        // again.
                        mData = Collections.emptyList();
                        super.onError(e);
                    }
                });
    }

    public List<Nomenclature> getData() {
        return mData;
    }

    public Sku getSelectedItem() {
        return mSelectedItem;
    }
}
