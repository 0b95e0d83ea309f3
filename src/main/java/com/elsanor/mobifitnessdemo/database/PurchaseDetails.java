/*
 * Collects what a payment step needs from the server's purchase response, the originating purchase
 * request and an API key: transaction, link, hash, amounts, receipt JSON, contact data and
 * external client id. The second constructor builds an error result that keeps only a reason and
 * leaves every other value null; isError tells the two kinds apart. All fields are final except
 * sum, which setSum can overwrite after construction.
 */
package com.elsanor.mobifitnessdemo.database;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.api.models.PurchaseDetailsJson;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.utils.Utils;

public class PurchaseDetails {

    public static final String PURCHASE_CLIENT_ID = "client_id";
    public static final String PURCHASE_AMOUNT_NET = "sumNet";
    public static final String PURCHASE_COMMISSION = "commission";
    public static final String PURCHASE_COMMISSION_ABSOLUTE = "commissionAmount";
    public static final String PURCHASE_RECEIPT = "receipt";
    private final String transactionId;
    private final String paymentLink;
    private final String description;
    private final String hash;
    private final String title;

    private final String clearPrice;
    private final String commission;
    private final String commissionAbsolute;

    private final String receipt;

    private final String email;
    private final String phone;

    private final String purchaseApiKey;
    /**
     * The only mutable field: it is taken from the response sum and can be replaced through
     * setSum.
     */
    private String sum;

    private final String clientId;
    private final boolean error;
    private final String errorReason;

    public PurchaseDetails(PurchaseDetailsJson purchaseDetails, PurchaseRequest purchaseRequest, String apiKey) {
        this.transactionId = purchaseDetails.transactionId;
        this.paymentLink = purchaseDetails.paymentLink;
        this.hash = purchaseDetails.hash;
        this.title = purchaseDetails.title;
        this.description = purchaseDetails.description;
        // The receipt object is re-serialised to a JSON string with Gson, and a missing receipt
        // stays null.
        this.receipt = purchaseDetails.receipt == null ? null : new Gson().toJson(purchaseDetails.receipt);
        this.purchaseApiKey = apiKey;

        this.email = purchaseRequest.getEmail();
        this.phone = purchaseRequest.getPhone();
        sum = purchaseDetails.sum;
        // The client id comes from the request's prepare data under external_clientId. A missing
        // map or key gives null, and the cast throws ClassCastException if the value is not a
        // String.
        if (purchaseRequest.getPrepareData() != null && purchaseRequest.getPrepareData().containsKey("external_clientId")) {
            this.clientId = (String) purchaseRequest.getPrepareData().get("external_clientId");
        } else {
            this.clientId = null;
        }

        // Price, commission and the derived absolute commission all pass through
        // Utils.getScaledNumber, so the three share one format.
        clearPrice = Utils.getScaledNumber(purchaseDetails.amount);
        commission = Utils.getScaledNumber(purchaseDetails.commission);
        // With both texts present the absolute commission is sum/100 minus amount, so sum is read
        // as hundredths of amount's unit: sum "10500" and amount "100" give 105.0 - 100 = 5.0,
        // passed on as "5.0". With only sum present the raw sum is used undivided; otherwise
        // amount is used even if null or empty. Non-numeric text makes Float.parseFloat throw
        // NumberFormatException.
        commissionAbsolute = Utils.getScaledNumber(purchaseDetails.sum != null && purchaseDetails.sum.length() > 0 && purchaseDetails.amount != null && purchaseDetails.amount.length() > 0
                ? String.valueOf(Float.parseFloat(purchaseDetails.sum) / 100 - Float.parseFloat(purchaseDetails.amount))
                : (purchaseDetails.sum != null && purchaseDetails.sum.length() > 0 ? sum : purchaseDetails.amount));
        error = false;
        errorReason = null;
    }

    /**
     * Error result: only the reason is kept and isError returns true. Every other value is null,
     * sum included, since it is left unassigned.
     */
    public PurchaseDetails(String error) {
        this.error = true;
        this.errorReason = error;
        this.transactionId = null;
        this.paymentLink = null;
        this.hash = null;
        this.title = null;
        this.description = null;
        this.clearPrice = null;
        this.commission = null;
        this.commissionAbsolute = null;
        this.receipt = null;
        this.email = null;
        this.phone = null;
        this.purchaseApiKey = null;
        this.clientId = null;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getHash() {
        return hash;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSum() {
        return sum;
    }

    /**
     * Stores the Float's decimal text, e.g. 105.0f becomes "105.0"; a null argument throws
     * NullPointerException.
     */
    public void setSum(Float sum) {
        this.sum = sum.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPurchaseApiKey() {
        return purchaseApiKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClearPrice() {
        return clearPrice;
    }

    public String getCommission() {
        return commission;
    }

    public String getCommissionAbsolute() {
        return commissionAbsolute;
    }

    public String getReceipt() {
        return receipt;
    }

    @Override
    public String toString() {
        return "PurchaseDetails{" +
                "transactionId='" + transactionId + '\'' +
                ", hash='" + hash + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", clearPrice='" + clearPrice + '\'' +
                ", commission='" + commission + '\'' +
                ", commissionAbsolute='" + commissionAbsolute + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", purchaseApiKey='" + purchaseApiKey + '\'' +
                ", clientId='" + clientId + '\'' +
                ", sum='" + sum + '\'' +
                ", error='" + error + '\'' +
                ", errorReason='" + errorReason + '\'' +
                '}';
    }

    public boolean isError() {
        return error;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getPaymentLink() {
        return paymentLink;
    }
}
