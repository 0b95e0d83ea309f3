package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.BalanceJson;

/**
 * Loyalty points of the customer: credits that can be spent now and totalCredits earned in all,
 * which decides the status.
 */
public class Balance {
    private int credits;
    private int totalCredits;

    public Balance() {
    }

    /**
     * A null json leaves both counters at 0.
     */
    public Balance(BalanceJson json) {
        if (json != null) {
            credits = json.credits;
            totalCredits = json.totalCredits;
        }
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }
}
