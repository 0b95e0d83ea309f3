package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Photo of some owner, e.g. of a club. The owner is found by the ownerType and ownerId columns.
 */
@DatabaseTable
public class Photo {

    /**
     * Kinds of photo owner, stored by constant name.
     */
    public enum OwnerType {
        CLUB
    }

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private OwnerType ownerType;

    @DatabaseField
    private long ownerId;

    /**
     * URL of the normal-size image.
     */
    @DatabaseField
    private String normal;

    /**
     * URL of the high-resolution image.
     */
    @DatabaseField
    private String high;

    @DatabaseField
    private boolean isDefault;

    public Photo() {
    }

    public void setOwnerType(OwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
