package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * One visit of a salon booking being put together: a staff member, a start time and the services
 * to do one after another. Compared by identity.
 */
public class SalonRecordModel {

    /**
     * Position of the record in its booking, "1" for the first.
     */
    private String id;
    private SalonStaff staff;
    private DateTime dateTime;
    private List<SalonService> services = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SalonStaff getStaff() {
        return staff;
    }

    public void setStaff(SalonStaff staff) {
        this.staff = staff;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns the internal list, so callers add or remove services by changing it directly.
     */
    public List<SalonService> getServices() {
        return services;
    }

    /**
     * Ready to book once staff, time and at least one service are chosen.
     */
    public boolean isFormed() {
        return staff != null && dateTime != null && !services.isEmpty();
    }
}
