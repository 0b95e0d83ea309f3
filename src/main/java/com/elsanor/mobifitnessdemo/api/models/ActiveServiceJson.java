package com.elsanor.mobifitnessdemo.api.models;

/**
 * One active service of the customer (membership, package or service). The dates are server
 * date-time strings, read by ActiveService.
 */
public class ActiveServiceJson {
    public String id;
    public String title;
    public String type;
    public String status;
    public String endDate;
    public String statusDate;
    /**
     * Boxed, so an absent key stays null.
     */
    public Integer balance;
}
