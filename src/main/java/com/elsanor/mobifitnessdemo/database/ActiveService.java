/*
 * Represents one service a customer holds, built from its server JSON form. String type and status
 * codes are mapped to enums, and server date strings are parsed to date-time values. The balance
 * serves as both amount and price for ShoppingItem. Equality and hashing use only the id, so two
 * instances with the same id are equal whatever their other fields hold.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.ActiveServiceJson;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;

public class ActiveService implements ShoppingItem {

    private String id;
    private String title;
    private Integer balance;
    private ServiceType type;
    private ServiceStatus status;
    private DateTime endDate;
    private DateTime statusDate;

    public ActiveService(ActiveServiceJson json) {
        this.id = json.id;
        this.title = json.title;
        setType(json.type);
        setStatus(json.status);
        // Absent dates stay null instead of being parsed.
        endDate = json.endDate == null ? null : TimeUtils.fromServerDateTime(json.endDate);
        statusDate = json.statusDate == null ? null : TimeUtils.fromServerDateTime(json.statusDate);
        balance = json.balance;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Integer getAmount() {
        return balance;
    }

    /**
     * Converts the balance to a float, so a balance of 5 reads as amount 5 and price 5.0. A null
     * balance gives null for both.
     */
    @Override
    public Float getPrice() {
        return balance == null ? null : (float) balance;
    }

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    /**
     * With both overloads present, an int argument picks this one and an Integer argument picks
     * the other.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public ServiceType getType() {
        return type;
    }

    /**
     * type must be non-null, since a switch on a null String throws NullPointerException.
     * "Service" and "Segment" both map to SERVICE, and any unrecognised code maps to NO_TYPE.
     */
    public void setType(String type) {
        switch (type) {
            case "Membership":
                this.type = ServiceType.MEMBERSHIP;
                break;
            case "Package":
                this.type = ServiceType.PACKAGE;
                break;
            case "Service":
            case "Segment":
                this.type = ServiceType.SERVICE;
                break;
            default:
                this.type = ServiceType.NO_TYPE;
                break;
        }
    }

    /**
     * type must already be set, which the JSON constructor does. NO_TYPE maps to -1.
     */
    public int getTypeId() {
        switch (type) {
            case MEMBERSHIP:
                return 0;
            case PACKAGE:
                return 1;
            case SERVICE:
                return 2;
            default:
                return -1;
        }
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // A missing status counts as ACTIVE while an unknown code becomes NO_STATUS. So isWarning
        // flags an unknown code such as "Paused" but not a missing one.
        if (status == null) {
            this.status = ServiceStatus.ACTIVE;
            return;
        }

        switch (status) {
            case "Active":
                this.status = ServiceStatus.ACTIVE;
                break;
            case "NotActive":
                this.status = ServiceStatus.NOT_ACTIVE;
                break;
            case "Locked":
                this.status = ServiceStatus.LOCKED;
                break;
            case "Frozen":
                this.status = ServiceStatus.FROZEN;
                break;
            case "Closed":
                this.status = ServiceStatus.CLOSED;
                break;
            default:
                this.status = ServiceStatus.NO_STATUS;
                break;
        }
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public DateTime getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(DateTime statusDate) {
        this.statusDate = statusDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActiveService that = (ActiveService) o;

        // Two instances that both have null ids count as equal, consistent with both hashing to 0.
        if (getId() != null)
            return getId().equals(that.getId());
        else
            return that.getId() == null;

    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    /**
     * NOT_ACTIVE and CLOSED are not treated as warnings, and neither is ACTIVE.
     */
    public boolean isWarning() {
        return status == ServiceStatus.NO_STATUS
                || status == ServiceStatus.FROZEN
                || status == ServiceStatus.LOCKED;
    }

    public enum ServiceType {
        MEMBERSHIP,
        PACKAGE,
        SERVICE,
        NO_TYPE
    }

    public enum ServiceStatus {
        ACTIVE,
        NOT_ACTIVE,
        FROZEN,
        LOCKED,
        NO_STATUS,
        CLOSED
    }

    public boolean isActiveStatus() {
        return status == ServiceStatus.ACTIVE;
    }
}
