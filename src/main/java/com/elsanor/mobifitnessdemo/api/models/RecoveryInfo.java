/*
 * Wraps an account recovery response as a status, an integration and a generated card, and reports
 * whether the account is active.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryResponse;

@Deprecated
public class RecoveryInfo {
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_NOT_ACTIVE = "not active";
    public static final String STATUS_NOT_FOUND = "not found";

    private String status;
    private String integration;
    private String card;

    public RecoveryInfo(AccountRecoveryResponse response) {
        // A null response is treated as "not found", leaving the integration and card null.
        if (response == null) {
            status = STATUS_NOT_FOUND;
            return;
        }
        this.status = response.externalStatus;
        this.integration = response.integration;
        this.card = response.generatedCard;
    }

    public String getStatus() {
        return status;
    }

    public String getIntegration() {
        return integration;
    }

    public boolean isStatusActive() {
        // Needs an integration and a status, and the status must not be "not found"; for example,
        // "active" with an integration set gives true.
        return integration != null && status != null && !STATUS_NOT_FOUND.equals(status);
    }

    public String getCard() {
        return card;
    }


}
