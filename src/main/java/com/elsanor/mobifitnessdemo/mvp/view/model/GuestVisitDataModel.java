/*
 * Collects guest visits page by page. It tracks the page count, whether loading is complete, and
 * server-format times of the first visit ever received and the last visit appended, for use in
 * later page requests.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.database.GuestVisit;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class GuestVisitDataModel {

    private List<GuestVisit> history;
    private int pages;
    private String lastRecordTime;
    private boolean isComplete;
    private String firstRecordServerTime;

    public GuestVisitDataModel(List<GuestVisit> history, boolean isLoadingComplete) {
        this.history = new ArrayList<>();
        this.pages = 0;
        // An empty initial list leaves pages at 0 and lastRecordTime null.
        appendHistory(history, isLoadingComplete);
        // Converted with TimeUtils.toServerDateTime from the first visit of the initial list; null
        // when that list is empty.
        this.firstRecordServerTime = history.isEmpty() ? null : TimeUtils.toServerDateTime(history.get(0).getVisitDate());
    }

    public List<GuestVisit> getHistory() {
        return history;
    }

    public String getLastHistoryRecordTime() {
        return lastRecordTime;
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

    public void appendHistory(List<GuestVisit> history, boolean isLoadingComplete) {
        // Empty pages add nothing and keep pages and lastRecordTime unchanged; only the completion
        // flag is updated.
        if (!history.isEmpty()) {
            this.history.addAll(history);
            pages++;
            // The last visit of the newest page, in server format.
            lastRecordTime = TimeUtils.toServerDateTime(history.get(history.size() - 1).getVisitDate());
        }
        setComplete(isLoadingComplete);
    }

    public int getPageCount() {
        return pages;
    }

    public String getFirstRecordServerTime() {
        return firstRecordServerTime;
    }
}
