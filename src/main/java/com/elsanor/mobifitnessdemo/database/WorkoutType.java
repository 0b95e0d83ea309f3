package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Workout type a trainer teaches, as listed in the trainer filter.
 */
@DatabaseTable
public class WorkoutType {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    /**
     * Id of the WorkoutTypesGroup this type belongs to; null when it belongs to none.
     */
    @DatabaseField
    private String workoutGroupId;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public WorkoutType() {
    }

    public WorkoutType(String id, String title, String workoutGroupId) {
        this.id = id;
        this.title = title;
        this.workoutGroupId = workoutGroupId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkoutGroupId() {
        return workoutGroupId;
    }
}
