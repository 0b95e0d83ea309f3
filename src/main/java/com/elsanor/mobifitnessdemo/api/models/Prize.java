package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.PrizeJson;

/**
 * A prize the customer can get for loyalty points.
 */
public class Prize {
    private long id;
    private String title;
    private String image;
    private int credits;

    /**
     * A blank prize, with id 0 and no title or image.
     */
    public Prize() {
    }

    public Prize(PrizeJson json) {
        id = json.id;
        title = json.title;
        image = json.image;
        credits = json.credits;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Address of the prize picture.
     */
    public String getImage() {
        return image;
    }

    /**
     * Points the prize costs.
     */
    public int getCredits() {
        return credits;
    }
}
