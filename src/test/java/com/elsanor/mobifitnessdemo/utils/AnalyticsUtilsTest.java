/*
 * Loads one week's schedule twice through the server API and counts log lines. It checks that only
 * the first load is timed for analytics and that crash reporting was started with its build key.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnalyticsUtilsTest extends AppTest {

    /**
     * Counts the log lines under the tag whose message contains the text anywhere.
     */
    private static long hits(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void scheduleLoadIsTimedOnceAndCrashReportingStarts() {
        WeekYear week = WeekYear.getInstance(new DateTime());
        ServerApi.getInstance().getSchedule(1, week.year, week.week).toBlocking().single();
        // the second load is answered 304 from the stored ETag: not timed
        assertEquals(false, ServerApi.getInstance().getSchedule(1, week.year, week.week).toBlocking().single().isResourceModified);
        assertEquals(1, hits("GoogleAnalytics", "&ea=Schedule"));
        assertTrue(hits("GoogleAnalytics", "&ec=API") == 1);

        assertEquals(1, hits("Fabric", "com.crashlytics.android.Crashlytics"));
        // The CrashlyticsCore line comes from its setString, which logs each key as "key = value".
        assertEquals(1, hits("CrashlyticsCore", "git_sha = d754ff96"));
    }
}
