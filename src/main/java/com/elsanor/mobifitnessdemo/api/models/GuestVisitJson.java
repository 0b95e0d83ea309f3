package com.elsanor.mobifitnessdemo.api.models;

/**
 * One guest visit. startDate is an ISO date-time string; guest may be absent.
 */
public class GuestVisitJson {
    public String id;
    public String startDate;
    public GuestJson guest;

    public static class GuestJson {
        public String id;
        public String name;
    }
}
