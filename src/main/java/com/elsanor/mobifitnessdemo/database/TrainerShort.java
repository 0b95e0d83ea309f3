package com.elsanor.mobifitnessdemo.database;

/**
 * The few trainer fields the personal training screens pass around as Gson JSON.
 */
public class TrainerShort {
    private final String id;
    private final String name;
    private final String description;

    public TrainerShort(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    /**
     * The trainer's name.
     */
    public String getTitle() {
        return name;
    }
}
