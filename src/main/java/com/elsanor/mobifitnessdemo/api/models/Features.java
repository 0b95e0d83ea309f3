/*
 * Holds seven switches for optional parts of the app, each set through its own setter; no
 * constructor or validation sets them.
 */
package com.elsanor.mobifitnessdemo.api.models;

/**
 * Which optional parts of the app the franchise has switched on. Everything is off until set.
 */
public class Features {
    /**
     * Java's default makes each flag false, so any getter whose setter was never called returns
     * false.
     */
    private boolean videoEnabled;
    private boolean bonusesEnabled;
    private boolean prizesEnabled;
    private boolean statusesEnabled;
    private boolean purchasesEnabled;
    private boolean paymentsEnabled;
    private boolean spa;

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isBonusesEnabled() {
        return bonusesEnabled;
    }

    public void setBonusesEnabled(boolean bonusesEnabled) {
        this.bonusesEnabled = bonusesEnabled;
    }

    public boolean isPrizesEnabled() {
        return prizesEnabled;
    }

    public void setPrizesEnabled(boolean prizesEnabled) {
        this.prizesEnabled = prizesEnabled;
    }

    public boolean isStatusesEnabled() {
        return statusesEnabled;
    }

    public void setStatusesEnabled(boolean statusesEnabled) {
        this.statusesEnabled = statusesEnabled;
    }

    public void setPurchasesEnabled(boolean purchasesEnabled) {
        this.purchasesEnabled = purchasesEnabled;
    }

    public boolean isPaymentsEnabled() {
        return paymentsEnabled;
    }

    public void setPaymentsEnabled(boolean paymentsEnabled) {
        this.paymentsEnabled = paymentsEnabled;
    }

    public void setSpa(boolean spa) {
        this.spa = spa;
    }
}
