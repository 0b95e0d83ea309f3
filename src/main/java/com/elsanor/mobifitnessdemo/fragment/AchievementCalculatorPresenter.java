/*
 * Reads the account settings from the database through AccountSettingsService. For each value
 * emitted, it hands the value to the fragment's onSettingsLoaded inside runViewAction rather than
 * calling the view directly from the subscriber. Only onNext is handled here; other stream events
 * fall to SimpleRxSubscriber.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class AchievementCalculatorPresenter extends Presenter<AchievementCalculatorFragment> {
    public void loadSettings() {
        AccountSettingsService.getInstance().getSettingsFromDb().subscribe(new SimpleRxSubscriber<AccountSettings>() {
            @Override
            public void onNext(AccountSettings accountSettings) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onSettingsLoaded(accountSettings);
                    }
                });
            }
        });
    }

}
