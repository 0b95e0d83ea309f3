/*
 * Null-checks FranchiseSettings and reads the franchise's social hash-tags and site URL from it.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

@SuppressWarnings("unused")
public class SettingsWrapper {

    private final FranchiseSettings settings;

    public SettingsWrapper(FranchiseSettings settings) {
        this.settings = settings;
    }

    /**
     * @return Franchise VK hash-tag.
     */
    public String getVkHashTag() {
        // When the wrapper was built with null settings, each getter returns null instead of
        // calling into the settings.
        return settings != null ? settings.getFranchise().getVkHashtag() : null;
    }

    /**
     * @return Franchise Twitter hash-tag.
     */
    public String getTwitterHashTag() {
        return settings != null ? settings.getFranchise().getTwitterHashtag() : null;
    }

    public String getInstagramHashTag() {
        return settings != null ? settings.getFranchise().getInstagramHashtag() : null;
    }

    /**
     * @return Url of franchise site
     */
    public String getSiteUrl() {
        return settings != null ? settings.getFranchise().getSiteUrl() : null;
    }
}
