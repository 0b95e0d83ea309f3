package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One Gson JSON document stored under a fixed id: 1 account settings, 2 franchise settings, 3 the
 * account deposits, 4 the prizes.
 */
@DatabaseTable
public class SerializedModel {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String data;

    public SerializedModel() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
