/*
 * Reads the default club from ClubService's cache and passes it to the activity through
 * runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class TestPanelPresenter extends BaseAppPresenter<TestPanelActivity> {

    public void loadDefaultClub() {
        runViewAction(() -> getView().onClubLoaded(ClubService.getInstance().getDefaultClubFromCache()));
    }

}
