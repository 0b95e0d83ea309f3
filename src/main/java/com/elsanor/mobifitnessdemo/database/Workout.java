package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Kind of class in the schedule (e.g. "Hatha yoga"). Schedule items point at it through their
 * workout_id column.
 */
@DatabaseTable
public class Workout {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String type;

    /**
     * ARGB color; 0 means the workout has none.
     */
    @DatabaseField
    private int color;

    @DatabaseField
    private String description;

    /**
     * Length in minutes.
     */
    @DatabaseField
    private int duration;

    /**
     * Refreshed on load, so the group's title and sort order are there without another query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Group group;

    public Workout() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
