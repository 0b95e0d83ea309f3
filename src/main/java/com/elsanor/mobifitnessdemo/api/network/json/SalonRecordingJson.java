package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * One service of a salon reservation: who gives it and when it starts (an ISO date-time string).
 */
public class SalonRecordingJson
{
	public String staffId;
	public String serviceId;
	public String datetime;
}
