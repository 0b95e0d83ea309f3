/*
 * Mutable holder of what one schedule row displays: texts for time, title, trainer, room and
 * change, badge flags, and colours plus an icon for the favourite button and the row line. Only
 * sourceId is fixed at construction. Every other field keeps its Java default (null, false or 0)
 * until a setter runs, so a caller reading an unset field gets that default.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import android.support.annotation.DrawableRes;

/**
 * What one schedule row shows, worked out from a ScheduleItem by ScheduleUILogic.
 */
public class ScheduleItemViewModel {
    /**
     * This is the only final field, set once in the constructor, and it has no setter.
     */
    private final String sourceId;
    /**
     * A plain long, so 0 stands in for no club rather than null.
     */
    private long clubId;
    private String clubTitle;
    private String time;
    private String title;
    private String trainer;
    private String room;
    /**
     * Text of a change to the item. Whether the change icon shows is held separately in
     * changeIconShown.
     */
    private String change;
    private boolean commercial;
    private boolean preEntry;
    private boolean trial;
    private boolean popular;
    /**
     * Read through isNew and written through setNew.
     */
    private boolean isNew;
    private boolean changeIconShown;
    /**
     * Whether the row offers adding to favourites; the favourite colours and icon below go with
     * it.
     */
    private boolean showAddFavourites;
    /**
     * Its setter is spelled setFavoriteColor while the getter is getFavouriteColor.
     */
    private int favouriteColor;
    private int addFavoriteIconColor;
    /**
     * Holds a drawable resource id, not a colour; 0 until set.
     */
    @DrawableRes
    private int addFavoriteIcon;
    /**
     * Colour of the row's line, stored as an int like the other colours.
     */
    private int lineColor;

    /**
     * sourceId is the id of the ScheduleItem the row stands for.
     */
    public ScheduleItemViewModel(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * 0 when the item has no club.
     */
    public long getClubId() {
        return clubId;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public String getClubTitle() {
        return clubTitle;
    }

    public void setClubTitle(String clubTitle) {
        this.clubTitle = clubTitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isPreEntry() {
        return preEntry;
    }

    public void setPreEntry(boolean preEntry) {
        this.preEntry = preEntry;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isChangeIconShown() {
        return changeIconShown;
    }

    public void setChangeIconShown(boolean changeIconShown) {
        this.changeIconShown = changeIconShown;
    }

    public boolean isShowAddFavourites() {
        return showAddFavourites;
    }

    public void setShowAddFavourites(boolean showAddFavourites) {
        this.showAddFavourites = showAddFavourites;
    }

    /**
     * Background colour of the favourite button.
     */
    public int getFavouriteColor() {
        return favouriteColor;
    }

    /**
     * Writes favouriteColor, the field read by getFavouriteColor.
     */
    public void setFavoriteColor(int favouriteColor) {
        this.favouriteColor = favouriteColor;
    }

    public int getAddFavoriteIconColor() {
        return addFavoriteIconColor;
    }

    public void setAddFavoriteIconColor(int addFavoriteIconColor) {
        this.addFavoriteIconColor = addFavoriteIconColor;
    }

    @DrawableRes
    public int getAddFavoriteIcon() {
        return addFavoriteIcon;
    }

    public void setAddFavoriteIcon(@DrawableRes int addFavoriteIcon) {
        this.addFavoriteIcon = addFavoriteIcon;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
