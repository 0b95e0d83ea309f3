/*
 * Stores one trainer-to-club link as an ORMLite table row, pairing a trainer's string id with a
 * numeric club id, and defines equality by that pair alone.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a trainer to a club.
 */
@DatabaseTable
public class TrainerClubChain {
    public static final String COLUMN_TRAINER_ID = "trainerId";
    public static final String COLUMN_CLUB_ID = "clubId";

    /**
     * Filled in by the database on insert and left out of equals and hashCode, so two rows with
     * the same pair compare equal.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String trainerId;
    @DatabaseField
    private long clubId;

    public TrainerClubChain() {}

    public TrainerClubChain(String trainerId, long clubId) {
        this.trainerId = trainerId;
        this.clubId = clubId;
    }

    public String getTrainerId() {
        return trainerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrainerClubChain that = (TrainerClubChain) o;

        if (clubId != that.clubId) return false;
        return getTrainerId() != null ? getTrainerId().equals(that.getTrainerId()) : that.getTrainerId() == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit club id into an int by XORing its high and low halves, then mixes in
        // the trainer id hash, or 0 for null, to match equals.
        int result = (int) (clubId ^ (clubId >>> 32));
        result = 31 * result + (getTrainerId() != null ? getTrainerId().hashCode() : 0);
        return result;
    }
}
