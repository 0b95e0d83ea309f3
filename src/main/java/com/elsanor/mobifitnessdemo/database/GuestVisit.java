/*
 * Immutable in-memory record of one guest visit, built from the API's guest visit JSON or from
 * explicit values; unlike its neighbours it carries no ORMLite annotations.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.GuestVisitJson;

import org.joda.time.DateTime;

public class GuestVisit {

    private final String id;
    private final DateTime visitDate;
    private final String guestId;
    private final String guestName;

    public GuestVisit(GuestVisitJson json) {
        id = json.id;
        // startDate must be a date-time string that Joda's DateTime.parse accepts, otherwise
        // construction throws.
        visitDate = DateTime.parse(json.startDate);
        // With no guest object, guestId becomes null but guestName becomes an empty string.
        guestId = json.guest != null ? json.guest.id : null;
        guestName = json.guest != null ? json.guest.name : "";
    }

    public GuestVisit(String id, String guestId, String guestName, DateTime visitDate) {
        this.id = id;
        this.guestId = guestId;
        this.guestName = guestName;
        this.visitDate = visitDate;
    }

    public String getId() {
        return id;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getGuestName() {
        return guestName;
    }

    public DateTime getVisitDate() {
        return visitDate;
    }

}
