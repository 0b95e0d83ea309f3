/*
 * Holds a franchise's details, its status tiers, prizes and feature flags, with setters that keep
 * the lists non-null and the statuses sorted ascending by required total credits. newInstance
 * builds an object whose fields are all non-null, while objects filled by Gson may leave fields
 * null because Gson sets fields directly and skips these setters.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.elsanor.mobifitnessdemo.api.models.Features;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FranchiseSettings {

    public static final long ID = 2;

    private Franchise franchise;
    private ArrayList<Status> statuses;
    private List<Prize> prizes;
    private Features features;

    /**
     * Every field gets an empty default, so callers can dereference getters without null checks.
     */
    public static FranchiseSettings newInstance() {
        FranchiseSettings settings = new FranchiseSettings();
        settings.setFranchise(new Franchise());
        settings.setStatuses(new ArrayList<>());
        settings.setPrizes(new ArrayList<>());
        settings.setFeatures(new Features());
        return settings;
    }

    public Franchise getFranchise() {
        return franchise;
    }

    public void setFranchise(Franchise franchise) {
        this.franchise = franchise;
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    /**
     * Sorts the given list in place: tiers needing 500, 100 and 300 credits end up ordered 100,
     * 300, 500. A null list becomes an empty one.
     */
    public void setStatuses(ArrayList<Status> statuses) {
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        Collections.sort(statuses, (lhs, rhs) -> lhs.getTotalCredits() - rhs.getTotalCredits());
        this.statuses = statuses;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<Prize> prizes) {
        if (prizes == null) {
            prizes = new ArrayList<>();
        }
        this.prizes = prizes;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * A null value is ignored, so the current features stay in place.
     */
    public void setFeatures(Features features) {
        if (features != null) {
            this.features = features;
        }
    }

    /**
     * True only when the franchise defines a minimum number of freeze days and it is not zero;
     * requires a non-null franchise.
     */
    public boolean isMinFreezeDaysDefined() {
        return getFranchise().getMinFreezeDays() != null && getFranchise().getMinFreezeDays() != 0;
    }
}
