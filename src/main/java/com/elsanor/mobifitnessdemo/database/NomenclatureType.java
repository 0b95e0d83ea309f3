/*
 * Shop section saved as its own table row; Nomenclature points to it as a foreign field, and its
 * id and position decide how Nomenclature.compareTo groups and orders products.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Section of the shop (e.g. "Memberships") grouping nomenclatures.
 */
@DatabaseTable
public class NomenclatureType {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    /**
     * Priority from the server; higher comes first.
     */
    @DatabaseField
    private int position;

    public NomenclatureType() {
    }

    public NomenclatureType(NomenclatureTypeJson json) {
        // The server's priority is stored as position.
        this(json.id, json.title, json.priority);
    }

    public NomenclatureType(String id, String title, int position) {
        this.id = id;
        this.title = title;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Package-private for Nomenclature.compareTo, which puts the higher position first and
     * compares ids when positions are equal.
     */
    int getPosition() {
        return position;
    }
}
