package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One loyalty points operation of the customer.
 */
@DatabaseTable
public class PointsHistory {

    @DatabaseField(id = true)
    private long id;

    /**
     * Time of the operation in UTC millis.
     */
    @DatabaseField
    private long date;

    /**
     * "in" for points received, "out" for points spent.
     */
    @DatabaseField
    private String direction;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    public PointsHistory() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
