/*
 * Tests deposit history in two ways. In the UI, the profile's personal account row opens the
 * details screen. Directly, the data model turns pages of history records into a list with a
 * header row wherever the day changes. record builds a history item for deposit u1-regular at a
 * given time, with a fixed operation and cost.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.v3.ProfileActivity;
import com.elsanor.mobifitnessdemo.api.models.DepositHistoryItemJson;
import com.elsanor.mobifitnessdemo.database.DepositHistoryItem;
import com.elsanor.mobifitnessdemo.mvp.view.model.DepositDetailsDataModel;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Job 51: a deposit's details and operations, opened from its row in the profile. */
public class DepositDetailsActivityTest extends AccountTestSupport {

    @Test
    public void profileDepositRowShowsItsOperations() {
        loggedIn(1, "anna@example.com", "anna2018");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        RecyclerView profileList = profile.findViewById(R.id.list);
        // More than five rows means the profile's account data has loaded, including its deposit
        // rows.
        waitUntil(() -> profileList.getAdapter().getItemCount() > 5);
        clickRow(profile, "Personal account");
        DepositDetailsActivity details = followStartedActivity(DepositDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.list);
        // The balance row, two day headers, two operations and the footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        text(details, "Top-up at the reception");
        text(details, "Personal training");
    }

    /** Day headers: one per day, also across pages; an empty page ends the paging. */
    @Test
    public void historyGetsOneHeaderPerDayAcrossPages() {
        // Midnight three days ago, so the offsets below fall on known days: +20h, +10h and +9h
        // share one day, and -2h is the day before.
        DateTime day = DateTime.now().minusDays(3).withTimeAtStartOfDay();
        // The first page, newest first, yields a header and two records.
        DepositDetailsDataModel data = new DepositDetailsDataModel("Personal account", "100",
                Arrays.asList(record(day.plusHours(20)), record(day.plusHours(10))), false);
        // The second page continues the same day with its first record, so no new header is added;
        // its second record starts a header for the previous day.
        data.appendHistory(Arrays.asList(record(day.plusHours(9)), record(day.minusHours(2))), false);
        assertEquals(6, data.getHistorySize());
        // Type 0 is a header and 1 a record: header, three same-day records, header, record.
        assertEquals(Arrays.asList(0, 1, 1, 1, 0, 1), Arrays.asList(data.getHistory().get(0).getType(),
                data.getHistory().get(1).getType(), data.getHistory().get(2).getType(),
                data.getHistory().get(3).getType(), data.getHistory().get(4).getType(), data.getHistory().get(5).getType()));
        // The first record's server time is the newest record's, from the first page.
        assertEquals(day.plusHours(20).toString(), data.getFirstRecordServerTime());
        // An empty page passed with true completes the history.
        data.appendHistory(Collections.emptyList(), true);
        // Each page counts, the empty one included: the constructor's page, the second page and
        // this one make 3.
        assertEquals(3, data.getPageCount());
        assertEquals(true, data.isComplete());
    }

    private static DepositHistoryItem record(DateTime time) {
        DepositHistoryItemJson json = new DepositHistoryItemJson();
        json.time = time.toString();
        json.operation = "Sauna";
        json.cost = -100f;
        return new DepositHistoryItem("u1-regular", json);
    }
}
