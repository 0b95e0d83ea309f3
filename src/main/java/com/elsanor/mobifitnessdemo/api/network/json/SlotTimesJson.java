package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * A bookable start time, as an ISO date-time string.
 */
public class SlotTimesJson
{
	public String datetime;
}
