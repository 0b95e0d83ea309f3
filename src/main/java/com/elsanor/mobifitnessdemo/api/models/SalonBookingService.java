/*
 * Holds one service of a salon booking as a mutable bean, filled field by field through its
 * setters. Only serviceName and staffName can be read back; the ids, count, sum and both dates
 * have setters and no method here reads them.
 */
package com.elsanor.mobifitnessdemo.api.models;

import org.joda.time.DateTime;

/**
 * One service inside a salon booking, with the staff member who gives it.
 */
public class SalonBookingService {
    private String serviceId;
    private String serviceName;
    private String staffId;
    private String staffName;
    private int count;
    private float sum;
    /**
     * Stored exactly as given, and nothing here checks that startDate comes before endDate.
     */
    private DateTime startDate;
    private DateTime endDate;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }
}
