package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.settings.BalanceJson;

/**
 * Reply to adding loyalty points: the new balance and the bonus just granted. Both are required by
 * the caller.
 */
public class AddPointsJson
{
	public BalanceJson balance;
	public BonusJson bonus;

	/**
	 * Points granted and the text that explains them.
	 */
	public static class BonusJson
	{
		public int credits;
		public String help;
	}
}
