package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.settings.CustomerSchemeJson;

/**
 * Flags of one customer profile field from the franchise's customer scheme. Kept inside
 * CustomerScheme, which is stored with the franchise settings through Gson.
 */
public class CustomerField {

    private boolean enabled;
    private boolean required;

    /**
     * A field missing from the scheme JSON is neither shown nor required.
     */
    public CustomerField(CustomerSchemeJson.FieldJson json) {
        if (json != null) {
            this.enabled = json.enabled;
            this.required = json.required;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }
}
