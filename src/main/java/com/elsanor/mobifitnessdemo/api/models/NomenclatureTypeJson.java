/*
 * Gson model for a three-level catalog: a type holds nomenclatures, each nomenclature holds SKUs,
 * and each SKU may link to a deposit account.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.google.gson.annotations.SerializedName;

public class NomenclatureTypeJson {
    public String title;
    public String id;
    public NomenclatureJson[] nomenclatures;
    public int priority;


    public static class NomenclatureJson {
        public String title;
        public String id;
        public SkuJson[] skus;
        public int priority;
    }


    public static class SkuJson {
        public int amount;
        public String description;
        public int priority;
        @SerializedName("externalId")
        public String externalId;
        public String id;
        public String restriction;
        /**
         * Boxed, so a SKU with no price in the JSON stays null instead of 0.
         */
        public Float price;
        public boolean usedToCount;
        public String title;
        /**
         * Filled from the JSON key "depositAccount".
         */
        @SerializedName("depositAccount")
        public AccountDepositJson relatedDeposit;
    }
}
