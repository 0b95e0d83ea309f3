package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

/**
 * One entry of the loyalty points history. direction tells whether the points came in ("in") or
 * were spent ("out").
 */
public class PointsHistoryJson
{
	public long id;
	private String date;
	private String direction;
	public int credits;
	public String comment;

	/**
	 * Time of the entry in UTC millis; 0 when the date is missing or not RFC 3339.
	 */
	public long getDate()
	{
		return TimeUtils.serverDateToUtc(date);
	}

	public String getDirection()
	{
		return direction;
	}
}
