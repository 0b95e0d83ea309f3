/*
 * Tracks on how many consecutive calendar days the app has been launched. It keeps a counter and
 * the last launch date, stored as "yyyy-MM-dd", in preferences. appLaunched advances or resets the
 * counter from the day gap, and canGetPoints reports whether the counter has reached five.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegularAppUsageService
{
    //--------------------------------------------------------------------------------------------------------------------
    //VARIABLES

    private static final String TAG = LogHelper.getTag(RegularAppUsageService.class);

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final int DAYS_COUNT_TO_GET_POINTS = 5;

    private static RegularAppUsageService sInstance;

    //--------------------------------------------------------------------------------------------------------------------
    //PUBLIC API

    public static synchronized RegularAppUsageService getInstance()
    {
        if(null == sInstance)
        {
            sInstance = new RegularAppUsageService();
        }
        return sInstance;
    }

    /**
     * The previous day must be read before updateLastDay overwrites it. Rounding absorbs
     * daylight-saving days, e.g. a 25-hour gap gives 90000000 / 86400000 ≈ 1.04, rounded to 1. A
     * gap of 0 (same day), or a negative gap after the clock moves back, leaves the counter
     * unchanged.
     */
    public void appLaunched()
    {
        //calculate number of days since last launch
        long prevDayStart = TimeUtils.getDayStart(getLastDay().getTimeInMillis());
        updateLastDay();
        long today = TimeUtils.getDayStart(System.currentTimeMillis());
        long daysSincePrevLaunch = Math.round((today - prevDayStart) / 86400000.0);
        if(daysSincePrevLaunch > 1)
        {
            resetCounter();
        }
        else if(daysSincePrevLaunch == 1)
        {
            int counter = getCounter();
            setCounter(counter + 1);
            LogHelper.d(TAG, "incremented counter, counter = " + getCounter());
        }
    }

    /**
     * True from the fifth consecutive day on: a reset sets 1, and the next four daily launches
     * raise it to 5.
     */
    public boolean canGetPoints()
    {
        return getCounter() >= DAYS_COUNT_TO_GET_POINTS;
    }

    public void resetCounter()
    {
        // Starts at 1, not 0, because the launch that causes the reset counts as a day.
        setCounter(1);
        LogHelper.d(TAG, "reset counter");
    }


    //--------------------------------------------------------------------------------------------------------------------
    //PREFS OPERATIONS

    private void setCounter(int value)
    {
        Prefs.putInt(R.string.pref_app_usage_counter, value);
    }

    private int getCounter()
    {
        return Prefs.getInt(R.string.pref_app_usage_counter);
    }

    /**
     * A missing or unparseable date yields the current time, so appLaunched then sees a gap of 0
     * days. Writing and parsing use the same pattern and the default locale.
     */
    private Calendar getLastDay()
    {
        String lastDayString = Prefs.getString(R.string.pref_app_usage_last_day);
        if(null == lastDayString)
        {
            return Calendar.getInstance();
        }
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            Date lastDay = format.parse(lastDayString);
            return TimeUtils.getCalendar(lastDay.getTime());
        }
        catch(ParseException e)
        {
            LogHelper.printStackTrace(e);
        }

        return Calendar.getInstance();
    }

    private void updateLastDay()
    {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        Prefs.putString(R.string.pref_app_usage_last_day, format.format(date));
    }
}
