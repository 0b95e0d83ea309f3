package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of workout types in the trainer filter.
 */
@DatabaseTable
public class WorkoutTypesGroup {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    /**
     * Not a column: filled by the caller after loading. Final, so the column-adding upgrade skips
     * it.
     */
    private final List<WorkoutType> types = new ArrayList<>();

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public WorkoutTypesGroup() {
    }

    public WorkoutTypesGroup(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<WorkoutType> getTypes() {
        return types;
    }
}
