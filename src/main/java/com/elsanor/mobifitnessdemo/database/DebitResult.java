/*
 * Turns a DebitResultJson into an immutable value in which null flags read as false and a missing
 * sum reads as zero.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.DebitResultJson;

public class DebitResult {
    private final boolean isDebt;

    private final Float sumForPay;

    private final boolean purchaseFromAccount;

    public DebitResult(DebitResultJson debitResultJson) {
        // A null debt flag counts as no debt; the Boolean is unboxed only after it is known to be
        // non-null.
        this.isDebt = debitResultJson.debt != null && debitResultJson.debt;
        // The sum is rounded up before narrowing to float: 99.01 gives 100.0, and a null sum gives
        // 0.
        this.sumForPay = debitResultJson.sum == null ? 0 : Double.valueOf(Math.ceil(debitResultJson.sum)).floatValue();
        this.purchaseFromAccount = debitResultJson.purchaseFromAccount != null && debitResultJson.purchaseFromAccount;
    }

    public boolean isDebt() {
        return isDebt;
    }

    public Float getSumForPay() {
        return sumForPay;
    }

    public boolean isPurchaseFromAccount() {
        return purchaseFromAccount;
    }


    @Override
    public String toString() {
        return "DebitResult{" +
                "isDebt=" + isDebt +
                ", sumForPay=" + sumForPay +
                ", purchaseFromAccount=" + purchaseFromAccount +
                '}';
    }
}
