/*
 * Loads the account settings and the default club's prizes for PrizesActivity, and submits prize
 * request forms. loadSettings chains the two requests and delivers both results together to
 * onSettingsLoaded. sendForm marks a request as executing and clears that mark on error or
 * completion. On completion it also reloads the data and calls onFormSent.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

public class PrizesPresenter extends BlockingPresenter<PrizesActivity> {

    public void loadSettings() {
        AccountSettingsService.getInstance()
                .getAccountSettings()
                .flatMap(s -> ClubService.getInstance().getPrizes(s.getDefaultClubId()).map(p -> Pair.create(s, p)))
                .subscribe(new PresenterRxObserver<Pair<AccountSettings, List<Prize>>>() {
                    @Override
                    public void onNext(Pair<AccountSettings, List<Prize>> response) {
                        super.onNext(response);
                        // The result is dropped if the activity detached while loading.
                        if (!isViewAttached()) {
                            return;
                        }
                        PrizesPresenter.this.getView().onSettingsLoaded(response.first, response.second);
                    }
                });
    }

    public void sendForm(PrizeFormJson prize) {
        setExecutingRequest(true);
        FormService.getInstance().sendForm("prize", prize, true).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }

            @Override
            public void onCompleted() {
                setExecutingRequest(false);
                // Reloads so that the list shows the data as it stands after the request.
                loadSettings();
                runViewAction(() -> getView().onFormSent());
            }
        });
    }

}
