/*
 * Wraps a list of HistoryEventRating, replacing null with an empty list, and gives index lookup
 * that yields a blank rating past the end.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.database.HistoryEventRating;

import java.util.ArrayList;
import java.util.List;

public class EventRatingDataModel {
    private final List<HistoryEventRating> eventRatingList;

    public EventRatingDataModel(List<HistoryEventRating> eventRatingList) {
        if(eventRatingList==null) {
            this.eventRatingList = new ArrayList<>(0);
        } else
            this.eventRatingList = eventRatingList;
    }

    public List<HistoryEventRating> getEventRatingList() {
        return eventRatingList;
    }

    public int getEventRatingCount() {
        return eventRatingList.size();
    }

    /**
     * A position at or beyond the size returns a new empty HistoryEventRating instead of failing;
     * a negative position still reaches get.
     */
    public HistoryEventRating getEventRating(int position) {
        return position<eventRatingList.size() ?
                eventRatingList.get(position) :
                new HistoryEventRating();
    }
}
