package com.elsanor.mobifitnessdemo.api.models;

/**
 * One operation in a deposit's history. time is an ISO date-time string; cost is boxed, so a
 * missing key stays null.
 */
public class DepositHistoryItemJson {
    public String time;
    public String operation;
    public Float cost;
}
