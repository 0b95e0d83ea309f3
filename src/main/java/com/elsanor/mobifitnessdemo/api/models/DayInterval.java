/*
 * Time-of-day window kept as minutes since midnight. It is parsed from an "HH:mm:ss-HH:mm:ss"
 * string and tested against epoch-millisecond timestamps using the default time zone.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class DayInterval {
	private final int startMinuteOfDay;
	private final int endMinuteOfDay;

	public DayInterval(int startMinuteOfDay, int endMinuteOfDay) {
		this.startMinuteOfDay = startMinuteOfDay;
		this.endMinuteOfDay = endMinuteOfDay;
	}

	/**
	 * Inclusive at both ends and does not wrap past midnight. A window such as 22:00 to 02:00
	 * gives 1320 and 120, and no minute can satisfy both bounds.
	 */
	public boolean contains(long sampleTime) {
		final int sampleMinuteOfDay = getMinuteOfDay(sampleTime);
		return startMinuteOfDay <= sampleMinuteOfDay && sampleMinuteOfDay <= endMinuteOfDay;
	}

	private static int getMinuteOfDay(long time) {
		DateTime sampleTime = new DateTime(time);
		// For example, 14:05 gives 14*60+5 = 845. Seconds are dropped, so any instant within that
		// minute matches.
		return sampleTime.getHourOfDay() * 60 + sampleTime.getMinuteOfHour();
	}

	/**
	 * Input that does not split into exactly two parts, or fails to parse, yields the 0-0
	 * interval, which still contains the first minute after midnight. A null string throws
	 * NullPointerException at the split.
	 */
	public static DayInterval parseString(String fromApi) {
		String[] split = fromApi.split("-");
		if (split.length != 2) {
			return new DayInterval(0, 0);
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		try {
			long start = format.parse(split[0]).getTime();
			long end = format.parse(split[1]).getTime();
			return new DayInterval(getMinuteOfDay(start), getMinuteOfDay(end));
		} catch (ParseException e) {
			LogHelper.printStackTrace(e);
			return new DayInterval(0, 0);
		}
	}

	@Override
	public String toString() {
		// %2d pads the minutes with a space, not a zero, so 9:05 prints as "9: 5".
		return String.format(Locale.getDefault(), "[%d:%2d - %d:%2d]",
				startMinuteOfDay / 60, startMinuteOfDay % 60,
				endMinuteOfDay / 60, endMinuteOfDay % 60);
	}
}
