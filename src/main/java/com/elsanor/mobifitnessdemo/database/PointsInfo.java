/*
 * ORMLite row for one points-earning rule. Type, code, credits, comment and help are filled one by
 * one through setters, and only code, credits and comment can be read back.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One way to earn loyalty points and how many it gives.
 */
@DatabaseTable
public class PointsInfo {

    /**
     * The database assigns this id when the row is created, so a new row needs no id set first.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String type;

    /**
     * Action code, e.g. "friend" for the referral reward.
     */
    @DatabaseField
    private String code;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    @DatabaseField
    private String help;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public PointsInfo() {
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setHelp(String help) {
        this.help = help;
    }
}
