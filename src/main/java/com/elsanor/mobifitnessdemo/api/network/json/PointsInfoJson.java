package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * One way to earn loyalty points. code names the action (e.g. "friend" for the referral reward),
 * credits the points it gives and help explains how.
 */
public class PointsInfoJson
{
	private String type;
	public String code;
	public int credits;
	public String comment;
	public String help;

	public String getType()
	{
		return type;
	}
}
