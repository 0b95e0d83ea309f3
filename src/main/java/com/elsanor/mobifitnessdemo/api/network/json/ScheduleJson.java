package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * A schedule page. A club's schedule comes in schedule; the personal schedule comes in schedules,
 * one entry per club.
 */
public class ScheduleJson
{
	public List<ScheduleItemJson> schedule;
	public List<ClubScheduleJson> schedules;

	/**
	 * The classes of one club in the personal schedule. Only the club's id is read.
	 */
	public static class ClubScheduleJson
	{
		public ClubJson club;
		public List<ScheduleItemJson> schedule;
	}
}
