/*
 * Describes how ratings are collected: a type that is none, NPS or five stars, plus the texts
 * shown at the lowest and highest ends of the scale. It can be built directly or from the parsed
 * settings.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

public class RatingSystem {

    public static final String TYPE_NONE = "none";
    public static final String TYPE_NPS = "nps";
    public static final String TYPE_STARS = "5star";

    private final String type;
    private final String lowestDesc;
    private final String highestDesc;

    public RatingSystem(String type, String lowestDesc, String highestDesc) {
        this.type = type;
        this.lowestDesc = lowestDesc;
        this.highestDesc = highestDesc;
    }

    public RatingSystem(FranchiseSettingsJson.RatingSystemJson json) {
        // Missing rating settings mean no rating system and no scale texts.
        if (json == null) {
            type = TYPE_NONE;
            lowestDesc = null;
            highestDesc = null;
        } else {
            // The NPS texts for 0 and 10 serve as the lowest and highest descriptions whatever the
            // type turns out to be.
            this.lowestDesc = json.npsText0;
            this.highestDesc = json.npsText10;
            this.type = getType(json.trainingType);
        }
    }

    /**
     * Only the exact strings "5star" and "nps" are recognised; anything else, including null,
     * becomes none.
     */
    private String getType(String type) {
        if (TYPE_STARS.equals(type))
            return TYPE_STARS;
        if (TYPE_NPS.equals(type))
            return TYPE_NPS;
        return TYPE_NONE;
    }

    public String getType() {
        return type;
    }

    public String getLowestDesc() {
        return lowestDesc;
    }

    public String getHighestDesc() {
        return highestDesc;
    }
}
