/*
 * Immutable result of adding points: how many were added, the account and franchise settings
 * afterwards, whether a new status was reached, and the text for that achievement.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class AddPointsResponse {
	public final int pointsAdded;
	public final AccountSettings mAccountSettings;
	public final boolean reachedNewStatus;
	public final String achievementText;
	public final FranchiseSettings franchiseSettings;

	public AddPointsResponse(int pointsAdded,
							 AccountSettings accountSettings,
							 FranchiseSettings franchiseSettings,
							 boolean reachedNewStatus, String achievementText) {
		this.pointsAdded = pointsAdded;
		// This is the only field with the m prefix, so callers read it as mAccountSettings.
		mAccountSettings = accountSettings;
		this.reachedNewStatus = reachedNewStatus;
		this.achievementText = achievementText;
		this.franchiseSettings = franchiseSettings;
	}
}
