package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.VisitHistoryJson;

import org.joda.time.DateTime;

/**
 * One event of a club visit: a class, a service or a personal training.
 */
public class HistoryEvent {

    private final String title;
    /**
     * "arrived", "notArrived", "canceled" or "canceledByClub".
     */
    private final String arrivalStatus;
    /**
     * "planned", "canceled", "ended" or "passes".
     */
    private final String status;
    private final String trainerName;
    private final String trainerPosition;
    /**
     * Number of services used; null for events that are not counted.
     */
    private final Float count;
    private final String roomName;
    private final DateTime startDate;
    private final DateTime endDate;

    public HistoryEvent(VisitHistoryJson.HistoryEventJson json) {
        this.title = json.title;
        this.arrivalStatus = json.arrivalStatus;
        this.status = json.status;
        this.trainerName = json.trainerName;
        this.trainerPosition = json.trainerPosition;
        this.count = json.count;
        this.roomName = json.roomName;
        // Missing dates stay null, as in VisitHistoryRecord.
        this.startDate = json.startDate == null ? null : DateTime.parse(json.startDate);
        this.endDate = json.endDate == null ? null : DateTime.parse(json.endDate);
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

    public Float getCount() {
        return count;
    }

    public String getRoomName() {
        return roomName;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }
}
