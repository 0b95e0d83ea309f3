package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

/**
 * Body of a class reservation. It names the class as a cancellation does: its id, its real start
 * in club time (a rescheduled class by its new start) and its club. activityId is the service paid
 * for the class, null when none is given.
 */
public class ReserveJson
{
	public String id;
	public long clubId;
	public String date;
	public String activityId;

	public ReserveJson(ScheduleItem item)
	{
		this(item, null);
	}

	/**
	 * The item's club must be set.
	 */
	public ReserveJson(ScheduleItem item, String activityId)
	{
		this.id = item.getId();
		this.clubId = item.getClub().getId();
		this.date = TimeUtils.toServerDateTime(item.getRealDateAccountingForChange());
		this.activityId = activityId;
	}
}
