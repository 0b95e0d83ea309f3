package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a trainer to a workout type the trainer teaches. The groupId column holds WorkoutType ids.
 */
@DatabaseTable
public class TrainerWorkoutTypeChain {

    /**
     * Derived from the pair (trainerId + "-" + groupId), so createOrUpdate keeps one row per pair.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String trainerId;

    @DatabaseField
    private String groupId;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public TrainerWorkoutTypeChain() {
    }

    public TrainerWorkoutTypeChain(String trainerId, String workoutTypeId) {
        this.id = trainerId + "-" + workoutTypeId;
        this.trainerId = trainerId;
        this.groupId = workoutTypeId;
    }

    public String getGroupId() {
        return groupId;
    }
}
