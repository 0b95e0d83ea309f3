package com.elsanor.mobifitnessdemo.views;

/**
 * Told by a RatingView when the user picks a rate.
 */
public interface RatingChangedListener {
    void onRatingChanged(int rate);
}
