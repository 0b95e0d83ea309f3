package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

/**
 * A change announced for a class. date is the new start of a rescheduled class, title an optional
 * announcement that replaces the standard text, and a silent change shows no change icon.
 */
public class ScheduleChangeJson
{
	public String id;
	public ScheduleChangeType type;
	private String date;
	public String title;
	public boolean silent;

	/**
	 * A change needs an id and a known type; Gson leaves type null for a name no constant has.
	 */
	public boolean isValid()
	{
		return id != null && !id.isEmpty() && type != null;
	}

	/**
	 * The new start as club wall-clock time read as UTC millis, like the dates of ScheduleItem; 0
	 * when there is none.
	 */
	public long getDate()
	{
		return date == null ? 0 : TimeUtils.serverDateToUtc(date) + TimeUtils.getTimeZoneOffset(date);
	}
}
