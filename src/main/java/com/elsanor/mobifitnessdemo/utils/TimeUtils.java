/*
 * Static date and time helpers that turn server timestamps into Joda DateTime values or epoch
 * milliseconds and format those values back into display or server strings. Parsing goes through
 * three libraries: Android's Time for RFC 3339, Joda DateTimeFormat and SimpleDateFormat, and each
 * treats time zones differently. Most parsers return 0, epoch DateTime or null on bad input
 * instead of throwing. It also builds localized duration strings from plural resources and short
 * timing summaries. None of the methods keeps any state.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.elsanor.mobifitnessdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtils {

    /**
     * Pattern strings shared by the Joda toString calls and the SimpleDateFormat instances below;
     * in SCHEDULE_TIME_FORMAT the ZZ token writes and reads the offset with a colon, such as
     * +03:00.
     */
    private static final String FULL_DATE_TIME_DATE_FIRST = "dd MMMM YYYY, HH:mm";
    private static final String DAY_MONTH_AND_DAY_OF_WEEK_FORMAT = "dd MMMM, EEEE";
    private static final String SERVER_DATE_ONLY_TEMPLATE = "yyyy-MM-dd";
    private static final String BIRTHDAY_TEMPLATE = "dd MMM, ''yy";
    private static final String PROFILE_DATE_FORMAT = BIRTHDAY_TEMPLATE;
    private static final String SCHEDULE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";
    private static final String ONLY_TIME_FORMAT = "HH:mm";
    private static final String DAY_MONTH_TIME_FORMAT = "dd MMMM, HH:mm";
    private static final String DATE_MONTH_HOUR_MINUTE = "dd MMMM HH:mm";
    private static final String DAY_MONTH_YEAR_FORMAT = "dd.MM.yyyy";
    private static final String DAY_MONTH_FORMAT = "dd.MM";

    /**
     * The Calendar uses the device's default time zone and locale, so field edits on it, as in
     * getDayStart, act on local wall-clock time.
     */
    public static Calendar getCalendar(long utcTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcTime);

        return calendar;
    }

    /**
     * @param dateTimeInUtc time in UTC! if it's not UTC, call {@link #getDateInUtc(long)}
     */
    public static boolean isSameDay(DateTime dateTimeInUtc, DateTime dateTimeInUtc2) {
        // Each value's fields are read in its own zone, which is why both should be in UTC; if
        // either is null the result is false rather than an exception.
        return dateTimeInUtc != null && dateTimeInUtc2 != null
                && dateTimeInUtc.getYear() == dateTimeInUtc2.getYear()
                && dateTimeInUtc.getMonthOfYear() == dateTimeInUtc2.getMonthOfYear()
                && dateTimeInUtc.getDayOfMonth() == dateTimeInUtc2.getDayOfMonth();
    }

    /**
     * Returns 0 for null, empty or unparsable input, so callers must treat 0 as "no date" and not
     * as the epoch instant.
     */
    public static long serverDateToUtc(String time) {
        if (time != null) {
            try {
                return rfc3339ToUtc(time);
            } catch (TimeFormatException ignore) {
            }
        }
        return 0;
    }

    public static long getTimeZoneOffset(String time) {
        // The 19-character prefix is the date and time without an offset; anything shorter has no
        // offset to read.
        if (time.length() < "yyyy-MM-ddTHH:mm:ss".length()) {
            return 0;
        }

        String offset = time.substring("yyyy-MM-ddTHH:mm:ss".length());
        if (offset.isEmpty()) {
            return 0;
        }

        // Only an offset of the form sign-hours:minutes, such as "+03:30", gives two parts; "Z" or
        // a bare "+0300" falls through to 0.
        String[] offsetArray = offset.split(":");
        if (offsetArray.length != 2) {
            return 0;
        }

        try {
            int hour = Integer.parseInt(offsetArray[0]);
            int minutes = Integer.parseInt(offsetArray[1]);
            // The minutes carry no sign of their own, so they take the hours' sign: "-03:30" gives
            // -3 h and -30 min, -12,600,000 ms, and "+03:30" gives 12,600,000 ms.
            if (offsetArray[0].startsWith("-")) {
                minutes = -minutes;
            }
            return hour * DateUtils.HOUR_IN_MILLIS + minutes * DateUtils.MINUTE_IN_MILLIS;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static DateTime fromServerDateTime(String dateTime) {

        if (dateTime == null) {
            return new DateTime(0);
        }

        try {
            // parseLocalDateTime drops the parsed offset and the wall-clock fields are then read
            // as UTC, so "2020-05-01T10:00:00+03:00" becomes 10:00 UTC, not 07:00 UTC; on null or
            // any failure the result is epoch 0.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(SCHEDULE_TIME_FORMAT);
            return dateTimeFormatter.parseLocalDateTime(dateTime).toDateTime(DateTimeZone.UTC);
        } catch (Exception e) {
            e.printStackTrace();
            return new DateTime(0);
        }
    }

    /**
     * Clears the time fields in the default zone, giving the millisecond value of local midnight
     * for the day containing utcTime.
     */
    public static long getDayStart(long utcTime) {
        Calendar cal = getCalendar(utcTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long rfc3339ToUtc(String time) throws TimeFormatException {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        // Time.parse3339 throws TimeFormatException on bad input, which serverDateToUtc catches;
        // toMillis(false) lets Time's own daylight-saving flag take part in the conversion.
        Time rfc3339 = new Time();
        rfc3339.parse3339(time);
        return rfc3339.toMillis(false);
    }

    public static String toServerDateTime(DateTime dateTime) {
        return dateTime.toString(SCHEDULE_TIME_FORMAT);
    }

    public static String formatScheduleTime(DateTime dateTime) {
        return dateTime.toString(ONLY_TIME_FORMAT);
    }

    /**
     * Returns date time in UTC
     */
    public static DateTime getDateInUtc(long timeInMillis) {
        return new DateTime(timeInMillis, DateTimeZone.UTC);
    }

    public static long getTodayStart() {
        return TimeUtils.getDayStart(System.currentTimeMillis());
    }

    public static String formatTimeMillisToBirthDay(Date dateOfBirth) {
        //Example: 10 Oct, '15
        return new SimpleDateFormat(BIRTHDAY_TEMPLATE, Locale.getDefault())
                .format(dateOfBirth);
    }

    //10 Oct, '15
    public static String getDayMonthShortWithYear(DateTime dateTime) {
        return dateTime.toString(PROFILE_DATE_FORMAT);
    }

    public static String getSimpleDateServerFormat(DateTime dateTime) {
        return dateTime.toString(SERVER_DATE_ONLY_TEMPLATE);
    }

    public static Date parseServerSimpleDateToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_ONLY_TEMPLATE, Locale.getDefault())
                    .parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DateTime parseServerSimpleDate(String date) {
        DateTimeFormatter parser = DateTimeFormat.forPattern(SERVER_DATE_ONLY_TEMPLATE);
        return DateTime.parse(date, parser);
    }

    public static Long parseServerSimpleDateToLong(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_ONLY_TEMPLATE, Locale.getDefault())
                    .parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DateTime getDateTimeFromDateString(String dateString) {
        if (dateString == null) {
            return null;
        }

        return DateTime.parse(dateString);

    }

    /**
     * new DateTime(millis) uses the default zone, so the date written is the local calendar date,
     * not the UTC one.
     */
    public static String formatTimeMillisToServerSimpleDate(long timeMillis) {
        DateTime dateTime = new DateTime(timeMillis);
        return dateTime.toString(SERVER_DATE_ONLY_TEMPLATE);
    }

    public static String formatTimeMillisToServerDateTime(long timeMillis) {
        DateTime dateTime = new DateTime(timeMillis);
        return dateTime.toString(SCHEDULE_TIME_FORMAT);
    }

    public static String getDayMonthShortYear(DateTime date) {
        return date.toString(BIRTHDAY_TEMPLATE);
    }

    public static String getTimeAs24Hours(DateTime date) {
        return date.toString(ONLY_TIME_FORMAT);
    }

    public static String getDayMonthTimeAs24Hours(DateTime date) {
        return date.toString(DAY_MONTH_TIME_FORMAT);
    }

    public static String getDayWithMonthAndDayOfWeek(DateTime dateTime) {
        return dateTime.toString(DAY_MONTH_AND_DAY_OF_WEEK_FORMAT);
    }

    public static String getDayMonthYear(DateTime date) {
        return date == null ? null : date.toString(DAY_MONTH_YEAR_FORMAT);
    }

    public static String getDayMonth(DateTime date) {
        return date == null ? null : date.toString(DAY_MONTH_FORMAT);
    }

    public static String getFullDateTimeDateFirst(DateTime date) {
        return date == null ? null : date.toString(FULL_DATE_TIME_DATE_FIRST);
    }

    /**
     * Uses the current instant in the default zone, so the string carries the device's offset.
     */
    public static String getNowTimeStampForPagination() {
        return DateTime.now().toString(SCHEDULE_TIME_FORMAT);
    }

    public static DateTime getDateWithoutTime(DateTime date) {
        // Midnight in the DateTime's own zone, keeping that zone; compare getDayStart(long), which
        // always uses the default zone.
        return date.withMillisOfDay(0);
    }

    public static DateTime getDateWithoutSeconds(DateTime date) {
        return date.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static DateTime getDayStart(DateTime dt) {
        return dt.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static String getDateMonthHourMinute(DateTime date) {
        return date == null ? null : date.toString(DATE_MONTH_HOUR_MINUTE, Locale.getDefault());
    }

    /**
     * Keeps the UTC wall-clock fields and swaps the zone, so the instant moves: 12:00 UTC becomes
     * 12:00 local time, not the same moment.
     */
    public static DateTime getDateInCurrentTimeZone(long time) {
        DateTime date = new DateTime(time, DateTimeZone.UTC);
        return date.withZoneRetainFields(DateTimeZone.getDefault());
    }

    /**
     * Builds "<hours> <minutes>" from plural resources; minutes come from the remainder after
     * whole hours, so 5,400,000 ms gives 1 hour and 30 minutes.
     */
    public static String getDurationPlurals(Context context, Long time) {
        if (context == null) return "";
        String hours = null;
        // Below one hour no hour part is made; a value under one minute then yields "".
        if (time >= DateUtils.HOUR_IN_MILLIS) {
            int hoursCount = (int) (time / DateUtils.HOUR_IN_MILLIS);
            hours = context.getResources().getQuantityString(R.plurals.hours, hoursCount, hoursCount);
        }

        int minutesCount = (int) (time / DateUtils.MINUTE_IN_MILLIS) % 60;
        String minutes = context.getResources().getQuantityString(R.plurals.minutes, minutesCount, minutesCount);
        // Zero minutes are left out, so exactly 7,200,000 ms gives only the hours text, with no
        // trailing space.
        return (hours != null ? hours : "")
                + ((minutesCount != 0 && hours != null) ? " " : "")
                + (minutesCount != 0 ? minutes : "");
    }

    /**
     * Walks the times in list order and reports the first one above threshold: times [500, 2000]
     * with threshold 1000 give "name less than 2s"; with threshold 3000 none qualify and the last
     * entry gives "name more than 2s".
     */
    public static String formatEvent(String name, List<Long> times, long threshold) {
        if (times == null || times.isEmpty()) {
            return "";
        }
        for (Long time : times) {
            if (time > threshold) {
                return name + " less than " + formatTimeForEvent(time);
            }
        }
        return name + " more than " + formatTimeForEvent(times.get(times.size() - 1));
    }

    private static String formatTimeForEvent(long time) {
        // Integer division truncates, so 1500 prints as "1s", and anything under 1000 keeps
        // millisecond precision.
        if (time >= 1000) {
            return (time / 1000) + "s";
        } else {
            return time + "ms";
        }
    }
}
