/*
 * Holds the trainer list and the current selection for SelectTrainerActivity. It fetches the list
 * through PersonalTrainingService and one trainer's full record through TrainerService. Results
 * reach the view through runViewAction, which calls onDataLoaded or onTrainerDetailsLoaded. The
 * selection is saved to and restored from a Bundle as JSON.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.os.Bundle;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import rx.Subscription;

class SelectTrainerPresenter extends BaseAppPresenter<SelectTrainerActivity> {
    private static final String STATE_TRAINER = "selected_trainer";

    private final long mClubId;
    private final String mServiceId;
    private final DateTime mSlotDate;
    List<Trainer> mData;
    Trainer mSelectedItem;
    private Subscription mSubscriptionDetails;

    public SelectTrainerPresenter(Long clubId, String service, String slotString) {
        // A null club id falls back to the default club id from preferences.
        mClubId = clubId != null ? clubId : Prefs.getLong(R.string.pref_default_club_id);
        mServiceId = service;
        // The slot is parsed by Joda's DateTime.parse, and the same instant is passed as both
        // bounds to getTrainers.
        mSlotDate = slotString == null ? null : DateTime.parse(slotString);
    }

    public void onItemChanged(Trainer trainer) {
        mSelectedItem = trainer;
        loadTrainerDetail();
    }

    public void onLoadData(boolean forced) {
        // A cached non-empty list is replayed unless forced is true, so an empty list, including
        // the one left by an error, always triggers a refetch.
        if (!forced && mData != null && !mData.isEmpty()) {
            runViewAction(() -> getView().onDataLoaded());
            return;
        }
        PersonalTrainingService.getInstance()
                .getTrainers(String.valueOf(mClubId), mServiceId, mSlotDate, mSlotDate)
                .subscribe(new PresenterRxObserver<List<Trainer>>() {
                    @Override
                    public void onNext(List<Trainer> trainers) {
                        super.onNext(trainers);
                        mData = trainers;
                        runViewAction(() -> getView().onDataLoaded());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list is set before delegating so that mData is empty, not null, when
                        // the view handles the error.
                        mData = Collections.emptyList();
                        super.onError(e);
                    }
                });
    }

    public Trainer getSelectedItem() {
        return mSelectedItem;
    }

    public List<Trainer> getData() {
        return mData;
    }

    private void loadTrainerDetail() {
        if (mSelectedItem == null) return;
        // Any earlier detail request is cancelled so a slow earlier reply cannot overwrite a newer
        // selection.
        stopDetailsLoading();
        mSubscriptionDetails = TrainerService.getInstance()
                .getTrainer(mSelectedItem.getId(), mClubId)
                .subscribe(new PresenterRxObserver<Trainer>() {
                    @Override
                    public void onNext(Trainer trainer) {
                        // Replaces the list entry with the full trainer record.
                        mSelectedItem = trainer;
                        runViewAction(() -> getView().onTrainerDetailsLoaded());
                    }
                });
    }

    private synchronized void stopDetailsLoading() {
        if (mSubscriptionDetails != null) {
            mSubscriptionDetails.unsubscribe();
            mSubscriptionDetails = null;
        }
    }


    @Override
    public Bundle saveState() {
        Bundle state = super.saveState();
        // A null selection is saved as the JSON text null. On restore it parses back to null, so
        // the current selection is kept.
        state.putString(STATE_TRAINER, new Gson().toJson(mSelectedItem));
        return state;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        String trainer = state.getString(STATE_TRAINER);
        Trainer result = trainer == null ? null : new Gson().fromJson(trainer, Trainer.class);
        // A restored null keeps the existing selection rather than clearing it.
        this.mSelectedItem = result == null ? mSelectedItem : result;
    }
}
