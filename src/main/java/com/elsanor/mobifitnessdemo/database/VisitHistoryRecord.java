/*
 * Turns one visit-history JSON object into a record with Joda dates parsed from strings and each
 * history event wrapped in its own object.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.VisitHistoryJson;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class VisitHistoryRecord {

    private final String id;
    private final DateTime startDate;
    private final DateTime endDate;
    private final List<HistoryEvent> historyEvents;

    public VisitHistoryRecord(VisitHistoryJson visitHistoryJson) {
        this.id = visitHistoryJson.id;
        // A null date string stays null; any other string goes to DateTime.parse, which throws on
        // text it cannot read.
        this.startDate = visitHistoryJson.startDate == null ? null : DateTime.parse(visitHistoryJson.startDate);
        this.endDate = visitHistoryJson.endDate != null ? DateTime.parse(visitHistoryJson.endDate) : null;
        this.historyEvents = new ArrayList<>();
        // Copies events in source order; the JSON list must not be null, while an empty one gives
        // an empty list.
        for (VisitHistoryJson.HistoryEventJson json : visitHistoryJson.historyEvents) {
            historyEvents.add(new HistoryEvent(json));
        }
    }

    public String getId() {
        return id;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this record.
     */
    public List<HistoryEvent> getHistoryEvents() {
        return historyEvents;
    }
}
