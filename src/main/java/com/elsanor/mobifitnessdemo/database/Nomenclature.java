package com.elsanor.mobifitnessdemo.database;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.elsanor.mobifitnessdemo.api.models.SlotServiceJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Product of the shop or bookable service, holding the SKUs it is sold as. Natural order keeps the
 * nomenclatures of one type together (types with higher position first), then puts higher
 * positions first, then titles A to Z.
 */
@DatabaseTable
public class Nomenclature implements Comparable<Nomenclature> {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    /**
     * Priority from the server; higher comes first.
     */
    @DatabaseField
    private int position;

    /**
     * Null for slot services, which have no type.
     */
    @DatabaseField(foreign = true)
    private NomenclatureType type;

    /**
     * Not a column; SKUs are loaded from the server with the nomenclature.
     */
    private List<Sku> skuList;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public Nomenclature() {
    }

    public Nomenclature(NomenclatureTypeJson.NomenclatureJson json, NomenclatureType type, List<Sku> skuList) {
        // A null title becomes "", as in Sku, because compareTo compares titles.
        this(json.id, json.title == null ? "" : json.title, json.priority, type);
        this.skuList = skuList;
    }

    /**
     * A bookable personal training service; its SKUs are sorted like those of shop nomenclatures.
     */
    public Nomenclature(SlotServiceJson json) {
        this(json.id, json.title == null ? "" : json.title, json.priority, null);
        this.skuList = Stream.of(json.skus).map(Sku::new).sorted().collect(Collectors.toList());
    }

    public Nomenclature(String id, String title, int position, NomenclatureType type) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.type = type;
        this.skuList = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public NomenclatureType getType() {
        return type;
    }

    public List<Sku> getSkuList() {
        return skuList;
    }

    public void addSku(Sku sku) {
        skuList.add(sku);
    }

    @Override
    public int compareTo(Nomenclature other) {
        if (type != null && other.type != null && !type.getId().equals(other.type.getId())) {
            return type.getPosition() != other.type.getPosition()
                    ? other.type.getPosition() - type.getPosition()
                    : type.getId().compareTo(other.type.getId());
        }
        return position != other.position ? other.position - position : title.compareTo(other.title);
    }
}
