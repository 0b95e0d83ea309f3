package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * One service of a salon booking. The dates are ISO date-time strings and must be present.
 */
public class SalonBookingServiceJson
{
	public String serviceId;
	public String serviceName;
	public String staffId;
	public String staffName;
	public int count;
	public float sum;
	public String startDate;
	public String endDate;
}
