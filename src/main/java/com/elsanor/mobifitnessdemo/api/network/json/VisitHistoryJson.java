package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * One visit to the club: when the customer came in and left, and the events of the visit. The
 * dates are ISO date-time strings; historyEvents must be present, if empty.
 */
public class VisitHistoryJson
{
	public String id;
	public String startDate;
	public String endDate;
	public List<HistoryEventJson> historyEvents;

	/**
	 * A class or service of the visit. arrivalStatus is "arrived", "notArrived", "canceled" or
	 * "canceledByClub"; status is "planned", "canceled", "ended" or "passes". count is the number of
	 * services written off, and the dates are ISO date-time strings.
	 */
	public static class HistoryEventJson
	{
		public String title;
		public String arrivalStatus;
		public String status;
		public String trainerName;
		public String trainerPosition;
		public Float count;
		public String roomName;
		public String startDate;
		public String endDate;
	}
}
