package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Promo table kept in the schema; no code reads or writes its rows.
 */
@DatabaseTable
public class Promo {

    @DatabaseField(id = true)
    private int id;

    public Promo() {
    }
}
