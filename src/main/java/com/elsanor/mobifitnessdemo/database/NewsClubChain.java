/*
 * Stores each news-to-club pairing as two plain id columns, one row per pair, so a news item can
 * belong to several clubs.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a news item to a club.
 */
@DatabaseTable
public class NewsClubChain {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long newsId;

    @DatabaseField
    private long clubId;

    public NewsClubChain() {
    }

    /**
     * Leaves id at 0, so OrmLite assigns a generated one when the row is created.
     */
    public NewsClubChain(long newsId, long clubId) {
        this.newsId = newsId;
        this.clubId = clubId;
    }
}
