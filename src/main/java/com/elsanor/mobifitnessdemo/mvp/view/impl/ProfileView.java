/*
 * Callbacks for a blocking view that receives account settings with a club list. It is told when
 * the profile updates, logout or purchase succeeds, and when a setting or default club change
 * fails.
 */
package com.elsanor.mobifitnessdemo.mvp.view.impl;

import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;

import java.util.List;

public interface ProfileView extends BlockingView {
    void onDataLoaded(AccountSettings mAccountSetting, List<Club> mClubs);

    void onProfileUpdated(AccountSettings accountSettings);

    void onSettingUpdateFailed();

    void onLogoutSuccess();

    void onPurchaseSuccess();

    void onDefaultClubChangeFailed();
}
