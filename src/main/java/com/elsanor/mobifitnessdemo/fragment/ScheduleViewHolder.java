/*
 * A schedule row that can be told to hide its action buttons.
 */
package com.elsanor.mobifitnessdemo.fragment;

public interface ScheduleViewHolder {
    void hideActionButtons();
}
