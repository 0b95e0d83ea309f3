/*
 * Join row tying one video to one club, so a video can belong to several clubs; the database
 * generates each row's id.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a video to a club.
 */
@DatabaseTable
public class VideoClubChain {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long videoId;

    @DatabaseField
    private long clubId;

    public VideoClubChain() {
    }

    /**
     * Leaves id at 0, so ORMLite assigns the generated id when the row is created.
     */
    public VideoClubChain(long videoId, long clubId) {
        this.videoId = videoId;
        this.clubId = clubId;
    }
}
