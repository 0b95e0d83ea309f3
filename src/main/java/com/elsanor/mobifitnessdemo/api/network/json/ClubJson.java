/*
 * Maps a club record, with its photos, colours and links, onto public fields. Only the time zone
 * is private; it is read through getTimeZone, which turns the stored "±HH:MM" string into an
 * offset in milliseconds. On bad numbers getTimeZone logs the error and falls back to 0.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.api.models.settings.ColorSettingsJson;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;

public class ClubJson
{
	/**
	 * Photo entry with two image URLs and a flag read from the JSON key "default".
	 */
	public static class ClubPhotoJson
	{
		public String high;
		public String normal;
		@SerializedName("default")
		public boolean isDefault;
	}

	public long id;
	public String title;
	public String address;
	public String phone;
	public String email;
	public String workingHours;
	@SerializedName("timezone")
	private String timeZone;

	/* Converts an offset like "+03:00" to milliseconds; 0 if missing or malformed */
	public int getTimeZone()
	{
		if (timeZone == null)
			return 0;

		String splitRegex = ":";
		final String[] splittedTimeZone = timeZone.split(splitRegex);

		// A value without exactly one colon, such as "+03" or "UTC", yields 0 before any parsing.
		if (splittedTimeZone.length != 2)
			return 0;

		try
		{
			String sHrs = splittedTimeZone[0];
			int hMultiplier = 1;
			if (sHrs.startsWith("-"))
			{
				hMultiplier = -1;
				sHrs = sHrs.substring(1);
			}
			else if (sHrs.startsWith("+"))
			{
				sHrs = sHrs.substring(1);
			}
			int hrs = Integer.parseInt(sHrs) * hMultiplier;

			// The hour sign is applied to the minutes too, so "-03:30" gives -3 h and -30 min:
			// -10800000 - 1800000 = -12600000 ms.
			int mins = Integer.parseInt(splittedTimeZone[1]) * hMultiplier;

			// The products are computed in long and then cast to int; "+05:45" gives 18000000 +
			// 2700000 = 20700000, well within int range.
			return (int) (hrs * 3600L * 1000L + mins * 60L * 1000L);
		}
		catch (NumberFormatException e)
		{
			LogHelper.printStackTrace(e);
		}
		return 0;
	}

	@SerializedName("colorSchemeData")
	public ColorSettingsJson colorSettings;

	public String description;
	public ArrayList<ClubPhotoJson> photos;

	public String logo;

	public String scheduleOpenAt;
	public String currentLoad;
	public String city;
	public Integer scheduleCache;
	public String integration;
	public String paymoApiKey;
	public String authType;
	public String integrationImageAuthToken;
	public boolean replenishAccountBalance;
	public String siteUrl;
	@SerializedName("default")
	public boolean isDefaultUserClub;
	@SerializedName("sortOrder")
	public int position;
	public ArrayList<Double> coordinatesLatLong;
	@SerializedName("instagramUrl")
	public String instagramUrl;
	@SerializedName("facebookUrl")
	public String facebookUrl;
	@SerializedName("vkUrl")
	public String vkUrl;
	@SerializedName("twitterUrl")
	public String twitterUrl;

	public String virtualTourUrl;
}
