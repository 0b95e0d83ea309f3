package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Last ETag the server sent for one request key (request type name plus an optional suffix). The
 * key is the primary key, so createOrUpdate keeps one row per request.
 */
@DatabaseTable
public class Etag {

    @DatabaseField(id = true)
    private String request;

    @DatabaseField
    private String etag;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public Etag() {
    }

    public Etag(String request, String etag) {
        this.request = request;
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }
}
