/*
 * Turns an SMS confirmation response into a status, a registration flag and a generated card. A
 * null response gives STATUS_NOT_FOUND, no registration and no card. Otherwise the response's
 * externalStatus becomes the status.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

import com.elsanor.mobifitnessdemo.api.network.json.ConfirmSmsResponse;

public class ConfirmSmsInfo {
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_NOT_FOUND = "not found";
    public static final String STATUS_NOT_ACTIVE = "not active";

    private String status;
    private boolean registrationNeeded;
    private String generatedCard;

    public ConfirmSmsInfo(ConfirmSmsResponse response) {
        if (response == null) {
            status = STATUS_NOT_FOUND;
        } else {
            registrationNeeded = response.registrationNeeded;
            generatedCard = response.generatedCard;
            status = response.externalStatus;
        }
    }

    public boolean isRegistrationNeeded() {
        return registrationNeeded;
    }

    public void setRegistrationNeeded(boolean registrationNeeded) {
        this.registrationNeeded = registrationNeeded;
    }

    public String getGeneratedCard() {
        return generatedCard;
    }

    public void setGeneratedCard(String generatedCard) {
        this.generatedCard = generatedCard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * False for a null status and for STATUS_NOT_FOUND, which is what a null response produces.
     * Every other status, such as "active", gives true.
     */
    public boolean isStatusActive() {
        return status != null && !STATUS_NOT_FOUND.equals(status);
    }
}
