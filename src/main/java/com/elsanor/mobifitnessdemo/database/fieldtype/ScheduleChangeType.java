package com.elsanor.mobifitnessdemo.database.fieldtype;

/**
 * Kind of change announced for a schedule item. Gson reads it from the constant name in the server
 * JSON, and ORMLite stores it by name in ScheduleChange.
 */
public enum ScheduleChangeType {
    CANCELED,
    RESCHEDULED,
    TRAINER_CHANGED,
    REPLACED,
    CAPACITY_CHANGED,
    ROOM_CHANGED,
    UNKNOWN
}
