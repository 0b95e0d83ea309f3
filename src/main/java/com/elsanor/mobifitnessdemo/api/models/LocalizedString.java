/*
 * Keeps a map from locale key to text and looks up the text for a single locale, giving null when
 * no map has been set or the locale has no entry.
 */
package com.elsanor.mobifitnessdemo.api.models;

import java.util.HashMap;

public class LocalizedString {
    private HashMap<String, String> localizationMap;

    public LocalizedString() {}

    public LocalizedString(HashMap<String, String> localizationMap) {
        this.localizationMap = localizationMap;
    }

    public HashMap<String, String> getLocalizationMap() {
        return localizationMap;
    }

    public void setLocalizationMap(HashMap<String, String> localizationMap) {
        this.localizationMap = localizationMap;
    }

    /**
     * A missing map and a missing key both give null, so callers cannot tell the two cases apart.
     */
    public String getValueForLocale(String locale) {
        return localizationMap != null && localizationMap.containsKey(locale) ? localizationMap.get(locale) : null;
    }
}
