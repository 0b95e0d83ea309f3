/*
 * Holds a deposit's title, balance and paged operation history as display rows. Each appended page
 * of DepositHistoryItems becomes a time row per record, with a day-title row inserted whenever the
 * calendar date changes. The model remembers the last record's time across pages, so a page
 * continuing the same day gets no repeated header. It also tracks the page count, a completion
 * flag, and the raw time string of the first record ever received.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.database.DepositHistoryItem;
import com.elsanor.mobifitnessdemo.logic.DepositLogic;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DepositDetailsDataModel {

    private final String title;
    private final String balance;
    private List<HistoryItem> history;
    private int pages;
    private String lastRecordTime;
    private boolean isComplete;
    private String firstRecordServerTime;

    public DepositDetailsDataModel(String title, String balance,
            List<DepositHistoryItem> history, boolean isLoadingComplete) {
        this.title = title;
        this.balance = balance;
        this.history = new ArrayList<>();
        this.pages = 0;
        // The first page goes through the same path as later pages, so pages is 1 after
        // construction even for an empty list.
        appendHistory(history, isLoadingComplete);
        // Taken from the raw time string of the initial list, not from the built rows; null when
        // that list is empty.
        this.firstRecordServerTime = history.isEmpty() ? null : history.get(0).getTime();
    }

    public List<HistoryItem> getHistory() {
        return history;
    }

    public String getBalance() {
        return balance;
    }

    public String getTitle() {
        return title;
    }

    public int getHistorySize() {
        return history == null ? 0 : history.size();
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * A day header is added whenever the calendar date changes from the previous record.
     */
    public void appendHistory(List<DepositHistoryItem> history, boolean isLoadingComplete) {
        if (!history.isEmpty()) {
            // One "now" per call, so every day title in a page is computed against the same
            // moment.
            DateTime nowAt = DateTime.now();
            // Seeds the previous-date check with the last record of the prior page, so a new page
            // starting on the same day adds no header.
            DateTime prevRecord = TimeUtils.getDateTimeFromDateString(
                    lastRecordTime != null ? lastRecordTime : null);
            for (DepositHistoryItem record : history) {
                DateTime recordTime = TimeUtils.getDateTimeFromDateString(record.getTime());
                // Example: records at day1 10:00, day1 15:00, day2 09:00 give header, 10:00,
                // 15:00, header, 09:00.
                if (prevRecord == null || !prevRecord.toLocalDate().equals(recordTime.toLocalDate())) {
                    // Only changes of date matter, so the reference time is updated only when a
                    // header is added.
                    prevRecord = recordTime;
                    this.history.add(new HistoryItem(
                            DepositLogic.getDayTitle(nowAt, recordTime)));
                }
                this.history.add(new HistoryItem(
                        DepositLogic.getTimeFromDate(recordTime),
                        record.getCost(), record.getOperation()));
            }
        }
        // Counts every call, including one with an empty page.
        pages++;
        // An empty page clears lastRecordTime, so the next page's first record always gets a
        // header.
        lastRecordTime = !history.isEmpty()
                ? history.get(history.size() - 1).getTime()
                : null;
        setComplete(isLoadingComplete);
    }

    public int getPageCount() {
        return pages;
    }

    public String getFirstRecordServerTime() {
        return firstRecordServerTime;
    }

    /**
     * Type 0 is a day header whose time holds the day title, with cost and title null; type 1 is
     * an operation row with time, cost and operation title.
     */
    public static class HistoryItem {

        private final int type;
        private final String time;
        private final Float cost;
        private final String title;

        public HistoryItem(String date) {
            this.type = 0;
            this.time = date;
            cost = null;
            title = null;
        }

        public HistoryItem(String time, Float cost, String title) {
            this.type = 1;
            this.time = time;
            this.cost = cost;
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public Float getCost() {
            return cost;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }

}
