/*
 * An immutable value object for an SKU's id, title, price and notes; equals and hashCode both
 * cover all four fields, so it can be used as a map key.
 */
package com.elsanor.mobifitnessdemo.database;

public class SkuShort {
    private final String id;
    private final String title;
    private final float price;
    private final String notes;

    public SkuShort(String id, String title, float price, String notes) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.notes = notes;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNotes() {
        return notes;
    }

    public float getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkuShort skuShort = (SkuShort) o;

        // Needs id and title to be non-null; notes may be null, and two null notes count as equal.
        if (!getId().equals(skuShort.getId())) return false;
        if (!getTitle().equals(skuShort.getTitle())) return false;
        if (getPrice() != skuShort.getPrice()) return false;
        return getNotes() != null ? getNotes().equals(skuShort.getNotes()) : skuShort.getNotes() == null;

    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination over the same four fields equals compares, with 0
        // standing in for null notes.
        int result = getId().hashCode();
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + Float.valueOf(getPrice()).hashCode();
        result = 31 * result + (getNotes() != null ? getNotes().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SkuShort{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", notes='" + notes + '\'' +
                '}';
    }
}
