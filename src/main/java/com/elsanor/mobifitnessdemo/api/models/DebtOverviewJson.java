package com.elsanor.mobifitnessdemo.api.models;

/**
 * Total debt of the customer. Boxed, so a missing key stays null.
 */
public class DebtOverviewJson {
    public Float debt;
}
