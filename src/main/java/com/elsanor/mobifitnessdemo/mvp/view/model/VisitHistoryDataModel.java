package com.elsanor.mobifitnessdemo.mvp.view.model;

import android.support.annotation.IntDef;

import com.elsanor.mobifitnessdemo.database.HistoryEvent;
import com.elsanor.mobifitnessdemo.database.VisitHistoryRecord;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Visit history loaded page by page. Every visit is shown as rows: an entering border with the
 * visit's date, one row per event, and a leaving border.
 */
public class VisitHistoryDataModel {

    public static final int VISIT_INFO_FOOTER = 0;
    public static final int VISIT_INFO_ENTERING = 1;
    public static final int VISIT_INFO_EVENT = 2;
    public static final int VISIT_INFO_LEAVING = 3;

    /**
     * Row types of the history list. The footer is added by the list's adapter, never by this model.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VISIT_INFO_FOOTER, VISIT_INFO_ENTERING, VISIT_INFO_EVENT, VISIT_INFO_LEAVING})
    public @interface VisitInfoType {}

    private final List<VisitHistoryRecord> history = new ArrayList<>();
    private final List<VisitInfo> visitInfoList = new ArrayList<>();
    private int pages;
    private boolean isComplete;
    private final String firstRecordServerTime;

    /**
     * The first page. firstRecordServerTime is the server time of its first visit; the given value
     * is kept only when that visit has no start date to take it from.
     */
    public VisitHistoryDataModel(String firstRecordServerTime, List<VisitHistoryRecord> records, boolean isLoadingComplete) {
        appendHistory(records, isLoadingComplete);
        this.firstRecordServerTime = records.isEmpty() || records.get(0).getStartDate() == null
                ? firstRecordServerTime : TimeUtils.toServerDateTime(records.get(0).getStartDate());
    }

    /**
     * Adds one page. Every call counts as a loaded page, an empty one too.
     */
    public void appendHistory(List<VisitHistoryRecord> records, boolean isLoadingComplete) {
        for (VisitHistoryRecord record : records) {
            history.add(record);
            visitInfoList.add(new VisitInfo(VISIT_INFO_ENTERING, record.getStartDate(), record.getEndDate()));
            for (HistoryEvent event : record.getHistoryEvents()) {
                visitInfoList.add(new VisitInfo(event));
            }
            visitInfoList.add(new VisitInfo(VISIT_INFO_LEAVING, record.getStartDate(), record.getEndDate()));
        }
        pages++;
        isComplete = isLoadingComplete;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public String getFirstRecordServerTime() {
        return firstRecordServerTime;
    }

    public int getPageCount() {
        return pages;
    }

    /**
     * Number of visits loaded.
     */
    public int getSize() {
        return history.size();
    }

    public List<VisitInfo> getVisitInfoList() {
        return visitInfoList;
    }

    /**
     * One row of the history list. Border rows carry only the visit's dates; event rows carry the
     * event's data.
     */
    public static class VisitInfo {
        @VisitInfoType
        private final int type;
        private final DateTime startDate;
        private final DateTime endDate;
        private final String title;
        private final String arrivalStatus;
        private final String status;
        private final String trainerName;
        private final String trainerPosition;
        private final Number count;
        private final String roomName;

        private VisitInfo(@VisitInfoType int type, DateTime startDate, DateTime endDate) {
            this.type = type;
            this.startDate = startDate;
            this.endDate = endDate;
            title = null;
            arrivalStatus = null;
            status = null;
            trainerName = null;
            trainerPosition = null;
            count = null;
            roomName = null;
        }

        private VisitInfo(HistoryEvent event) {
            type = VISIT_INFO_EVENT;
            startDate = event.getStartDate();
            endDate = event.getEndDate();
            title = event.getTitle();
            arrivalStatus = event.getArrivalStatus();
            status = event.getStatus();
            trainerName = event.getTrainerName();
            trainerPosition = event.getTrainerPosition();
            count = event.getCount();
            roomName = event.getRoomName();
        }

        @VisitInfoType
        public int getType() {
            return type;
        }

        public DateTime getStartDate() {
            return startDate;
        }

        public DateTime getEndDate() {
            return endDate;
        }

        public String getTitle() {
            return title;
        }

        public String getArrivalStatus() {
            return arrivalStatus;
        }

        public String getStatus() {
            return status;
        }

        public String getTrainerName() {
            return trainerName;
        }

        public String getTrainerPosition() {
            return trainerPosition;
        }

        /**
         * Services written off by the event; null when none is given.
         */
        public Number getCount() {
            return count;
        }

        public String getRoomName() {
            return roomName;
        }
    }
}
