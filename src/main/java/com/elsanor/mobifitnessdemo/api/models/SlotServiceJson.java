package com.elsanor.mobifitnessdemo.api.models;

/**
 * A personal-training service offered for a slot. It has the shape of a nomenclature, with the SKUs
 * that can be bought for it, and becomes a Nomenclature.
 */
public class SlotServiceJson {
    public String id;
    public String title;
    public int priority;
    public NomenclatureTypeJson.SkuJson[] skus;
}
