package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.List;

/**
 * One class of a schedule. Boxed fields stay null when their key is absent, so the stored value is
 * kept; the dates are server date-time strings read through the getters.
 */
public class ScheduleItemJson
{
	public String id;
	/**
	 * Only sent with a single class; schedules give their club elsewhere.
	 */
	public long clubId;
	private String date;
	public String note;
	public Boolean temporarilyReserved;
	public Boolean reserved;
	public Long subscriptionId;
	public boolean isNew;
	public boolean commercial;
	public boolean preEntry;
	public boolean firstFree;
	public boolean popular;
	/**
	 * Minutes.
	 */
	public Integer duration;
	public Float cost;
	public Integer availableSlots;
	public String age;
	public String level;
	private String preEntryStartDate;
	private String preEntryEndDate;
	/**
	 * "group" or "personal".
	 */
	public String type;
	public TrainerJson trainer;
	public List<TrainerJson> trainers;
	public GroupJson group;
	public WorkoutJson workout;
	public RoomJson room;
	public ScheduleChangeJson change;

	public long getDate()
	{
		return toClubTime(date);
	}

	public long getPreEntryStartDate()
	{
		return toClubTime(preEntryStartDate);
	}

	public long getPreEntryEndDate()
	{
		return toClubTime(preEntryEndDate);
	}

	/**
	 * ScheduleItem keeps the club's wall-clock time read as UTC, so the offset is added back:
	 * "2018-11-23T09:30:00+03:00" gives 09:30 UTC. A missing date gives 0.
	 */
	private static long toClubTime(String serverDate)
	{
		return serverDate == null ? 0 : TimeUtils.serverDateToUtc(serverDate) + TimeUtils.getTimeZoneOffset(serverDate);
	}
}
