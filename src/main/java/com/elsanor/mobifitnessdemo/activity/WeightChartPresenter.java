/*
 * Loads the account settings from the database and the weight list together. ApiUtils.zipInPair
 * emits them as one Pair, with the settings first and the weights second. On that emission the
 * pair is handed to the view's onDataLoaded through runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

public class WeightChartPresenter extends BaseAppPresenter<WeightChartActivity> {

    public void loadData() {
        ApiUtils.zipInPair(AccountSettingsService.getInstance().getSettingsFromDb(),
                AccountSettingsService.getInstance().getWeights())
                .subscribe(new SimpleRxSubscriber<Pair<AccountSettings, List<Weight>>>() {
            @Override
            public void onNext(final Pair<AccountSettings, List<Weight>> item) {
                // The view call is routed through runViewAction, not made directly from the
                // subscriber.
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDataLoaded(item.first, item.second);
                    }
                });
            }
        });
    }
}
