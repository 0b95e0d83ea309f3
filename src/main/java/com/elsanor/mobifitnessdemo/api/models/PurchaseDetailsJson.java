package com.elsanor.mobifitnessdemo.api.models;

/**
 * Payment prepared by the server. sum is in minor units and amount in major units, both as
 * strings; receipt is any JSON value and is kept as parsed.
 */
public class PurchaseDetailsJson {
    public String transactionId;
    public String paymentLink;
    public String hash;
    public String title;
    public String description;
    public Object receipt;
    public String sum;
    public String amount;
    public String commission;
}
