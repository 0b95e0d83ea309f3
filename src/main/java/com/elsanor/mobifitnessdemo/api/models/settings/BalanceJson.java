package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * Loyalty points as the server sends them: credits left to spend and totalCredits earned in all.
 */
public class BalanceJson {
    public int credits;
    public int totalCredits;
}
