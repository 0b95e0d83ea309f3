package com.elsanor.mobifitnessdemo.views;

/**
 * A view on which the user picks a rate, e.g. stars or an NPS scale.
 */
public interface RatingView {

    /**
     * rate is the index of the item to select; -1 selects none.
     */
    void setRate(int rate);

    int getSelectedRate();
}
