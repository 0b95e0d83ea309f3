package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's weight on one day. The date (start of the day in millis) is the primary key, so a
 * second entry on the same day replaces the first.
 */
@DatabaseTable
public class Weight {

    @DatabaseField(id = true)
    private long date;

    @DatabaseField
    private float weight;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public Weight() {
    }

    public Weight(long date, float weight) {
        this.date = date;
        this.weight = weight;
    }

    public long getDate() {
        return date;
    }

    public float getWeight() {
        return weight;
    }
}
