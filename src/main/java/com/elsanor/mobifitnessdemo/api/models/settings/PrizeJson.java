package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * A loyalty prize. image is the picture's address and credits the points it costs.
 */
public class PrizeJson {
    public long id;
    public String title;
    public String image;
    public int credits;
}
