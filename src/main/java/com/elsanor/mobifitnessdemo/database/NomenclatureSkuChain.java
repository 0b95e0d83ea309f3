package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a nomenclature to one of its SKUs. Kept in the schema; no code reads or writes its rows.
 */
@DatabaseTable
public class NomenclatureSkuChain {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String nomenclatureId;

    @DatabaseField
    private String skuId;

    public NomenclatureSkuChain() {
    }
}
