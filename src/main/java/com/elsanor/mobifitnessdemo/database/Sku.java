/*
 * A persisted, purchasable SKU that can also be passed between Android components as a Parcelable
 * or Serializable. The Parcel constructor reads the eleven fields in the same order writeToParcel
 * writes them, and changing one side means changing the other. Sorting uses compareTo: higher
 * priority first, then title. parentNomenclature is neither stored nor parceled, so whoever loads
 * the SKU has to set it again.
 */
package com.elsanor.mobifitnessdemo.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Sku implements Parcelable, ShoppingItem, Serializable, Comparable {
    /**
     * Column names for query builders; they match the annotated field names.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACTIVITY_ID = "activityId";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_TITLE = "title";

    /**
     * Lives only in memory; it is lost after a database load or a Parcel round trip.
     */
    private Nomenclature parentNomenclature;

    @DatabaseField(id = true, useGetSet = true)
    private String id;
    @DatabaseField(useGetSet = true)
    private String externalId;
    @DatabaseField(useGetSet = true)
    private String title;
    @DatabaseField(useGetSet = true)
    private Float price;
    @DatabaseField(useGetSet = true)
    private Integer amount;
    @DatabaseField(useGetSet = true)
    private int priority;
    @DatabaseField
    private boolean usedToCount;
    @DatabaseField(useGetSet = true)
    private String relatedDepositId;
    @DatabaseField(useGetSet = true)
    private String activityId;
    @DatabaseField(useGetSet = true)
    private String restriction;
    @DatabaseField(useGetSet = true)
    private String description;

    public Sku() {
    }

    /**
     * Used by CREATOR; the field order must stay in step with writeToParcel.
     */
    protected Sku(Parcel in) {
        id = in.readString();
        externalId = in.readString();
        title = in.readString();
        price = in.readFloat();
        amount = in.readInt();
        priority = in.readInt();
        usedToCount = in.readByte() != 0;
        relatedDepositId = in.readString();
        activityId = in.readString();
        restriction = in.readString();
        description = in.readString();
    }

    /**
     * A placeholder SKU with only its id set to DEFAULT_REPLENISH_ID; every other field keeps its
     * default of null, 0 or false.
     */
    public static Sku getReplenishSku() {
        Sku sku = new Sku();
        sku.setId(DEFAULT_REPLENISH_ID);
        return sku;
    }

    public Sku(String id, String externalId, String title, Integer amount, float price, int priority, boolean usedToCount, String relatedDepositId) {
        this.id = id;
        this.externalId = externalId;
        this.title = title;
        this.amount = amount;
        this.price = price;
        this.priority = priority;
        this.usedToCount = usedToCount;
        this.relatedDepositId = relatedDepositId;
        this.activityId = null;
    }

    /**
     * A null JSON title becomes "". relatedDepositId takes the nested deposit's id, or null when
     * there is no deposit.
     */
    public Sku(NomenclatureTypeJson.SkuJson skuJson) {
        this.id = skuJson.id;
        this.title = skuJson.title == null ? "" : skuJson.title;
        this.amount = skuJson.amount;
        this.priority = skuJson.priority;
        this.externalId = skuJson.externalId;
        this.restriction = skuJson.restriction;
        this.description = skuJson.description;
        this.price = skuJson.price;
        this.usedToCount = skuJson.usedToCount;
        this.relatedDepositId = skuJson.relatedDeposit == null ? null : skuJson.relatedDeposit.id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    /**
     * price is a boxed Float and can be null, for example on a replenish SKU.
     */
    public boolean hasPrice() {
        return price != null;
    }

    @Override
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isUsedToCount() {
        return usedToCount;
    }

    public void setUsedToCount(boolean usedToCount) {
        this.usedToCount = usedToCount;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getRelatedDepositId() {
        return relatedDepositId;
    }

    public void setRelatedDepositId(String relatedDepositId) {
        this.relatedDepositId = relatedDepositId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The Parcelable creator Android uses to rebuild a Sku through the Parcel constructor.
     */
    public static final Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
        public Sku createFromParcel(Parcel source) {return new Sku(source);}
        public Sku[] newArray(int size) {return new Sku[size];}
    };

    /**
     * Sorts by priority in descending order. With this priority 5 and the other 3, the result is 3
     * − 5 = −2, so this SKU comes first. On equal priority, titles are compared in ascending
     * order. A non-Sku argument causes a ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        Sku sku = (Sku) o;
        return sku.getPriority() - priority == 0 ?
                getTitle().compareTo(sku.getTitle()) : sku.getPriority() - priority;
    }

    /**
     * Writes the same sequence the Parcel constructor reads; usedToCount is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getExternalId());
        dest.writeString(getTitle());
        dest.writeFloat(getPrice());
        dest.writeInt(getAmount());
        dest.writeInt(getPriority());
        dest.writeInt(isUsedToCount() ? 1 : 0);
        dest.writeString(getRelatedDepositId());
        dest.writeString(getActivityId());
        dest.writeString(getRestriction());
        dest.writeString(getDescription());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final float MIN_AMOUNT = 1;
    public static final float MAX_AMOUNT = 600000;
    /**
     * The id that getReplenishSku gives its placeholder SKU.
     */
    public static final String DEFAULT_REPLENISH_ID = "1";

    public Nomenclature getParentNomenclature() {
        return parentNomenclature;
    }

    public void setParentNomenclature(Nomenclature parentNomenclature) {
        this.parentNomenclature = parentNomenclature;
    }
}
