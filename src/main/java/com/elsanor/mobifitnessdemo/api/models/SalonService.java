/*
 * Holds one salon service with its id, texts, duration and an optional price range.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class SalonService {

    private String id;
    private String title;
    private String description;
    /**
     * Either price bound may be null, which means that bound is absent.
     */
    private Integer minPrice;
    private Integer maxPrice;
    private int duration;

    public SalonService(String id, String title, String description,
                        Integer minPrice, Integer maxPrice, int duration) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns 0 when no minimum is set, so use hasMinPrice to tell a real 0 from a missing price.
     */
    public int getMinPrice() {
        return minPrice != null ? minPrice : 0;
    }

    /**
     * Same as the minimum: returns 0 when no maximum is set, and hasMaxPrice tells the two apart.
     */
    public int getMaxPrice() {
        return maxPrice != null ? maxPrice : 0;
    }

    public boolean hasMinPrice() {
        return minPrice != null;
    }

    public boolean hasMaxPrice() {
        return maxPrice != null;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "{id: " + id + ", title: " + title + ", description: " + description
                + ", minPrice: " + minPrice + ", maxPrice: " + maxPrice
                + ", duration: " + duration + "}";
    }
}
