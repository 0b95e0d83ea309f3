/*
 * Decides profile behaviour from external integration data: whether the customer's external status
 * is active, and which profile activity to open. The choice of activity depends on whether the
 * cached default club has a non-empty integration string.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.activity.v3.ProfileActivity;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;

public class IntegrationLogic extends BaseLogic {

    public static boolean isActiveUser(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getExternalStatus() == Customer.ExternalStatus.ACTIVE;
    }

    public static Class getProfileActivityClass() {
        // A club with integration enabled opens the v3 ProfileActivity; otherwise the profile
        // activity from the older activity package is used.
        return isIntegrationEnabled(ClubService.getInstance().getDefaultClubFromCache()) ?
                ProfileActivity.class : com.elsanor.mobifitnessdemo.activity.ProfileActivity.class;
    }

    public static boolean isIntegrationEnabled(Club defaultClub) {
        return defaultClub.getIntegration() != null && defaultClub.getIntegration().length() > 0;
    }
}
