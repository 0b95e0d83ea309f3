/*
 * Immutable message reporting points credited to the account from elsewhere. It carries the point
 * count, the account and franchise settings that go with it, and whether the credit reached a new
 * status.
 */
package com.elsanor.mobifitnessdemo.event;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class PointsAddedRemotelyEvent {
    public final int pointsAdded;
    public final AccountSettings mAccountSettings;
    public final boolean reachedNewStatus;
    public final FranchiseSettings franchiseSettings;

    public PointsAddedRemotelyEvent(int pointsAdded, AccountSettings accountSettings, FranchiseSettings franchiseSettings, boolean reachedNewStatus) {
        this.pointsAdded = pointsAdded;
        this.mAccountSettings = accountSettings;
        this.reachedNewStatus = reachedNewStatus;
        this.franchiseSettings = franchiseSettings;
    }
}
