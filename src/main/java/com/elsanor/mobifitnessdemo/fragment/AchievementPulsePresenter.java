/*
 * Fetches account settings from the database through AccountSettingsService and passes each
 * emitted value to the pulse fragment's onSettingsLoaded through runViewAction, so the age field
 * is filled when the settings arrive. Other stream events are left to SimpleRxSubscriber.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class AchievementPulsePresenter extends Presenter<AchievementPulseFragment> {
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
