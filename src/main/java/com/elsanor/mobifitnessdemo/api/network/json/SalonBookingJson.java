/*
 * Booking record with a service count, a list of SalonBookingServiceJson, a float sum, a status
 * and start and end date strings.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

public class SalonBookingJson
{
	public String id;
	public int count;
	public List<SalonBookingServiceJson> services;
	public float sum;
	public String status;
	public String startDate;
	public String endDate;
}
