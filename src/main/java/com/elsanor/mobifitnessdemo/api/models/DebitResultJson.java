package com.elsanor.mobifitnessdemo.api.models;

/**
 * Reply to a debit request. All fields are boxed, so absent keys stay null; DebitResult reads null
 * flags as false and a null sum as 0.
 */
public class DebitResultJson {
    public Boolean debt;
    public Float sum;
    public Boolean purchaseFromAccount;
}
