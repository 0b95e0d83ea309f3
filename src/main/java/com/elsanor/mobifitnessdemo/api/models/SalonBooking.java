/*
 * Holds one salon booking as a mutable bean whose scalar fields are filled one by one through
 * setters. There is no setter for services, so a caller fills it by adding to the list that
 * getServices returns. Only id and startDate have getters; count, sum, status and endDate are read
 * back only through toString.
 */
package com.elsanor.mobifitnessdemo.api.models;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A salon booking of the customer with the services it holds. The services list is never null.
 */
public class SalonBooking {
    private String id;
    private int count;
    private float sum;
    private String status;
    private DateTime startDate;
    private DateTime endDate;
    /**
     * Final and created with the object, so it starts empty and the same list is kept for the
     * booking's whole life.
     */
    private final List<SalonBookingService> services = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the list itself, so callers fill it in place.
     */
    public List<SalonBookingService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        // Shows how many services there are, not what they hold: a booking with two services
        // prints services=2.
        return "SalonBooking{" +
                "id='" + id + '\'' +
                ", count=" + count +
                ", sum=" + sum +
                ", status='" + status + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", services=" + services.size() +
                '}';
    }
}
