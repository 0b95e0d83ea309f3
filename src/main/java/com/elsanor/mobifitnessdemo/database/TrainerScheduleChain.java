/*
 * Maps a trainer to a schedule entry as an ORMLite row whose primary key is built from both ids.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TrainerScheduleChain {

public static final String COLUMN_TRAINER_ID = "trainerId";

public static final String COLUMN_SCHEDULE_ID = "scheduleId";

    /**
     * Trainer "t1" with schedule "42" gives key "t1-42", so one pair always yields the same key;
     * ORMLite reads and writes it through getId and setId.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String id; //trainerId + "-" + scheduleId

    @DatabaseField(useGetSet = true)
    private String trainerId;

    @DatabaseField(useGetSet = true)
    private String scheduleId;

    public TrainerScheduleChain() {
    }

    public TrainerScheduleChain(String trainerId, String scheduleId) {
        id = trainerId + "-" + scheduleId;
        this.trainerId = trainerId;
        this.scheduleId = scheduleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrainerId() {
        return trainerId;
    }

    /**
     * Each setter changes only its own field; id is not rebuilt from the new values.
     */
    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
