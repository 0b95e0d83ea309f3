/*
 * Pairs InfoId entries with optional string values in two parallel lists, where index i of one
 * matches index i of the other. The Builder appends to both at once to keep them aligned.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoDataModel {
    private final List<InfoId> mInfoIds;
    private final List<String> values;

    public PersonalInfoDataModel(List<InfoId> infoIds, List<String> values) {
        mInfoIds = infoIds;
        this.values = values;
    }

    public List<InfoId> getIds() {
        return mInfoIds;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * build passes the builder's own lists, so items added after build also appear in every model
     * already built from it.
     */
    public static class Builder {

        private List<InfoId> ids = new ArrayList<>();
        private List<String> values = new ArrayList<>();

        public Builder addSimpleInfoId(InfoId id) {
            ids.add(id);
            // A null value keeps the value list aligned with the id list for ids that carry no
            // value.
            values.add(null);
            return this;
        }

        public Builder addInfoIdWithValue(InfoId id, String value) {
            ids.add(id);
            values.add(value);
            return this;
        }

        public PersonalInfoDataModel build() {
            return new PersonalInfoDataModel(ids, values);
        }
    }
}
